/*
 * Links the view and the model through a dirty flag. onDataChange stores the new tag path and
 * marks the data changed, but loads it only if the panel is open. Opening the panel through the
 * switch loads data only when the flag is set. setData clears the flag after pushing, so the list
 * already in the view is reused each time the panel is reopened with no change in between.
 */
package com.valvirel.watasiha.timestamp.ui.dotgraph.calenderdaily;

public class GraphDotInCalenderDailyController {
    private GraphDotInCalenderDaily graphDotInCalenderDaily;
    private GraphDotInCalenderDailyModel graphDotInCalenderDailyModel;

    public GraphDotInCalenderDailyController(GraphDotInCalenderDaily graphDotInCalenderDaily, GraphDotInCalenderDailyModel graphDotInCalenderDailyModel) {
        this.graphDotInCalenderDaily = graphDotInCalenderDaily;
        this.graphDotInCalenderDailyModel = graphDotInCalenderDailyModel;
    }

    void setCallback(GraphDotInCalenderDailyModel.Callback callback) { graphDotInCalenderDailyModel.setCallback(callback); }

    void setData() {
        graphDotInCalenderDaily.setData(graphDotInCalenderDailyModel.getData());
        // The flag is cleared only after the push, so if getData throws, the next opening tries
        // again.
        graphDotInCalenderDailyModel.setDataChanged(false);
    }

    void onDataChange(String tagAddressFullName) {
        graphDotInCalenderDailyModel.setDataChanged(true);
        graphDotInCalenderDailyModel.setTagAddressFullName(tagAddressFullName);
        // While the panel is hidden only the flag and path are updated, which avoids building a
        // list nobody sees.
        if(graphDotInCalenderDaily.isGraphContainerVisible()) { setData(); }
    }

    void onClickGraphSwitch() {
        if(graphDotInCalenderDaily.isGraphContainerVisible()) {
            graphDotInCalenderDaily.setGraphContainerGone();
        }
        else {
            graphDotInCalenderDaily.setGraphContainerVisible();
            if (graphDotInCalenderDailyModel.isDataChanged()) { setData(); }
        }
    }
}
