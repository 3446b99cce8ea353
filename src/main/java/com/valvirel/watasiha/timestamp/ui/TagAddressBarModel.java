/*
 * Keeps the address bar's current tag id. On each change it reads the path and child count from
 * myDatabase and pushes them to its single listener. The listener must be set before setCurrentId,
 * which calls it without a check.
 */
package com.valvirel.watasiha.timestamp.ui;

import com.valvirel.watasiha.timestamp.Tag;
import com.valvirel.watasiha.timestamp.database.myDatabase;

import java.util.List;

public class TagAddressBarModel {

    private myDatabase myDatabase;
    private TagAddressListener listener;
    private String addressFullName;
    private int currentId;

    public TagAddressBarModel(myDatabase myDatabase){
        this.myDatabase = myDatabase;
    }

    public void setListener(TagAddressListener listener) {
        this.listener = listener;
    }

    public void setCurrentId(int id){
        // Example: if tag 7 was deleted, existTag(7) is false and the bar moves to id 0.
        currentId = getRootIfNotExist(id);
        // Clears the cached name so getFullName reads it again for the new id.
        addressFullName = null;
        List<Tag> tagAddress = myDatabase.selectAddress(currentId);
        // The path's first entry is the current tag, so the list must not be empty.
        final int currentTagId = tagAddress.get(0).getId();
        final boolean empty = myDatabase.selectChildCount(currentTagId) == 0;
        listener.onCurrentIdChange(currentId, tagAddress, empty);
    }

    // Falls back to the root tag (id 0) when the tag no longer exists
    private int getRootIfNotExist(int id){
        return myDatabase.existTag(id) ? id : 0;
    }

    public String getFullName(){
        if(addressFullName == null) {
            return myDatabase.selectTagFullName(currentId);
        }
        return addressFullName;
    }

    public int getCurrentId() {
        return currentId;
    }

    public List<Tag> selectChildren(int id) {
        return myDatabase.selectChildren(id);
    }

    interface TagAddressListener{
        void onCurrentIdChange(int id, List<Tag> tagAddress, boolean empty);
    }
}
