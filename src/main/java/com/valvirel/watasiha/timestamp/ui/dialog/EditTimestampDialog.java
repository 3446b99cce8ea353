/*
 * Edits a timestamp's tag, date/time and memo. The header shows the formatted time and the tag
 * name. The tag button opens a nested ChangeTagDialog; its OK stores the chosen id in pickedTagId
 * and relabels the button. The time picker and memo field start from the timestamp. OK passes tag
 * id, picked time in millis and memo to the callback, and closes only if the callback returns
 * true. Cancel hands the close decision to confirmClose with the starting memo. OK is wired in the
 * constructor, while cancel is wired by setListener during show.
 */
package com.valvirel.watasiha.timestamp.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valvirel.watasiha.timestamp.R;
import com.valvirel.watasiha.timestamp.Timestamp;
import com.valvirel.watasiha.timestamp.database.myDatabase;
import com.valvirel.watasiha.timestamp.mTime;
import com.valvirel.watasiha.timestamp.ui.EditTextMaxLength;
import com.valvirel.watasiha.timestamp.ui.TagAddressBarModel;
import com.valvirel.watasiha.timestamp.ui.TimePickerView;

public class EditTimestampDialog extends MyDialog {
    /**
     * The tag id OK reports. It starts as the timestamp's tag and is replaced by each confirmed
     * ChangeTagDialog choice.
     */
    private int pickedTagId;
    /**
     * The memo as it was on opening, handed to confirmClose when cancel is pressed.
     */
    private String initMemo;

    private EditTextMaxLength editTextMaxLength;

    public interface Callback {
        boolean onOkClick(int tagId, long pickedTimeMillis, String memo);
    }

    public EditTimestampDialog(final Context context, final myDatabase myDatabase, final Timestamp timestamp, final Callback callback) {
        super(R.layout.dialog_edit_timestamp, context);

        // message
        initMemo = timestamp.getMemo();
        TextView message = (TextView) dialog.findViewById(R.id.message);
        message.setText(mTime.format(context, timestamp.getTimestamp()) + " " + timestamp.getTagFullNameRootOmitted());
        message.setTextColor(timestamp.getTextColor());
        message.setBackgroundColor(timestamp.getBgColor());

        // change tag button
        pickedTagId = timestamp.getTagId();
        final Button changeTagAddressButton = (Button) dialog.findViewById(R.id.change_tag_address);
        changeTagAddressButton.setText(timestamp.getTagFullNameRootOmitted());
        changeTagAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click builds a new model and passes the original timestamp. The nested bar
                // therefore opens at the timestamp's original tag, not at the last picked one.
                new ChangeTagDialog(context, myDatabase, new TagAddressBarModel(myDatabase), timestamp, new ChangeTagDialog.Callback() {
                    @Override
                    public void onOkClick(Dialog dialog, int tagId) {
                        pickedTagId = tagId;
                        // The caller's Timestamp is left as it is; OK hands on pickedTagId.
                        Timestamp picked = new Timestamp();
                        // The throwaway Timestamp exists only to derive the root-omitted name of
                        // the picked tag for the button.
                        picked.setTagFullName(myDatabase.selectTagFullName(pickedTagId));
                        changeTagAddressButton.setText(picked.getTagFullNameRootOmitted());
                        // This dialog is the callback parameter, which shadows the field. It
                        // closes the nested dialog and leaves the edit dialog open.
                        dialog.dismiss();
                    }
                }).show();
            }
        });

        // date and time picker
        final TimePickerView timePickerView = dialog.findViewById(R.id.timePickerView);
        // The picker is seeded with the array form of the timestamp's millis. OK converts back
        // with mTime.toLong.
        timePickerView.setPickedTime(mTime.toArray(timestamp.getTimestamp()));

        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // editTextMaxLength is assigned further down in the constructor. That is safe
                // because this code runs only on a click, after construction has finished.
                if(callback.onOkClick(pickedTagId, mTime.toLong(timePickerView.getPickedTime()), editTextMaxLength.getInput())){
                    editTextMaxLength.hideSoftKeyboard();
                    dialog.dismiss();
                }
            }
        });

        editTextMaxLength = (EditTextMaxLength) dialog.findViewById(R.id.editText);
        editTextMaxLength.setHint(R.string.hint_memo);
        editTextMaxLength.setText(initMemo);
    }

    @Override
    protected void setCancelListener(int cancel) {
        ((Button) dialog.findViewById(cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editTextMaxLength.confirmClose(dialog, initMemo);
            }
        });
    }

    @Override
    public void setListener() {
        setCancelListener(R.id.cancel);
    }

    @Override
    public void show(){
        super.show();
        // The keyboard is requested after the dialog is on screen.
        editTextMaxLength.showSoftKeyboard();
    }
}
