/*
 * Routes shortcut events between TagShortcutRecyclerView and TagShortcutModel. Data changes and
 * loads go to the model, and the visible results go back to the view or, for a tap, to the view's
 * TagAddressBar. The model reports back only through its Listener, which the view implements.
 */
package com.valvirel.watasiha.timestamp.ui;

import android.content.Context;
import android.view.View;

import com.valvirel.watasiha.timestamp.Tag;
import com.valvirel.watasiha.timestamp.TagShortcut;

public class TagShortcutController {

    private TagShortcutRecyclerView tagShortcutRecyclerView;
    private TagShortcutModel tagShortcutModel;

    public TagShortcutController(TagShortcutRecyclerView tagShortcutRecyclerView, TagShortcutModel tagShortcutModel) {
        this.tagShortcutRecyclerView = tagShortcutRecyclerView;
        this.tagShortcutModel = tagShortcutModel;
    }

    public void updateTagShortcutPosition(int fromPosition, int toPosition){
        // The model reorders its list and the database first; only then is the adapter told of the
        // move.
        tagShortcutModel.updateTagShortcutPosition(fromPosition, toPosition);
        tagShortcutRecyclerView.move(fromPosition, toPosition);
    }

    public void setTagAddress(TagShortcut tagShortcut){
        // Makes the shortcut's tag current in the address bar, which rebuilds the bar.
        tagShortcutRecyclerView.getTagAddressBar().setCurrentId(tagShortcut.getTagId());
    }

    public void showShortcutMenu(TagShortcut tagShortcut, View view){
        tagShortcutRecyclerView.showShortcutMenu(tagShortcut, view);
    }

    public void deleteShortCut(TagShortcut tagShortcut){
        tagShortcutModel.deleteShortCut(tagShortcut);
    }

    void updateShortcutIfExist(Tag tag){
        tagShortcutModel.updateShortcutIfExist(tag);
    }

    void setTagShortcut(){
        tagShortcutModel.setTagShortcut();
    }

    void saveVisibility(Context context, boolean visible){
        tagShortcutModel.saveVisibility(context, visible);
    }

    void loadVisibility(Context context){
        // Applies the stored flag to the view as VISIBLE or GONE.
        tagShortcutRecyclerView.setVisibility(tagShortcutModel.loadVisibility(context));
    }
}
