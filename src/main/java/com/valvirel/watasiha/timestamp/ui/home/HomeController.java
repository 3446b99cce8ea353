/*
 * Turns HomeFragment actions into MainModel calls. An edit that needs user input builds a dialog
 * callback that captures the tag and asks the fragment to show the dialog. The model is touched
 * only when that dialog confirms. Outcomes mostly return to the fragment through the model's
 * observer interfaces rather than through values returned here. Stored settings such as the column
 * count, the memo-dialog preference and the home address receive the fragment's context, so those
 * calls need the fragment attached.
 */
package com.valvirel.watasiha.timestamp.ui.home;

import android.graphics.Color;

import com.valvirel.watasiha.timestamp.MainModel;
import com.valvirel.watasiha.timestamp.Tag;
import com.valvirel.watasiha.timestamp.ui.dialog.ColorPickerDialog;
import com.valvirel.watasiha.timestamp.ui.dialog.ConfirmationDialog;
import com.valvirel.watasiha.timestamp.ui.dialog.InputStringDialog;
import com.valvirel.watasiha.timestamp.ui.dialog.RecordSpecifiedTimeDialog;


public class HomeController {
    private HomeFragment homeFragment;
    private MainModel mainModel;

    public HomeController(HomeFragment homeFragment, MainModel mainModel) {
        this.homeFragment = homeFragment;
        this.mainModel = mainModel;
    }

    public void setTagColumnNum(int colNum) {
        mainModel.setTagColumnNum(homeFragment.getContext(), colNum);
    }

    public void createTag() {
        InputStringDialog.Callback callback = new InputStringDialog.Callback() {
            @Override
            public boolean onOkClick(String name) {
                // The model's boolean result is handed back to the dialog, which decides from it
                // how to react to OK.
                return mainModel.createTag(name);
            }
        };

        // A new tag starts with an empty name, with black passed first and white second as the
        // dialog's text and background colors.
        homeFragment.showCreateTagDialog("", Color.BLACK, Color.WHITE, callback);
    }

    public void renameTag(final Tag tag) {
        InputStringDialog.Callback callback = new InputStringDialog.Callback() {
            @Override
            public boolean onOkClick(String name) {
                return mainModel.renameTag(tag, name);
            }
        };

        homeFragment.showRenameTagDialog(tag, callback);
    }

    public void updateTagTextColor(final Tag tag) {
        ColorPickerDialog.Callback callback = new ColorPickerDialog.Callback() {
            @Override
            public void onOkButtonClicked(int r, int g, int b) {
                // Color.rgb always sets full alpha, so a picked color is opaque; for example (255,
                // 0, 0) gives 0xFFFF0000.
                int color = Color.rgb(r, g, b);
                mainModel.updateTagTextColor(tag, color);
            }
        };

        homeFragment.showColorPickerDialog(callback);
    }

    public void updateTagBackgroundColor(final Tag tag) {
        ColorPickerDialog.Callback callback = new ColorPickerDialog.Callback() {
            @Override
            public void onOkButtonClicked(int r, int g, int b) {
                int color = Color.rgb(r, g, b);
                mainModel.updateTagBackgroundColor(tag, color);
            }
        };

        homeFragment.showColorPickerDialog(callback);
    }

    public void deleteTag(Tag tag) {
        ConfirmationDialog.Callback callback = new ConfirmationDialog.Callback() {
            @Override
            public void yes() {
                // The tag is deleted only on yes; no leaves the model unchanged.
                mainModel.deleteTag(tag);
            }

            @Override
            public void no() {
                // do nothing
            }
        };

        homeFragment.showDeletingDialog(tag, callback);
    }

    public void moveTagCurrentAddress(Tag tag) {
        mainModel.moveTagCurrentAddress(tag);
    }

    public void updateTagPosition(Tag tag, int fromPosition, int toPosition) {
        mainModel.updateTagPosition(tag, fromPosition, toPosition);
    }

    public boolean insertTimestamp(Tag tag, long timestamp, String memo) {
        return mainModel.insertTimestamp(tag, timestamp, memo);
    }

    public void onRecordingButtonClick(Tag tag) {
        // When the preference is on, every press opens the dialog for choosing time and memo;
        // otherwise the current time is stored at once with a null memo.
        if(isShowInputMemoDialog()) {
            recordWithMemo(tag);
        }
        else {
            // The returned success flag is ignored here; the fragment learns the result through
            // onInsertTimestamp.
            insertTimestamp(tag, System.currentTimeMillis(), null);
        }
    }

    public void recordWithMemo(final Tag tag) {
        RecordSpecifiedTimeDialog.Callback callback = new RecordSpecifiedTimeDialog.Callback() {
            @Override
            public boolean onOkClick(long timestamp, String memo) {
                // The insert result goes back to the dialog as its OK outcome.
                return insertTimestamp(tag, timestamp, memo);
            }
        };
        // The dialog is labeled and colored with the tag's own name, text color and background
        // color.
        new RecordSpecifiedTimeDialog(homeFragment.getContext(),
                                            tag.getName(),
                                            tag.getTextColor(),
                                            tag.getBgColor(),
                                            callback)
                                            .show();
    }

    public boolean isShowInputMemoDialog() {
        return mainModel.alwaysShowRecordSpecifiedTimeDialog(homeFragment.getContext());
    }

    public void invertShowInputMemoDialogState() {
        mainModel.invertShowInputMemoDialogState(homeFragment.getContext());
    }

    public void moveToSub(int id) {
        mainModel.setTagAddress(id);
    }

    public void registerShortCut(int tagId) { mainModel.registerShortcut(tagId); }

    void showChildren(int id) {
        // The model selects and returns the children of id, and the fragment either builds or
        // refreshes its button list with them.
        homeFragment.setRecordingButton(mainModel.selectChildren(id));
    }

    void showCurrentAddressChildren() {
        // Reloads the children of whichever address the model currently holds; used after a
        // create, delete or move.
        showChildren(mainModel.getCurrentTagAddressId());
    }

    int getInitialTagAddressId() {
        return mainModel.getHomeAddressInitialTagId(homeFragment.getContext());
    }

    void saveCurrentTagAddressId() {
        mainModel.saveHomeAddressTagId(homeFragment.getContext());
    }

}
