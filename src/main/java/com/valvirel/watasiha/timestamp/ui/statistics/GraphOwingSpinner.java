/*
 * Base for graphs whose grouping is chosen with a spinner: subclasses supply the query, the
 * spinner entries and the header label, and this class runs the query in the background and shows
 * the result as a plain count table. Selecting the graph only sets up the spinner, and only the
 * first time. A query starts when a condition changes or a spinner entry is reported as picked,
 * and a pick reads the current tag, range and memo filter from the fragment.
 */
package com.valvirel.watasiha.timestamp.ui.statistics;

import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.valvirel.watasiha.mylibrary.MyAsyncTask;
import com.valvirel.watasiha.timestamp.R;

import java.util.List;

public abstract class GraphOwingSpinner extends GraphCount implements StatisticsFragment.GraphInterface {
    /**
     * getData runs in the background step with the stored conditions and the current spinner
     * index; getLabel is read when the result is shown, so it reflects the same index.
     */
    private MyAsyncTask myAsyncTask = new MyAsyncTask(new MyAsyncTask.Callback() {
        @Override
        public Object doInBackground() {
            return getData(tagId, from, to, memoFilter);
        }

        @Override
        public void onPostExecute(Object result) {
            @SuppressWarnings("unchecked")
            List<Pair<String, Integer>> list = (List<Pair<String, Integer>>) result;
            container.removeAllViews();
            pointSumGraphSuper = new PointSumGraph(getLabel(), list);
            container.addView(pointSumGraphSuper.getView(view.getContext()));
        }

        @Override
        public void onPreExecute() {
        }
    });

    /**
     * Returns pairs of a row label and a count for the given filter, grouped according to
     * selectedGroupPosition.
     */
    abstract List<Pair<String, Integer>> getData(int tagId, long from, long to, String memoFilter);
    /**
     * A string-array resource whose entries fill the spinner; the index of the picked entry
     * becomes selectedGroupPosition.
     */
    abstract int getSpinnerLabelResArrayId();
    abstract String getLabel();

    private Spinner spinner;
    /**
     * Starts at 0, the first entry, until the spinner reports a pick.
     */
    protected int selectedGroupPosition;

    public GraphOwingSpinner(StatisticsFragment statisticsFragment) {
        this.statisticsFragment = statisticsFragment;

        view = LayoutInflater.from(statisticsFragment.getContext()).inflate(R.layout.graph_owing_spinner, null, false);
        container = view.findViewById(R.id.container);
        setSizeAdjustButtonsListener(view);
    }

    @Override
    public View onSelected(int tagId, long from, long to, String memoFilter) {
        // The spinner is set up on the first selection only, so later selections do not attach
        // another adapter and listener.
        if (this.spinner == null) {
            setGroupBySpinner();
        }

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

    /**
     * グループ化スピナーのセットアップ
     */
    private void setGroupBySpinner() {
        this.spinner = view.findViewById(R.id.groupby);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(view.getContext(),
                getSpinnerLabelResArrayId(), android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // A Spinner reports its initial entry once its adapter is set and laid out, as well as
        // later user picks, so this listener also starts the first query.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                GraphOwingSpinner.this.selectedGroupPosition = position;
                Log.e(getClass().getName(), "onItemSelected onconditoinchange");
                // The conditions come from the fragment rather than from the stored fields, so a
                // pick always uses the fragment's current filter.
                onConditionChange(
                        GraphOwingSpinner.this.statisticsFragment.getTagAddressBar().getCurrentId(),
                        GraphOwingSpinner.this.statisticsFragment.getFrom(),
                        GraphOwingSpinner.this.statisticsFragment.getTo(),
                        GraphOwingSpinner.this.statisticsFragment.getMemoFilter());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
}
