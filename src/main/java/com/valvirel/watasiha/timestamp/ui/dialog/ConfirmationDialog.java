/*
 * Builds a confirmation dialog in code rather than from a layout: a spacer, an explanation text,
 * then a row with a cancel button and a confirm button. Unlike the other dialogs here, it does not
 * extend MyDialog. The constructor only stores the arguments and creates the Dialog; show builds
 * and attaches the views. The confirm button must be pressed countUntilConfirmation times before
 * callback.yes runs. The remaining count is kept in a field and shown in the button label.
 */
package com.valvirel.watasiha.timestamp.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirel.watasiha.mylibrary.mView;
import com.valvirel.watasiha.timestamp.R;

public class ConfirmationDialog {
    public interface Callback {
        void yes();
        void no();
    }

    private String explain;
    private String yesButtonLabel;
    private int explainTextColor, explainBgColor;
    private Callback callback;

    /**
     * Presses still needed. Each confirm click decrements it, and show does not reset it.
     */
    private int countUntilConfirmation;

    Context context;
    Dialog dialog;

    public ConfirmationDialog(final Context context, final String explain, final int explainTextColor, final int explainBgColor, final String yesButtonLabel, final int countUntilConfirmation, final Callback callback){
        this.explain = explain;
        this.explainTextColor = explainTextColor;
        this.explainBgColor = explainBgColor;
        this.yesButtonLabel = yesButtonLabel;
        this.context = context;
        this.callback = callback;
        this.countUntilConfirmation = countUntilConfirmation;

        dialog = new Dialog(context);
        mView.setDialogWidth(dialog,1.0);

    }

    public void show(){
        // An empty TextView placed above the explanation as a spacer.
        final TextView space = new TextView(context);
        final LinearLayout root = mView.makeLinearLayout(context,LinearLayout.VERTICAL);


        // explain
        TextView explainView = new TextView(context);
        explainView.setText(explain);
        explainView.setTextColor(explainTextColor);
        explainView.setBackgroundColor(explainBgColor);

        // buttons
        LinearLayout buttons = mView.makeLinearLayout(context,LinearLayout.HORIZONTAL);

        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        // One params object is shared by both buttons. Width 0 with weight 1 splits the row evenly
        // between them.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT,1.0f);
        final Button yes = new Button(context);
        // The label carries the remaining count. For example, label "Delete" with count 3 shows
        // "Delete(3)".
        yes.setText(yesButtonLabel + "("+countUntilConfirmation+")");
        yes.setLayoutParams(params);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trace with count 3: the presses leave 2, then 1, and only the third reaches 0,
                // which calls yes and dismisses. A count of 0 or less confirms on the first press,
                // since it drops to -1 or lower.
                countUntilConfirmation--;
                if(countUntilConfirmation<=0){
                    callback.yes();
                    dialog.dismiss();
                }
                else{
                    yes.setText(yesButtonLabel + "("+countUntilConfirmation+")");
                }
            }
        });

        final Button no = new Button(context);
        no.setText(R.string.cancel);
        no.setLayoutParams(params);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel reports no() before closing.
                callback.no();
                dialog.dismiss();
            }
        });
        // Cancel is added first, so it sits before the confirm button in the row.
        buttons.addView(no);
        buttons.addView(yes);

        root.addView(space);
        root.addView(explainView);
        root.addView(buttons);

        // The title feature must be requested before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);

        dialog.show();
    }

}
