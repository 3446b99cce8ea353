/*
 * Monthly view that queries the database once for each day of a month and shows each day as a Dots
 * strip, stacked vertically and coloured by weekday. show rebuilds only when the tag, year, month
 * or memo differ from the values cached by the last build. onDataSetChange resets that cache to
 * sentinel values and hides the view, so the next show reloads. dayPositionsList, filled by
 * setData, is used both to build the strips and by toPointSumGraphData, which a click uses to open
 * a per-day count graph in an EmptyDialog.
 */
package com.valvirel.watasiha.timestamp.ui.dotgraph;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valvirel.watasiha.timestamp.R;
import com.valvirel.watasiha.timestamp.database.myDatabase;
import com.valvirel.watasiha.timestamp.mTime;
import com.valvirel.watasiha.timestamp.ui.dialog.EmptyDialog;
import com.valvirel.watasiha.timestamp.ui.statistics.PointSumGraph;
import com.valvirel.watasiha.timestamp.ui.statistics.StringIntegerPairList;

import java.util.ArrayList;
import java.util.List;

public class GraphDotInCalenderMonthly extends LinearLayout {
    private FrameLayout graphContainer;
    private LinearLayout dotContainer;
    /**
     * One list of positions per day, with index 0 for day 1; it stays null until the first build.
     */
    private List<List<Double>> dayPositionsList;
    /**
     * Seven entries, so with the weekday offset each weekday keeps the same colour through the
     * month.
     */
    private final int[] colors = {
            Color.parseColor("#cc0000"),
            Color.BLACK,
            Color.parseColor("#3700B3"),
            Color.DKGRAY,
            Color.parseColor("#5700D3"),
            Color.GRAY,
            Color.BLUE,
    };
    /**
     * Conditions of the last build; -1 and "" mark that nothing has been loaded.
     */
    private int tagId = -1, year = -1, month = -1;
    private String memo = "";

    public GraphDotInCalenderMonthly(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(LinearLayout.VERTICAL);
        inflate(context, R.layout.graph_dot_in_calender_monthly, this);
        graphContainer = findViewById(R.id.frameLayout);
        dotContainer = findViewById(R.id.dots);
        setListener();
    }

    private void setData(myDatabase database, int tagId, int year, int month, String memo) {
        // One position list per day of the month.
        int daysInMonth = mTime.getLastDate(year, month);
        // Days are laid out as fixed 24-hour steps from the start of day 1.
        long monthStart = mTime.getTheBeginningOfDay(year, month, 1);
        dayPositionsList = new ArrayList<>(daysInMonth);
        for (int i = 0; i < daysInMonth; i++) {
            // i * 24 * 3600 stays within int range for any day index, and the 1000L makes the
            // product long.
            long from = monthStart + i * 24 * 3600 * 1000L;
            long to = from + 24 * 3600 * 1000L;
            // Each day's positions come straight from selectTimestamps, filtered by the tag and
            // the memo.
            List<Double> positions = database.selectTimestamps(tagId,from,to,memo);
            dayPositionsList.add(i,positions);
        }
    }

    public void show(myDatabase database, int tagId, int year, int month,String memo) {
        if (isConditionChanged(tagId, year, month, memo)) {
            this.setData(database, tagId, year, month,memo);
            // Conditions are cached only after setData returns, so if the query throws, the old
            // cache stays and the next show tries again.
            setConditions(tagId,year,month,memo);
            // Old strips are removed before rebuilding so that repeated builds do not stack rows.
            dotContainer.removeAllViews();

            // Colour offset from the weekday of day 1 as returned here: with dow 3, day 1 uses
            // colors[2] and day 6 uses colors[(3-1+5)%7] = colors[0].
            int dow = mTime.getFirstDateDow(year,month);
            int i = 0;
            for (List<Double> dots : dayPositionsList) {
                Dots dotsInADay = new Dots(getContext());
                dotsInADay.setBackgroundColor(colors[(dow - 1 + i) % colors.length]);
                dotsInADay.setPositions(dots);
                dotContainer.addView(dotsInADay);
                i++;
            }
        }
    }

    private void setListener() {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EmptyDialog dialog = new EmptyDialog(getContext());

                // Titled with the day string resource; the data holds one count per day.
                PointSumGraph graph = new PointSumGraph(getContext().getString(R.string.day),toPointSumGraphData());
                View graphView = graph.getView(getContext());

                dialog.add(graphView);
                dialog.show();

                graphView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    public List<Pair<String, Integer>> toPointSumGraphData() {
        // Labels are day numbers starting at 1: day index 4 with 3 dots becomes label "5" with
        // value 3.
        StringIntegerPairList strIntLst = new StringIntegerPairList(dayPositionsList.size(), 1);
        for (int i = 0; i < dayPositionsList.size(); i++) {
            strIntLst.set(""+(1+i),dayPositionsList.get(i).size());
        }
        return strIntLst.toPair();
    }

    private boolean isConditionChanged(int tagId, int year, int month,String memo) {
        // memo is compared with equals, so an equal string built elsewhere does not trigger a
        // reload.
        return this.tagId != tagId || this.year != year || this.month != month || !this.memo.equals(memo);
    }

    private void setConditions(int tagId,int year,int month,String memo) {
        this.tagId = tagId;
        this.year = year;
        this.month = month;
        this.memo = memo;
    }

    public void onDataSetChange() {
        // Year and month -1 never match a real request, so the next show with a real year and
        // month reloads.
        setConditions(-1,-1,-1,"");
        // The view stays hidden until a caller makes it visible again; show itself does not change
        // visibility.
        this.setVisibility(GONE);
    }
}
