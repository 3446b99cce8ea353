/*
 * Drives the calendar tab of MainActivity under Robolectric, with native graphics on a 360 by 1400
 * dp screen. Before each test, makeRecords builds the activity, inserts three tags and seven
 * records spread over this month, the previous month and February 2024, and then opens the
 * calendar tab. The helpers walk the view tree by child index: the header row, then the weekday
 * row, then six rows of seven day cells. They read texts and colours from those cells, so a change
 * to the grid's layout breaks them. The last test calls the database query for recorded days
 * directly, without the UI.
 */
package com.valvirel.watasiha.timestamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvirel.watasiha.timestamp.database.myDatabase;
import com.valvirel.watasiha.timestamp.ui.dotgraph.Dots;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

/** Calendar tab jobs C1-C5, run from MainActivity on records made across days, months, hours and tags. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp")
public class CalendarJobsTest {
    /**
     * Text colour of a day cell that holds records; marked() selects days by comparing each cell
     * against it.
     */
    private static final int MARKED = Color.parseColor("#3700B3");
    /**
     * Background colour of the selected day cell.
     */
    private static final int SELECTED = Color.parseColor("#ff9955");
    private final Calendar now = Calendar.getInstance();
    /**
     * Year and 0-based month when the test runs; makeRecords places this month's records relative
     * to them.
     */
    private final int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH);
    private MainActivity activity;
    private myDatabase db;

    /** Local time; the month is 0-based and may run over into the next or previous year. */
    static long at(int y, int m, int d, int h, int min) {
        // clear() drops the current time, milliseconds included, so the result is exactly the
        // given minute. Calendar is lenient by default, so month -1 becomes December of the
        // previous year. For example, at(2024, 1, 29, 23, 30) is 29 February 2024 at 23:30.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m, d, h, min, 0);
        return c.getTimeInMillis();
    }

    /** Tags Run (1), Read (2), Run/Fast (3); day 3 of this month holds four records, day 10 one. */
    @Before
    public void makeRecords() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        db = activity.getDatabase();
        db.insertTag(0, "Run", Color.WHITE, Color.RED);
        db.insertTag(0, "Read", Color.BLACK, Color.YELLOW);
        // Parent 1 is Run, so this tag's full name is /Run/Fast.
        db.insertTag(1, "Fast", Color.BLACK, Color.GREEN);
        db.insertTimestamp(at(year, month, 3, 8, 0), 1, "morning");
        db.insertTimestamp(at(year, month, 3, 8, 40), 1, "");
        db.insertTimestamp(at(year, month, 3, 20, 30), 2, "");
        db.insertTimestamp(at(year, month, 3, 21, 0), 3, "evening");
        db.insertTimestamp(at(year, month, 10, 13, 0), 1, "");
        // Previous month; in January, at() rolls this back to December of last year.
        db.insertTimestamp(at(year, month - 1, 5, 7, 0), 1, "");
        // Month 1 is February, so this is the leap day 29 February 2024, checked once that month
        // is picked.
        db.insertTimestamp(at(2024, 1, 29, 23, 30), 2, "");
        // Let queued work run before any test reads the grid.
        activity.findViewById(R.id.navigation_calender).performClick();
        ShadowLooper.idleMainLooper();
    }

    private ViewGroup grid() {
        // The first child of the container is the month grid: row 0 holds the header, row 1 the
        // weekday names, and rows 2 onward the day cells.
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.calenderContainer)).getChildAt(0);
    }

    /** 0 previous, 1 year and month, 2 monthly graph icon, 3 next. */
    private View header(int i) {
        return ((ViewGroup) ((ViewGroup) grid().getChildAt(0)).getChildAt(0)).getChildAt(i);
    }

    private TextView cell(int i) {
        // Cells are counted row by row from the first day row; for example, i = 9 is grid child 3,
        // column 2.
        return (TextView) ((ViewGroup) grid().getChildAt(2 + i / 7)).getChildAt(i % 7);
    }

    private TextView day(int date) {
        // Returns the first cell whose text equals the date; the loop has no bound and ends in an
        // exception if no cell shows that date.
        for (int i = 0; ; i++) if (cell(i).getText().toString().equals("" + date)) return cell(i);
    }

    private String cells() {
        StringBuilder sb = new StringBuilder();
        // Six rows of seven cells; an empty cell adds just its comma.
        for (int i = 0; i < 42; i++) sb.append(cell(i).getText()).append(',');
        return sb.toString();
    }

    private TreeSet<Integer> marked() {
        TreeSet<Integer> days = new TreeSet<>();
        // parseInt expects each marked cell to show a day number.
        for (int i = 0; i < 42; i++) if (cell(i).getCurrentTextColor() == MARKED) days.add(Integer.parseInt(cell(i).getText().toString()));
        return days;
    }

    /**
     * Opens the year-month dialog from the header title, turns both wheels and confirms. The month
     * given here is 1-based, as the header shows it.
     */
    private void pickMonth(int y, int m) {
        header(1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        pick(dialog.findViewById(R.id.yearPicker), y);
        pick(dialog.findViewById(R.id.monthPicker), m);
        dialog.findViewById(R.id.ok).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    /** What a user's scroll of the wheel does: the value changes and the listener hears of it. */
    private static void pick(NumberPicker picker, int value) {
        // setValue does not notify the listener, so the listener the shadow captured is called
        // with the old and new values.
        int old = picker.getValue();
        picker.setValue(value);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    private List<String> rows() {
        // Only children laid out on screen are read; the assertion fails if the adapter holds more
        // items than are laid out, so no rows are silently dropped.
        RecyclerView list = activity.findViewById(R.id.timestamps);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(((TextView) list.getChildAt(i).findViewById(R.id.timestamp)).getText().toString());
        assertEquals(list.getAdapter().getItemCount(), rows.size());
        return rows;
    }

    private String time(int d, int h, int min) {
        // Time of day d of this month, in the format the list rows use.
        return mTime.getFormatTimeHMS(activity, at(year, month, d, h, min));
    }

    /** Non-zero rows of a count table shown in the latest dialog, as label=count, and the sum. */
    static String table(Dialog dialog) {
        // The count table is the root's last child; row 0 is its header, and each later row holds
        // a label and then a count.
        ViewGroup root = dialog.findViewById(R.id.root);
        TableLayout table = (TableLayout) root.getChildAt(root.getChildCount() - 1);
        StringBuilder sb = new StringBuilder();
        for (int r = 1; r < table.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) table.getChildAt(r);
            String count = ((TextView) row.getChildAt(1)).getText().toString().trim();
            // Zero counts are skipped, so 24 hourly rows with one busy hour reduce to text such as
            // "8=2 Σ=2".
            if (!count.equals("0")) sb.append(((TextView) row.getChildAt(0)).getText()).append('=').append(count).append(' ');
        }
        return sb.toString().trim();
    }

    /** C1: the grid matches the real calendar, today is selected, recorded days are marked. */
    @Test
    public void monthGridMarksRecordedDaysAndSelectsToday() throws Exception {
        // The header shows the month 1-based, for example "2025 - 1" for January.
        assertEquals(year + " - " + (month + 1), ((TextView) header(1)).getText().toString());
        // Weeks start on Sunday.
        assertEquals("Sun", ((TextView) ((ViewGroup) grid().getChildAt(1)).getChildAt(0)).getText().toString());
        assertEquals(SELECTED, ((ColorDrawable) day(now.get(Calendar.DAY_OF_MONTH)).getBackground()).getColor());
        // Only days 3 and 10 hold records this month; records from other months leave no mark
        // here.
        assertEquals("[3, 10]", marked().toString());
        Screens.save(activity, "calendar_month");

        // Previous month: only the day-5 record is marked, and the selection moves to day 1.
        header(0).performClick();
        assertEquals("[5]", marked().toString());
        assertEquals(SELECTED, ((ColorDrawable) day(1).getBackground()).getColor());

        // Months here are 1-based: February 2023 has 28 days and February 2024 has 29.
        int[][] months = {{2023, 2}, {2024, 2}, {2024, 4}, {2024, 12}};
        for (int[] ym : months) {
            pickMonth(ym[0], ym[1]);
            assertEquals(ym[0] + " - " + ym[1], ((TextView) header(1)).getText().toString());
            YearMonth real = YearMonth.of(ym[0], ym[1]);
            StringBuilder expected = new StringBuilder();
            // DayOfWeek numbers Monday as 1 through Sunday as 7, so % 7 makes Sunday 0, which is
            // the count of blank cells before day 1. For February 2024, day 1 is a Thursday (4),
            // so cells 0 to 3 stay empty and cell 4 shows 1.
            int offset = real.atDay(1).getDayOfWeek().getValue() % 7;
            for (int i = 0; i < 42; i++) {
                int date = i - offset + 1;
                expected.append(date >= 1 && date <= real.lengthOfMonth() ? "" + date : "").append(',');
            }
            assertEquals(expected.toString(), cells());
        }
        // Next from December 2024 rolls over into January 2025.
        header(3).performClick();
        assertEquals("2025 - 1", ((TextView) header(1)).getText().toString());
        pickMonth(2024, 2);
        // February 2024 marks only the leap day; the next month, March, has no records.
        assertEquals("[29]", marked().toString());
        header(3).performClick();
        assertEquals("[]", marked().toString());
    }

    /** C2: a tapped day lists that day's records of the tag and its descendants; the memo filters. */
    @Test
    public void tapDayListsItsRecords() throws Exception {
        // All four of day 3's records are listed, each as its time, a newline and the tag's full
        // name.
        day(3).performClick();
        ShadowLooper.idleMainLooper();
        List<String> rows = rows();
        assertEquals(4, rows.size());
        assertTrue(rows.contains(time(3, 8, 0) + "\n/Run"));
        assertTrue(rows.contains(time(3, 21, 0) + "\n/Run/Fast"));
        Screens.save(activity, "calendar_day");

        ((EditText) activity.findViewById(R.id.editText)).setText("even");
        activity.findViewById(R.id.find).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[" + time(3, 21, 0) + "\n/Run/Fast]", rows().toString());
        assertEquals("[3]", marked().toString());

        RecyclerView list = activity.findViewById(R.id.timestamps);
        // A tap on a row opens a popup menu that includes the edit item.
        list.getChildAt(0).performClick();
        assertNotNull(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.edit));
    }

    /** C3: a long-pressed day opens the editor on that day; OK stores the record there. */
    @Test
    public void longPressDayAddsRecordOnIt() throws Exception {
        // Day 12 holds no records before this.
        day(12).performLongClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String date = mTime.getFormatDate(activity, at(year, month, 12, 0, 0));
        // The editor starts on the pressed day.
        assertEquals(date, ((TextView) dialog.findViewById(R.id.date)).getText().toString());
        ((EditText) dialog.findViewById(R.id.input)).setText("late");
        dialog.findViewById(R.id.ok).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(dialog.isShowing());
        List<Timestamp> stored = db.select(0, at(year, month, 12, 0, 0), at(year, month, 13, 0, 0), "", 10, 0);
        assertEquals(1, stored.size());
        // The record is stored at midnight, the start of day 12, with the typed memo; day 12 then
        // becomes marked and the list shows that one record.
        assertEquals(at(year, month, 12, 0, 0), stored.get(0).getTimestamp());
        assertEquals("late", stored.get(0).getMemo());
        assertEquals("[3, 10, 12]", marked().toString());
        assertEquals(1, rows().size());
        Screens.save(activity, "calendar_added");
    }

    /** C4: the daily dot graph has one row per tag; a tapped row shows its count per hour. */
    @Test
    public void dailyDotGraphCountsPerTagAndHour() throws Exception {
        day(3).performClick();
        // Select day 3, then switch the daily dot graph on; its rows are in a RecyclerView, the
        // first child of the graph's frame layout.
        activity.findViewById(R.id.dotGraphDailySwitch).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView dotRows = (RecyclerView) ((ViewGroup) activity.findViewById(R.id.dotGraphDaily).findViewById(R.id.frameLayout)).getChildAt(0);
        TreeSet<String> labels = new TreeSet<>();
        View runRow = null;
        for (int i = 0; i < dotRows.getChildCount(); i++) {
            // The first child of each row is its label: the full name followed by that day's count
            // in brackets.
            String label = ((TextView) ((ViewGroup) dotRows.getChildAt(i)).getChildAt(0)).getText().toString();
            labels.add(label);
            if (label.startsWith("/Run(")) runRow = dotRows.getChildAt(i);
        }
        // A TreeSet makes the check independent of row order. Run counts only its own two records,
        // because the Run/Fast record has a row of its own.
        assertEquals("[/Read(1), /Run(2), /Run/Fast(1)]", labels.toString());
        Screens.save(activity, "calendar_daily_graph");

        runRow.performClick();
        ShadowLooper.idleMainLooper();
        // Both Run records fall in hour 8 (at 8:00 and 8:40), so that hour is the only non-zero
        // row.
        assertEquals("8=2 Σ=2", table(ShadowDialog.getLatestDialog()));
        Screens.save(activity, "calendar_daily_hours");
    }

    /** C5: the monthly dot graph has one strip per day; tapped, it shows the count per day. */
    @Test
    public void monthlyDotGraphCountsPerDay() throws Exception {
        // The graph icon in the header shows the monthly dot graph for the month on screen.
        header(2).performClick();
        ShadowLooper.idleMainLooper();
        View graph = activity.findViewById(R.id.dotGraphMonthly);
        ViewGroup strips = activity.findViewById(R.id.dots);
        assertEquals(View.VISIBLE, graph.getVisibility());
        // One strip for each day of the current month.
        assertEquals(now.getActualMaximum(Calendar.DAY_OF_MONTH), strips.getChildCount());
        // Strip index 2 is day 3, which holds four records.
        assertEquals(4, ((Dots) strips.getChildAt(2)).getCount());
        Screens.save(activity, "calendar_monthly_graph");

        graph.performClick();
        ShadowLooper.idleMainLooper();
        // Day 3 holds four records and day 10 one; the previous month's record is not counted.
        assertEquals("3=4 10=1 Σ=5", table(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().dismiss();

        // Moving to another month hides the graph.
        header(3).performClick();
        assertEquals(View.GONE, graph.getVisibility());
    }

    /** Rules: recorded days stay inside the month's bounds, the tag's subtree and the memo filter. */
    @Test
    public void recordedDatesKeepToMonthTagAndMemo() {
        // One millisecond before 1 February 2024, so this record falls on 31 January.
        db.insertTimestamp(at(2024, 1, 1, 0, 0) - 1, 2, "");
        db.insertTimestamp(at(2024, 1, 1, 0, 0), 2, "edge");
        // 1 March 2024, outside February.
        db.insertTimestamp(at(2024, 2, 1, 0, 0), 2, "");
        // Tag 3, Run/Fast, on 14 February with the memo "edge".
        db.insertTimestamp(at(2024, 1, 14, 12, 0), 3, "edge");
        assertEquals(at(2024, 1, 29, 0, 0), mTime.getTheBeginningOfDay(2024, 1, 29));
        // Tag 0 takes in every tag: days 1 and 29 come from Read and day 14 from Run/Fast.
        assertEquals("[1, 14, 29]", new TreeSet<>(db.selectRecordedDatesOfDescendants(0, 2024, 1, "")).toString());
        assertEquals("[1, 29]", new TreeSet<>(db.selectRecordedDatesOfDescendants(2, 2024, 1, "")).toString());
        // Run's only February record comes through its child Run/Fast.
        assertEquals("[14]", new TreeSet<>(db.selectRecordedDatesOfDescendants(1, 2024, 1, "")).toString());
        // The memo "edge" keeps only the records on days 1 and 14.
        assertEquals("[1, 14]", new TreeSet<>(db.selectRecordedDatesOfDescendants(0, 2024, 1, "edge")).toString());
        // January (month 0) sees only the record one millisecond before February, on day 31.
        assertEquals("[31]", new TreeSet<>(db.selectRecordedDatesOfDescendants(0, 2024, 0, "")).toString());
        // March (month 2) sees only the record on 1 March.
        assertEquals("[1]", new TreeSet<>(db.selectRecordedDatesOfDescendants(0, 2024, 2, "")).toString());
        // A locale with other digits gives the same days.
        Locale.setDefault(new Locale("ar"));
        assertEquals("[1, 29]", new TreeSet<>(db.selectRecordedDatesOfDescendants(2, 2024, 1, "")).toString());
    }
}
