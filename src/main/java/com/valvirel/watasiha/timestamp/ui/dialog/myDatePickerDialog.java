/*
 * Date picker dialog that limits the selectable range to the epoch (0 ms) through about ten years
 * after now.
 */
package com.valvirel.watasiha.timestamp.ui.dialog;

import android.app.DatePickerDialog;
import android.content.Context;

public class myDatePickerDialog extends DatePickerDialog {

    public myDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        super(context, callBack, year, monthOfYear, dayOfMonth);
        getDatePicker().setMinDate(0);
        // 10 * 365 days in milliseconds is 315,360,000,000; leap days are not counted. The int
        // part fits before the multiplication by 1000L makes it long.
        getDatePicker().setMaxDate(System.currentTimeMillis() + 10 * 365 * 24 * 3600 * 1000L);
    }
}
