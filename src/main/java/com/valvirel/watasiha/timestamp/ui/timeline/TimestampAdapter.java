/*
 * Binds a list of Timestamp items to RecyclerView rows, showing listener-formatted text, an
 * optional memo, colors and optionally the gap to the next item. The constructor reads display
 * preferences and installs a scroll listener that reports reaching the bottom, either on the
 * RecyclerView or on an enclosing NestedScrollView. setDataList replaces the list and addData
 * appends a page. The switch methods flip a preference, persist it and rebind every row.
 */
package com.valvirel.watasiha.timestamp.ui.timeline;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valvirel.watasiha.timestamp.R;
import com.valvirel.watasiha.timestamp.Timestamp;
import com.valvirel.watasiha.timestamp.database.myPreferences;
import com.valvirel.watasiha.timestamp.mTime;

import java.util.List;

public class TimestampAdapter extends RecyclerView.Adapter<TimestampAdapter.TimestampViewHolder> {

	private List<Timestamp> mDataList;
	private TimestampListener timestampListener;
	private boolean isIntervalVisible;

	/**
	 * Index of the final item once it has been bound; the RecyclerView scroll listener compares it
	 * with the last fully visible position, so onReachBottom waits until the final row exists.
	 */
	private int bottomPosition = 0;

	public interface TimestampListener {

		String getText(Timestamp timestamp);

		void onTimestampClick(View view, Timestamp timestamp, TimestampViewHolder holder, int position);

		void onTimestampLongClick(Timestamp timestamp, int position);

		void onReachBottom(RecyclerView recyclerView);
	}

	public static class TimestampViewHolder extends RecyclerView.ViewHolder {

		private View view;
		private TextView timestampView;
		private TextView memoView;
		private TextView intervalView;
		/**
		 * Static, so memo line mode and font size are shared by every holder, and a new adapter
		 * overwrites them for all lists.
		 */
		private static boolean isMemoSingleLine;

		private static int fontSize = 12;

		public TimestampViewHolder(View itemView) {
			super(itemView);
			view = itemView;
			timestampView = itemView.findViewById(R.id.timestamp);
			memoView = itemView.findViewById(R.id.memo);
			memoView.setEllipsize(TextUtils.TruncateAt.END);
			intervalView = itemView.findViewById(R.id.interval);

		}

		private void setText(String text) {
			timestampView.setText(text);
			// Sizes are reapplied to all three views only when the timestamp view's size differs
			// from fontSize, so a new fontSize takes effect on the next bind.
			if (timestampView.getTextSize() != fontSize) {
				timestampView.setTextSize(fontSize);
				memoView.setTextSize(fontSize);
				intervalView.setTextSize(fontSize);
			}
		}

		private void setMemo(String memo) {
			// A null or empty memo is hidden with GONE so it takes no space; line mode is set on
			// every bind because holders are reused across items.
			if (memo == null || memo.isEmpty()) {
				memoView.setVisibility(View.GONE);
			} else {
				memoView.setVisibility(View.VISIBLE);
			}
			memoView.setSingleLine(isMemoSingleLine);
			memoView.setText(memo);
		}

		private void setTextColor(int color) {
			timestampView.setTextColor(color);
			memoView.setTextColor(color);
		}

		private void setBgColor(int color) {
			timestampView.setBackgroundColor(color);
			memoView.setBackgroundColor(color);
		}

		public float getFontSize() {
			return fontSize;
		}

		public static void setFontSize(int sp) {
			fontSize = sp;
		}
	}

	public TimestampAdapter(Context context, final RecyclerView recyclerView, TimestampListener timestampListener, List<Timestamp> dataList) {
		this.timestampListener = timestampListener;
		this.isIntervalVisible = myPreferences.getInstance().readIntervalVisible(context);
		TimestampViewHolder.isMemoSingleLine = myPreferences.getInstance().readIsMemoSingleLine(context);
		TimestampViewHolder.setFontSize(myPreferences.getInstance().readTimestampFontSize(context));

		// when this list is first shown, draw latest list
		this.mDataList = dataList;
		notifyDataSetChanged();

		// When the RecyclerView's grandparent is a NestedScrollView, bottom detection watches that
		// outer view's scroll offset; otherwise it watches the RecyclerView's own scroll state.
		if (!(recyclerView.getParent().getParent() instanceof NestedScrollView)) {
			// when change to next page
			recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
					super.onScrollStateChanged(recyclerView, newState);

					int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();

					// All three must hold: no further downward scroll, scrolling stopped, and the
					// last fully visible row equals bottomPosition. With 20 items, binding row 19
					// sets bottomPosition to 19, and settling with row 19 fully shown fires
					// onReachBottom.
					if (!recyclerView.canScrollVertically(1)
							&& newState == RecyclerView.SCROLL_STATE_IDLE
							&& lastVisibleItemPosition == bottomPosition) {
						Log.e("test", "end " + recyclerView.computeVerticalScrollRange());
						timestampListener.onReachBottom(recyclerView);
					}
				}
			});
		} else {
			if (recyclerView != null) {
				((NestedScrollView) recyclerView.getParent().getParent())
						.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
							@Override
							public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
								View view = v.getChildAt(v.getChildCount() - 1);
								// diff is the gap between the last child's bottom and the visible
								// bottom edge: child bottom 2000, height 800, scrollY 1200 gives
								// 0, so it fires, and it fires again on each scroll change while
								// diff stays at or below 0.
								int diff = (view.getBottom() - (v.getHeight() + v.getScrollY()));

								if (diff <= 0) {
									timestampListener.onReachBottom(recyclerView);
								}
							}
						});
			}
		}
	}

	@NonNull
	@Override
	public TimestampViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		LinearLayout view = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.timestamp, null, false);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return new TimestampViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final TimestampViewHolder holder, int position) {
		final Timestamp timestamp = mDataList.get(position);
		holder.setText(timestampListener.getText(timestamp));
		holder.setMemo(timestamp.getMemo());
		holder.setTextColor(timestamp.getTextColor());
		holder.setBgColor(timestamp.getBgColor());

		if (isIntervalVisible) {
			holder.intervalView.setVisibility(View.VISIBLE);
			// calculate interval
			if (position != mDataList.size() - 1) {
				Timestamp nextTimestamp = mDataList.get(position + 1);
				long diff = Math.abs(timestamp.getTimestamp() - nextTimestamp.getTimestamp());
				holder.intervalView.setText(mTime.convertMilliSec(diff));
			} else {
				holder.intervalView.setText(null);
			}
		} else {
			holder.intervalView.setVisibility(View.GONE);
		}
		holder.view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timestampListener.onTimestampClick(v, timestamp, holder, holder.getAbsoluteAdapterPosition());
			}
		});
		holder.view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				timestampListener.onTimestampLongClick(timestamp, holder.getAbsoluteAdapterPosition());
				return true;
			}
		});

		// save bottom item position
		if (position == mDataList.size() - 1) {
			bottomPosition = position;
		}
	}

	@Override
	public int getItemCount() {
		return mDataList.size();
	}

	public Timestamp getItem(int position) {
		return mDataList.get(position);
	}

	void setDataList(List<Timestamp> dataList) {
		mDataList = dataList;
		notifyDataSetChanged();
		// With bottomPosition back at 0, the scroll listener waits until the new list's final row
		// is bound, unless that row is index 0.
		bottomPosition = 0;
	}

	// when user scrolled down to bottom, add new fetched timestamps to adapter
	void addData(List<Timestamp> dataList) {
		// lastIndex is the old size, where new items start. The old last row is redrawn so its
		// interval now uses the first new item: 20 old plus 10 new inserts rows 20 to 29 and
		// rebinds row 19. addAll grows the very list handed in earlier, so the caller's list grows
		// too.
		int lastIndex = mDataList.size();
		mDataList.addAll(dataList);
		notifyItemRangeInserted(lastIndex, dataList.size());
		notifyItemChanged(lastIndex - 1);
	}

	void switchMemoAppearance(Context context) {
		// Flips the shared static flag, persists it, then rebinds every row so setMemo applies the
		// new line mode.
		TimestampViewHolder.isMemoSingleLine = !TimestampViewHolder.isMemoSingleLine;
		myPreferences.getInstance().writeIsMemoSingleLine(context, TimestampViewHolder.isMemoSingleLine);
		notifyItemRangeChanged(0, getItemCount());
	}

	void switchElapsedVisibility(Context context) {
		isIntervalVisible = !isIntervalVisible;
		myPreferences.getInstance().writeIntervalVisibility(context, isIntervalVisible);
		notifyItemRangeChanged(0, getItemCount());
	}
}
