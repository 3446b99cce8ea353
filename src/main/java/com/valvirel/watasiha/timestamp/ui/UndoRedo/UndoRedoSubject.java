/*
 * Watches an EditText and turns each change into an UndoRedoCommand holding the start index, the
 * replaced text and the inserted text. The three TextWatcher callbacks run in order for one
 * change, each storing part of it in fields that afterTextChanged reads. Each recorded command
 * goes to the registered UndoRedoObserver, so that observer must exist before the first edit. Undo
 * and redo rewrite the text with the watcher detached, so applying history is not recorded again.
 */
package com.valvirel.watasiha.timestamp.ui.UndoRedo;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class UndoRedoSubject implements TextWatcher {
    private EditText editText;
    private UndoRedoObserver observer;
    /**
     * Start of the current change, set in onTextChanged.
     */
    private int index = 0;
    private String beforeReplacement = "";
    /**
     * Length of the inserted text in the current change.
     */
    private int count = 0;

    public UndoRedoSubject(EditText editText) {
        this.editText = editText;
        editText.addTextChangedListener(this);
    }

    void registerObserver(UndoRedoObserver observer){
        this.observer = observer;
    }

    private void removeListener(){
        editText.removeTextChangedListener(this);
    }

    /**
     * Undo swaps the inserted text back for the replaced text; redo does the reverse.
     */
    void undo(UndoRedoCommand undoRedoCommand){
        removeListener();
        replace(undoRedoCommand.index, undoRedoCommand.afterReplacement, undoRedoCommand.beforeReplacement);
        editText.addTextChangedListener(this);
    }

    void redo(UndoRedoCommand undoRedoCommand){
        removeListener();
        replace(undoRedoCommand.index, undoRedoCommand.beforeReplacement, undoRedoCommand.afterReplacement);
        editText.addTextChangedListener(this);
    }

    /**
     * Keeps the text before index, skips the length of beforeReplacement, then joins the parts
     * around afterReplacement and puts the cursor at its end. For example, "ab" with index 1,
     * before "b" and after "" gives "a" with the cursor at 1.
     */
    private void replace(int index, String beforeReplacement, String afterReplacement){
        String text = editText.getText().toString();
        String former = text.substring(0, index);
        String latter = text.substring(index + beforeReplacement.length());
        editText.setText(former + afterReplacement + latter);
        editText.requestFocus();
        editText.setSelection(former.length() + afterReplacement.length());
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int index, int selectedAmount, int enteredAmount) {
        // Captures the text about to be replaced; for example, typing at the end of "a" gives
        // index 1, length 0 and an empty string.
        beforeReplacement = charSequence.toString().substring(index, selectedAmount + index);
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int index, int selectedAmount, int enteredAmount) {
        this.index = index;
        count = enteredAmount;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String afterInput = editable.toString();
        // Reads the newly inserted span; in the example above, count 1 gives "b", so the command
        // is (1, "", "b").
        String afterReplacement = afterInput.substring(index, index + count);

        // Changes whose new text equals the replaced text are not recorded.
        if(!afterReplacement.equals(beforeReplacement)){
            UndoRedoCommand undoRedoCommand = UndoRedoCommand.getInstance(index, beforeReplacement, afterReplacement);
            observer.push(undoRedoCommand);
        }
    }
}
