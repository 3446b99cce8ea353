/*
 * Base for the dialogs here. The constructor inflates a layout into a title-less, full-width,
 * non-cancelable Dialog. show calls the subclass's setListener before displaying, so buttons are
 * wired at display time. The default cancel handler only dismisses.
 */
package com.valvirel.watasiha.timestamp.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.valvirel.watasiha.mylibrary.mView;

abstract public class MyDialog {

    Dialog dialog;

    int layout;
    Context context;

    MyDialog(int layout, Context context) {

        this.layout = layout;
        this.context = context;

        dialog = new Dialog(this.context);
        // Must precede setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        mView.setDialogWidth(dialog, 1.0);

        dialog.setCancelable(false);
    }

    MyDialog() {
    }

    public void show() {
        setListener();
        dialog.show();
    }

    abstract void setListener();

    protected void setCancelListener(int cancel) {
        ((Button) dialog.findViewById(cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
}
