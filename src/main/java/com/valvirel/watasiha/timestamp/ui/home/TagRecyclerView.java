/*
 * Sets up a RecyclerView of tags as a grid whose column count comes from saved preferences, with
 * drag-to-reorder in all four directions. Each drag step moves the item in the adapter at once;
 * when the drag ends, the list is redrawn and each tag's position is rewritten from its new index.
 * Swiping never starts, because getSwipeDirs returns 0 for every holder even though the callback
 * is built with LEFT.
 */
package com.valvirel.watasiha.timestamp.ui.home;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.valvirel.watasiha.timestamp.Tag;
import com.valvirel.watasiha.timestamp.database.myPreferences;

import java.util.List;

public class TagRecyclerView {
    private TagAdapter adapter;
    private RecyclerView recyclerView;

    public TagRecyclerView(HomeFragment homeFragment, RecyclerView recyclerView, List<Tag> dataList) {
        this.recyclerView = recyclerView;

        // The helper is built before the adapter exists; its callbacks read the adapter field only
        // during a drag, and by then the constructor has set it.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT
                , ItemTouchHelper.LEFT
        ) {
            @Override
            public int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder holder) {
                return 0;
            }

            // 移動時
            @Override
            public boolean onMove(
                    @NonNull RecyclerView recyclerView,
                    @NonNull RecyclerView.ViewHolder viewHolder,
                    @NonNull RecyclerView.ViewHolder target
            ) {
                // Absolute adapter positions index the adapter's list directly, which is what
                // moveData expects.
                final int fromPos = viewHolder.getAbsoluteAdapterPosition();
                final int toPos = target.getAbsoluteAdapterPosition();

                adapter.moveData(fromPos, toPos);
                // Returning true tells the helper that the move was applied, so the drag continues
                // from the new slot.
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);

                // Posted so that it runs after clearView has returned; the full redraw comes
                // first, then positions are written, and both see the final order.
                recyclerView.post(() -> {
                    TagRecyclerView.this.notifyDataSetChanged();
                    adapter.setTagsPosition();
                });
            }
        });
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // 列数取得して設定
        setColNum(myPreferences.getInstance().readTagColumnNumber(homeFragment.getContext()));

        // The adapter shares the caller's list, so reordering changes that list too.
        adapter = new TagAdapter(homeFragment, itemTouchHelper, dataList);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Builds a new grid manager on each call, so the column count can change at runtime; colNum
     * must be at least 1, since GridLayoutManager rejects smaller span counts.
     */
    public void setColNum(int colNum) {
        GridLayoutManager glm = new GridLayoutManager(this.recyclerView.getContext(), colNum);
        this.recyclerView.setLayoutManager(glm);
    }

    public void setTagList(List<Tag> dataList) {
        this.adapter.setDataList(dataList);
    }

    public void notifyDataSetChanged() {
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Redraws only the cell at this position and leaves the others as they are.
     */
    public void notifyItemChange(int position) {
        this.adapter.notifyItemChanged(position);
    }
}
