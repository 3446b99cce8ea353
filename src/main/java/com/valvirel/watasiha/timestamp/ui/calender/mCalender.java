package com.valvirel.watasiha.timestamp.ui.calender;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.valvirel.watasiha.timestamp.mTime;
import com.valvirel.watasiha.timestamp.ui.dialog.SelectYearMonthDialog;

import java.util.List;

/**
 * A 6 × 7 month grid built in code. Months are zero-based (0 to 11) throughout, and only the
 * header adds one for display.
 */
public class mCalender
{
    // 選択された日の色
    private static int TheColorOfSelectedDate = Color.parseColor("#ff9955");

    // タイムスタンプが記録されている日の色
    private static int TheColorOfDateWhichHasRecord = Color.parseColor("#3700B3");


    /**
     * Year, zero-based month and day, in that order. It is static, so every mCalender instance
     * reads and writes the same array.
     */
    private static int[] YMD = new int[3];

    // 全てのviewをのせる最上のlayout
    public LinearLayout rootView;


    /**
     * 42 cells = 6 weeks × 7 days. A value of 0 marks a blank cell outside the month.
     */
    private int[] dates = new int[42];
    private TextView[] datesView = new TextView[42];

    // 現在年と月をテキストで表示するviewのインスタンス
    private TextView yearAndMonthView;

    // 現在選択されている日
    private TextView selectedDate;

    private OnSelectListener onSelectListener;
    private OnInitListener onInitListener;


    /**
     * The listeners are stored before makeView, because the header asks onInitListener for its
     * extra view. makeView must also precede setYearAndMonthToView, which writes into the views it
     * creates.
     */
    public mCalender(Context context, OnSelectListener onSelectListener, OnInitListener onInitListener)
    {
        this.onSelectListener = onSelectListener;
        this.onInitListener = onInitListener;

        makeView(context);

        YMD = mTime.getCurrentYMD();
        setYearAndMonthToView(YMD[0], YMD[1]);
    }


    private void makeView(Context context)
    {
        rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


        rootView.addView(makeHeader(context));
        rootView.addView(makeColumns(context));

        for (int i = 0; i < 6; i++) {
            rootView.addView(makeWeek(context, i));
        }
    }


    /**
     * Preselects today if this month is the current one, otherwise day 1. The click resets
     * highlighting and notifies onClick before onYearOrMonthChange.
     */
    private void setYearAndMonthToView(int year, int month)
    {
        yearAndMonthView.setText(String.format("%d - %d", year, month + 1));
        setDateToView(year, month);

        // 選択されている日にち
        int[] currentYMD = mTime.getCurrentYMD();
        if(year == currentYMD[0] && month == currentYMD[1]) // 今月を表示している場合
        {
            selectedDate = getViewOf(currentYMD[2]); // 1～31をのせているview群のうち、currentDateであるものを取得
        }
        else // 今月を表示していない場合
        {
            selectedDate = getViewOf(1);
        }


        // 選択されている日にちのviewを押す
        if(selectedDate != null)
        selectedDate.performClick();


        // 現在の年と月を表示しているviewの内容を更新したことをリスナーに通知する
        onSelectListener.onYearOrMonthChange(year, month);
    }

    /**
     * Example: if getFirstDateDow returns 4, offset is 3, cells 0 to 2 stay blank and cell 3 holds
     * 1. The largest offset, 6, plus 31 days reaches cell 36, so 42 cells always suffice.
     */
    private void setDateToView(int year, int month)
    {
        // カレンダーの最初の曜日を取得
        final int offset = mTime.getFirstDateDow(year, month) - 1; // -1で最初から始める
        final int lastDate = mTime.getLastDate(year, month);

        // カレンダーをコントロールするの用の変数
        int count = 0;
        for (int i = 0; i < dates.length; i++)
        {
            if(i < offset)
            {
                dates[i] = 0;
                datesView[i].setText(null);
            }
            else if(++count <= lastDate)
            {
                dates[i] = count;
                datesView[i].setText("" + count);
            }
            else
            {
                dates[i] = 0;
                datesView[i].setText(null);
            }

            // Every cell is reset here, so the selection and record colours must be applied after
            // this runs.
            datesView[i].setTextColor(Color.GRAY);
            datesView[i].setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Returns the first cell holding date, or null if none does. Passing 0 would match a blank
     * cell.
     */
    private TextView getViewOf(int date)
    {
        for (int i = 0; i < dates.length; i++) {
            if (dates[i] == date)
            {
                return datesView[i];
            }
        }
        return null;
    }

    private LinearLayout makeHeader(Context context)
    {
        LinearLayout monthHeaderContentContainer = new LinearLayout(context);
        // These weighted params are passed to addView and replace the params set on each child, so
        // the header items split the width equally.
        LinearLayout.LayoutParams row = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);


        monthHeaderContentContainer.setOrientation(LinearLayout.HORIZONTAL);

        TextView leftTriangle = new Button(context);
        leftTriangle.setBackgroundColor(Color.TRANSPARENT);
        leftTriangle.setText("<");
        leftTriangle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        leftTriangle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // January 1970 is the earliest month reachable.
                if(!(YMD[0] == 1970 && YMD[1] == 0)) // 1970年1月はスルー
                {
                    YMD[1]--; // 月を-1
                    if(YMD[1] < 0)
                    {
                        YMD[0]--; // 年を-1
                        YMD[1] = 11; // 月を11にする
                    }
                    setYearAndMonthToView(YMD[0], YMD[1]); // 過去の月をviewにセットする
                }
            }
        });


        TextView rightTriangle = new Button(context);
        rightTriangle.setBackgroundColor(Color.TRANSPARENT);
        rightTriangle.setText(">");
        rightTriangle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rightTriangle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With current year Y, December of Y+10 advances to January of Y+11. After that
                // the check fails, so January of Y+11 is the last month.
                if(YMD[0] < mTime.getCurrentYMD()[0] + 11) // 現在の西暦を基準として、11年後の1月まで選択できる
                {
                    YMD[1]++; // 月を+1
                    if(YMD[1] > 11)
                    {
                        YMD[0]++; // 年を+1
                        YMD[1] = 0; // 月を0にする
                    }
                    setYearAndMonthToView(YMD[0], YMD[1]); // viewに未来の月をセットする
                }
            }
        });


        yearAndMonthView = new TextView(context);
        yearAndMonthView.setGravity(Gravity.CENTER);
        yearAndMonthView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        yearAndMonthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SelectYearMonthDialog(view.getContext(), YMD[0], YMD[1], new SelectYearMonthDialog.Callback()
                {
                    @Override
                    public void onOkClick(Dialog dialog, int year, int month) {
                        YMD[0] = year;
                        // YMD[1] is zero-based, so the callback's month is reduced by one before
                        // it is stored.
                        YMD[1] = month - 1;

                        setYearAndMonthToView(YMD[0], YMD[1]);
                        dialog.dismiss();
                    }
                }).show();

            }
        });

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);

        monthHeaderContentContainer.addView(leftTriangle, row);
        monthHeaderContentContainer.addView(yearAndMonthView, row);

        if(onInitListener != null)
        monthHeaderContentContainer.addView(onInitListener.getViewNextYearAndMonthView(context), row);


        monthHeaderContentContainer.addView(rightTriangle, row);

        header.addView(monthHeaderContentContainer);

        return header;
    }


    private LinearLayout makeColumns(Context context)
    {
        LinearLayout r = new LinearLayout(context);
        LinearLayout.LayoutParams row = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);


        r.setOrientation(LinearLayout.HORIZONTAL);
        for(String item : mTime.getDows(context))
        {
            TextView dowView = new TextView(context);
            dowView.setBackgroundColor(Color.TRANSPARENT);
            dowView.setText(item);
            dowView.setGravity(Gravity.CENTER);
            r.addView(dowView, row);
        }
        return r;
    }


    private LinearLayout makeWeek(Context context, int i)
    {
        LinearLayout r = new LinearLayout(context);
        LinearLayout.LayoutParams row = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        r.setOrientation(LinearLayout.HORIZONTAL);

        // 1～7
        for (int j = 0; j < 7; j++)
        {
            final TextView dayView = new TextView(context);
            dayView.setGravity(Gravity.CENTER);
            r.addView(dayView, row);

            // date index
            final int dateIndex = i * 7 + j; // 0～41
            datesView[dateIndex] = dayView;

            dayView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Blank cells ignore taps, so selectedDate only ever holds a cell with a day
                    // number.
                    if (dates[dateIndex] != 0)
                    {
                        selectedDate.setBackgroundColor(Color.TRANSPARENT);
                        selectedDate = dayView;
                        selectedDate.setBackgroundColor(TheColorOfSelectedDate);
                        onSelectListener.onClick(YMD[0], YMD[1], dates[dateIndex]);
                    }
                }
            });

            dayView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (dates[dateIndex] != 0)
                    {
                        selectedDate.setBackgroundColor(Color.TRANSPARENT);
                        selectedDate = dayView;
                        selectedDate.setBackgroundColor(TheColorOfSelectedDate);
                        onSelectListener.onLongClick(YMD[0], YMD[1], dates[dateIndex]);
                        Log.e("test", "month =" + YMD[1]);
                    }

                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });


        }
        return r;
    }

    private void colorToText(TextView textView)
    {
        // toString drops any earlier spans, so recolouring a cell keeps only the digits.
        String text = textView.getText().toString();

        textView.setTextColor(TheColorOfDateWhichHasRecord);
        textView.setText(HtmlCompat.fromHtml("<u><b><i><big>" + text + "</big></i></b></u>", HtmlCompat.FROM_HTML_MODE_COMPACT));
    }


    // rootViewのゲッター
    public LinearLayout getRootView()
    {
        return rootView;
    }

    int getYear()
    {
        return YMD[0];
    }

    int getMonth()
    {
        return YMD[1];
    }

    /**
     * Defaults to day 1 when no cell is selected. parseInt works on highlighted cells because
     * their text still reads as plain digits.
     */
    int getDate()
    {
        if(selectedDate != null)
            return Integer.parseInt(selectedDate.getText().toString());
        else
            return 1;
    }


    // カレンダー内の、指定した日付の色を変える
    public void setColorToDates(List<Integer> dateList)
    {
        for (int i = 0; i < dates.length; i++)
        {
            if (dates[i] != 0 && dateList.contains(dates[i]))
            {
                colorToText(datesView[i]);
            }
            else if(dates[i] != 0)
            {
                // Resetting the text removes the formatting colorToText applied to a previously
                // recorded day.
                datesView[i].setTextColor(Color.GRAY);
                datesView[i].setText(dates[i] + "");
            }
        }
    }


    // カレンダーの日をクリックした際の、西暦、月、日を返すinterface
    interface OnSelectListener
    {
        void onClick(int year, int month, int date);
        void onLongClick(int year, int month, int date);
        void onYearOrMonthChange(int year, int month);
    }

    interface OnInitListener
    {
        View getViewNextYearAndMonthView(Context context);
    }
}
