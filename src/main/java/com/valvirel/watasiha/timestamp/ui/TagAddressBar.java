/*
 * Shows the current tag's path as a row of tappable nodes in a horizontal scroll view, and lets
 * the user move to any tag on that path or to a child of one. A change runs in a loop: a tap calls
 * setCurrentId, the controller passes it to TagAddressBarModel, and the model reads the path from
 * the database. The model then calls back onCurrentIdChange, which rebuilds the nodes and tells
 * the Callback. init must run before any other call, since it creates the controller and registers
 * this view as the model's listener.
 */
package com.valvirel.watasiha.timestamp.ui;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valvirel.watasiha.mylibrary.mView;
import com.valvirel.watasiha.timestamp.R;
import com.valvirel.watasiha.timestamp.Tag;

import java.util.List;

public class TagAddressBar extends HorizontalScrollView implements TagAddressBarModel.TagAddressListener {

    /**
     * Set by init; keeps the current id, reads tag data and calls onCurrentIdChange on this view.
     */
    private TagAddressBarModel model;
    private TagAddressBarController controller;
    /**
     * Container from the inflated layout holding one node view per tag on the path; it is emptied
     * and refilled on every change.
     */
    private LinearLayout nodes;
    /**
     * Must be set before the first id change, because onCurrentIdChange calls it without a null
     * check.
     */
    private Callback callback;

    public TagAddressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.tag_address_bar, this);
        nodes = findViewById(R.id.nodes);
    }

    public TagAddressBar(Context context){
        super(context);
        inflate(context, R.layout.tag_address_bar, this);
        nodes = findViewById(R.id.nodes);
    }

    public void init(TagAddressBarModel model){
        this.model = model;
        model.setListener(this);
        controller = new TagAddressBarController(model, this);
    }

    /**
     * The old callback stores its id before it is replaced. Then the new callback's starting id is
     * loaded, which rebuilds the bar and reports that id to the new callback.
     */
    public void setCallback(Callback callback){
        saveCurrentId();
        this.callback = callback;
        setCurrentId(callback.getInitialTagAddressId());
    }

    public void saveCurrentId(){
        if(callback != null) callback.saveCurrentTagAddressId();
    }

    public void setCurrentId(int id){
        controller.setCurrentId(id);
    }

    /**
     * Applies the same id again, so the path and child count are read afresh from the database; if
     * the tag no longer exists, the model moves to the root.
     */
    public void reload(){
        setCurrentId(getCurrentId());
    }

    private View getNodeButton(final Tag tag){
        LayoutInflater inflater = LayoutInflater.from(nodes.getContext());
        // Inflated without a parent, so the node gets the container's default layout params when
        // it is added.
        LinearLayout button = (LinearLayout) inflater.inflate(R.layout.tag_address_node, null, false);

        TextView nodeName = button.findViewById(R.id.node);
        nodeName.setText(tag.getName());
        nodeName.setTextColor(tag.getTextColor());
        nodeName.setBackgroundColor(tag.getBgColor());
        nodeName.setOnClickListener(v -> setCurrentId(tag.getId()));

        TextView separator = button.findViewById(R.id.separator);
        // The separator opens a dialog listing this tag's children; picking one makes that child
        // the current tag.
        separator.setOnClickListener(v -> controller.showChildrenSelector(tag.getId()));

        return button;
    }

    public int getCurrentId(){ return model.getCurrentId(); }

    public String getFullName(){ return model.getFullName(); }

    public TagAddressBarModel getModel() {
        return model;
    }

    public TagAddressBarController getController() {
        return controller;
    }

    @Override
    public void onCurrentIdChange(int id, List<Tag> selectedTagAddress, boolean empty) {
        nodes.removeAllViews();
        // The path arrives with the current tag first, and inserting each node at index 0 reverses
        // it so the current tag ends up last. Example: a list [C, B, A] is added as C, then B
        // before it, then A before that, giving A B C.
        for(Tag tag : selectedTagAddress){
            nodes.addView(getNodeButton(tag), 0);
        }
        // When the current tag has no children, the view at index 1 inside the last node, which is
        // the current tag's node, is removed.
        if(empty) ((LinearLayout) nodes.getChildAt(selectedTagAddress.size() - 1)).removeViewAt(1);
        // Posted so the scroll runs after the new nodes are laid out and the full width is known.
        // scrollTo keeps within the content, so this shows its right end.
        post(()->scrollTo(nodes.getWidth(), 0));
        callback.onAddressChange(id);
    }

    /**
     * Used by the controller for the children selector; the listener receives the row position
     * within items.
     */
    void showListDialog(List<Tag> items, AdapterView.OnItemClickListener listener){
        makeListViewDialog(nodes.getContext(), items, listener).show();
    }

    private ListView makeListView(Context context, int item_resource_id, final List<Tag> list){
        ListView listView = new ListView(context);  //Viewの作成

        // Adapterの作成
        ArrayAdapter<Tag> adapter = new ArrayAdapter<Tag>(context, item_resource_id, list){
            @Override
            public View getView(int position, View convertView, ViewGroup parent){
                // The item layout must be a TextView for this cast. ArrayAdapter fills the text
                // from each Tag's toString, and here each row also gets that tag's own colors.
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextColor(list.get(position).getTextColor());
                view.setBackgroundColor(list.get(position).getBgColor());
                return view;
            }
        };

        listView.setAdapter(adapter);
        listView.setTextFilterEnabled(true);

        return listView;
    }

    private Dialog makeListViewDialog(Context context, List<Tag> items, AdapterView.OnItemClickListener listener){
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);   //タイトルを非表示にする

        LinearLayout contents = mView.makeLinearLayout(context, LinearLayout.VERTICAL);
        dialog.setContentView(contents);

        ListView listView = makeListView(context, R.layout.list_view_item, items);
        // The caller's listener runs first and the dialog closes after, so one pick both changes
        // the tag and dismisses the list.
        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            listener.onItemClick(parent, itemView, position, id);
            dialog.dismiss();
        });

        // Cancel Button
        Button cancel = new Button(context);
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener(v -> dialog.dismiss());

        // レイアウトに追加する
        contents.addView(cancel);
        contents.addView(listView);

        // ダイアログを表示する
        dialog.show();

        return dialog;
    }

    /**
     * Supplied by the host: it gives the id to start from, stores the id before it is swapped out,
     * and hears about every new current id.
     */
    public interface Callback{
        int getInitialTagAddressId();
        void saveCurrentTagAddressId();
        void onAddressChange(int id);
    }
}
