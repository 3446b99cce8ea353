/*
 * Wraps a RecyclerView with a vertical LinearLayoutManager and a TimestampAdapter, forwarding list
 * replacement, appends, display toggles and change notifications to the adapter. Only
 * notifyDataSetChanged also informs the optional Listener, which stays null until setListener is
 * called.
 */
package com.valvirel.watasiha.timestamp.ui.timeline;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valvirel.watasiha.timestamp.Timestamp;

import java.util.List;

public class TimestampRecyclerView {

	public interface Listener {
		void onDataSetChange();
	}

	private TimestampAdapter adapter;
	private Listener listener;

	public TimestampRecyclerView(TimestampAdapter.TimestampListener timestampListener, RecyclerView recyclerView, List<Timestamp> dataList) {
		// The adapter's scroll listener casts the layout manager to LinearLayoutManager, so this
		// manager type must be kept.
		recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));

		adapter = new TimestampAdapter(recyclerView.getContext(), recyclerView, timestampListener, dataList);
		recyclerView.setAdapter(adapter);
	}

	public void switchElapsedVisibility(Context context) {
		adapter.switchElapsedVisibility(context);
	}

	public void switchMemoAppearance(Context context) {
		adapter.switchMemoAppearance(context);
	}

	public void setTimestampList(List<Timestamp> timestamps) {
		adapter.setDataList(timestamps);
	}

	public void add(List<Timestamp> timestamps) {
		adapter.addData(timestamps);
	}

	public void notifyItemRangeInserted(int p, int count) {
		adapter.notifyItemRangeInserted(p, count);
	}

	public void notifyItemChanged(int p) {
		adapter.notifyItemChanged(p);
	}

	public void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
		if (listener != null) {
			listener.onDataSetChange();
		}
	}

	public void setFontSize(int sp) {
		// The font size is static and shared by all holders; rebinding every row lets setText
		// apply it to rows already on screen.
		TimestampAdapter.TimestampViewHolder.setFontSize(sp);
		adapter.notifyItemRangeChanged(0, adapter.getItemCount());
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}
}
