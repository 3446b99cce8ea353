/*
 * Binds a list of Tag objects to grid cells inflated from tag_view, each showing a name, colors
 * and the latest recording time, and forwards each tap in a cell to the HomeFragment that owns the
 * list. A view holder reads the fragment's clock-icon setting once, when it is created; with the
 * setting off, the record button gets a link icon and the time text is hidden. The list is held by
 * reference, so moveData reorders it in place, and setTagsPosition later writes each tag's index
 * back into the tag. setDataList swaps in a new list and redraws every cell.
 */
package com.valvirel.watasiha.timestamp.ui.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.valvirel.watasiha.timestamp.R;
import com.valvirel.watasiha.timestamp.Tag;
import com.valvirel.watasiha.timestamp.widget.NewAppWidget;

import java.util.List;

public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> {
    /**
     * Caches the child views of one tag cell, so binding only has to set text, colors and
     * listeners.
     */
    public static class TagViewHolder extends RecyclerView.ViewHolder {
        private ImageView menuView;
        private LinearLayout centerView;
        private TextView nameView;
        private ImageView recordingButton;
        private ImageView moveToSub;
        private TextView latestRecordedTimeView;

        /**
         * showClockIcon is applied only here and binding never resets it, so cells already created
         * keep this look even if the fragment's setting changes later.
         */
        public TagViewHolder(View v, boolean showClockIcon) {
            super(v);
            menuView = v.findViewById(R.id.menuView);
            centerView = v.findViewById(R.id.centerView);
            nameView = v.findViewById(R.id.name);
            recordingButton = v.findViewById(R.id.recordButton);
            moveToSub = v.findViewById(R.id.moveToSub);
            latestRecordedTimeView = v.findViewById(R.id.latest_recording_time);

            if (!showClockIcon) {
                recordingButton.setImageResource(R.drawable.ic_baseline_insert_link_44);
                latestRecordedTimeView.setVisibility(View.GONE);
            }
        }

        public void setName(String name) {
            nameView.setText(name);
        }

        /**
         * One color goes to the name, the time text and the tint of all three icons, so the whole
         * cell stays readable on the tag's background.
         */
        public void setTextColor(int color) {
            nameView.setTextColor(color);
            menuView.setColorFilter(color);
            moveToSub.setColorFilter(color);
            recordingButton.setColorFilter(color);
            latestRecordedTimeView.setTextColor(color);
        }

        /**
         * The record button and the time text get no background here, so they keep whatever the
         * layout gives them.
         */
        public void setBgColor(int color) {
            menuView.setBackgroundColor(color);
            centerView.setBackgroundColor(color);
            moveToSub.setBackgroundColor(color);
        }

        /**
         * Formatting goes through the widget's shared helper, so the home list and the widget show
         * the same text for a given time.
         */
        public void showTime(long latestRecordingTime) {
            latestRecordedTimeView.setText(NewAppWidget.getFormatTime(latestRecordedTimeView.getContext(), latestRecordingTime));
        }

    }

    /**
     * Held by reference, not copied: moves change the caller's list, and setDataList replaces it.
     */
    private List<Tag> mDataList;
    private HomeFragment homeFragment;
    private ItemTouchHelper itemTouchHelper;

    public TagAdapter(HomeFragment homeFragment, ItemTouchHelper itemTouchHelper, List<Tag> dataList) {
        this.homeFragment = homeFragment;
        this.itemTouchHelper = itemTouchHelper;
        this.mDataList = dataList;
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tag_view, parent, false);
        // The layout params are reset so that each cell fills the width of its grid column and
        // wraps its height.
        v.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return new TagViewHolder(v, this.homeFragment.isShowClockIcon());
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, int position) {
        // The tag is captured as final, so each listener acts on the tag bound at this moment;
        // rebinding the holder replaces all five listeners.
        final Tag tag = mDataList.get(position);
        holder.setName(tag.getName());
        holder.setTextColor(tag.getTextColor());
        holder.setBgColor(tag.getBgColor());
        holder.showTime(tag.getLatestRecordingTime());
        // The left icon and the center area open the same menu, anchored at whichever view was
        // tapped.
        holder.menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeFragment.showRecordingButtonMenu(v, tag);
            }
        });
        holder.moveToSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the id is passed here, while the other handlers receive the whole tag.
                homeFragment.onMoveToSubButtonClick(tag.getId());
            }
        });
        holder.centerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeFragment.showRecordingButtonMenu(v, tag);
            }
        });
        holder.recordingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeFragment.onRecordingButtonClick(tag);
            }
        });
        // Returning true consumes the long press, so the plain click listener above does not also
        // fire and record without a memo.
        holder.recordingButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                homeFragment.recordWithMemo(tag);
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Removes, then inserts, which shifts the items between the two positions by one; for example,
     * moving from 0 to 2 in [A, B, C] removes A to give [B, C], then inserts it to give [B, C, A].
     * The fragment is told only after both the list and the view are updated.
     */
    public void moveData(int fromPosition, int toPosition) {
        Tag tag = mDataList.remove(fromPosition);
        mDataList.add(toPosition, tag);
        notifyItemMoved(fromPosition, toPosition);
        homeFragment.onRecordingButtonPositionChange(tag, fromPosition, toPosition);
    }

    /**
     * TagRecyclerView calls this after a drag is released, so each tag's stored position matches
     * its index in the reordered list.
     */
    public void setTagsPosition() {
        for (Tag t: mDataList) {
            t.setPosition(mDataList.indexOf(t));
        }
    }

    public Tag getItem(int position) {
        return mDataList.get(position);
    }

    /**
     * Package-private; TagRecyclerView.setTagList is the entry point, and every cell is redrawn
     * because no per-item change is known.
     */
    void setDataList(List<Tag> dataList) {
        this.mDataList = dataList;
        notifyDataSetChanged();
    }
}
