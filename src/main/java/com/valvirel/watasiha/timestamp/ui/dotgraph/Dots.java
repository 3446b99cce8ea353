/*
 * Horizontal strip that marks one day's events as white dots, each placed at its fraction of the
 * width. The same positions feed toPointSumGraphData, which counts them into 24 hourly buckets for
 * a PointSumGraph.
 */
package com.valvirel.watasiha.timestamp.ui.dotgraph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Pair;

import androidx.appcompat.widget.AppCompatTextView;

import com.valvirel.watasiha.timestamp.ui.statistics.StringIntegerPairList;

import java.util.LinkedList;
import java.util.List;

public class Dots extends AppCompatTextView {
    private List<Double> positions;
    private Paint paint;

    Dots(Context context) {
        super(context);
        this.paint = new Paint();
        // Height is fixed at 20 px, and each dot is drawn with radius 6 on the centre line.
        this.setHeight(20);
        this.setBackgroundColor(Color.parseColor("#6200EE"));
    }

    Dots(Context context, List<Double> dots) {
        this(context);
        this.positions = dots;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = this.getWidth();
        int height = this.getHeight();
        paint.setColor(Color.WHITE);
        if (positions != null) {
            for (double xPercent : positions) {
                // Position 0.5 on a 400 px strip gives x=200; the cast truncates toward zero.
                int x = (int) (xPercent * width);
                canvas.drawCircle(x, height / 2, 6, paint);
            }
        }
        // super.onDraw runs after the circles, so any text is painted over the dots; the
        // background is drawn before onDraw is called.
        super.onDraw(canvas);
    }

    public void setPositions(List<Double> positions) {
        this.positions = positions;
    }

    public int getCount() {
        // Positions must already be set.
        return positions.size();
    }

    public List<Pair<String, Integer>> toPointSumGraphData() {
        int count = this.getCount();
        if (count == 0) {
            return new LinkedList<>();
        }
        int div = 24;
        StringIntegerPairList strIntLst = new StringIntegerPairList(div, 0);
        for (Double d : positions) {
            // The fraction times 24 gives the hour bucket: 0.51 becomes 12.24, which truncates to
            // bucket 12.
            strIntLst.increment((int)(d * div));
        }
        return strIntLst.toPair();
    }
}
