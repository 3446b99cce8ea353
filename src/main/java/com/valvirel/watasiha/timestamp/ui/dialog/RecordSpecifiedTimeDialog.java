/*
 * Dialog for recording a timestamp at a time the user chooses, with an optional memo. The
 * constructor fills the message banner, seeds the time picker with the current time and wires OK.
 * OK passes the picked time, converted with mTime.toLong, and the memo text to the Callback; only
 * a true return hides the keyboard and dismisses. Cancel is routed through the memo field's
 * confirmClose instead of dismissing directly, and show opens the soft keyboard once the dialog is
 * up.
 */
package com.valvirel.watasiha.timestamp.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valvirel.watasiha.timestamp.R;
import com.valvirel.watasiha.timestamp.mTime;
import com.valvirel.watasiha.timestamp.ui.EditTextMaxLength;
import com.valvirel.watasiha.timestamp.ui.TimePickerView;

public class RecordSpecifiedTimeDialog extends MyDialog {

    public interface Callback {
        /**
         * Return true to accept and close the dialog; false keeps it open with the picked time and
         * memo untouched.
         */
        boolean onOkClick(long time,String inputted);
    }

    private EditTextMaxLength editTextMaxLength;

    public RecordSpecifiedTimeDialog(Context context, String messageText, int messageTextColor, int messageBgColor, final Callback callback) {
        super(R.layout.dialog_record_specified_time, context);

        TextView message = dialog.findViewById(R.id.message);
        message.setText(messageText);
        message.setTextColor(messageTextColor);
        message.setBackgroundColor(messageBgColor);
        final TimePickerView timePickerView = dialog.findViewById(R.id.timePickerView);
        timePickerView.setPickedTime(mTime.getCurrentTime());
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // editTextMaxLength is assigned further down, after this listener is set; that
                // works because the field is read only when OK is clicked.
                if (callback.onOkClick(mTime.toLong(timePickerView.getPickedTime()),editTextMaxLength.getInput())) {
                    editTextMaxLength.hideSoftKeyboard();
                    dialog.dismiss();
                }
            }
        });

        editTextMaxLength = dialog.findViewById(R.id.editText);
        editTextMaxLength.setHint(R.string.hint_memo);
    }

    @Override
    protected void setCancelListener(int cancelBtnId) {
        Button btn = dialog.findViewById(cancelBtnId);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is left to the memo field, with an empty string, rather than calling
                // dialog.dismiss() here.
                editTextMaxLength.confirmClose(dialog, "");
            }
        });
    }

    @Override
    public void setListener() {
        setCancelListener(R.id.cancel);
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show(), so the keyboard request is made while the dialog is already
        // showing.
        editTextMaxLength.showSoftKeyboard();
    }
}
