/*
 * Statistics screen that keeps one graph at a time in graphContainer and rebuilds or refreshes it
 * when the filters change. Choosing a graph type in the radio group creates a graph through
 * GraphFactory and adds the view its onSelected returns. The time range picker, the memo filter
 * and the activity's tag address bar each call loadData, which passes the current tag id, time
 * range and memo text to the active graph's onConditionChange. The shared graph text size is
 * loaded from preferences when the view is created and saved in onPause.
 */
package com.valvirel.watasiha.timestamp.ui.statistics;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.valvirel.watasiha.timestamp.MainActivity;
import com.valvirel.watasiha.timestamp.R;
import com.valvirel.watasiha.timestamp.database.myDatabase;
import com.valvirel.watasiha.timestamp.database.myPreferences;
import com.valvirel.watasiha.timestamp.ui.MemoFilterView;
import com.valvirel.watasiha.timestamp.ui.TagAddressBar;
import com.valvirel.watasiha.timestamp.ui.TimeRangePicker;

public class StatisticsFragment extends Fragment {
    private LinearLayout graphContainer;
    private MemoFilterView memoFilter;
    /**
     * Null until the radio group's first selection; replaced on each change of graph type.
     */
    private GraphInterface graphInterface;

    private TimeRangePicker timeRangePicker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_statistics, container, false);

        graphContainer = rootView.findViewById(R.id.graph_container);

        timeRangePicker = rootView.findViewById(R.id.time_range_picker);
        timeRangePicker.setCallback(new TimeRangePicker.Callback() {
            @Override
            public void onTimeChange() {
                loadData();
            }
        });

        // for memo
        memoFilter = rootView.findViewById(R.id.memoFilter);
        memoFilter.init(getMyDatabase(), new MemoFilterView.Callback() {
            @Override
            public void onSearch() {
                loadData();
            }
        });

        // The tag address bar belongs to the hosting MainActivity, so this fragment installs its
        // callbacks each time its view is created. The tag id is stored under a
        // statistics-specific preference.
        getTagAddressBar().setCallback(new TagAddressBar.Callback() {
            @Override
            public void onAddressChange(int newAddressId) {
                loadData();
            }

            @Override
            public int getInitialTagAddressId() {
                return myPreferences.getInstance().readStatisticsTagAddressId(getContext());
            }

            @Override
            public void saveCurrentTagAddressId() {
                myPreferences.getInstance().writeStatisticsTagAddressId(getContext(), getTagAddressBar().getCurrentId());
            }
        });

        setFragmentMenu();

        // set callback for graph types
        setGraphTypeSelector(rootView);


        // read text size
        PointSumGraphSuper.textSize = myPreferences.getInstance().readGraphFontSize(getContext());


        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving here keeps any size change made with the increase or decrease methods during this
        // visit.
        myPreferences.getInstance().writeGraphFontSize(getContext(), PointSumGraphSuper.textSize);
    }

    private void setGraphTypeSelector(View rootView) {
        RadioGroup group = rootView.findViewById(R.id.graphType);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each selection creates a new graph and drops the old one. The container's
                // content is then replaced with the new graph's view, built for the current
                // filters.
                graphInterface = GraphFactory.getInstance().create(StatisticsFragment.this, checkedId);
                graphContainer.removeAllViews();
                // The view is built from the filter values as they are at this moment; later
                // filter changes reach the graph through loadData.
                graphContainer.addView(graphInterface.onSelected(getTagAddressBar().getCurrentId(), getFrom(), getTo(), getMemoFilter()));
            }
        });

        // set initial graph.
        group.check(R.id.countByTimeUnit);
    }

    /**
     * Filter changes made before any graph exists are ignored. After that, the same graph object
     * is refreshed rather than recreated.
     */
    private void loadData() {
        // graphInterface stays null until a graph type has been selected
        if(graphInterface != null) {
            Log.e(getClass().getName(), "loaddata onconditoinchange");
            graphInterface.onConditionChange(getTagAddressBar().getCurrentId(), getFrom(), getTo(), getMemoFilter());
        }
    }

    protected void setFragmentMenu(){
        getMainActivity().getFragmentMenu().setFindingAllCallBack(null);
    }

    TagAddressBar getTagAddressBar() {
        return getMainActivity().getTagAddressBar();
    }

    myDatabase getMyDatabase() {
        return getMainActivity().getDatabase();
    }

    /**
     * The cast assumes the host activity is a MainActivity; any other host throws
     * ClassCastException.
     */
    private MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    /**
     * onSelected returns the graph's view for the container, and onConditionChange refreshes that
     * graph in place; from and to are the picker's computed bounds.
     */
    interface GraphInterface {
        View onSelected(int tagAddressId, long from, long to, String memoKeyWord);
        void onConditionChange(int tagAddressId, long from, long to, String memoKeyWord);
    }

    String getMemoFilter() {
        return memoFilter.getText();
    }

    long getFrom() {
        return timeRangePicker.calculatedFrom();
    }

    long getTo() {
        return timeRangePicker.calculatedTo();
    }
}
