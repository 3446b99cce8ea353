/*
 * Shows how many records each tag has for the chosen tag, time range and memo filter, as a table
 * with colored tag labels. Both selecting the graph and changing a condition store the filter,
 * cancel any running query and start a new one. The query runs as a background step, and its
 * result replaces the container's contents.
 */
package com.valvirel.watasiha.timestamp.ui.statistics;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.valvirel.watasiha.mylibrary.MyAsyncTask;
import com.valvirel.watasiha.timestamp.R;

import java.util.List;

public class GraphCountByTag extends GraphCount implements StatisticsFragment.GraphInterface {
    /**
     * One task object is reused for every query; the background step reads the fields stored by
     * setConditions, so those must be set before execute is called.
     */
    private final MyAsyncTask myAsyncTask = new MyAsyncTask(new MyAsyncTask.Callback() {
        @Override
        public Object doInBackground() {
            return statisticsFragment.getMyDatabase().selectCountGroupByTag(
                    GraphCountByTag.this.tagId, GraphCountByTag.this.from, GraphCountByTag.this.to, GraphCountByTag.this.memoFilter
            );
        }

        @Override
        public void onPostExecute(Object result) {
            @SuppressWarnings("unchecked")
            List<TagForStatistics> list = (List<TagForStatistics>) result;
            container.removeAllViews();
            // The current tag's full name is passed so the table can strip that prefix from each
            // tag's label.
            pointSumGraphSuper = new PointSumGraphLabelColored(statisticsFragment.getMyDatabase(), statisticsFragment.getTagAddressBar().getFullName(), list);
            container.addView(pointSumGraphSuper.getView(view.getContext()));
        }

        @Override
        public void onPreExecute() {
        }
    });

    public GraphCountByTag(StatisticsFragment statisticsFragment) {
        this.statisticsFragment = statisticsFragment;

        // Inflated with no parent, so the fragment decides where the view is attached.
        view = LayoutInflater.from(statisticsFragment.getContext())
                .inflate(R.layout.graph_count_by_tag, null, false);
        container = view.findViewById(R.id.container);
        setSizeAdjustButtonsListener(view);
    }

    @Override
    public View onSelected(int tagId, long from, long to, String memoFilter) {
        Log.e(getClass().getName(), "onselected onconditoinchange");
        onConditionChange(tagId, from, to, memoFilter);
        return view;
    }

    /**
     * 条件変更
     *
     * @param tagId      タグID
     * @param from       開始
     * @param to         終了
     * @param memoFilter メモフィルター
     */
    @Override
    public void onConditionChange(int tagId, long from, long to, String memoFilter) {
        super.setConditions(tagId, from, to, memoFilter);

        this.myAsyncTask.cancel();
        this.myAsyncTask.execute(statisticsFragment.getContext());
    }
}
