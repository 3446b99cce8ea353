/*
 * Shows a histogram of the intervals between records that match the tag, time range and memo
 * filter, together with their average and standard deviation. It reuses the by-tag layout and,
 * like that graph, starts a new background query on each selection and each condition change.
 */
package com.valvirel.watasiha.timestamp.ui.statistics;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.valvirel.watasiha.mylibrary.MyAsyncTask;
import com.valvirel.watasiha.timestamp.R;

import java.util.List;

public class GraphHistogramOfInterval extends GraphCount implements StatisticsFragment.GraphInterface {
    /**
     * Field initializers run before the constructor body, so getMyAsyncTask is called while
     * statisticsFragment is still null; only the returned callbacks read it, and they run later.
     */
    private final MyAsyncTask myAsyncTask = getMyAsyncTask();

    public GraphHistogramOfInterval(StatisticsFragment statisticsFragment) {
        this.statisticsFragment = statisticsFragment;

        view = LayoutInflater.from(statisticsFragment.getContext())
                .inflate(R.layout.graph_count_by_tag, null, false);
        container = view.findViewById(R.id.container);
        setSizeAdjustButtonsListener(view);
    }

    @Override
    public View onSelected(int tagId, long from, long to, String memoFilter) {
        onConditionChange(tagId, from, to, memoFilter);
        return view;
    }

    @Override
    public void onConditionChange(int tagId, long from, long to, String memoFilter) {
        super.setConditions(tagId, from, to, memoFilter);

        this.myAsyncTask.cancel();
        this.myAsyncTask.execute(statisticsFragment.getContext());
    }

    /**
     * Protected, so a subclass can supply another task; the callbacks read the condition fields
     * when they run, not when the task is created.
     */
    protected MyAsyncTask getMyAsyncTask() {
        return new MyAsyncTask(new MyAsyncTask.Callback() {
            @Override
            public Object doInBackground() {
                return statisticsFragment.getMyDatabase().selectHistogramOfInterval(
                        GraphHistogramOfInterval.this.tagId, GraphHistogramOfInterval.this.from, GraphHistogramOfInterval.this.to, GraphHistogramOfInterval.this.memoFilter
                );
            }

            @Override
            public void onPostExecute(Object result) {
                @SuppressWarnings("unchecked")
                List<Pair<String, Integer>> list = (List<Pair<String, Integer>>) result;
                container.removeAllViews();
                // The header label comes from a string resource, not from the data.
                pointSumGraphSuper = new PointSumGraph(container.getContext().getString(R.string.clazz), list);
                container.addView(pointSumGraphSuper.getView(view.getContext()));

                // A second database call, made in the result step rather than the background step,
                // supplies the average and deviation as display strings.
                Pair<String, String> avgAndSd = statisticsFragment.getMyDatabase().selectHistogramOfIntervalAvgAndSd(
                        GraphHistogramOfInterval.this.tagId, GraphHistogramOfInterval.this.from, GraphHistogramOfInterval.this.to, GraphHistogramOfInterval.this.memoFilter
                );
                pointSumGraphSuper.setAverage(view.getContext(), avgAndSd.first);
                pointSumGraphSuper.setSD(view.getContext(), avgAndSd.second);
            }

            @Override
            public void onPreExecute() {
            }
        });

    }
}
