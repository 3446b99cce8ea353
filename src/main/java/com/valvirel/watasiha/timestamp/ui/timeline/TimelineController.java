/*
 * Delegates saving and reading the timeline's tag address id to MainModel, passing the fragment's
 * Context, so the fragment never touches stored state directly.
 */
package com.valvirel.watasiha.timestamp.ui.timeline;

import com.valvirel.watasiha.timestamp.MainModel;

public class TimelineController {

	private TimelineFragment timelineFragment;
	private MainModel mainModel;

	public TimelineController(TimelineFragment timelineFragment, MainModel mainModel) {
		this.timelineFragment = timelineFragment;
		this.mainModel = mainModel;
	}

	public void saveCurrentTagAddressId() {
		mainModel.saveTimelineAddressTagId(timelineFragment.getContext());
	}

	public int getInitialTagAddressId() {
		return mainModel.getTimelineAddressInitialTagId(timelineFragment.getContext());
	}
}
