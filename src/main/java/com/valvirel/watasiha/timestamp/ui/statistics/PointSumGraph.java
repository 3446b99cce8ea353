/*
 * Builds a table with a header, one row per label and count showing that count's share of the
 * total, and then a total row. It also sets the average and standard deviation from the counts.
 */
package com.valvirel.watasiha.timestamp.ui.statistics;

import android.content.Context;
import android.util.Pair;
import android.widget.TableLayout;

import java.util.ArrayList;
import java.util.List;

public class PointSumGraph extends PointSumGraphSuper {
    private String label;
    private List<Pair<String, Integer>> data;

    /**
     * コンストラクタ
     *
     * @param label      指定
     * @param statistics 値の一覧
     */
    public PointSumGraph(String label, List<Pair<String, Integer>> statistics) {
        super();
        this.label = label;
        this.data = statistics;
    }

    /**
     * ビューの取得
     *
     * @param context コンテキスト
     * @return ビュー
     */
    @Override
    public TableLayout getView(Context context) {
        TableLayout table = makeTableLayout(context);

        table.addView(makeHeaderRow(context, this.label));

        // Summed as a long, so adding many large int counts cannot overflow the total.
        long total = 0;
        for (Pair<String, Integer> p : this.data) {
            total += p.second;
        }

        for (Pair<String, Integer> p : this.data) {
            // An empty or all-zero list gives a total of 0, and each row then shows a share of 0
            // instead of dividing by zero; for example, counts 1 and 3 give a total of 4 and
            // shares of 0.25 and 0.75.
            double ratio = (total == 0) ? 0.0 : (double) p.second / total;
            table.addView(makeTableRow(context, p.first, p.second, ratio));
        }

        table.addView(getSumByItemRow(context, total));

        rootView = table;
        setTextSize(PointSumGraphSuper.textSize);

        setAverage(context, total, this.data.size());
        setSD(context, toIntegerList());

        return table;
    }

    /**
     * Extracts the counts, in row order, for the deviation calculation.
     */
    private List<Integer> toIntegerList() {
        List<Integer> list = new ArrayList<>(this.data.size());
        for (Pair<String, Integer> p : this.data) {
            list.add(p.second);
        }
        return list;
    }
}
