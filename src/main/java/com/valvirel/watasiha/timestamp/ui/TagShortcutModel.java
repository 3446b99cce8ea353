/*
 * Holds the shortcut list read from myDatabase and keeps the list, the database and the view in
 * step. Each change edits the list or the database, then reports through Listener so the view can
 * refresh. The same list object is handed to the adapter, so setTagShortcut must load it before
 * any other method touches it.
 */
package com.valvirel.watasiha.timestamp.ui;

import android.content.Context;

import com.valvirel.watasiha.timestamp.Tag;
import com.valvirel.watasiha.timestamp.TagShortcut;
import com.valvirel.watasiha.timestamp.database.myDatabase;
import com.valvirel.watasiha.timestamp.database.myPreferences;

import java.util.List;

public class TagShortcutModel {

    private myDatabase myDatabase;
    private List<TagShortcut> shortcutList;
    private Listener listener;

    public TagShortcutModel(Listener listener, myDatabase myDatabase) {
        this.listener = listener;
        this.myDatabase = myDatabase;
    }

    void updateTagShortcutPosition(int fromPosition, int toPosition){
        // Removing then inserting moves one item and shifts the ones in between. Example: [A, B,
        // C] moving 0 to 2 gives [B, C], then [B, C, A].
        TagShortcut tagShortcut = shortcutList.remove(fromPosition);
        shortcutList.add(toPosition, tagShortcut);
        myDatabase.updateTagShortcutPosition(tagShortcut, fromPosition, toPosition);
    }

    void deleteShortCut(TagShortcut tagShortcut){
        // The listener reloads the list only when the database reports a deletion.
        if(myDatabase.deleteTagShortcut(tagShortcut)) listener.onDelete();
    }

    void updateShortcutIfExist(Tag tag){
        final TagShortcut shortcut = getShortcut(tag);
        if(shortcut != null){
            shortcut.setTagName(tag.getName());
            shortcut.setTextColor(tag.getTextColor());
            shortcut.setBgColor(tag.getBgColor());
            // Uses the index the adapter stored after the last drag, so only that row is
            // refreshed.
            listener.update(shortcut.getPosition());
        }
    }

    List<TagShortcut> getShortcutList(){ return shortcutList; }

    void setTagShortcut(){
        // The old list is emptied before it is replaced; the adapter may still hold it until onSet
        // hands over the new one.
        if(shortcutList != null) shortcutList.clear();
        shortcutList = myDatabase.selectAllTagShortcut();
        listener.onSet(shortcutList);
    }

    private TagShortcut getShortcut(Tag tag){
        // Returns the first shortcut whose tag id matches, or null if none does.
        for(TagShortcut tagShortcut : shortcutList){
            if(tag.getId() == tagShortcut.getTagId()) return tagShortcut;
        }
        return null;
    }

    void saveVisibility(Context context, boolean visible){
        myPreferences.getInstance().writeShortcutVisibility(context, visible);
    }

    boolean loadVisibility(Context context){
        return myPreferences.getInstance().readShortcutVisible(context);
    }

    interface Listener{
        void onDelete();
        void update(int position);
        void onSet(List<TagShortcut> shortcuts);
    }
}
