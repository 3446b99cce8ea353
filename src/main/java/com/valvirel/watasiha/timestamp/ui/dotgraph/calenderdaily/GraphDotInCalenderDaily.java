/*
 * A LinearLayout that hosts a dot-graph panel the user can open and close. The constructor
 * inflates the layout, hides the FrameLayout and puts a DotDataRecyclerView's list inside it.
 * Clicks on an outside switch view and data-change notices go to a controller. The controller
 * calls back into the package-private visibility and setData methods, pushing data only while the
 * panel is visible, so changes made while it is hidden wait until it opens.
 */
package com.valvirel.watasiha.timestamp.ui.dotgraph.calenderdaily;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valvirel.watasiha.timestamp.R;
import com.valvirel.watasiha.timestamp.ui.dotgraph.DotData;
import com.valvirel.watasiha.timestamp.ui.dotgraph.DotDataRecyclerView;

import java.util.List;

public class GraphDotInCalenderDaily extends LinearLayout {
    /**
     * Field initializers run before the constructor body, so the controller gets this view before
     * graphContainer is assigned; none of its methods may be called until construction is done.
     */
    private GraphDotInCalenderDailyController controller = new GraphDotInCalenderDailyController(this, new GraphDotInCalenderDailyModel());
    private FrameLayout graphContainer;
    private DotDataRecyclerView dotDataRecyclerView;

    public GraphDotInCalenderDaily(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The layout is inflated with this view as its parent, which makes its views children here
        // so the findViewById below can reach them.
        inflate(getContext(), R.layout.graph_dot_in_calender_daily, this);

        graphContainer = (FrameLayout) findViewById(R.id.frameLayout);
        // The panel starts gone; the first click on the switch view makes it visible and loads
        // data if any change is pending.
        hideGraphContainer();

        dotDataRecyclerView = new DotDataRecyclerView(getContext());
        // Index 0 places the list beneath any children the inflated frame already holds.
        graphContainer.addView(dotDataRecyclerView.getRecyclerView(), 0);
    }

    /**
     * Any view can serve as the toggle; this replaces whatever click listener it had.
     */
    public void setGraphSwitchListener(View view) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.onClickGraphSwitch();
            }
        });
    }

    public void setCallback(GraphDotInCalenderDailyModel.Callback callback) {
        controller.setCallback(callback);
    }

    public void onDataChange(String tagAddressFullName) { controller.onDataChange(tagAddressFullName); }

    boolean isGraphContainerVisible() { return graphContainer.getVisibility() == View.VISIBLE; }

    void setGraphContainerVisible() {
        graphContainer.setVisibility(View.VISIBLE);
    }

    void setGraphContainerGone() {
        graphContainer.setVisibility(View.GONE);
    }

    void setData(List<DotData> dotDataList) { dotDataRecyclerView.setData(dotDataList); }

    private void hideGraphContainer() {
        graphContainer.setVisibility(View.GONE);
    }
}
