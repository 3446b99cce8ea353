/*
 * Fills an AutoCompleteTextView with the stored search words read from myDatabase. It calls
 * Listener.onWordClick when a suggestion is picked or Enter is pressed. After a search, toTop
 * moves the searched word to the front of the suggestions.
 */
package com.valvirel.watasiha.timestamp.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.valvirel.watasiha.timestamp.database.myDatabase;

import java.util.List;

public class FoundWords {
	private final ArrayAdapter<String> adapter;

	public FoundWords(final AutoCompleteTextView autoCompleteTextView, myDatabase db, final Listener listener) {
		List<String> foundWords=db.selectAllFoundWord();
		// An empty result gets a "_" entry, so the adapter is never built from an empty list.
		if(foundWords.size()==0){
			foundWords.add("_");
		}
		adapter=new ArrayAdapter<>(autoCompleteTextView.getContext(), android.R.layout.simple_list_item_1,foundWords);
		autoCompleteTextView.setAdapter(adapter);
		// Suggestions appear once a single character has been typed.
		autoCompleteTextView.setThreshold(1);
		autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onWordClick();
			}
		});
		autoCompleteTextView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Checking only ACTION_DOWN makes one Enter press fire once rather than on both
				// key down and key up; returning true consumes the key.
				if( event.getAction()==KeyEvent.ACTION_DOWN && keyCode==KeyEvent.KEYCODE_ENTER){
					listener.onWordClick();
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Removing before inserting keeps a word from appearing twice. For example, ["a","b"] with "b"
	 * becomes ["b","a"], and a word not yet in the list is simply added at position 0.
	 */
	public void toTop(String newWord){
		if( adapter != null ){
			adapter.remove(newWord);
			adapter.insert(newWord,0);
			adapter.notifyDataSetChanged();
		}
	}

	public interface Listener{
		void onWordClick();
	}
}
