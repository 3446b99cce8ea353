/*
 * Builds a vertical RecyclerView backed by a DotDataAdapter and exposes it through getRecyclerView
 * for a caller to place. Both constructors set up the same view. The one-argument form starts with
 * a null list, which the adapter shows as empty until setData supplies rows.
 */
package com.valvirel.watasiha.timestamp.ui.dotgraph;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class DotDataRecyclerView {
    private DotDataAdapter adapter;
    private RecyclerView recyclerView;

    public DotDataRecyclerView(Context context) {
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new DotDataAdapter(null);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public DotDataRecyclerView(Context context, List<DotData> dotDataList) {
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new DotDataAdapter(dotDataList);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Replaces the list and triggers a full rebind through the adapter; passing null empties the
     * view.
     */
    public void setData(List<DotData> dotDataList) {
        adapter.setDotDataList(dotDataList);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }
}
