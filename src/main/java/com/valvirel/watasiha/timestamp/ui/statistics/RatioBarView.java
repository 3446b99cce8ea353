/*
 * Text view that paints a horizontal bar behind its text, whose length is the given fraction of
 * the view's width.
 */
package com.valvirel.watasiha.timestamp.ui.statistics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.appcompat.widget.AppCompatTextView;

public class RatioBarView extends AppCompatTextView {
    private double ratio;
    private Paint paint = new Paint();

    // green
    private static final int barColor = Color.parseColor("#03DAC5");

    /**
     * Ratio stays 0 here, so this view draws no bar.
     */
    public RatioBarView(Context context) {
        super(context);
    }

    public RatioBarView(Context context, double ratio) {
        this(context);
        this.ratio = ratio;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        paint.setColor(barColor);
        // The bar spans x from 0 to width*ratio (0.25 of 200 px is 50 px), with a 1 px gap top and
        // bottom. It is painted before super.onDraw, so any text lies on top.
        canvas.drawRect(0, 1, (int)(width * ratio), height-1, paint);
        super.onDraw(canvas);
    }
}
