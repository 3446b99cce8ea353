/*
 * Asks for text under a coloured explanation, with a hint and an initial value. OK passes the
 * input to the callback and closes only when it returns true, so the caller can reject input and
 * keep the dialog open. setMaxLength and prohibitLineBreak adjust the field. The keyboard is shown
 * on show and hidden whenever the dialog closes.
 */
package com.valvirel.watasiha.timestamp.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valvirel.watasiha.timestamp.R;
import com.valvirel.watasiha.timestamp.ui.EditTextMaxLength;

public class InputStringDialog extends MyDialog {
    public interface Callback {
        boolean onOkClick(String input);
    }

    private Callback callback;
    private EditTextMaxLength editTextMaxLength;

    public InputStringDialog(final Context context, String explain, int explainTextColor, int explainBgColor, String initValue, int hintId, Callback callback) {
        super(R.layout.dialog_input_string, context);

        this.callback = callback;

        // explain
        TextView explainTextView = (TextView) dialog.findViewById(R.id.message);
        explainTextView.setText(explain);
        explainTextView.setTextColor(explainTextColor);
        explainTextView.setBackgroundColor(explainBgColor);

        editTextMaxLength = (EditTextMaxLength) dialog.findViewById(R.id.editText);
        editTextMaxLength.setHint(hintId);
        editTextMaxLength.setText(initValue);
    }

    /**
     * Forwards to the field.
     */
    public void setMaxLength(int maxLength) {
        editTextMaxLength.setMaxLength(maxLength);
    }

    public void prohibitLineBreak() {
        editTextMaxLength.prohibitLineBreak();
    }

    @Override
    public void show(){
        super.show();
        editTextMaxLength.showSoftKeyboard();
    }

    @Override
    public void setListener() {
        setCancelListener(R.id.cancel);
        ((Button) dialog.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String input = editTextMaxLength.getInput();
                // A false result leaves the dialog and keyboard up so the user can correct the
                // input.
                if (callback.onOkClick(input)) {
                    editTextMaxLength.hideSoftKeyboard();
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Cancel never calls the callback. It hides the keyboard before dismissing.
     */
    @Override
    protected void setCancelListener(int cancel) {
        ((Button) dialog.findViewById(cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editTextMaxLength.hideSoftKeyboard();
                dialog.dismiss();
            }
        });
    }
}
