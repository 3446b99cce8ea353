/*
 * Holds a LiveData string set once to a fixed message in the constructor and exposes it read-only
 * through getText.
 */
package com.valvirel.watasiha.timestamp.ui.timeline;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class TimelineViewModel extends ViewModel {

	private MutableLiveData<String> mText;

	public TimelineViewModel() {
		mText = new MutableLiveData<>();
		mText.setValue("This is notifications fragment");
	}

	public LiveData<String> getText() {
		return mText;
	}
}
