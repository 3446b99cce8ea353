/*
 * Compound view that chooses an optional date range, from 00:00:00.000 of the from date to
 * 23:59:59.999 of the to date. The range is off until the checkbox is ticked. While it is off, the
 * buttons are grey and calculatedFrom and calculatedTo return 0 and Long.MAX_VALUE, so callers
 * match any time. Choosing a unit (day, week, month or year) or Today snaps both ends to that span
 * and ticks the box, and the decrement and increment buttons then step the span. Changes are
 * reported through Callback.onTimeChange, which is called without a null check, so setCallback
 * must come before user input.
 */
package com.valvirel.watasiha.timestamp.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.valvirel.watasiha.timestamp.R;
import com.valvirel.watasiha.timestamp.mTime;
import com.valvirel.watasiha.timestamp.ui.dialog.myDatePickerDialog;

public class TimeRangePicker extends LinearLayout {
    /**
     * Mirrors the checkbox state; the date dialogs, setButtonColor and calculatedFrom and
     * calculatedTo all read it.
     */
    private boolean applyTimeRange = false;
    private final int notAppliedColor = Color.GRAY;
    private final int appliedColor = Color.BLACK;
    /**
     * Six-field arrays (year, 1-based month, day, hour, minute, second) kept in step with from and
     * to; they seed the date dialogs.
     */
    private int[] fromArray, toArray;
    private long from, to;
    private Callback callback;
    /**
     * Last id chosen in the timeUnit group. It stays 0 until a unit is picked, so until then the
     * step buttons match no case and do nothing.
     */
    private int checkedTimeUnitId;

    public TimeRangePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.time_range, this);
        from = mTime.getTheBeginningOfCurrentMonth();
        // Start of today plus 86,400,000 minus 1 ms, which on a 24-hour day is 23:59:59.999 today.
        to = mTime.getTheBeginningOfDay(System.currentTimeMillis()) + 24*3600*1000L - 1;
        final Button fromButton = (Button) findViewById(R.id.from);
        final Button toButton = (Button) findViewById(R.id.to);
        fromButton.setText(mTime.getFormatDate(getContext(), from));
        toButton.setText(mTime.getFormatDate(getContext(), to));

        // Built only after from and to are set, because the date dialogs open at these fields.
        fromArray = mTime.toArray(from);
        fromButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new myDatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        setFromButton(year, month, dayOfMonth);
                        // While the range is off, only the label changes; the callback fires
                        // later, when the box is ticked.
                        if(applyTimeRange) callback.onTimeChange();
                    }
                }, fromArray[0], fromArray[1] - 1, fromArray[2]).show();
            }
        });

        toArray = mTime.toArray(to);
        toButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new myDatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        setToButton(year, month, dayOfMonth);
                        if(applyTimeRange) callback.onTimeChange();
                    }
                }, toArray[0], toArray[1] - 1, toArray[2]).show();
            }
        });

        final CheckBox checkBox = (CheckBox) findViewById(R.id.applyTimeRange);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                applyTimeRange = isChecked;
                setButtonColor(fromButton, toButton);
                // Runs on both ticking and unticking, because either one changes what
                // calculatedFrom and calculatedTo return.
                callback.onTimeChange();
                // The step row is shown only while the range applies.
                if(applyTimeRange) findViewById(R.id.decrement_increment_layout).setVisibility(View.VISIBLE);
                else               findViewById(R.id.decrement_increment_layout).setVisibility(View.GONE);
            }
        });

        findViewById(R.id.today).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] today = mTime.getCurrentYMD();
                // Both ends get today's date, giving 00:00:00.000 to 23:59:59.999, and setRange
                // also ticks the box.
                setRange(today, today);
            }
        });

        setButtonColor(fromButton, toButton);
        setSpecifiedRangeButtonsListener();

        checkBox.setChecked(false);
        // Hidden here directly because the checkbox listener does not run when setChecked leaves
        // the state unchanged.
        findViewById(R.id.decrement_increment_layout).setVisibility(View.GONE);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private void setButtonColor(Button fromButton, Button toButton) {
        if(applyTimeRange) {
            fromButton.setTextColor(appliedColor);
            toButton.setTextColor(appliedColor);
        } else {
            fromButton.setTextColor(notAppliedColor);
            toButton.setTextColor(notAppliedColor);
        }
    }

    /**
     * month comes 0-based from the dialog and is stored 1-based. The time fields are zeroed so
     * that from is the first millisecond of that day.
     */
    private void setFromButton(int year, int month, int dayOfMonth) {
        fromArray[0] = year;
        fromArray[1] = month + 1;
        fromArray[2] = dayOfMonth;
        fromArray[3] = 0;
        fromArray[4] = 0;
        fromArray[5] = 0;
        from = mTime.toLong(fromArray);
        ((Button) findViewById(R.id.from)).setText(mTime.getFormatDate(getContext(), from));
    }

    private void setToButton(int year, int month, int dayOfMonth) {
        toArray[0] = year;
        toArray[1] = month + 1;
        toArray[2] = dayOfMonth;
        toArray[3] = 23;
        toArray[4] = 59;
        toArray[5] = 59;
        // The array has no millisecond field, so the last second's 999 ms are added separately
        // below.
        to = mTime.toLong(toArray);
        to += 999; // 23:59:59 999 milliseconds
        ((Button) findViewById(R.id.to)).setText(mTime.getFormatDate(getContext(), to));
    }

    private void setSpecifiedRangeButtonsListener() {
        RadioGroup timeUnitRadioGroup = (RadioGroup) findViewById(R.id.timeUnit);
        timeUnitRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Stored so the step buttons reuse the unit chosen here.
                checkedTimeUnitId = checkedId;
                switch(checkedId) {
                    case R.id.day:
                        // Every unit is anchored on from, so each choice gives the day, week,
                        // month or year that contains the current from.
                        int[] ymd = mTime.getDate(from);
                        setRange(ymd, ymd);
                        break;
                    case R.id.month:
                        setRange(mTime.getFirstDateOfMonth(from), mTime.getLastDateOfMonth(from));
                        break;
                    case R.id.week:
                        setRange(mTime.getFirstDateOfWeek(from), mTime.getLastDateOfWeek(from));
                        break;
                    case R.id.year:
                        setRange(mTime.getFirstDateOfYear(from), mTime.getLastDateOfYear(from));
                        break;
                }
            }
        });

        findViewById(R.id.decrement).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decrement steps back from to, so it lands in the unit before the one ending at
                // to; increment steps forward from from.
                switch(checkedTimeUnitId) {
                    case R.id.day:
                        // A day and an hour, so the step also leaves the 25-hour day at the end of
                        // daylight saving time. The week and month steps add the same hour.
                        int[] ymd = mTime.getDate(to - 25 * 60 * 60 * 1000);
                        setRange(ymd, ymd);
                        break;
                    case R.id.month:
                        // 31 days and an hour = 2,682,000,000 ms, which overflows int, hence the L.
                        // From the last day of any month, this always lands in the previous
                        // month: Mar 31 gives Feb 28 or 29.
                        long dayInPrevMonth = to - (31 * 24 + 1) * 60 * 60 * 1000L;
                        setRange(mTime.getFirstDateOfMonth(dayInPrevMonth), mTime.getLastDateOfMonth(dayInPrevMonth));
                        break;
                    case R.id.week:
                        // 7 days and an hour = 608,400,000 ms, which still fits in an int.
                        long dayInPrevWeek = to - (7 * 24 + 1) * 60 * 60 * 1000;
                        setRange(mTime.getFirstDateOfWeek(dayInPrevWeek), mTime.getLastDateOfWeek(dayInPrevWeek));
                        break;
                    case R.id.year:
                        // From Dec 31 at 23:59:59.999, 366 days back reaches Dec 30 of the
                        // previous year if that year has 365 days, or Dec 31 if it is a leap year;
                        // both fall in the previous year.
                        long dayInPrevYear = to - 366 * 24 * 60 * 60 * 1000L;
                        setRange(mTime.getFirstDateOfYear(dayInPrevYear), mTime.getLastDateOfYear(dayInPrevYear));
                        break;
                }
            }
        });

        findViewById(R.id.increment).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch(checkedTimeUnitId) {
                    case R.id.day:
                        // From 00:00, 25 hours forward reaches 01:00 of the next day, 02:00 after
                        // a 23-hour day, or 00:00 after a 25-hour day; all fall on the next date.
                        int[] ymd = mTime.getDate(from + 25 * 60 * 60 * 1000);
                        setRange(ymd, ymd);
                        break;
                    case R.id.month:
                        // From the 1st of any month, 31 days and an hour forward lands in the next
                        // month. Jan 1 gives Feb 1.
                        long dayInNextMonth = from + (31 * 24 + 1) * 60 * 60 * 1000L;
                        setRange(mTime.getFirstDateOfMonth(dayInNextMonth), mTime.getLastDateOfMonth(dayInNextMonth));
                        break;
                    case R.id.week:
                        // From the first day of a week, 7 days and an hour forward lands inside
                        // the following week.
                        long dayInNextWeek = from + (7 * 24 + 1) * 60 * 60 * 1000;
                        setRange(mTime.getFirstDateOfWeek(dayInNextWeek), mTime.getLastDateOfWeek(dayInNextWeek));
                        break;
                    case R.id.year:
                        // From Jan 1 at 00:00, 366 days forward lands on Jan 1 of the next year
                        // after a leap year, or Jan 2 after a common year.
                        long dayInNextYear = from + 366 * 24 * 60 * 60 * 1000L;
                        setRange(mTime.getFirstDateOfYear(dayInNextYear), mTime.getLastDateOfYear(dayInNextYear));
                        break;
                }
            }
        });
    }

    /**
     * The parameters shadow the from and to fields. index 1 is passed to setters that add 1 to it,
     * so it must hold the month in the date dialog's 0-based form.
     */
    private void setRange(int[] from, int[] to) {
        setFromButton(from[0], from[1], from[2]);
        setToButton(to[0], to[1], to[2]);
        CheckBox checkBox = (CheckBox) findViewById(R.id.applyTimeRange);
        // The callback fires once either way: directly here, or through the checkbox listener that
        // setChecked(true) triggers.
        if(checkBox.isChecked()) callback.onTimeChange();
        else                     checkBox.setChecked(true);
    }

    public long calculatedFrom() {
        // Unticked, 0 and Long.MAX_VALUE (in calculatedTo) act as an unbounded range.
        if(applyTimeRange) {
            return from;
        } else {
            return 0;
        }
    }

    public long calculatedTo() {
        if(applyTimeRange) {
            return to;
        } else {
            return Long.MAX_VALUE;
        }
    }

    public interface Callback {
        void onTimeChange();
    }
}
