/*
 * Compound view that edits one date-time held as a six-int array: year, 1-based month, day, hour,
 * minute and second. The date, time and second buttons open dialogs that write their fields into
 * the array in place and relabel only their own button. Three step buttons move the whole value by
 * 20 seconds, one minute or five minutes, forward or back according to the radio group, then
 * relabel all three buttons. setPickedTime must run before any button is clicked, because every
 * handler reads the array.
 */
package com.valvirel.watasiha.timestamp.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import com.valvirel.watasiha.timestamp.R;
import com.valvirel.watasiha.timestamp.mTime;
import com.valvirel.watasiha.timestamp.ui.dialog.SecondPickerDialog;
import com.valvirel.watasiha.timestamp.ui.dialog.myDatePickerDialog;

public class TimePickerView extends LinearLayout{
    /**
     * Shared by every handler and null until setPickedTime is called. Index 1 holds a 1-based
     * month, unlike the 0-based month that the Android date dialog uses.
     */
    private int[] pickedTime;

    /**
     * Keeps the caller's array itself rather than a copy, so the date, time and second dialogs
     * write into that same array, and getPickedTime returns it.
     */
    public void setPickedTime(int[] pickedTime) {
        this.pickedTime = pickedTime;
        showPickedOnButton();
    }

    public TimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.time_picker, this);
        findViewById(R.id.date).setOnClickListener(onClickShowDatePicker(context));
        findViewById(R.id.time).setOnClickListener(onClickShowTimePicker(context));
        findViewById(R.id.second).setOnClickListener(onClickShowSecondPicker(context));
        findViewById(R.id.twentySec).setOnClickListener(onClick20Sec());
        findViewById(R.id.aMinute).setOnClickListener(onClick1Min());
        findViewById(R.id.fiveMinutes).setOnClickListener(onClick5Min());
    }

    public int[] getPickedTime() {
        return pickedTime;
    }

    // when tweakTimeButton is clicked, set choosen time tweaked.
    private void tweakTime(long plus) {
        // Works in epoch milliseconds so carries roll over: 23:59:50 plus 20,000 ms becomes
        // 00:00:10 the next day, and the round trip updates year, month and day too.
        long timestamp = mTime.toLong(pickedTime);
        RadioGroup tweakTimeRadioGroup = (RadioGroup) findViewById(R.id.tweakTimeGroup);
        int id = tweakTimeRadioGroup.getCheckedRadioButtonId();
        // Any checked button other than minus, including none, adds. The result is a fresh array,
        // so after a step the array passed to setPickedTime no longer follows later edits.
        if(id == R.id.minus) this.pickedTime = mTime.toArray(timestamp - plus);
        else            this.pickedTime = mTime.toArray(timestamp + plus);
    }

    private OnClickListener onClickShowDatePicker(final Context context) {
        return new OnClickListener() {
            @Override
            public void onClick(View view) {
                new myDatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        pickedTime[0] = year;
                        // The dialog reports January as 0, so 1 is added for storage; the opening
                        // value below subtracts 1 again.
                        pickedTime[1] = month+1;
                        pickedTime[2] = dayOfMonth;
                        // Only the date label is refreshed, since the hour, minute and second
                        // fields were not touched.
                        showPickedDateOnButton();
                    }
                }, pickedTime[0], pickedTime[1]-1, pickedTime[2]).show();
            }
        };
    }

    private OnClickListener onClickShowTimePicker(final Context context) {
        return new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens at the stored hour and minute, in 12- or 24-hour mode as mTime.is24
                // decides for this context.
                new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        pickedTime[3] = hourOfDay;
                        pickedTime[4] = minute;
                        showPickedTimeOnButton();
                    }
                }, pickedTime[3], pickedTime[4], mTime.is24(getContext())).show();
            }
        };
    }

    private OnClickListener onClickShowSecondPicker(final Context context) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts from the stored second; index 5 changes only when the dialog's OK
                // callback fires.
                new SecondPickerDialog(context, pickedTime[5], new SecondPickerDialog.Callback() {
                    @Override
                    public boolean onOkClick(int second) {
                        pickedTime[5] = second;
                        showPickedSecondsOnButton();
                        return true;
                    }
                }).show();
            }
        };
    }

    private OnClickListener onClick20Sec() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 20 * 1000 ms. Like the other step buttons, this relabels all three buttons,
                // because a step can change any field.
                tweakTime(20 * 1000);
                showPickedOnButton();
            }
        };
    }

    private OnClickListener onClick1Min() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                tweakTime(60 * 1000);
                showPickedOnButton();
            }
        };
    }

    private OnClickListener onClick5Min() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                tweakTime(5 * 60 * 1000);
                showPickedOnButton();
            }
        };
    }

    private void showPickedOnButton() {
        showPickedDateOnButton();
        showPickedTimeOnButton();
        showPickedSecondsOnButton();
    }

    private void showPickedDateOnButton() {
        ((Button) findViewById(R.id.date)).setText(mTime.getFormatDate(getContext(), mTime.toLong(pickedTime)));
    }

    private void showPickedTimeOnButton() {
        ((Button) findViewById(R.id.time)).setText(mTime.getFormatTime(getContext(), mTime.toLong(pickedTime)));
    }

    /**
     * Shows the raw second count followed by the localized unit string, so 7 is shown as "7 " plus
     * that string, with no zero padding.
     */
    private void showPickedSecondsOnButton() {
        ((Button) findViewById(R.id.second)).setText(pickedTime[5] + " " + getContext().getString(R.string.second));
    }

}
