package com.valvirel.watasiha.timestamp.ui.calender;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import com.valvirel.watasiha.timestamp.R;
import com.valvirel.watasiha.timestamp.Timestamp;
import com.valvirel.watasiha.timestamp.mTime;
import com.valvirel.watasiha.timestamp.ui.TimestampFragment;
import com.valvirel.watasiha.timestamp.ui.dotgraph.GraphDotInCalenderMonthly;
import com.valvirel.watasiha.timestamp.ui.dotgraph.calenderdaily.GraphDotInCalenderDaily;
import com.valvirel.watasiha.timestamp.ui.dotgraph.calenderdaily.GraphDotInCalenderDailyModel;
import com.valvirel.watasiha.timestamp.ui.timeline.TimestampRecyclerView;

import java.util.List;

/**
 * Calendar screen. It acts as both listeners of mCalender, which calls onClick and
 * onYearOrMonthChange from its own constructor, before the mCalender field here is assigned.
 */
public class CalenderFragment extends TimestampFragment implements mCalender.OnSelectListener, mCalender.OnInitListener
{
    private CalenderController calenderController;

    private NestedScrollView nestedScrollView;

    private mCalender mCalender;

    private GraphDotInCalenderMonthly graphDotInCalenderMonthly;
    private GraphDotInCalenderDaily graphDotInCalenderDaily;


    @Override
    protected int getLayoutResId()
    {
        return R.layout.fragment_calender;
    }

    @Override
    protected void onCreateViewHook(View view)
    {
        // Must exist before mCalender is built, because mCalender's constructor already calls back
        // into this fragment.
        calenderController = new CalenderController(this, getMainModel());

        nestedScrollView = view.findViewById(R.id.nestedsv);
        // While this runs, the field is still null. onClick and colorToRecordExistsDays therefore
        // skip their work during construction.
        mCalender = new mCalender(getContext(), this, this);

        LinearLayout linearLayout = view.findViewById(R.id.calenderContainer);
        linearLayout.addView(mCalender.getRootView());

        graphDotInCalenderDaily = view.findViewById(R.id.dotGraphDaily);
        graphDotInCalenderDaily.setGraphSwitchListener(view.findViewById(R.id.dotGraphDailySwitch));


        graphDotInCalenderMonthly = view.findViewById(R.id.dotGraphMonthly);
        // The monthly graph starts hidden; the header button toggles it.
        hideDotInCalenderMonthly();

        Log.e("test", "cal oncreate");

        getTimestampRecyclerView().setListener(new TimestampRecyclerView.Listener() {
            @Override
            public void onDataSetChange()
            {
                notifyGraph();
            }
        });


        graphDotInCalenderDaily.setCallback(new GraphDotInCalenderDailyModel.Callback() {
            @Override
            public void loadRestAll() {
                getTimestampController().loadRestAll();
            }
        });
    }

    /**
     * Guards calls that arrive before onCreateViewHook has found the graph views.
     */
    void notifyGraph()
    {
        if(graphDotInCalenderDaily != null)
        {
            graphDotInCalenderDaily.onDataChange(getTagAddressBar().getFullName());
            graphDotInCalenderMonthly.onDataSetChange();
        }
    }


    public void saveCurrentTagAddressId()
    {
        calenderController.saveCurrentTagAddressId();
    }

    public int getInitialTagAddressId()
    {
        return calenderController.getInitialTagAddressId();
    }


    @Override
    public void onAddressChange(int tagAddressId)
    {
        // 子孫タグのうち、最初の区間をロード
        showFirstBlockOfDescendants(tagAddressId);

        // カレンダー内の「タイムスタンプが記録されている」日の色を変える
        colorToRecordExistsDays(mCalender.getYear(), mCalender.getMonth());

        Log.e("test", "onAddressChange");
    }

    /**
     * Used both for day selection and by CalenderController before opening the insert dialog.
     */
    void showFirstBlockOfDescendants(int tagAddressId)
    {
        // 子孫タグのうち、最初の区間をロード
        loadFirstBlock(tagAddressId);
        notifyGraph();
    }

    @Override
    public String getText(Timestamp timestamp)
    {
        return timestamp.
                getTextWithoutDateAndMemo(getContext(), getTagAddressBar().getFullName());
    }


    /**
     * The clicked date is not passed on: getStartTime and getEndTime read the selection back from
     * mCalender. A missing tag bar falls back to tag address 0.
     */
    @Override
    public void onClick(int year, int month, int date)
    {
        // 子孫タグのうち、最初の区間をロード
        int tagAddressId = getTagAddressBar() == null ? 0 : getTagAddressBar().getCurrentId();

        // This is null during mCalender's own constructor, whose first selection clicks a day.
        if(mCalender != null)
        {
            showFirstBlockOfDescendants(tagAddressId);
        }
    }

    @Override
    public void onLongClick(int year, int month, int date)
    {
        calenderController.insertTimestamp(year, month, date);
    }


    /**
     * The monthly graph was drawn for the previous month, so it is hidden rather than left stale.
     */
    @Override
    public void onYearOrMonthChange(int year, int month)
    {
        colorToRecordExistsDays(year, month);
        hideDotInCalenderMonthly();
        Log.e("test", "onYearOrMonthChange");
    }


    void setColorToDates(List<Integer> dates)
    {
        mCalender.setColorToDates(dates);
    }



    private void colorToRecordExistsDays(int year, int month)
    {
        // Both are null while mCalender is still being constructed.
        if(getTagAddressBar() == null || mCalender == null)
            return;

        calenderController.colorToRecordExistsDays(year, month, getMemoFilter());
    }


    @Override
    protected long getStartTime()
    {
        return mTime.getTheBeginningOfDay(mCalender.getYear(), mCalender.getMonth(), mCalender.getDate());
    }


    /**
     * Returns the exclusive end of the selected day's window: start + 24 × 60 × 60 × 1000 =
     * 86,400,000 ms.
     */
    @Override
    protected long getEndTime()
    {
        // 1日分 (ミリ秒) を足す
        return mTime.getTheBeginningOfDay(mCalender.getYear(), mCalender.getMonth(), mCalender.getDate()) + DateUtils.DAY_IN_MILLIS;
    }

    @Override
    protected void scrollToTop()
    {
        if(nestedScrollView != null)
        nestedScrollView.scrollTo(0, 0);
    }


    /**
     * Called from mCalender's header construction, before the mCalender field is set. The click
     * listener reads mCalender only later, when it is clicked.
     */
    @Override
    public View getViewNextYearAndMonthView(Context context)
    {
        // グラフを表示するボタンを生成
        ImageView dataBlockGraphView = new ImageView(context);
        dataBlockGraphView.setImageResource(R.drawable.ic_baseline_bar_chart_24);
        dataBlockGraphView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(graphDotInCalenderMonthly != null)
                {
                    // Toggles the monthly graph. Data is loaded on each show for the month
                    // currently displayed and the current memo filter.
                    if(graphDotInCalenderMonthly.getVisibility() == View.GONE)
                    {
                        graphDotInCalenderMonthly.setVisibility(View.VISIBLE);
                        graphDotInCalenderMonthly.show(getMyDatabase(), getTagAddressBar().getCurrentId(),
                                mCalender.getYear(), mCalender.getMonth(), getMemoFilter());
                    }
                    else
                    {
                        hideDotInCalenderMonthly();
                    }
                }
            }
        });
        return dataBlockGraphView;
    }

    private void hideDotInCalenderMonthly()
    {
        if(graphDotInCalenderMonthly != null)
            graphDotInCalenderMonthly.setVisibility(View.GONE);
    }
}
