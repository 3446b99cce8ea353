/*
 * Binds each TagShortcut to a colored TextView in a RecyclerView. A tap moves the address bar to
 * the shortcut's tag through TagShortcutController, and a long press asks the controller for the
 * shortcut menu. The list is the model's own list object, handed over by setDataList, so reorders
 * the model makes on it show here after a notify call.
 */
package com.valvirel.watasiha.timestamp.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvirel.watasiha.timestamp.R;
import com.valvirel.watasiha.timestamp.TagShortcut;

import java.util.List;

public class TagShortcutAdapter extends RecyclerView.Adapter<TagShortcutAdapter.TagShortcutViewHolder>{

    private TagShortcutController tagShortcutController;
    private List<TagShortcut> mDataList;

    public TagShortcutAdapter(TagShortcutController tagShortcutController, List<TagShortcut> dataList) {
        this.tagShortcutController = tagShortcutController;
        this.mDataList = dataList;
    }

    @Override
    public TagShortcutViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The layout's root must be a TextView for this cast; with no parent given, the
        // RecyclerView supplies its layout params when the view is attached.
        TextView shortcut = (TextView) inflater.inflate(R.layout.shortcut_button, null, false);
        return new TagShortcutViewHolder(shortcut);
    }

    @Override
    public void onBindViewHolder(TagShortcutViewHolder holder, int position) {
        final TagShortcut tagShortcut = mDataList.get(position);
        holder.setName(tagShortcut.getTagName());
        holder.setTextColor(tagShortcut.getTextColor());
        holder.setBgColor(tagShortcut.getBgColor());
        // Listeners are set again on every bind, so a recycled view always acts on the shortcut
        // now bound to it.
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tagShortcutController.setTagAddress(tagShortcut);
            }
        });
        holder.textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                tagShortcutController.showShortcutMenu(tagShortcut, holder.textView);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount(){
        // The list is null until the first load, because init builds this adapter from the model's
        // list before that list has been read.
        return mDataList == null ? 0 : mDataList.size();
    }

    /**
     * Writes each shortcut's index into it after a drag, so a later tag update refreshes the right
     * row through getPosition.
     */
    public void setTagsPosition(){
        for(TagShortcut tagShortcut : mDataList){
            tagShortcut.setPosition(mDataList.indexOf(tagShortcut));
        }
    }

    public TagShortcut getItem(int position){
        return mDataList.get(position);
    }

    void setDataList(List<TagShortcut> tagShortcutList) {
        this.mDataList = tagShortcutList;
        // Full refresh, since the whole list may differ from the one shown.
        notifyDataSetChanged();
    }

    public static class TagShortcutViewHolder extends RecyclerView.ViewHolder{

        private TextView textView;

        public TagShortcutViewHolder(TextView view){
            super(view);
            this.textView = view;
        }

        public void setName(String name){
            textView.setText(name);
        }

        public void setTextColor(int color){
            textView.setTextColor(color);
        }

        public void setBgColor(int color){
            textView.setBackgroundColor(color);
        }
    }
}
