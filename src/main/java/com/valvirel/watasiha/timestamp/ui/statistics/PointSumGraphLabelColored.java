/*
 * Builds the per-tag count table: each row shows a tag's count and share of the total, with the
 * label drawn in the tag's own text and background colors. The label is shortened by removing the
 * current tag address from the start of the tag's full name.
 */
package com.valvirel.watasiha.timestamp.ui.statistics;

import android.content.Context;
import android.view.Gravity;
import android.widget.TableLayout;

import com.valvirel.watasiha.timestamp.database.myDatabase;

import java.util.List;
import java.util.regex.Pattern;

public class PointSumGraphLabelColored extends PointSumGraphSuper {
    private String currentTagAddressFullName;
    private List<TagForStatistics> data;
    private myDatabase myDatabase;

    /**
     * コンストラクタ
     *
     * @param statistics グラフとするリスト
     */
    public PointSumGraphLabelColored(myDatabase db, String currentTagAddressFullName, List<TagForStatistics> statistics) {
        super();

        this.myDatabase = db;
        this.currentTagAddressFullName = currentTagAddressFullName;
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

        // The header text is the fixed string tag, not a resource.
        table.addView(makeHeaderRow(context, "tag"));

        long total = 0;
        for (TagForStatistics p : this.data) {
            total += p.getCount();
        }

        for (TagForStatistics p : this.data) {
            // A zero total gives every row a share of 0.
            double ratio = (total == 0) ? 0.0 : (double) p.getCount() / total;
            table.addView(makeTableRow(context, p.getName(), p.getCount(), ratio));

            // labelView is the base class field that holds the label of the row just added, so it
            // is restyled here before the next row is built. Pattern.quote makes the current name
            // match literally, and the anchor removes it only at the start: if the current name is
            // X and a tag's full name is X followed by Y, only Y is shown.
            labelView.setGravity(Gravity.START);
            // 現在のタグアドレスの接頭部分を取り除いて表示する
            labelView.setText(
                    this.myDatabase.selectTagFullName(p.getId()).replaceAll("^" + Pattern.quote(String.valueOf(this.currentTagAddressFullName)), "")
            );
            labelView.setTextColor(p.getTextColor());
            labelView.setBackgroundColor(p.getBgColor());
        }

        table.addView(getSumByItemRow(context, total));

        rootView = table;
        setTextSize(PointSumGraphSuper.textSize);

        return table;
    }
}
