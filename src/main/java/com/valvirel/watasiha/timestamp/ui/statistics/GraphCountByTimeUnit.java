/*
 * A spinner graph that counts records per time unit; the index of the chosen spinner entry is
 * passed to the database query as the unit.
 */
package com.valvirel.watasiha.timestamp.ui.statistics;

import android.util.Pair;

import com.valvirel.watasiha.timestamp.R;

import java.util.List;

public class GraphCountByTimeUnit extends GraphOwingSpinner {

    public GraphCountByTimeUnit(StatisticsFragment statisticsFragment) {
        super(statisticsFragment);
    }

    @Override
    String getLabel() {
        return this.statisticsFragment.getString(R.string.label_count_per_time_unit_value);
    }

    @Override
    List<Pair<String, Integer>> getData(int tagId, long from, long to, String memoFilter) {
        // selectedGroupPosition is the index of the chosen entry from the group_by_time_unit
        // array.
        return this.statisticsFragment.getMyDatabase().selectCountGroupBy(this.statisticsFragment.getContext(), tagId, from, to, memoFilter, this.selectedGroupPosition);
    }

    @Override
    int getSpinnerLabelResArrayId() {
        return R.array.group_by_time_unit;
    }
}
