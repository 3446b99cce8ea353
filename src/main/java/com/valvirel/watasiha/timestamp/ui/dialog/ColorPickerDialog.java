/*
 * Mixes an RGB colour with three seek bars and repaints a preview view on every change. On OK it
 * hands the three components to the callback, then dismisses. The fields red, green and blue are
 * shared by the seek bar listener and the OK handler. They start at 0, so the preview starts
 * black. The public constructor chains to the private one to inflate the layout, then wires the
 * bars. OK and cancel are wired later by MyDialog.show.
 */
package com.valvirel.watasiha.timestamp.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.valvirel.watasiha.timestamp.R;

public class ColorPickerDialog extends MyDialog {
    public interface Callback {
        void onOkButtonClicked(int red, int green, int blue);
    }

    private Callback callback;

    private int red = 0, green = 0, blue = 0;

    /**
     * Only inflates the layout. The public constructor must follow it to attach the callback and
     * listeners.
     */
    private ColorPickerDialog(Context context) {
        super(R.layout.dialog_color_picker,context);
    }

    public ColorPickerDialog(Context context, Callback callback) {
        this(context);
        this.callback = callback;

        // Listeners are attached before progress is set, so any progress change from these calls
        // already updates the fields.
        setListener((SeekBar) dialog.findViewById(R.id.red));
        setListener((SeekBar) dialog.findViewById(R.id.green));
        setListener((SeekBar) dialog.findViewById(R.id.blue));

        ((SeekBar) dialog.findViewById(R.id.red)).setProgress(red);
        ((SeekBar) dialog.findViewById(R.id.green)).setProgress(green);
        ((SeekBar) dialog.findViewById(R.id.blue)).setProgress(blue);
        // The preview is painted directly here rather than relying on a listener call.
        dialog.findViewById(R.id.display).setBackgroundColor(Color.rgb(red, green, blue));
    }

    private void setListener(SeekBar seekBar) {
        // One listener shape serves all three bars. It picks the component by the bar's view id,
        // and any bar still repaints the preview.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Clips to 255, the top of Color.rgb's component range. For example, a progress of
                // 300 is stored as 255.
                if (i > 255) i = 255;
                switch (seekBar.getId()) {
                    case R.id.red:
                        red = i;
                        break;
                    case R.id.green:
                        green = i;
                        break;
                    case R.id.blue:
                        blue = i;
                        break;
                }
                dialog.findViewById(R.id.display).setBackgroundColor(Color.rgb(red, green, blue));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    }

    @Override
    public void setListener() {
        setCancelListener(R.id.cancel);
        ((Button) dialog.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback gets the components before the dialog closes. Cancel discards them.
                callback.onOkButtonClicked(red, green, blue);
                dialog.dismiss();

            }
        });
    }
}
