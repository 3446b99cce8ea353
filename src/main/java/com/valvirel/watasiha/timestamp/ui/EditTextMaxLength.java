/*
 * A compound input view that inflates an EditText, a "length/max" counter and an undo/redo bar.
 * The EditText's input is capped by a LengthFilter whose limit comes from an integer resource and
 * can be replaced later through setMaxLength. A text watcher refreshes the counter after every
 * edit. setText loads the text and then starts a fresh undo/redo session. confirmClose asks for
 * confirmation before it closes a dialog whose text differs from the starting text.
 */
package com.valvirel.watasiha.timestamp.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirel.watasiha.mylibrary.mView;
import com.valvirel.watasiha.timestamp.R;
import com.valvirel.watasiha.timestamp.ui.UndoRedo.UndoRedoObserver;
import com.valvirel.watasiha.timestamp.ui.UndoRedo.UndoRedoSubject;
import com.valvirel.watasiha.timestamp.ui.dialog.ConfirmationDialog;

public class EditTextMaxLength extends LinearLayout {
	private EditText editText;
	/**
	 * Shared by the length filter and the counter text, so both always show the same limit.
	 */
	private int maxLength;
	private UndoRedoObserver undoRedoObserver;

	public EditTextMaxLength(Context context, final AttributeSet attrs) {
		super(context, attrs);
		inflate(context,R.layout.edittext_with_maxlength,this);
		editText=findViewById(R.id.input);
		final TextView room=findViewById(R.id.room);
		maxLength=context.getResources().getInteger(R.integer.memo_max_length);
		// setFilters replaces the whole filter array, so the only filter on the field is this
		// length cap.
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// For example, 12 characters with a limit of 100 show "12/100".
				room.setText(s.length()+"/"+maxLength);
			}
		});
		LinearLayout undoRedoLayout=findViewById(R.id.undoRedo);
		// The observer wraps this EditText, and its undo and redo buttons go into the undoRedo
		// container.
		undoRedoObserver=new UndoRedoObserver(new UndoRedoSubject(editText));
		undoRedoLayout.addView(undoRedoObserver.getUndoButton(getContext()));
		undoRedoLayout.addView(undoRedoObserver.getRedoButton(getContext()));
	}

	public void setMaxLength(int maxLength) {
		this.maxLength=maxLength;
		// The watcher only runs when the text changes, so the counter is refreshed here by hand;
		// 30 characters with a new limit of 50 show "30/50".
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
		TextView room=findViewById(R.id.room);
		room.setText(editText.length()+"/"+maxLength);
	}
	public void prohibitLineBreak(){
		// Replaces whatever input type the layout set with plain single-line text, which removes
		// any multi-line flag.
		editText.setInputType(InputType.TYPE_CLASS_TEXT);
	}
	public void setHint(int resId){
		editText.setHint(resId);
	}

	public void setText(String text) {
		editText.setText(text);
		// Called after setText, so the new session starts from the loaded text.
		undoRedoObserver.startSession();
	}
	public String getInput(){
		return editText.getText().toString();
	}

	public void showSoftKeyboard() {
		mView.showSoftKeyBoard(editText);
	}
	public void hideSoftKeyboard(){
		mView.hideSoftKeyBoard(editText);
	}


	/**
	 * A null defaultText counts as "". If the input still equals it, the keyboard is hidden and
	 * the dialog closes at once. Otherwise a confirmation appears: yes discards the edits and
	 * closes, and no leaves the dialog open.
	 */
	public void confirmClose(final Dialog dialog,String defaultText){
		String defaultMemo;
		if( defaultText == null ){
			defaultMemo="";
		}else{
			defaultMemo=defaultText;
		}

		if( !getInput().equals(defaultMemo) ){
			new ConfirmationDialog(dialog.getContext(),
					dialog.getContext().getString(R.string.confirm_close_dialog_if_memo_changed),
					Color.BLACK,Color.WHITE, dialog.getContext().getString(R.string.discard_changes), 1,
					new ConfirmationDialog.Callback() {
				@Override
				public void yes() {
					// Hides the keyboard first, while the EditText is still on screen, and then
					// dismisses the dialog.
					hideSoftKeyboard();
					dialog.dismiss();
				}
				@Override
				public void no() {
				}
			}).show();
		}else{
			hideSoftKeyboard();
			dialog.dismiss();
		}
	}
}
