package com.valvirel.watasiha.mylibrary;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Small working replacement for the maker's own library, which no registry serves: view helpers.
 */
public class mView {
    public static void hideActionBar(AppCompatActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) actionBar.hide();
    }

    public static void showSoftKeyBoard(final View view) {
        view.requestFocus();
        // Posted so that it runs once the view is attached to the window just shown.
        view.post(new Runnable() {
            @Override
            public void run() {
                inputMethodManager(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    public static void hideSoftKeyBoard(View view) {
        inputMethodManager(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static LinearLayout makeLinearLayout(Context context, int orientation) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(orientation);
        return linearLayout;
    }

    // Touches the window attributes only, so it may come before requestWindowFeature.
    public static void setDialogWidth(Dialog dialog, double ratio) {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = (int) (dialog.getContext().getResources().getDisplayMetrics().widthPixels * ratio);
        window.setAttributes(attributes);
    }

    private static InputMethodManager inputMethodManager(View view) {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
