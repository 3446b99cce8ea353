/*
 * Holds the state shared by the statistics graphs: the inflated view, the container the table goes
 * into, the current table, and the filter for the next database query. Subclasses store the filter
 * with setConditions before starting their query, and attach the text size buttons once, after
 * inflating the view.
 */
package com.valvirel.watasiha.timestamp.ui.statistics;

import android.view.View;
import android.widget.LinearLayout;

import com.valvirel.watasiha.timestamp.R;

public class GraphCount {
    protected LinearLayout container;
    protected StatisticsFragment statisticsFragment;
    /**
     * Null until the first query result arrives; each later result replaces it with a new table
     * object.
     */
    protected PointSumGraphSuper pointSumGraphSuper;
    protected View view;

    // SQL発行のための条件
    protected int tagId;
    protected long from;
    protected long to;
    protected String memoFilter;

    protected void setConditions(int tagId, long from, long to, String memoFilter) {
        this.tagId = tagId;
        this.from = from;
        this.to = to;
        this.memoFilter = memoFilter;
    }

    /**
     * The buttons act on whichever table is current at the time of the tap, so they keep working
     * after results replace it; taps before the first result do nothing.
     */
    protected void setSizeAdjustButtonsListener(View view) {
        view.findViewById(R.id.graph_text_size_minus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pointSumGraphSuper != null) {
                    pointSumGraphSuper.decreaseTextSize();
                }
            }
        });
        view.findViewById(R.id.graph_text_size_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pointSumGraphSuper != null) {
                    pointSumGraphSuper.increaseTextSize();
                }
            }
        });
    }
}
