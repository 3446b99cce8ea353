/*
 * Draws a 24-hour ruler behind a day graph: one vertical line per hour, with the hour numbers at
 * the top and bottom edges. onDraw splits the view width into 24 equal columns and colours each
 * line by whether its hour is a multiple of 6, a multiple of 2, or neither. drawHourText repeats
 * that three-way choice for the labels. Text size and spacing both come from the current width, so
 * the ruler rescales with the view.
 */
package com.valvirel.watasiha.timestamp.ui.dotgraph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatTextView;

public class DayGraphBackground extends AppCompatTextView {

    private Paint paint;
    /**
     * Set true in the constructor; it selects the alpha-prefixed #AARRGGBB form of each line
     * colour.
     */
    private boolean isLineTransparent;

    public DayGraphBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.paint = new Paint();
        this.isLineTransparent = true;
        Log.e("test", "dgb c");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int HOURS = 24;
        final int height = getHeight();
        final int width = getWidth();
        // Integer division: width 500 gives span 20 rather than 20.83, so hour 23's line sits at
        // x=460 and 20 px are left unused at the right.
        final int span = width / HOURS;

        paint.setAntiAlias(true);
        paint.setTextSize(getHourTextSize());
        paint.setStrokeWidth(2);

        int colorFor6hDivision = Color.parseColor(isLineTransparent ? "#aaff9999" : "#ff9999");
        int colorFor2hDivision = Color.parseColor(isLineTransparent ? "#aacceecc" : "#cceecc");
        int color = Color.parseColor(isLineTransparent ? "#aadddddd" : "#dddddd");

        for (int h = 0; h < HOURS; h++) {

            if (h % 6 == 0) {
                paint.setColor(colorFor6hDivision);
            } else if (h % 2 == 0) {
                paint.setColor(colorFor2hDivision);
            } else {
                paint.setColor(color);
            }

            int x = span * h;
            canvas.drawLine(x,0,x,height,paint);
            drawHourText(canvas, paint, h, x);
        }
        Log.e("test", "ondraw");
    }

    private void drawHourText(Canvas canvas, Paint paint,int hour, int x) {
        int color = Color.parseColor("#55aa55");
        if (hour % 6 == 0) {
            paint.setColor(Color.RED);
        } else if (hour % 2 == 0) {
            paint.setColor(color);
        } else {
            paint.setColor(Color.BLACK);
        }
        // Labels end at x plus this offset, and one-digit hours use half the text size. Width 480
        // gives text size 10, so hour 3 ends at x+5 and hour 15 at x+10.
        int xOffset = hour < 10 ? getHourTextSize() / 2 : getHourTextSize();
        // Drawn twice, with the baseline at the text size for the top edge and at the view height
        // for the bottom edge.
        drawText(canvas, ""+hour,xOffset + x,paint.getTextSize(),paint);
        drawText(canvas, ""+hour,xOffset + x, getHeight(), paint);
    }

    private void drawText(Canvas canvas, String text, float x, float y, Paint paint) {
        // Shifting left by the measured width makes x the right end of the text.
        canvas.drawText(text, x - paint.measureText(text), y, paint);
    }

    private int getHourTextSize() {
        int width = getWidth();
        // Half of one hour column: width 480 gives 480 / 24 / 2 = 10 px. It is 0 while the view
        // has no width.
        return width /24 /2;
    }
}
