/*
 * Dialog for choosing a year and a month; it takes a 0-based month and returns a 1-based one. Two
 * NumberPickers each update one field through a change listener, and the constructor seeds both
 * fields because setValue does not notify those listeners. OK hands the dialog and both values to
 * the Callback without dismissing, so closing is the callback's job; Cancel dismisses.
 */
package com.valvirel.watasiha.timestamp.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.valvirel.watasiha.timestamp.R;
import com.valvirel.watasiha.timestamp.mTime;

public class SelectYearMonthDialog extends MyDialog {
    public interface Callback {
        /**
         * pickedMonth is 1 to 12; the dialog is passed so the implementation can dismiss it when
         * it accepts the choice.
         */
        void onOkClick(Dialog dialog, int pickedYear, int pickedMonth);
    }

    private Callback callback;
    private int pickedYear;
    private int pickedMonth;

    public SelectYearMonthDialog(Context context, int year, int month, Callback callback) {
        super(R.layout.dialog_select_year_month, context);
        this.callback = callback;
        final int[] currentYMD = mTime.getCurrentYMD();


        NumberPicker picker = dialog.findViewById(R.id.yearPicker);
        picker.setMinValue(1970);
        // Years run from 1970 through ten years after the current one, taking currentYMD[0] as the
        // current year.
        picker.setMaxValue(currentYMD[0] + 10);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                pickedYear = newVal;
            }
        });
        picker.setValue(year);
        // Seeded from the argument itself rather than read back from the picker.
        pickedYear = year;

        picker = dialog.findViewById(R.id.monthPicker);
        picker.setMinValue(1);
        picker.setMaxValue(12);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                pickedMonth = newVal;
            }
        });
        // The month argument is 0-based while the picker shows 1 to 12, so month 0 is displayed
        // and returned as 1.
        picker.setValue(month + 1);
        pickedMonth = month + 1;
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
                // No dismiss here; the callback gets the dialog so it can close it.
                callback.onOkClick(dialog, pickedYear, pickedMonth);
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
