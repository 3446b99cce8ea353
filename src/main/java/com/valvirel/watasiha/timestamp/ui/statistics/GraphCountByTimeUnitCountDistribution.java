/*
 * A spinner graph that shows how record counts are distributed, either per day or per hour
 * depending on the spinner entry.
 */
package com.valvirel.watasiha.timestamp.ui.statistics;

import android.util.Pair;

import com.valvirel.watasiha.timestamp.R;

import java.util.List;

public class GraphCountByTimeUnitCountDistribution extends GraphOwingSpinner {

    public GraphCountByTimeUnitCountDistribution(StatisticsFragment statisticsFragment) {
        super(statisticsFragment);
    }

    @Override
    String getLabel() {
        // Entry 0 gives the per-day label, and any other entry gives the per-hour label.
        if (this.selectedGroupPosition == 0) {
            return this.statisticsFragment.getString(R.string.label_count_per_day);
        } else {
            return this.statisticsFragment.getString(R.string.label_count_per_hour);
        }
    }

    @Override
    List<Pair<String, Integer>> getData(int tagId, long from, long to, String memoFilter) {
        // The flag is true only for entry 1; entry 0 passes false.
        return this.statisticsFragment.getMyDatabase().getSelectCountByDayDistribution(tagId, from, to, memoFilter, this.selectedGroupPosition == 1);
    }

    @Override
    int getSpinnerLabelResArrayId() {
        return R.array.group_by_time_unit_count;
    }
}
