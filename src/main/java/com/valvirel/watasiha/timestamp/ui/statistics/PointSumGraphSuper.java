/*
 * Builds the rows of a four-column statistics table (label, count, percentage and a ratio bar)
 * plus a summary row with the total, average and standard deviation, for subclasses that supply
 * the graph through getView. A subclass creates the table with makeTableLayout, adds a header from
 * makeHeaderRow, one row per item from makeTableRow, and a summary from getSumByItemRow. The
 * average and SD text views are created once per instance and reused, so setAverage and setSD
 * update the summary row whether they are called before or after it is built. Text size is a
 * static value shared by all graphs and is applied by walking rootView's view tree.
 */
package com.valvirel.watasiha.timestamp.ui.statistics;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.valvirel.watasiha.timestamp.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Locale;

public abstract class PointSumGraphSuper {
    /**
     * Shared by every graph instance, in sp. The fragment loads it from preferences and saves it
     * back, and increaseTextSize and decreaseTextSize change it before reapplying it.
     */
    static int textSize = 10;

    /**
     * Background and text colour of the count cell in the header, item and summary rows. Being
     * protected, a subclass can change them before it builds rows.
     */
    protected int countColumnColor = Color.TRANSPARENT;
    protected int countColor = Color.BLACK;

    /**
     * Holds the label of the most recently built item row; each makeTableRow call overwrites it.
     */
    protected TextView labelView;

    /**
     * Root of the tree that setTextSize walks. It stays null unless a subclass assigns it, and
     * while it is null, text sizing does nothing.
     */
    protected TableLayout rootView;

    protected TableRow makeHeaderRow(Context context, String attribute){
        TableRow row = new TableRow(context);
        row.setBackgroundResource(R.drawable.text_day_line);

        TextView label = new TextView(context);
        TextView count = new TextView(context);
        TextView ratio = new TextView(context);
        // An empty fourth cell keeps the header at four columns, so it lines up with item rows,
        // whose fourth cell is the bar.
        View filler    = new TextView(context);

        label.setGravity(Gravity.END);
        count.setGravity(Gravity.END);
        ratio.setGravity(Gravity.END);

        label.setText(attribute);
        count.setText(" " + context.getText(R.string.count));
        count.setBackgroundColor(countColumnColor);
        count.setTextColor(countColor);

        ratio.setText("%");

        row.addView(label);
        row.addView(count);
        row.addView(ratio);
        row.addView(filler);

        return row;
    }

    protected TableRow makeTableRow(Context context, String attribute, int cnt, double ratio){
        TableRow row = new TableRow(context);
        row.setBackgroundResource(R.drawable.text_day_line);

        TextView label      = new TextView(context);
        TextView count      = new TextView(context);
        TextView ratioText  = new TextView(context);
        // Ratio is taken as a fraction: the text below multiplies it by 100 and the bar multiplies
        // it by its width.
        RatioBarView ratioBar   = new RatioBarView(context, ratio);

        label.setGravity(Gravity.END);
        count.setGravity(Gravity.END);
        ratioText.setGravity(Gravity.END);
        ratioBar.setGravity(Gravity.END);

        label.setText(attribute);
        labelView = label;

        count.setText(" " + cnt);
        count.setBackgroundColor(countColumnColor);
        count.setTextColor(countColor);

        // Locale.US keeps a dot as the decimal separator; e.g. ratio 0.1234 becomes "  12.3".
        String ratioDisplay = String.format(Locale.US, "  %.1f", ratio * 100);
        ratioText.setText(ratioDisplay);

        row.addView(label);
        row.addView(count);
        row.addView(ratioText);
        row.addView(ratioBar);

        return row;
    }

    abstract View getView(Context context);

    public TableLayout makeTableLayout(Context context) {
        final TableLayout table = new TableLayout(context);
        final ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        table.setLayoutParams(lp);
        // Index 3 is the fourth cell (the filler or the ratio bar), so it takes all remaining
        // width and bar lengths scale with the table width.
        table.setColumnStretchable(3, true);
        return table;
    }

    public TableRow getSumByItemRow(Context context, long sum) {
        TableRow row = new TableRow(context);
        TextView label = new TextView(context);
        TextView count = new TextView(context);

        row.setBackgroundResource(R.drawable.text_day_line);

        row.setGravity(Gravity.CENTER);
        label.setGravity(Gravity.END);
        count.setGravity(Gravity.END);

        label.setText("\u03a3");
        count.setText(" " + sum);
        count.setBackgroundColor(countColumnColor);
        count.setTextColor(countColor);

        row.addView(label);
        row.addView(count);
        // The average and SD views fill the third and fourth cells. They are the same instances
        // that setAverage and setSD write to.
        row.addView(getAverageView(context));
        row.addView(getSdView(context));
        return row;
    }

    public void setTextSize(int sizeSp) {
        setTextSize(rootView, sizeSp);
    }

    public void increaseTextSize() {
        // Pre-increment updates the shared static before it is applied, so the value the fragment
        // saves on pause matches what is shown.
        setTextSize(++textSize);
    }

    public void decreaseTextSize() {
        setTextSize(--textSize);
    }

    /**
     * Recurses into nested ViewGroups and resizes every TextView it finds. That includes the
     * RatioBarView cells, since RatioBarView is a TextView.
     */
    private void setTextSize(ViewGroup vg, int sizeSp) {
        if(vg == null) {return;}
        final int count = vg.getChildCount();
        for (int idx = 0; idx < count; idx++) {
            final View child = vg.getChildAt(idx);
            if (child instanceof TextView) {
                TextView t = (TextView) child;
                t.setTextSize(sizeSp);
            } else if (child instanceof ViewGroup) {
                setTextSize((ViewGroup) child, sizeSp);
            }
        }
    }

    private TextView averageView;
    private TextView sdView;

    /**
     * Created lazily and kept for the life of this object, so repeated calls return the same view.
     */
    private TextView getAverageView(Context context) {
        if(averageView == null) {
            averageView = new TextView(context);
        }
        return averageView;
    }

    private TextView getSdView(Context context) {
        if(sdView == null) {
            sdView = new TextView(context);
        }
        return sdView;
    }

    protected void setAverage(Context context, long sum, int size) {
        // An empty data set leaves any earlier average text unchanged rather than dividing by
        // zero.
        if(size == 0) return;
        // E.g. sum 7 and size 2 give 3.5, shown as ",  AVG 3.5".
        double ave = (double) sum / size;
        setAverage(context, ""+myRound(ave));
    }
    protected void setAverage(Context context, String ave) {
        TextView averageView = getAverageView(context);
        averageView.setText(",  AVG " + ave);
    }

    /**
     * Population standard deviation: squared deviations are divided by n, not n-1. Example:
     * 2,4,4,4,5,5,7,9 has average 5 and squared deviations summing to 32, so the variance is 4 and
     * the text is ",  SD 2.0".
     */
    protected void setSD(Context context, List<Integer> values) {
        // An empty list leaves any earlier SD text unchanged.
        if(values.size() == 0) return;

        /* calculate average */
        int sum = 0;
        for(int value : values) {
            sum += value;
        }
        double ave = (double) sum / values.size();

        /* calculate Standard-Deviation (SD) */
        double variance = 0;
        for(int value : values) {
            variance += Math.pow(value - ave, 2);
        }
        double sd = Math.sqrt(variance / values.size());

        setSD(context, ""+myRound(sd));
    }

    protected void setSD(Context context, String sd) {
        TextView sdView = getSdView(context);
        sdView.setText(",  SD " + sd);

    }

    /**
     * BigDecimal(double) keeps the exact binary value, so HALF_UP acts on it: 2.25 becomes 2.3,
     * but 0.15, stored just below, becomes 0.1. Scale 1 always prints one decimal, e.g. 3 becomes
     * 3.0.
     */
    private String myRound(double value) {
        return new BigDecimal(value).setScale(1, RoundingMode.HALF_UP).toString();
    }
}
