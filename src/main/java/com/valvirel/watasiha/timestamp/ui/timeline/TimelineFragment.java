/*
 * Timeline screen built on TimestampFragment: it supplies the layout and installs a
 * TimeRangePicker whose changes reload the first block for the currently selected tag address. It
 * answers the base class's start and end time queries from that picker. Saving and restoring the
 * selected tag address go through a TimelineController.
 */
package com.valvirel.watasiha.timestamp.ui.timeline;

import android.view.View;

import com.valvirel.watasiha.timestamp.R;
import com.valvirel.watasiha.timestamp.ui.TimeRangePicker;
import com.valvirel.watasiha.timestamp.ui.TimestampFragment;

public class TimelineFragment extends TimestampFragment {

	private TimelineController timelineController;

	private TimeRangePicker timeRangePicker;

	/****************/
	/* initializing */
	/****************/

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_timeline;
	}

	@Override
	protected void onCreateViewHook(View root) {
		// The controller and picker are created here, and the overrides below dereference them, so
		// they would hit null fields if called before onCreateViewHook.
		timelineController = new TimelineController(this, getMainModel());
		timeRangePicker = root.findViewById(R.id.time_range_picker);
		timeRangePicker.setCallback(new TimeRangePicker.Callback() {
			@Override
			public void onTimeChange() {
				loadFirstBlock(getTagAddressBar().getCurrentId());
			}
		});
	}

	/***********/
	/* methods */
	/***********/

	@Override
	public void saveCurrentTagAddressId() {
		timelineController.saveCurrentTagAddressId();
	}

	@Override
	public int getInitialTagAddressId() {
		return timelineController.getInitialTagAddressId();
	}

	@Override
	public void onAddressChange(int tagAddressId) {
		// fetch timestamps by tag address and timestamp
		loadFirstBlock(tagAddressId);
	}

	@Override
	protected long getStartTime() {
		return timeRangePicker.calculatedFrom();
	}

	@Override
	protected long getEndTime() {
		return timeRangePicker.calculatedTo();
	}


}
