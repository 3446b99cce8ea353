/*
 * An autocomplete field that sets a threshold of 0 in each constructor and opens its suggestion
 * list on every touch, so suggestions show without typing.
 */
package com.valvirel.watasiha.timestamp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public class MyAutoCompleteTextView extends AppCompatAutoCompleteTextView {
	public MyAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setThreshold(0);
	}

	public MyAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setThreshold(0);
	}

	public MyAutoCompleteTextView(Context context) {
		super(context);
		setThreshold(0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The list opens before normal touch handling, so cursor placement and focus still work as
		// usual.
		showDropDown();
		return super.onTouchEvent(event);
	}
}
