/*
 * Picks a font size by stepping a sample text, showing the current time, up or down by 1 or 3,
 * then reports the size on OK. currentSize starts at initSize and is shared by the step buttons
 * and OK. Steps have a lower bound of 1 and no upper bound. Step buttons are wired in the
 * constructor, while OK and cancel are wired by MyDialog.show.
 */
package com.valvirel.watasiha.timestamp.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valvirel.watasiha.timestamp.R;
import com.valvirel.watasiha.timestamp.mTime;

public class FontSizePickerDialog extends MyDialog {
    public interface Callback {
        void onOkClick(int fontSize);
    }

    private Callback callback;

    /**
     * Used with TextView.setTextSize(float), so the value is in scaled pixels.
     */
    private int currentSize;


    public FontSizePickerDialog(final Context context, int initSize, Callback callback) {
        super(R.layout.dialog_font_size_picker, context);
        this.callback=callback;

        final TextView sample = dialog.findViewById(R.id.sample);
        sample.setText(mTime.format(context, System.currentTimeMillis()) );

        // initSize is applied unclamped. A value below 1 shows as given, and OK without any step
        // returns it unchanged.
        sample.setTextSize(initSize);

        currentSize =initSize;

        {
            View minusMinus = dialog.findViewById(R.id.minusMinus);
            minusMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateSize(sample,-3);
                }
            });

            View minus = dialog.findViewById(R.id.minus);
            minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateSize(sample,-1);
                }
            });

            View plus = dialog.findViewById(R.id.plus);
            plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateSize(sample,1);
                }
            });
            View plusPlus = dialog.findViewById(R.id.plusPlus);
            plusPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateSize(sample,3);
                }
            });
        }
    }

    /**
     * Adds diff, clamps, then resizes the sample. For example, 12 with +3 gives 15, and 1 with -1
     * gives 0, which is raised to 1.
     */
    private void updateSize(TextView sample, int diff) {
        currentSize+=diff;
        // Results below 1 are reset to 1. For example, 2 with -3 gives -1 and 3 with -3 gives 0,
        // both of which become 1.
        if(currentSize<1) currentSize=1;
        sample.setTextSize(currentSize);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void setListener() {
        setCancelListener(R.id.cancel);
        ((Button) dialog.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the size reached by the steps. Cancel discards all steps.
                callback.onOkClick(currentSize);
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void setCancelListener(int cancel) {
        ((Button) dialog.findViewById(cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
}
