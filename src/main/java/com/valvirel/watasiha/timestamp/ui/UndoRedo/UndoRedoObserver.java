/*
 * Keeps the undo and redo history of one UndoRedoSubject as two stacks of UndoRedoCommand and
 * exposes undo and redo buttons. Each new edit from the subject arrives through push, which
 * empties the redo stack and caps the undo stack at 30 entries. A button click pops a command from
 * one stack, has the subject apply it in the needed direction and pushes it onto the other stack.
 * Discarded commands go back to the shared pool, and button tint tracks whether each stack is
 * empty.
 */
package com.valvirel.watasiha.timestamp.ui.UndoRedo;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.valvirel.watasiha.mylibrary.mUtil;
import com.valvirel.watasiha.timestamp.R;

import java.util.Stack;

public class UndoRedoObserver {
    private UndoRedoSubject subject;
    private ImageView undo_button;
    private ImageView redo_button;
    /**
     * Maximum number of undo steps kept.
     */
    private final int limit = 30;
    private Stack<UndoRedoCommand> toBeRedo = new Stack<>();
    private Stack<UndoRedoCommand> toBeUndo = new Stack<>();

    /**
     * Constructing the observer registers it with the subject, which then needs it to record
     * edits.
     */
    public UndoRedoObserver(UndoRedoSubject subject) {
        setSubject(subject);
    }

    private void setSubject(UndoRedoSubject subject) {
        this.subject = subject;
        subject.registerObserver(this);
    }

    /**
     * Created once per observer and tinted as empty when built; the click undoes one step.
     */
    public ImageView getUndoButton(Context context){
        if(undo_button == null){
            undo_button = new ImageView(context);
            undo_button.setImageResource(R.drawable.ic_undo);
            setEmptyColor(undo_button);
            undo_button.setPadding(30,0,30,0);
            undo_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    undo();
                }
            });
        }

        return undo_button;
    }

    public ImageView getRedoButton(Context context){
        if(redo_button == null){
            redo_button = new ImageView(context);
            redo_button.setImageResource(R.drawable.ic_redo);
            setEmptyColor(redo_button);
            redo_button.setPadding(30,0,30,0);
            redo_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    redo();
                }
            });
        }

        return redo_button;
    }

    /**
     * Moving the command to the redo stack lets the same step be redone later.
     */
    private void undo(){
        if(toBeUndo.size() > 0){
            UndoRedoCommand undoRedoCommand = pop(toBeUndo);
            subject.undo(undoRedoCommand);
            push(toBeRedo, undoRedoCommand);
        }
    }

    private void redo(){
        if(toBeRedo.size() > 0){
            UndoRedoCommand undoRedoCommand = pop(toBeRedo);
            subject.redo(undoRedoCommand);
            push(toBeUndo, undoRedoCommand);
        }
    }

    /**
     * A new edit makes any redo history invalid, so that history is returned to the pool before
     * the command is pushed.
     */
    void push(UndoRedoCommand undoRedoCommand){
        pushAllToPool(toBeRedo);
        push(toBeUndo, undoRedoCommand);

        // drop the oldest entries beyond the limit
        while(toBeUndo.size() > limit){
            // Index 0 is the bottom of the stack, which holds the oldest edit; for example, a 31st
            // edit drops the first.
            UndoRedoCommand.pushToPool(toBeUndo.remove(0));
        }
    }

    private void pushAllToPool(Stack<UndoRedoCommand> undoRedoCommands){
        while (!undoRedoCommands.isEmpty()){
            UndoRedoCommand.pushToPool(pop(undoRedoCommands));
        }
    }

    /**
     * Discards all history in both stacks, for example before a new text is edited.
     */
    public void startSession() {
        pushAllToPool();
    }

    private void pushAllToPool(){
        pushAllToPool(toBeRedo);
        pushAllToPool(toBeUndo);
    }

    /**
     * Parses a log string: the part after the first '=' is split on ';' into commands, each with
     * the index at comma field 1 and the texts at fields 2 and 3, decoded by
     * mUtil.convertToOiginal and defaulting to an empty string when missing.
     */
    private void push(Stack<UndoRedoCommand> stack, String log){
        if (log.split("=").length > 1) {
            String[] commands = log.split("=")[1].split(";");

            // Iterating from the last command to the first leaves the first command on top of the
            // stack.
            for(int i = commands.length - 1; i > -1; i--) {
                String[] params = commands[i].split(",");
                String beforeReplacement = params.length >= 3 ? mUtil.convertToOiginal(params[2]) : "";
                String afterReplacement = params.length >= 4 ? mUtil.convertToOiginal(params[3]) : ""; //可能性はまずないけど、テキストきってることもあるかも
                UndoRedoCommand undoRedoCommand = UndoRedoCommand.getInstance(Integer.parseInt(params[1]), beforeReplacement, afterReplacement);
                push(stack, undoRedoCommand);
            }
        }
    }

    /**
     * Tint changes only when a stack goes from empty to one item; further pushes leave it black.
     */
    private void push(Stack<UndoRedoCommand> stack, UndoRedoCommand undoRedoCommand){
        stack.push(undoRedoCommand);

        if(stack.size() == 1){
            if(stack == toBeUndo){
                if(undo_button != null){
                    setNotEmptyColor(undo_button);
                }
            }else{
                if(redo_button != null){
                    setNotEmptyColor(redo_button);
                }
            }
        }
    }

    private UndoRedoCommand pop(Stack<UndoRedoCommand> stack){
        UndoRedoCommand undoRedoCommand = stack.pop();

        // Mirrors push: the button turns light gray only when the last command is removed.
        if(stack.isEmpty()){
            if(stack == toBeUndo){
                setEmptyColor(undo_button);
            }else{
                setEmptyColor(redo_button);
            }
        }

        return undoRedoCommand;
    }

    private void setNotEmptyColor(ImageView imageView){
        if(imageView != null){
            imageView.setColorFilter(Color.BLACK);
        }
    }

    private void setEmptyColor(ImageView imageView){
        if(imageView != null){
            imageView.setColorFilter(Color.LTGRAY);
        }
    }
}
