/*
 * A lazily created singleton that turns a graph menu id into a new graph object.
 */
package com.valvirel.watasiha.timestamp.ui.statistics;

import com.valvirel.watasiha.timestamp.R;

public class GraphFactory {
    private static GraphFactory instance = null;

    public static GraphFactory getInstance() {
        if (instance == null) {
            instance = new GraphFactory();
        }
        return instance;
    }

    private GraphFactory() {
    }

    /**
     * Builds a fresh graph on each call, with nothing cached, so the caller owns the result; any
     * id other than the three listed, including an unknown one, yields the interval histogram.
     */
    StatisticsFragment.GraphInterface create(StatisticsFragment fragment, int graphId) {
        StatisticsFragment.GraphInterface result;
        switch (graphId) {
            case R.id.countByTag:
                result = new GraphCountByTag(fragment);
                break;
            case R.id.countByTimeUnit:
                result = new GraphCountByTimeUnit(fragment);
                break;
            case R.id.countByTimeUnitCountDistribution:
                result = new GraphCountByTimeUnitCountDistribution(fragment);
                break;
            default:
                result = new GraphHistogramOfInterval(fragment);
                break;
        }

        return result;
    }
}
