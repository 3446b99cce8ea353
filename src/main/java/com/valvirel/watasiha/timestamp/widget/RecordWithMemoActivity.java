/*
 * Screen opened from a widget's memo link, where the user picks a time and types a memo before
 * recording. setInfo reads the widget id from the click intent and shows the tag's name in the
 * tag's colours; if the tag has no name, the screen closes at once. OK hands the widget id, memo
 * and picked time to WidgetService and then closes. Cancel, and any pause, close the screen
 * without recording.
 */
package com.valvirel.watasiha.timestamp.widget;

import static com.valvirel.watasiha.timestamp.widget.NewAppWidget.CLICK_ACTION;
import static com.valvirel.watasiha.timestamp.widget.NewAppWidget.COMMAND;
import static com.valvirel.watasiha.timestamp.widget.NewAppWidget.RECORD_WITH_MEMO;

import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valvirel.watasiha.mylibrary.mView;
import com.valvirel.watasiha.timestamp.AdActivity;
import com.valvirel.watasiha.timestamp.R;
import com.valvirel.watasiha.timestamp.database.myDatabase;
import com.valvirel.watasiha.timestamp.mTime;
import com.valvirel.watasiha.timestamp.ui.EditTextMaxLength;
import com.valvirel.watasiha.timestamp.ui.TimePickerView;

import java.util.Calendar;

public class RecordWithMemoActivity extends AdActivity {
	/**
	 * Extra keys read by WidgetService; if TIME is missing, the service records the current time
	 * instead.
	 */
	public static final String MEMO = "memo";
	public static final String TIME = "time";
	private EditTextMaxLength editTextMaxLength;
	private TimePickerView timePickerView;
	/**
	 * Set only when the intent carries CLICK_ACTION; otherwise it keeps the int default of 0, and
	 * OK still sends that value.
	 */
	private int widgetId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_with_memo);
		mView.hideActionBar(this);
		setInfo();
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startService();
				finishActivity();
			}
		});
		editTextMaxLength = findViewById(R.id.editText);
		editTextMaxLength.setHint(R.string.hint_memo);
	}
	private void setInfo(){
		Intent intent = getIntent();
		timePickerView = (TimePickerView)findViewById(R.id.timePickerView);
		// The picker starts at the current time, so pressing OK without changing it records about
		// now.
		timePickerView.setPickedTime(mTime.getCurrentTime());
		TextView textView = findViewById(R.id.info);
		if(CLICK_ACTION.equals(intent.getAction())){
			widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			if(RECORD_WITH_MEMO.equals(intent.getStringExtra(COMMAND))){
				myDatabase myDatabase = new myDatabase(this);
				ContentValues contentValues = myDatabase.getTagValues(widgetId);
				String full_name = contentValues.getAsString("full_name");
				// With no name there is nothing to show, so the screen closes without offering to
				// record.
				if(full_name != null && !full_name.isEmpty()){
					int bgcolor = contentValues.getAsInteger("bgcolor");
					int text_color = contentValues.getAsInteger("text_color");
					textView.setText(full_name);
					textView.setBackgroundColor(bgcolor);
					textView.setTextColor(text_color);
				}else{
					finish();
				}
			}

		}
	}

	private long getTime(){
		return mTime.toLong(timePickerView.getPickedTime());
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Any pause, such as switching to another app, ends the screen and discards the typed
		// memo.
		finishActivity();
	}

	/**
	 * finishAndRemoveTask, available from API 21, also drops the task from the recents list; older
	 * versions can only finish.
	 */
	private void finishActivity(){
		TextView textView = findViewById(R.id.info);
		textView.setText("");
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
			finish();
		}else{
			finishAndRemoveTask();
		}
	}

	private void startService() {
		Intent intent = new Intent(this,WidgetService.class);
		intent.setAction(CLICK_ACTION);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		intent.putExtra(MEMO, editTextMaxLength.getInput());
		intent.putExtra(TIME, getTime());
		// On API 26 and up the service must be started in the foreground to run from here.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
			startService(intent);
		}else{
			startForegroundService(intent);
		}
	}
}
