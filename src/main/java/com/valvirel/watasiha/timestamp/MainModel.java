/*
 * Holds the app's data-side state and wraps myDatabase: each tag and timestamp change goes to the
 * database first, then the result is pushed to observers. Tag edits fan out to a set of
 * TagEditObservers, timestamp inserts to a set of InsertTimestampObservers, and deletions to a
 * single DeleteTimestampObserver. The current tag address, held by TagAddressBarModel, decides
 * where new tags go, where tags are moved, which tag becomes a shortcut and what is searched.
 * Preferences are read lazily through a shared myPreferences instance, and the sort order stored
 * there is applied to the database when the model is built.
 */
package com.valvirel.watasiha.timestamp;

import android.content.Context;
import android.graphics.Color;

import com.valvirel.watasiha.timestamp.database.myDatabase;
import com.valvirel.watasiha.timestamp.database.myPreferences;
import com.valvirel.watasiha.timestamp.ui.TagAddressBarModel;
import com.valvirel.watasiha.timestamp.ui.dialog.OrderByPicker;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class MainModel {
    public interface InsertTimestampObserver {
        void onInsertTimestamp(Tag tag, long stamp, String memo, boolean success);
    }

    public interface DeleteTimestampObserver {
        void onDeleteTimestamp(int size);
        void onDeleteFounds();
    }

    public interface TagEditObserver {
        void onCreate(boolean success);
        void onUpdate(Tag tag, boolean success);
        void onDelete(Tag tag, boolean success);
        void onMoveTag(Tag tag, boolean success);
        void onRegisterShortcut(int tagId, boolean success);
        void onInvalidNameEntered();
        void onSetColumnNum(int newColNum);
    }

    private Vib vib;
    /**
     * Static, so one list is shared by every MainModel instance; deleteTimestamp removes from it
     * and updateTimestamp addresses its entries by index.
     */
    public static List<Timestamp> timestampList = new LinkedList<>();
    private myPreferences preferences;

    /**
     * Sets ignore duplicate registration, so an observer is called at most once per event; HashSet
     * gives no call order.
     */
    private Set<InsertTimestampObserver> insertTimestampObservers;
    private Set<TagEditObserver> tagEditObservers;
    /**
     * Holds one delete observer at a time; it must be set before a successful deleteTimestamp or
     * deleteFounds, which call it without a null check.
     */
    private DeleteTimestampObserver deleteTimestampObserver;
    private myDatabase myDatabase;
    private TagAddressBarModel tagAddressBarModel;

    public MainModel(Context context) {
        myDatabase = new myDatabase(context);
        tagEditObservers = new HashSet<>();
        insertTimestampObservers = new HashSet<>();
        tagAddressBarModel = new TagAddressBarModel(myDatabase);
        vib = new Vib(context);
        // The stored sort order is applied during construction, so the database is ordered before
        // any select.
        loadOrder(context);
    }

    public myDatabase getDatabase() {
        return myDatabase;
    }

    private myPreferences getMyPreferences() {
        if (preferences == null) {
            // Fetched on first use and then kept in the field.
            preferences = myPreferences.getInstance();
        }
        return preferences;
    }

    public int getHomeAddressInitialTagId(Context context) {
        return getMyPreferences().readHomeTagAddressId(context);
    }

    public void saveHomeAddressTagId(Context context) {
        getMyPreferences().writeHomeTagAddressId(context, getCurrentTagAddressId());
    }

    public int getCalenderAddressInitialTagId(Context context) {
        return getMyPreferences().readCalenderTagAddressId(context);
    }

    public void saveCalenderAddressTagId(Context context) {
        getMyPreferences().writeCalenderTagAddressId(context, getCurrentTagAddressId());
    }

    public int getTimelineAddressInitialTagId(Context context) {
        return getMyPreferences().readTimelineTagAddressId(context);
    }

    public void saveTimelineAddressTagId(Context context) {
        getMyPreferences().writeTimelineTagAddressId(context, getCurrentTagAddressId());
    }

    public void saveTimestampFontSize(Context context, int size) {
        getMyPreferences().writeTimestampFontSize(context, size);
    }

    public boolean alwaysShowRecordSpecifiedTimeDialog(Context context) {
        return getMyPreferences().readAlwaysShowRecordSpecifiedTimeDialog(context);
    }

    public void invertShowInputMemoDialogState(Context context) {
        // Flips the stored flag: true becomes false and false becomes true.
        boolean b = alwaysShowRecordSpecifiedTimeDialog(context);
        getMyPreferences().writeAlwaysShowRecordSpecifiedTimeDialog(context, !b);
    }

    public List<Tag> selectChildren(int parentId) {
        return getDatabase().selectChildren(parentId);
    }

    public void setTagColumnNum(Context context, int newColNum) {
        // Writes the preference first, then tells every tag-edit observer the new count.
        getMyPreferences().writeTagColumnNumber(context, newColNum);
        for (TagEditObserver o : tagEditObservers) {
            o.onSetColumnNum(newColNum);
        }
    }

    /*
     * Tag
     */
    public boolean createTag(String tagName) {
        // An invalid name returns false after onInvalidNameEntered has been sent; onCreate is not
        // sent in that case.
        if (!validateTagName(tagName)) return false;

        // The new tag is created under the tag the address bar currently points at, with
        // Color.BLACK and Color.WHITE as its starting colours.
        boolean success = getDatabase().insertTag(getCurrentTagAddressId(), tagName, Color.BLACK, Color.WHITE);
        for (TagEditObserver o : tagEditObservers) {
            o.onCreate(success);
        }
        return success;
    }

    public boolean renameTag(Tag tag, String newName) {
        if (!validateTagName(newName)) return false;

        // The Tag object is renamed only if the database update succeeded; observers get onUpdate
        // for both outcomes.
        boolean success = getDatabase().renameTag(tag.getId(), newName);
        if (success) {
            tag.setName(newName);

        }
        for (TagEditObserver o : tagEditObservers) {
            o.onUpdate(tag, success);
        }
        return success;
    }

    public void updateTagTextColor(Tag tag, int newColor){
        boolean success = getDatabase().updateTagTextColor(tag.getId(), newColor);
        if (success) tag.setTextColor(newColor);
        for (TagEditObserver o : tagEditObservers) {
            o.onUpdate(tag, success);
        }
    }

    public void updateTagBackgroundColor(Tag tag, int newColor){
        boolean success = getDatabase().updateTagBgColor(tag.getId(), newColor);
        if (success) tag.setBgColor(newColor);
        for (TagEditObserver o : tagEditObservers) {
            o.onUpdate(tag, success);
        }
    }

    public void deleteTag(Tag tag) {
        // The parent id and position are passed along with the id.
        boolean success = getDatabase().deleteTag(tag.getParentId(), tag.getId(), tag.getPosition());
        for (TagEditObserver o : tagEditObservers) {
            o.onDelete(tag, success);
        }
    }

    public void moveTagCurrentAddress(Tag tag) {
        // Moves the tag from its present parent to the tag currently shown in the address bar,
        // reporting the result to every observer.
        boolean result = getDatabase().moveTag(tag.getParentId(), getCurrentTagAddressId(), tag.getId(), tag.getName(), tag.getPosition());
        for (TagEditObserver o : tagEditObservers) {
            o.onMoveTag(tag, result);
        }
    }
    public void updateTagPosition(Tag tag, int fromPosition, int toPosition){
        // A reorder is not reported to any observer.
        getDatabase().updateTagPosition(tag, fromPosition, toPosition);
    }

    public void registerShortcut(int tagId) {
        boolean result =  getDatabase().registerTagShortcut(tagId);
        for (TagEditObserver o : tagEditObservers) {
            o.onRegisterShortcut(tagId, result);
        }
    }
    /*
     * Timestamp
     */
    public boolean insertTimestamp(Tag tag, long stamp, String memo) {
        // Observers are notified even when the insert fails; only a successful insert vibrates.
        boolean result = getDatabase().insertTimestamp(stamp, tag.getId(), memo);
        for (InsertTimestampObserver o : insertTimestampObservers) {
            o.onInsertTimestamp(tag, stamp, memo, result);
        }
        if (result) vib.execute();
        return result;
    }

    /**
     * Unlike the Tag overload, this one notifies no observers; on success it moves the address bar
     * to tagId before vibrating.
     */
    public boolean insertTimestamp(int tagId, long stamp, String memo) {
        boolean result = getDatabase().insertTimestamp(stamp, tagId, memo);
        if (result) {
            setTagAddress(tagId);
            vib.execute();
        }
        return result;
    }

    public void deleteTimestamp(Timestamp timestamp) {
        boolean result = getDatabase().deleteTimestamp(timestamp.getTimestampId());
        if (result) {
            timestampList.remove(timestamp);
            // The observer receives the list size after removal; for example, 5 entries become 4.
            deleteTimestampObserver.onDeleteTimestamp(timestampList.size());
        }
    }

    public void deleteFounds(int tagId, long from, long to, String memo) {
        boolean result = getDatabase().deleteTimestamp(tagId, from, to, memo);
        if (result) {
            deleteTimestampObserver.onDeleteFounds();
        }
    }

    public boolean updateTimestamp(int timestampId, int newTagId, long newStamp, String newMemo, int index) {
        // index must be valid for timestampList, or get throws. The cached entry's memo is updated
        // only when its tag id and time are unchanged: changing just the memo updates the entry,
        // while changing the time leaves it as it was. The database is updated in every case, and
        // its result is returned.
        Timestamp timestamp = timestampList.get(index);
        if (timestamp.getTagId() == newTagId && timestamp.getTimestamp() == newStamp) {
            timestamp.setMemo(newMemo);
        }
        return getDatabase().updateTimestamp(timestampId, newTagId, newStamp, newMemo);
    }
    /*
     * TagAddressBar
     */

    public int getCurrentTagAddressId() {
        return tagAddressBarModel.getCurrentId();
    }

    public TagAddressBarModel getTagAddressBarModel() {
        return tagAddressBarModel;
    }

    public void setTagAddress(int tagId) {
        tagAddressBarModel.setCurrentId(tagId);
    }

    public String getFoundTimestampsString(Context context, long from, long to, String mPattern) {
        // Searches under the current address.
        return getDatabase().getTimestampsString(context, getCurrentTagAddressId(), from, to, mPattern);
    }

    /*
     * Selecting
     */
    public void addToTimestampList(int tagId, String memo, long from, long to, int limit, int offset) {
        getDatabase().addToTimestampList(tagId, memo, from, to, limit, offset);
    }

    public List<Timestamp> select(int tagId, long from, long to, String memo, int limit, int offset) {
        return getDatabase().select(tagId, from, to, memo, limit, offset);
    }

    /*
     * Order
     */
    public void saveOrder(Context context, OrderByPicker.Column column, OrderByPicker.Order order) {
        getDatabase().setOrder(column, order);
        // Stores ordinals rather than names; loadOrder maps them back.
        getMyPreferences().writeSortByColumn(context, column.ordinal());
        getMyPreferences().writeSortOrder(context, order.ordinal());
    }

    /**
     * Stored ordinals are turned back into enum constants, so reordering either enum would change
     * which column and order are loaded, and a stored number outside the enum's range throws.
     */
    private void loadOrder(Context context) {
        int columnNum = getMyPreferences().readSortByColumn(context);
        int orderNum = getMyPreferences().readSortOrder(context);
        getDatabase().setOrder(OrderByPicker.Column.values()[columnNum], OrderByPicker.Order.values()[orderNum]);
    }

    /*
     * Register Observers
     */
    public void setDeleteTimestampObserver(DeleteTimestampObserver o) {
        this.deleteTimestampObserver = o;
    }

    public void removeDeleteTimestampObserver() {
        deleteTimestampObserver = null;
    }

    public void registerTagEditObserver(TagEditObserver o) {
        tagEditObservers.add(o);
    }

    public void removeTagEditObserver(TagEditObserver o) {
        tagEditObservers.remove(o);
    }

    public void registerTimestampObserver(InsertTimestampObserver o) {
        insertTimestampObservers.add(o);
    }

    public void removeTimestampObserver(InsertTimestampObserver o) {
        insertTimestampObservers.remove(o);
    }

    /*
     * private methods
     */
    private boolean validateTagName(String tagName) {
        if (isValidLabel(tagName)) {
            return true;
        } else {
            for (TagEditObserver o : tagEditObservers) {
                o.onInvalidNameEntered();
            }
            return false;
        }
    }

    private boolean isValidLabel(String label) {
        // Trimmed only for the check: "  " fails as empty, "a/b" fails for the slash, and " work "
        // passes while the caller keeps its untrimmed form. A null label throws.
        label = label.trim();
        if (label.equals("") || label.contains("/")) {
            return false;
        }
        return true;
    }
}
