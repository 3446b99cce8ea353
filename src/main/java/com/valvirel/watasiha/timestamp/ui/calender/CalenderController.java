package com.valvirel.watasiha.timestamp.ui.calender;

import android.graphics.Color;
import android.util.Log;

import com.valvirel.watasiha.timestamp.MainModel;
import com.valvirel.watasiha.timestamp.Timestamp;
import com.valvirel.watasiha.timestamp.mTime;
import com.valvirel.watasiha.timestamp.ui.dialog.EditTimestampDialog;

import java.util.List;

/**
 * Links the calendar screen to MainModel. Database reads and inserts go through here, and the
 * results are handed back to the fragment.
 */
public class CalenderController
{
    private CalenderFragment calenderFragment;
    private MainModel mainModel;

    public CalenderController(CalenderFragment calenderFragment, MainModel mainModel)
    {
        this.calenderFragment = calenderFragment;
        this.mainModel = mainModel;
    }


    /**
     * Opens the edit dialog for a new timestamp on the long-pressed day, tagged with the current
     * tag address.
     */
    void insertTimestamp(int year, int month, int date)
    {
        final int currentTagAddressId = mainModel.getCurrentTagAddressId();
        // Reloads the list for the current tag before the dialog opens, so the list behind it
        // matches the tag shown in the dialog.
        calenderFragment.showFirstBlockOfDescendants(currentTagAddressId);

        final Timestamp timestamp = new Timestamp(-1, mTime.getTheBeginningOfDay(year, month, date) ,
                currentTagAddressId, mainModel.getDatabase().selectTagFullName(currentTagAddressId) ,
                Color.BLACK, Color.WHITE, "");

        new EditTimestampDialog(calenderFragment.getContext(), mainModel.getDatabase(), timestamp, new EditTimestampDialog.Callback()
        {
            @Override
            public boolean onOkClick(int tagAddressId, long dateTimeValue, String memo)
            {
                // The dialog receives whatever insertTimestamp reports.
                return mainModel.insertTimestamp(tagAddressId, dateTimeValue, memo);
            }
        }).show();
    }


    /**
     * Colours the days of the given month that have records under the current tag's descendants
     * and pass memoFilter.
     */
    void colorToRecordExistsDays(int year, int month, String memoFilter)
    {
        // 現在のタグアドレスの子孫で、タイムスタンプが記録されている日を取得
        final List<Integer> dates = mainModel.getDatabase().selectRecordedDatesOfDescendants(mainModel.getCurrentTagAddressId(),
                year, month, memoFilter);

        calenderFragment.setColorToDates(dates);
        Log.e("test", "colorToRecordExistsDays");
    }

    public void saveCurrentTagAddressId()
    {
        mainModel.saveCalenderAddressTagId(calenderFragment.getContext());
    }

    public int getInitialTagAddressId()
    {
        return mainModel.getCalenderAddressInitialTagId(calenderFragment.getContext());
    }

}
