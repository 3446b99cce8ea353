/*
 * Robolectric tests of the statistics tab, driving MainActivity's views and also calling the
 * database's grouping, distribution and interval queries directly. makeRecords seeds three tags
 * and four records before each test. The UI tests click a graph type or filter, then call graph(),
 * which polls the main looper until a new TableLayout replaces the one last seen. counts and
 * nonZero flatten a table or a query result into label=count text, so one string comparison covers
 * the whole result.
 */
package com.valvirel.watasiha.timestamp;

import static com.valvirel.watasiha.timestamp.CalendarJobsTest.at;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valvirel.watasiha.timestamp.database.myDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.List;

/** Statistics tab jobs S1-S5, run from MainActivity; each graph's query runs off the main thread. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp")
public class StatisticsJobsTest {
    private MainActivity activity;
    private myDatabase db;
    /**
     * shown is the table graph() returned last; comparing by identity makes the next call wait for
     * a replacement instead of returning the stale table.
     */
    private TableLayout shown;

    /** Tags Run (1), Read (2), Run/Fast (3); records on Thu 29 Feb 2024, Sun 3 Mar 2024, Fri 4 Jul 2025. */
    @Before
    public void makeRecords() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        db = activity.getDatabase();
        db.insertTag(0, "Run", Color.WHITE, Color.RED);
        db.insertTag(0, "Read", Color.BLACK, Color.YELLOW);
        db.insertTag(1, "Fast", Color.BLACK, Color.GREEN);
        // Memos are a, b, empty and a, on tags 1, 2, 3 and 1, so Run has two records and Read and
        // Fast one each.
        db.insertTimestamp(at(2024, 1, 29, 8, 0), 1, "a");
        db.insertTimestamp(at(2024, 1, 29, 20, 0), 2, "b");
        db.insertTimestamp(at(2024, 2, 3, 8, 30), 3, "");
        db.insertTimestamp(at(2025, 6, 4, 13, 0), 1, "a");
    }

    private void openStatistics() {
        activity.findViewById(R.id.navigation_statistics).performClick();
    }

    /** Waits (bounded) for the graph's background query to deliver a new table. */
    private TableLayout graph() throws InterruptedException {
        // Up to 500 rounds with a 10 ms sleep each, roughly five seconds. The sleep gives the
        // background query time to run, and idling delivers the result it posted.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            ViewGroup graphs = activity.findViewById(R.id.graph_container);
            // The first child of graph_container is the graph view, and its container holds the
            // table.
            ViewGroup container = graphs.getChildCount() == 0 ? null : graphs.getChildAt(0).findViewById(R.id.container);
            if (container != null && container.getChildCount() > 0 && container.getChildAt(0) != shown) {
                shown = (TableLayout) container.getChildAt(0);
                // Exactly one table must be present, so an older table was replaced, not stacked.
                assertEquals(1, container.getChildCount());
                return shown;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no graph drawn");
    }

    private TextView cell(TableLayout table, int row, int column) {
        return (TextView) ((ViewGroup) table.getChildAt(row)).getChildAt(column);
    }

    /** Non-zero rows as label=count, then the sum row's cells. */
    private String counts(TableLayout table) {
        StringBuilder sb = new StringBuilder();
        int last = table.getChildCount() - 1;
        for (int r = 1; r < last; r++) {
            String count = cell(table, r, 1).getText().toString().trim();
            if (!count.equals("0")) sb.append(cell(table, r, 0).getText()).append('=').append(count).append(' ');
        }
        for (int c = 1; c < 4; c++) sb.append(cell(table, last, c).getText().toString().trim()).append(' ');
        return sb.toString().trim();
    }

    private String hms(long ms) {
        // Hours do not wrap at 24, so an interval of 1212 hours prints as 1212:00:00.
        return String.format("%02d:%02d:%02d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60);
    }

    /** S1: the count per hour first, then per unit picked in the spinner. */
    @Test
    public void countByTimeUnit() throws Exception {
        openStatistics();
        // Hour 8 holds two records and hours 13 and 20 one each, 4 in all. AVG is the mean over 24
        // rows, 4/24 ≈ 0.17, shown as 0.2. SD is sqrt(6/24 − (1/6)²) ≈ 0.47, shown as 0.5.
        assertEquals("8=2 13=1 20=1 4 ,  AVG 0.2 ,  SD 0.5", counts(graph()));
        Screens.save(activity, "statistics_hour");
        Spinner unit = activity.findViewById(R.id.groupby);
        // These are spinner entries 1 to 5 in order: day of month, day of week, week, month and
        // year.
        String[] expected = {
                "3=1 4=1 29=2 4", "Sun=1 Thu=2 Fri=1 4", "9=3 26=1 4", "2=2 3=1 7=1 4", "2024=3 2025=1 4"};
        for (int i = 1; i < 6; i++) {
            unit.setSelection(i);
            // The regex drops everything from the first " ," on, leaving the labels and the total.
            assertEquals(expected[i - 1], counts(graph()).replaceAll(" ,.*", ""));
        }
    }

    /** S2: the count per tag, each label in its tag's colours, most first. */
    @Test
    public void countByTag() throws Exception {
        openStatistics();
        // This call consumes the initial hourly table, so the next graph() call waits for the
        // per-tag one.
        graph();
        activity.findViewById(R.id.countByTag).performClick();
        TableLayout table = graph();
        assertEquals("/Run=2 /Run/Fast=1 /Read=1 4", counts(table));
        // The label cell takes the tag's second colour as background and the first as text. Run,
        // made with WHITE and RED, gives red on white; row 3, Read, gets yellow.
        assertEquals(Color.RED, ((ColorDrawable) cell(table, 1, 0).getBackground()).getColor());
        assertEquals(Color.WHITE, cell(table, 1, 0).getCurrentTextColor());
        assertEquals(Color.YELLOW, ((ColorDrawable) cell(table, 3, 0).getBackground()).getColor());
        Screens.save(activity, "statistics_tag");
    }

    /** S3: how many days (or hours) hold 1, 2, ... records. */
    @Test
    public void countDistribution() throws Exception {
        openStatistics();
        graph();
        activity.findViewById(R.id.countByTimeUnitCountDistribution).performClick();
        // Two days hold one record each and one day holds two, so there are 3 days. AVG and SD are
        // taken over the count column's rows, 2 and 1: mean 1.5, SD 0.5.
        assertEquals("1=2 2=1 3 ,  AVG 1.5 ,  SD 0.5", counts(graph()));
        assertEquals(activity.getString(R.string.label_count_per_day), cell(shown, 0, 0).getText().toString());
        ((Spinner) activity.findViewById(R.id.groupby)).setSelection(1);
        // Per hour, all four records are alone in their hour, so the single row reads 1=4, with
        // mean 4.0 and SD 0.0.
        assertEquals("1=4 4 ,  AVG 4.0 ,  SD 0.0", counts(graph()));
        Screens.save(activity, "statistics_distribution");
    }

    /** S4: a histogram of the intervals between records, with their average and deviation. */
    @Test
    public void histogramOfIntervals() throws Exception {
        openStatistics();
        graph();
        activity.findViewById(R.id.histogramOfInterval).performClick();
        TableLayout table = graph();
        // These are the gaps between consecutive records in time order. The average is
        // integer-divided, and the SD divides by 3, not 2, before being truncated to whole
        // milliseconds.
        long[] intervals = {12 * 3600000L, 60 * 3600000L + 1800000L, at(2025, 6, 4, 13, 0) - at(2024, 2, 3, 8, 30)};
        long average = (intervals[0] + intervals[1] + intervals[2]) / 3;
        double squares = 0;
        for (long d : intervals) squares += Math.pow(d - average, 2);
        // The first bucket starts at the shortest gap, 12 hours.
        assertEquals("12:00:00 - ", cell(table, 1, 0).getText().toString());
        assertEquals("3 ,  AVG " + hms(average) + " ,  SD " + hms((long) Math.sqrt(squares / 3)),
                counts(table).replaceAll("^.* (3 ,)", "$1"));
        Screens.save(activity, "statistics_intervals");
    }

    /** S5: the address bar, the memo and the time range redraw the graph; the text size is kept. */
    @Test
    public void filtersRedrawGraphAndTextSizeIsSaved() throws Exception {
        // The test expects this Fast record, at hour 0, to be the only one the year button keeps.
        db.insertTimestamp(at(Calendar.getInstance().get(Calendar.YEAR), 0, 1, 0, 0), 3, "");
        openStatistics();
        graph();
        activity.findViewById(R.id.separator).performClick();
        // Item 0 of root's children is Run, so the graph covers Run and its child Fast: Fast at
        // hour 0, Run at 8 and Fast at 8, and Run at 13.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 0, 0);
        assertEquals("0=1 8=2 13=1 4", counts(graph()).replaceAll(" ,.*", ""));

        ((EditText) activity.findViewById(R.id.editText)).setText("a");
        activity.findViewById(R.id.find).performClick();
        assertEquals("8=1 13=1 2", counts(graph()).replaceAll(" ,.*", ""));
        ((EditText) activity.findViewById(R.id.editText)).setText("");
        activity.findViewById(R.id.find).performClick();
        // This consumes the redrawn unfiltered table, so the year test below waits for a fresh
        // one.
        graph();

        activity.findViewById(R.id.year).performClick();
        assertEquals("0=1 1", counts(graph()).replaceAll(" ,.*", ""));
        Screens.save(activity, "statistics_filtered");

        float size = cell(shown, 1, 1).getTextSize();
        activity.findViewById(R.id.graph_text_size_plus).performClick();
        // One press of plus scales the cell text by 11/10, and leaving the tab is expected to
        // store 11 under graph_font_size.
        assertEquals(size * 11 / 10, cell(shown, 1, 1).getTextSize(), 0.01);
        activity.findViewById(R.id.navigation_home).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(11, activity.getSharedPreferences("settings", 0).getInt("graph_font_size", 0));
    }

    /**
     * Depth-first search that returns the first ListView in child order, or null.
     */
    private static ListView find(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Rules: counts per unit (midnight, the 31st, week 0, the years between), distribution, intervals. */
    @Test
    public void countsPerUnitDistributionAndIntervals() {
        // Two Read records are placed at the first and the last minute of the queried range. With
        // from inclusive and to exclusive, they land on the edge labels of each unit.
        db.insertTimestamp(at(2023, 0, 1, 0, 0), 2, "");
        db.insertTimestamp(at(2023, 11, 31, 23, 59), 2, "");
        long from = at(2023, 0, 1, 0, 0), to = at(2024, 0, 1, 0, 0), all = Long.MAX_VALUE;
        String[] expected = {"0=1 23=1", "1=1 31=1", "Sun=2", "0=1 52=1", "1=1 12=1"};
        for (int unit = 0; unit < 5; unit++) {
            assertEquals(expected[unit], nonZero(db.selectCountGroupBy(activity, 2, from, to, "", unit)));
        }
        // Unit 5 over all time also gives a row to a year with no Read record, here at index 2,
        // with a count of 0.
        List<Pair<String, Integer>> years = db.selectCountGroupBy(activity, 2, 0, all, "", 5);
        assertEquals("2023=2 2024=1", nonZero(years));
        assertEquals("2025", years.get(2).first);

        db.insertTimestamp(at(2023, 11, 31, 23, 1), 2, "");
        db.insertTimestamp(at(2023, 11, 31, 10, 0), 2, "");
        // With false, the range holds one day with 1 record and one day with 3. With true, the
        // hours are counted instead: hour 23 holds two records, and hours 0 and 10 one each.
        assertEquals("1=1 3=1", nonZero(db.getSelectCountByDayDistribution(2, from, to, "", false)));
        assertEquals("1=2 2=1", nonZero(db.getSelectCountByDayDistribution(2, from, to, "", true)));

        db.insertTag(0, "Nap", Color.BLACK, Color.WHITE);
        long day = 24 * 3600000L, t0 = at(2020, 0, 1, 0, 0);
        // Nap is tag 4, and its records give gaps of 24 and 2400 hours. The mean is (24 + 2400)/2
        // = 1212 hours, and the population SD is 1188 hours.
        for (long t : new long[]{t0, t0 + day, t0 + 101 * day}) db.insertTimestamp(t, 4, "");
        assertEquals("24:00:00 - =1 1212:00:00 - =1", nonZero(db.selectHistogramOfInterval(4, 0, all, "")));
        Pair<String, String> averageAndDeviation = db.selectHistogramOfIntervalAvgAndSd(4, 0, all, "");
        assertEquals("1212:00:00 1188:00:00", averageAndDeviation.first + " " + averageAndDeviation.second);
    }

    /** Equal intervals give buckets of one label; each bucket still keeps its own count. */
    @Test
    public void equalIntervalsKeepTheirCount() {
        db.insertTag(0, "Tea", Color.BLACK, Color.WHITE); // id 4
        // Three records 40 minutes apart give two equal gaps, and the single bucket keeps a count
        // of 2.
        for (int k = 0; k < 3; k++) db.insertTimestamp(at(2020, 0, 1, 8, 40 * k), 4, "");
        assertEquals("00:40:00 - =2", nonZero(db.selectHistogramOfInterval(4, 0, Long.MAX_VALUE, "")));
    }

    private static String nonZero(List<Pair<String, Integer>> pairs) {
        StringBuilder sb = new StringBuilder();
        // p.second is unboxed for the comparison, so a null count would throw.
        for (Pair<String, Integer> p : pairs) if (p.second != 0) sb.append(p.first).append('=').append(p.second).append(' ');
        return sb.toString().trim();
    }
}
