/*
 * Shows a timestamp's text and colours and lets the user pick a tag for it, through a tag address
 * bar plus a shortcut list. The bar opens on the timestamp's current tag. Its callback saves
 * nothing and ignores address changes, so the choice exists only in the bar. OK hands the dialog
 * and the bar's current id to the caller's callback without dismissing, which leaves closing to
 * the caller. Cancel just dismisses. Both buttons are wired by MyDialog.show through setListener.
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
import com.valvirel.watasiha.timestamp.ui.TagAddressBar;
import com.valvirel.watasiha.timestamp.ui.TagAddressBarModel;
import com.valvirel.watasiha.timestamp.ui.TagShortcutRecyclerView;

public class ChangeTagDialog extends MyDialog {
    private Callback callback;

    public interface Callback {
        void onOkClick(Dialog dialog, int tagId);
    }

    private TagAddressBar tagAddressBar;

    /**
     * Message, bar and shortcut list are all looked up in the inflated layout. The shortcut list
     * is given the same bar instance that OK later reads.
     */
    public ChangeTagDialog(final Context context, myDatabase myDatabase, TagAddressBarModel tagAddressBarModel, final Timestamp timestamp, Callback callback) {
        super(R.layout.dialog_change_tag, context);

        this.callback = callback;

        TextView message = (TextView) dialog.findViewById(R.id.message);
        message.setText(timestamp.getText(context));
        message.setTextColor(timestamp.getTextColor());
        message.setBackgroundColor(timestamp.getBgColor());


        tagAddressBar = (TagAddressBar) dialog.findViewById(R.id.tag_address);
        tagAddressBar.init(tagAddressBarModel);
        tagAddressBar.setCallback(new TagAddressBar.Callback() {
            @Override
            public void saveCurrentTagAddressId() {
                // do not save current tag address
            }

            @Override
            public void onAddressChange(int newAddressId) {
                // do nothing
            }

            @Override
            public int getInitialTagAddressId() {
                // Returning the timestamp's own tag id makes the bar start at the tag the
                // timestamp already has, not at a saved address.
                return timestamp.getTagId();
            }
        });


        TagShortcutRecyclerView tagShortcutRecyclerView = (TagShortcutRecyclerView) dialog.findViewById(R.id.shortcut);
        tagShortcutRecyclerView.init(myDatabase, tagAddressBar);
    }


    /**
     * Delegates to MyDialog.show, which runs setListener before the dialog appears.
     */
    @Override
    public void show() {
        super.show();
    }

    @Override
    public void setListener() {
        setCancelListener(R.id.cancel);
        ((Button) dialog.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is passed along undismissed. The receiver must dismiss it, as
                // EditTimestampDialog does.
                callback.onOkClick(dialog, tagAddressBar.getCurrentId());
            }
        });
    }

    /**
     * Cancel closes without calling the callback, so the caller's tag stays unchanged.
     */
    @Override
    protected void setCancelListener(int cancel) {
        ((Button) dialog.findViewById(cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
}
