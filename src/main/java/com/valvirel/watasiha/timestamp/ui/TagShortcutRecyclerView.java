/*
 * Horizontal bar of tag shortcuts that creates its own model and controller in init. A load runs
 * from view to controller to model to database, and the model answers through the Listener methods
 * here. Those methods swap the adapter's list, show or hide the bar, refresh one row, or reload
 * after a delete. Dragging reorders items through ItemTouchHelper, a long press opens a menu whose
 * delete item asks for confirmation, and a tap moves the given TagAddressBar.
 */
package com.valvirel.watasiha.timestamp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valvirel.watasiha.timestamp.R;
import com.valvirel.watasiha.timestamp.Tag;
import com.valvirel.watasiha.timestamp.TagShortcut;
import com.valvirel.watasiha.timestamp.database.myDatabase;
import com.valvirel.watasiha.timestamp.ui.dialog.ConfirmationDialog;

import java.util.List;

public class TagShortcutRecyclerView extends RecyclerView implements TagShortcutModel.Listener {

    private TagShortcutController tagShortcutController;
    private TagAddressBar tagAddressBar;
    private TagShortcutAdapter adapter;
    private PopupMenu popupMenu;
    private OnSizeChangeListener onSizeChangeListener;

    public TagShortcutRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Order matters: the adapter is built while the model's list is still null, setTagShortcut
     * then loads it and calls onSet, and the saved visibility is applied last, so it overrides
     * what onSet chose.
     */
    public void init(myDatabase myDatabase, TagAddressBar tagAddressBar){
        TagShortcutModel model = new TagShortcutModel(this, myDatabase);
        tagShortcutController = new TagShortcutController(this, model);
        this.tagAddressBar = tagAddressBar;
        attachItemTouchHelper();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(layoutManager);
        adapter = new TagShortcutAdapter(tagShortcutController, model.getShortcutList());
        setAdapter(adapter);
        setTagShortcut();
        tagShortcutController.loadVisibility(getContext());
    }

    protected void attachItemTouchHelper(){
        // Drag is allowed left and right; a swipe flag is passed, but getSwipeDirs below returns
        // 0, so no swipe happens.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT,
                ItemTouchHelper.UP) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Called for each step of a drag, so a long drag moves the item, and writes to the
                // database, once per slot passed.
                final int fromPosition = viewHolder.getAdapterPosition();
                final int toPosition = target.getAdapterPosition();
                tagShortcutController.updateTagShortcutPosition(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView,
                                    RecyclerView.ViewHolder viewHolder){ //スワイプ機能を無効にする
                return 0;
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder){
                super.clearView(recyclerView, viewHolder);

                // Runs when the drag ends: the whole list is redrawn and each shortcut's stored
                // index is rewritten to match its new place.
                notifyDataSetChanged();
                adapter.setTagsPosition();
            }
        });
        itemTouchHelper.attachToRecyclerView(this);
    }

    private void notifyDataSetChanged(){
        adapter.notifyDataSetChanged();
    }

    void notifyItemChanged(int position){
        adapter.notifyItemChanged(position);
    }

    void move(int fromPosition, int toPosition){
        adapter.notifyItemMoved(fromPosition, toPosition);
        // A long press both opens the popup menu and, under ItemTouchHelper's default long-press
        // drag, can start a drag; once an item moves, the open menu is dismissed.
        hideMenu();
    }

    TagAddressBar getTagAddressBar() {
        return tagAddressBar;
    }

    private void hideMenu() {
        if(popupMenu != null) {
            popupMenu.dismiss();
            popupMenu = null;
        }
    }

    void showShortcutMenu(TagShortcut tagShortcut, final View view){
        // Kept in a field so hideMenu can close it when a drag moves items.
        popupMenu = new PopupMenu(getContext(), view);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.shortcut_item_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.delete) {
                    showDeletingShortCutDialog(tagShortcut);
                }
                // Returning false leaves the click unconsumed; only the delete item has an action.
                return false;
            }
        });
        popupMenu.show();
    }

    private void showDeletingShortCutDialog(final TagShortcut tagShortcut){
        String deleteLabel = getContext().getString(R.string.delete);
        String message = deleteLabel + " " + tagShortcut.getTagName() + "\n" + "\n" +
                getContext().getString(R.string.explain_delete_shortcut);

        // The dialog uses the shortcut's own colors. On yes the model deletes it, and if the
        // database confirms, onDelete reloads the list.
        ConfirmationDialog dialog = new ConfirmationDialog(getContext(), message, tagShortcut.getTextColor(),
                tagShortcut.getBgColor(), deleteLabel, 2,
                new ConfirmationDialog.Callback() {
                    @Override
                    public void yes() {
                        tagShortcutController.deleteShortCut(tagShortcut);
                    }

                    @Override
                    public void no() {

                    }
                });
        dialog.show();
    }

    private void setTagShortcutList(List<TagShortcut> tagShortcutList){
        adapter.setDataList(tagShortcutList);
    }

    public void setTagShortcut(){
        tagShortcutController.setTagShortcut();
    }

    public void onTagUpdate(Tag tag){
        tagShortcutController.updateShortcutIfExist(tag);
    }

    public void onTagDelete(){
        setTagShortcut();
    }

    void setVisibility(boolean visible){
        // Maps the flag to VISIBLE or GONE, so a hidden bar takes no space.
        if(visible) setVisibility(VISIBLE);
        else setVisibility(GONE);
    }

    public void saveVisibility(){
        // Stores whether the bar is shown now; init reads it back through loadVisibility.
        tagShortcutController.saveVisibility(getContext(), getVisibility()==VISIBLE);
    }

    public void setOnSizeChangeListener(OnSizeChangeListener listener) {
        this.onSizeChangeListener = listener;
    }

    @Override
    public void onDelete() {
        setTagShortcut();
    }

    @Override
    public void update(int position) {
        notifyItemChanged(position);
    }

    @Override
    public void onSet(List<TagShortcut> shortcuts) {
        // An empty result only hides the bar; the adapter keeps its previous list object, which
        // the model emptied before loading.
        if (shortcuts.size() == 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            setTagShortcutList(shortcuts);
        }

        // Reported after every load, including a count of 0.
        if(onSizeChangeListener != null) onSizeChangeListener.onSizeChange(shortcuts.size());
    }

    public interface OnSizeChangeListener {
        void onSizeChange(int shortcutsSize);
    }
}
