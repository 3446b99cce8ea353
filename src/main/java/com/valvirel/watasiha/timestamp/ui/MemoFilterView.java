/*
 * A memo search bar made of an autocomplete field, a find button and an underscore toggle. init
 * must run before getText, because it assigns the field. A suggestion pick, the Enter key and the
 * toggle all go through the find button's click. That click calls Callback.onSearch, moves the
 * searched text to the top of the suggestions and hides the keyboard.
 */
package com.valvirel.watasiha.timestamp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import com.valvirel.watasiha.mylibrary.mView;
import com.valvirel.watasiha.timestamp.R;
import com.valvirel.watasiha.timestamp.database.myDatabase;

public class MemoFilterView extends LinearLayout {
	private AutoCompleteTextView editText;
	public MemoFilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(getContext(), R.layout.memo_filter,this);
	}


	public void init(myDatabase db, final Callback callback){
		editText=findViewById(R.id.editText);
		final FoundWords foundWords=new FoundWords(editText,db, new FoundWords.Listener() {
			@Override
			public void onWordClick() {
				// Uses performClick, so picking a suggestion runs exactly the same steps as
				// tapping find.
				findViewById(R.id.find).performClick();
			}
		});

		findViewById(R.id.find).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onSearch();
				// Runs after onSearch with the current text, so the word just searched for is
				// listed first next time.
				foundWords.toTop(getText());
				mView.hideSoftKeyBoard(editText);
			}
		});
		findViewById(R.id.under_bar).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches between "_" and empty text, then searches at once.
				if( "_".equals(editText.getText().toString())){
					editText.setText("");
				}else{
					editText.setText("_");
				}
				findViewById(R.id.find).performClick();
			}
		});
	}

	/**
	 * editText is assigned only in init, so calling this earlier throws NullPointerException.
	 */
	public String getText(){
		return editText.getText().toString();
	}

	public interface Callback{
		void onSearch();
	}
}
