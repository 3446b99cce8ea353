/*
 * Builds graph rows from the shared MainModel.timestampList. Each timestamp is grouped by its tag
 * name relative to the stored path: there is one DotData per distinct name, and each timestamp
 * adds its position within 24 hours to its row. getData first asks the optional callback to load
 * the remaining records, then converts.
 */
package com.valvirel.watasiha.timestamp.ui.dotgraph.calenderdaily;

import com.valvirel.watasiha.timestamp.MainModel;
import com.valvirel.watasiha.timestamp.Timestamp;
import com.valvirel.watasiha.timestamp.mTime;
import com.valvirel.watasiha.timestamp.ui.dotgraph.DotData;

import java.util.LinkedList;
import java.util.List;

public class GraphDotInCalenderDailyModel {
    private String tagAddressFullName;
    private boolean isDataChanged;
    private Callback callback;

    void setCallback(Callback callback) { this.callback = callback; }

    public void setTagAddressFullName(String tagAddressFullName) { this.tagAddressFullName = tagAddressFullName; }

    public boolean isDataChanged() { return isDataChanged; }

    public void setDataChanged(boolean dataChanged) { isDataChanged = dataChanged; }

    List<DotData> getData() {
        // With no callback set, the conversion uses whatever timestampList holds at that moment.
        if(callback != null) {
            callback.loadRestAll();
        }
        return timestampListToDotDataList();
    }

    private List<DotData> timestampListToDotDataList() {
        List<DotData> l = new LinkedList<DotData>();
        for(Timestamp timestamp : MainModel.timestampList) {
            // Linear scan of the rows built so far: n timestamps under k labels cost up to n times
            // k comparisons, and rows keep the order in which their labels first appear.
            DotData d = findSameLabeled(l, timestamp, tagAddressFullName);
            if(d == null) {
                d = new DotData();
                // Text and colors come from the first timestamp seen with this label; later
                // timestamps with the same label only add dots.
                d.setText(timestamp.getRelativeTagName(tagAddressFullName));
                d.setBgColor(timestamp.getBgColor());
                d.setTextColor(timestamp.getTextColor());
                l.add(d);
            }
            // Every timestamp adds exactly one dot, including the one that created its row.
            d.add(mTime.positionOfInThe24H(timestamp.getTimestamp()));
        }
        return l;
    }

    private DotData findSameLabeled(List<DotData> l, Timestamp timestamp, String tagAddressFullName) {
        for(DotData d : l) {
            if(d.getText().equals(timestamp.getRelativeTagName(tagAddressFullName))) {
                return d;
            }
        }
        return null;
    }

    public interface Callback {
        void loadRestAll();
    }
}
