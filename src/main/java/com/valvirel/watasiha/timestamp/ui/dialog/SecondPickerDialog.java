/*
 * Dialog for picking a second from 0 to 59 and handing it to a Callback. The constructor seeds the
 * NumberPicker and mirrors its value in picked, which the OK handler reads. OK dismisses only when
 * the callback returns true, while Cancel always dismisses.
 */
package com.valvirel.watasiha.timestamp.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.valvirel.watasiha.timestamp.R;

public class SecondPickerDialog extends MyDialog {

    public interface Callback {
        boolean onOkClick(int input);
    }

    /**
     * Value currently shown by the picker; the change listener keeps it in sync, and the
     * constructor seeds it after setValue.
     */
    private int picked;
    private Callback callback;

    public SecondPickerDialog(Context context, int second, Callback callback) {
        super(R.layout.dialog_second_picker, context);
        this.callback = callback;

        NumberPicker picker = dialog.findViewById(R.id.second);
        picker.setMinValue(0);
        picker.setMaxValue(59);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                picked = newVal;
            }
        });

        picker.setValue(second);
        // NumberPicker.setValue does not fire the change listener, so picked is read back here;
        // using getValue also keeps any adjustment the picker made to an out-of-range second such
        // as 75.
        picked = picker.getValue();
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void setListener() {
        setCancelListener(R.id.cancel);
        Button btn = dialog.findViewById(R.id.ok);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A false return leaves the dialog open so the user can pick again.
                if (callback.onOkClick(picked)) {
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void setCancelListener(int cancelBtnId) {
        Button btn = dialog.findViewById(cancelBtnId);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
