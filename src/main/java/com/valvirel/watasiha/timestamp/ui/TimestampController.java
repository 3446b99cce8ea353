/*
 * Mediates between the timestamp list fragment and MainModel. It opens the edit, font size, delete
 * and ordering dialogs and hands their results to the model. It also pages records into the static
 * MainModel.timestampList, using limit, offset and hasMoreRecords as its state. loadFirstBlock
 * clears the list and resets that state, and loadNextBlock, onReachBottom and loadRestAll continue
 * from offset until a query returns nothing. The time range and memo filter are read from the
 * fragment on each query, so every page uses the filters current at that moment.
 */
package com.valvirel.watasiha.timestamp.ui;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.valvirel.watasiha.mylibrary.mUtil;
import com.valvirel.watasiha.timestamp.MainModel;
import com.valvirel.watasiha.timestamp.R;
import com.valvirel.watasiha.timestamp.Timestamp;
import com.valvirel.watasiha.timestamp.ui.dialog.ConfirmationDialog;
import com.valvirel.watasiha.timestamp.ui.dialog.EditTimestampDialog;
import com.valvirel.watasiha.timestamp.ui.dialog.FontSizePickerDialog;
import com.valvirel.watasiha.timestamp.ui.dialog.OrderByPicker;

import java.util.List;

public class TimestampController {
    private TimestampFragment timestampFragment;
    private MainModel mainModel;
    /**
     * Page size; offset advances by it after every query, whether or not the page was full.
     */
    private final int limit = 30;
    private int offset = 0;
    /**
     * Turns false only after a query returns no rows, so one more query runs after the last
     * partial page. With 45 matches, the pages return 30, then 15, then 0 rows.
     */
    private boolean hasMoreRecords = true;

    public TimestampController(TimestampFragment timestampFragment, MainModel mainModel) {
        this.timestampFragment = timestampFragment;
        this.mainModel = mainModel;
    }

    /**
     * Applies the size to the fragment first, then saves it through the model.
     */
    private void setFontSize(int fontSize) {
        timestampFragment.setFontSize(fontSize);
        mainModel.saveTimestampFontSize(timestampFragment.getContext(), fontSize);
    }

    void showEditor(final Timestamp timestamp, final int position) {
        new EditTimestampDialog(timestampFragment.getContext(), mainModel.getDatabase(), timestamp, new EditTimestampDialog.Callback() {
            @Override
            public boolean onOkClick(int tagId, long pickedTimeMillis, String memo) {
                // Nothing changed, so the model is not touched and true is returned, as for a
                // successful update.
                if(timestamp.getTagId() == tagId && timestamp.getTimestamp() == pickedTimeMillis && memo.equals(timestamp.getMemo())) return true;
                return updateTimestamp(timestamp.getTimestampId(), tagId, pickedTimeMillis, memo, position);
            }
        }).show();
    }

    void showFontSizePicker(int fontSize) {
        new FontSizePickerDialog(timestampFragment.getContext(), fontSize, new FontSizePickerDialog.Callback() {
            @Override
            public void onOkClick(int fontSize) {
                setFontSize(fontSize);
            }
        }).show();
    }

    void showDeleteConfirmationDialog(final Timestamp timestamp) {
        // The count 2 is formatted into the message and also given to the dialog; the two values
        // are kept equal.
        String confirmMessage = timestamp.getText(timestampFragment.getContext()) + "\n\n" + timestampFragment.getString(R.string.confirmation_delete_timestamp, 2);
        new ConfirmationDialog(timestampFragment.getContext(), confirmMessage, timestamp.getTextColor(), timestamp.getBgColor(), timestampFragment.getString(R.string.delete), 2, new ConfirmationDialog.Callback() {
            @Override
            public void yes() {
                delete(timestamp);
            }
            @Override
            public void no() {
            }
        }).show();
    }

    void showDeletingFoundsConfirmationDialog(final Timestamp timestamp) {
        String confirmMessage = timestamp.getTagFullNameRootOmitted() + "\n\n" + timestampFragment.getString(R.string.confirmation_delete_found_timestamps, 5);
        new ConfirmationDialog(timestampFragment.getContext(), confirmMessage, timestamp.getTextColor(), timestamp.getBgColor(), timestampFragment.getString(R.string.delete), 5, new ConfirmationDialog.Callback() {
            @Override
            public void yes() {
                // The tag and filters are read when the user confirms, not when the dialog opened.
                deleteFounds(timestamp.getTagId(), getStartTime(), getEndTime(), getMemoFilter());
            }
            @Override
            public void no() {
            }
        }).show();
    }

    void showOrderByPicker() {
        new OrderByPicker(timestampFragment.getContext(), mainModel.getDatabase().column, mainModel.getDatabase().order, new OrderByPicker.Callback() {
            @Override
            public boolean onOkClick(OrderByPicker.Column column, OrderByPicker.Order order) {
                mainModel.saveOrder(timestampFragment.getContext(), column, order);
                // Reloads from offset 0 so the new order applies to the whole list.
                loadFirstBlock(mainModel.getCurrentTagAddressId());
                return false;
            }
        }).show();
    }

    private boolean updateTimestamp(int timestampId, int tagId, long timestamp, String memo, int position) {
        boolean isSuccessful = mainModel.updateTimestamp(timestampId, tagId, timestamp, memo, position);
        if(isSuccessful) {
            Timestamp oldRecord = MainModel.timestampList.get(position);
            // Repaints everything when sorting by update time, or when the tag or time differ from
            // the listed record, because the row may then belong elsewhere; otherwise only that
            // row is redrawn.
            if(mainModel.getDatabase().column == OrderByPicker.Column.UPDATE_TIME || tagId != oldRecord.getTagId() || timestamp != oldRecord.getTimestamp()) {
                timestampFragment.repaint();
            } else {
                timestampFragment.notifyItemChanged(position);
            }
        } else {
            timestampFragment.showFailedToast();
        }
        return isSuccessful;
    }

    private void delete(Timestamp timestamp) {
        mainModel.deleteTimestamp(timestamp);
    }

    private void deleteFounds(int tagId, long startTime, long endTime, String memoFilter) {
        mainModel.deleteFounds(tagId, startTime, endTime, memoFilter);
    }

    void copyAllOfFound(Context context, long startTime, long endTime, String memoFilter) {
        mUtil.copyToClipboard(context, mainModel.getFoundTimestampsString(context, startTime, endTime, memoFilter));
    }

    void shareAllOfFound(Context context, long startTime, long endTime, String memoFilter) {
        mUtil.share(context, mainModel.getFoundTimestampsString(context, startTime, endTime, memoFilter));
    }

    // reload the list from the first block:
    void loadFirstBlock(int addressId) {
        timestampFragment.hideRecyclerView();

        // The list is static. It is emptied, then the first 30 rows are added at offset 0, and
        // offset moves to 30 for loadNextBlock.
        MainModel.timestampList.clear();
        offset = 0;
        hasMoreRecords = true;
        mainModel.addToTimestampList(addressId, getMemoFilter(), getStartTime(), getEndTime(), limit, offset);
        offset += limit;

        // The view update is posted to the handler's Looper, so it runs after the current work
        // finishes.
        handler.post(new Runnable() {
            @Override
            public void run() {
                timestampFragment.setTimestampListToRecyclerView();
                timestampFragment.showRecyclerView();
            }
        });
    }

    // called when scrolled to bottom:
    void loadNextBlock(int addressId) {
        if(hasMoreRecords) {
            List<Timestamp> timestampList = mainModel.select(addressId, getStartTime(), getEndTime(), getMemoFilter(), limit, offset);
            // Unlike loadRestAll, these rows go through the fragment rather than straight into
            // MainModel.timestampList.
            timestampFragment.addToRecyclerView(timestampList);
            offset += limit;
            // An empty page ends paging; a short page does not.
            hasMoreRecords = timestampList.size() > 0;
        }
    }

    public void loadRestAll() {
        // The size is taken before the loop so that one insert notification covers exactly the
        // added rows: 30 listed plus 15 loaded gives notifyItemRangeInserted(30, 15).
        final int preSize = MainModel.timestampList.size();
        // Queries page after page on the calling thread until one comes back empty.
        while(hasMoreRecords) {
            List<Timestamp> timestampList = mainModel.select(mainModel.getCurrentTagAddressId(), getStartTime(), getEndTime(), getMemoFilter(), limit, offset);
            MainModel.timestampList.addAll(timestampList);
            offset += limit;
            hasMoreRecords = timestampList.size() > 0;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                timestampFragment.notifyItemRangeInserted(preSize, MainModel.timestampList.size() - preSize);
            }
        });
    }

    private long getStartTime() {
        return timestampFragment.getStartTime();
    }

    private long getEndTime() {
        return timestampFragment.getEndTime();
    }

    private String getMemoFilter() {
        return timestampFragment.getMemoFilter();
    }

    void onReachBottom(RecyclerView recyclerView) {
        if(hasMoreRecords) {
            loadNextBlock(mainModel.getCurrentTagAddressId());
            // Scrolls 100 px so the newly added rows start to come into view.
            recyclerView.smoothScrollBy(0, 100);
        }
        // Checked again after loading, so the toast appears on the same reach of the bottom that
        // found the empty page.
        if(!hasMoreRecords) {
            Toast.makeText(recyclerView.getContext(), R.string.reached_bottom_on_timeline, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Built with no Looper argument, so it posts to the Looper of the thread that constructs this
     * controller.
     */
    private final Handler handler = new Handler();
}
