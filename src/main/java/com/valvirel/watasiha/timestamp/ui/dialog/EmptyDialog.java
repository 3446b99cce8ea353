/*
 * A blank container dialog that callers fill through add and close through dismiss. Unlike the
 * MyDialog default, it is made cancelable, and it wires no buttons.
 */
package com.valvirel.watasiha.timestamp.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.valvirel.watasiha.timestamp.R;

public class EmptyDialog extends MyDialog {
    public EmptyDialog(Context context){
        super(R.layout.dialog_empty,context);
        dialog.setCancelable(true);
    }

    @Override
    public void setListener() {}

    public void add(View view){
        ((LinearLayout)dialog.findViewById(R.id.root)).addView(view);
    }

    public void dismiss(){
        dialog.dismiss();
    }
}
