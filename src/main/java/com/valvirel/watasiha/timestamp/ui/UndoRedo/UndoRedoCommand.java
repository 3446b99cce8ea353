/*
 * Holds one text replacement for undo and redo: at index, the text beforeReplacement was replaced
 * by afterReplacement. Instances come from getInstance and go back through pushToPool, so a single
 * static pool shared by all observers recycles them instead of allocating new ones.
 */
package com.valvirel.watasiha.timestamp.ui.UndoRedo;

import androidx.annotation.NonNull;

import com.valvirel.watasiha.mylibrary.mUtil;

import java.util.Stack;

class UndoRedoCommand {
    /**
     * Shared by every caller in the process; it only grows as commands are returned.
     */
    private static final Stack<UndoRedoCommand> pool = new Stack<>();

    int index;
    String beforeReplacement;
    String afterReplacement;

    private UndoRedoCommand(int index, String beforeReplacement, String afterReplacement) {
        this.index = index;
        this.beforeReplacement = beforeReplacement;
        this.afterReplacement = afterReplacement;
    }

    @NonNull
    @Override
    public String toString() {
        // Joins the index and both texts with commas, after passing each text through
        // mUtil.convertToUnicode.
        return index + "," + mUtil.convertToUnicode(beforeReplacement) + "," + mUtil.convertToUnicode(afterReplacement);
    }

    /**
     * Pops a pooled instance and overwrites all three fields when one is available, and otherwise
     * allocates a new one.
     */
    public static UndoRedoCommand getInstance(int index, String beforeReplacement, String afterReplacement){
        if(pool.size() == 0){
            return new UndoRedoCommand(index, beforeReplacement, afterReplacement);
        }else{
            UndoRedoCommand undoRedoCommand = pool.pop();
            undoRedoCommand.index = index;
            undoRedoCommand. beforeReplacement = beforeReplacement;
            undoRedoCommand.afterReplacement = afterReplacement;
            return undoRedoCommand;
        }
    }

    /**
     * Clears both texts so that a pooled command does not keep old strings alive.
     */
    static void pushToPool(UndoRedoCommand undoRedoCommand){
        undoRedoCommand.beforeReplacement = null;
        undoRedoCommand.afterReplacement = null;
        pool.push(undoRedoCommand);
    }
}
