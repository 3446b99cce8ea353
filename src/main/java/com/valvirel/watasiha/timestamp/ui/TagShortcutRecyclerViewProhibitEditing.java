/*
 * Read-only shortcut bar: the empty overrides attach no drag helper and show no menu on long
 * press, while a tap still moves the address bar.
 */
package com.valvirel.watasiha.timestamp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valvirel.watasiha.timestamp.TagShortcut;

public class TagShortcutRecyclerViewProhibitEditing extends TagShortcutRecyclerView {
    public TagShortcutRecyclerViewProhibitEditing(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void attachItemTouchHelper() {

    }

    @Override
    void showShortcutMenu(TagShortcut tagShortcut, View view) {

    }
}
