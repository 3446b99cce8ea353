/*
 * The home screen: a list of recording buttons for the tags under the current address.
 * onCreateView inflates the layout, hides the move bar, and wires the create button and the
 * activity's TagAddressBar callback. It also registers this fragment as a MainModel observer, and
 * onDestroyView removes it again. User actions go through a lazily built HomeController that calls
 * MainModel. The model reports results back through the observer methods in the display section,
 * which refresh the TagRecyclerView or show a toast. The list itself is built on the first
 * setRecordingButton call, reached through the controller's showChildren.
 */
package com.valvirel.watasiha.timestamp.ui.home;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valvirel.watasiha.timestamp.MainActivity;
import com.valvirel.watasiha.timestamp.MainModel;
import com.valvirel.watasiha.timestamp.R;
import com.valvirel.watasiha.timestamp.Tag;
import com.valvirel.watasiha.timestamp.mTime;
import com.valvirel.watasiha.timestamp.ui.TagAddressBar;
import com.valvirel.watasiha.timestamp.ui.dialog.ColorPickerDialog;
import com.valvirel.watasiha.timestamp.ui.dialog.ConfirmationDialog;
import com.valvirel.watasiha.timestamp.ui.dialog.InputStringDialog;

import java.util.List;

public class HomeFragment extends Fragment implements MainModel.TagEditObserver, MainModel.InsertTimestampObserver {
    private HomeController homeController;
    private RecyclerView recyclerView;
    private LinearLayout movingLayout;
    private TagRecyclerView recordingButtonsRecyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset on each new view so the next setRecordingButton builds a TagRecyclerView bound to
        // the new RecyclerView instead of one tied to the old view.
        recordingButtonsRecyclerView = null;

        View v = inflater.inflate(R.layout.fragment_home, container, false);

        movingLayout = v.findViewById(R.id.move_layout);
        // The move bar appears only while a tag move is pending; prepareMoving shows it and
        // hideMovingLayout hides it.
        movingLayout.setVisibility(View.GONE);

        recyclerView = v.findViewById(R.id.tags);

        View createTagButton = v.findViewById(R.id.create_tag);
        createTagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getController().createTag();
            }
        });

        // The address bar belongs to the activity; setting its callback here on every view
        // creation routes address changes to showChildren and lets the bar load and save the home
        // address through the controller.
        getTagAddressBar().setCallback(new TagAddressBar.Callback() {
            @Override
            public void onAddressChange(int id) {
                getController().showChildren(id);
            }

            @Override
            public int getInitialTagAddressId() {
                return getController().getInitialTagAddressId();
            }

            @Override
            public void saveCurrentTagAddressId() {
                getController().saveCurrentTagAddressId();
            }
        });

        // Paired with removeObservers in onDestroyView; without that removal the model would keep
        // calling into a fragment whose views are gone.
        registerObservers();

        return v;
    }

    public boolean isShowClockIcon() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so the shared fragment menu is reset to this screen's setting;
        // subclasses can override setFragmentMenu.
        setFragmentMenu();
    }

    protected void registerObservers() {
        getMainModel().registerTagEditObserver(this);
        getMainModel().registerTimestampObserver(this);
    }

    protected void removeObservers() {
        getMainModel().removeTagEditObserver(this);
        getMainModel().removeTimestampObserver(this);
    }

    protected void setFragmentMenu() {
        getMainActivity().getFragmentMenu().setFindingAllCallBack(null);
    }
    
    protected TagAddressBar getTagAddressBar() {
        return getMainActivity().getTagAddressBar();
    }

    private MainActivity getMainActivity() {
        // The cast requires a MainActivity host; any other host throws ClassCastException.
        return (MainActivity) getActivity();
    }

    private HomeController getController() {
        // Built on first use rather than at construction, because getMainModel needs the fragment
        // attached to its activity.
        if(homeController == null) {
            homeController = new HomeController(this, getMainModel());
        }
        return homeController;
    }

    protected MainModel getMainModel() {
        return getMainActivity().getMainModel();
    }

    void showCreateTagDialog(String text, int textColor, int bgColor, InputStringDialog.Callback callback) {
        InputStringDialog d = new InputStringDialog(getContext(), text, textColor, bgColor, text, R.string.hint_tag, callback);
        // Length is capped by the tag_max_length resource and line breaks are refused, for both
        // new and renamed tags.
        d.setMaxLength(getResources().getInteger(R.integer.tag_max_length));
        d.prohibitLineBreak();
        d.show();
    }

    void showRenameTagDialog(Tag tag, InputStringDialog.Callback callback) {
        // Renaming reuses the create dialog, prefilled with the tag's current name and colors.
        showCreateTagDialog(tag.getName(), tag.getTextColor(), tag.getBgColor(), callback);
    }

    void showColorPickerDialog(ColorPickerDialog.Callback callback) {
        new ColorPickerDialog(getContext(), callback).show();
    }

    void showDeletingDialog(Tag tag, ConfirmationDialog.Callback callback) {
        // The same count feeds both the message text and the dialog, so the two always agree.
        int countUntilConfirmation = 5;
        String msg = tag.getName()
                + "\n\n"
                + getString(R.string.confirmation_delete_tag, countUntilConfirmation);
        String yes = getString(R.string.delete);
        new ConfirmationDialog(getContext(), msg, tag.getTextColor(), tag.getBgColor(), yes, countUntilConfirmation, callback).show();
    }

    /**
     * The first call builds the list view. Later calls only swap its data. onUpdate,
     * onSetColumnNum and onInsertTimestamp use recordingButtonsRecyclerView, so they rely on this
     * having run first.
     */
    void setRecordingButton(List<Tag> tags) {
        if (recordingButtonsRecyclerView == null) {
            recordingButtonsRecyclerView = new TagRecyclerView(this, recyclerView, tags);
        }
        else {
            recordingButtonsRecyclerView.setTagList(tags);
        }
    }

    public void onMoveToSubButtonClick(int tagId) {
        getController().moveToSub(tagId);
    }

    public void onRecordingButtonClick(Tag tag) {
        getController().onRecordingButtonClick(tag);
    }
    
    public void onRecordingButtonPositionChange(Tag tag, int fromPosition, int toPosition) {
        getController().updateTagPosition(tag, fromPosition, toPosition);
    }

    public void showRecordingButtonMenu(View v, final Tag tag) {
        // Opening a menu for any tag first cancels a pending move.
        hideMovingLayout();

        PopupMenu popup = new PopupMenu(getContext(), v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.recording_button_menu, popup.getMenu());
        // The check mark mirrors the stored preference; choosing show_dialog inverts it.
        popup.getMenu().findItem(R.id.show_dialog).setChecked(getController().isShowInputMemoDialog());
        popup.show();

        // The listener is attached after show(); it still receives clicks, since those arrive
        // later on the main thread.
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch(menuItem.getItemId()) {
                    case R.id.shortcut_register:
                        getController().registerShortCut(tag.getId());
                        break;
                    case R.id.col_num_1:
                        getController().setTagColumnNum(1);
                        break;
                    case R.id.col_num_2:
                        getController().setTagColumnNum(2);
                        break;
                    case R.id.col_num_3:
                        getController().setTagColumnNum(3);
                        break;
                    case R.id.update_name:
                        getController().renameTag(tag);
                        break;
                    case R.id.update_text_color:
                        getController().updateTagTextColor(tag);
                        break;
                    case R.id.update_bgcolor:
                        getController().updateTagBackgroundColor(tag);
                        break;
                    case R.id.delete:
                        getController().deleteTag(tag);
                        break;
                    case R.id.move:
                        prepareMoving(tag);
                        break;
                    case R.id.show_dialog:
                        getController().invertShowInputMemoDialogState();
                        break;
                }
                // Returning false reports that this listener did not consume the click.
                return false;
            }
        });
    }

    /**
     * The move-here button captures this tag, so pressing it moves the tag to whatever address is
     * current at that moment; onMoveTag hides the bar on success.
     */
    private void prepareMoving(final Tag tag) {
        movingLayout.setVisibility(View.VISIBLE);

        Button moveHere = (Button) movingLayout.findViewById(R.id.move_here);
        moveHere.setText(getString(R.string.move_here, tag.getName()));
        moveHere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getController().moveTagCurrentAddress(tag);
            }
        });

        View cancelMoving = movingLayout.findViewById(R.id.cancel_moving);
        cancelMoving.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMovingLayout();
            }
        });
    }

    private void hideMovingLayout() {
        movingLayout.setVisibility(View.GONE);

        Button moveHere = (Button) movingLayout.findViewById(R.id.move_here);
        // Clearing the listener drops the tag captured by prepareMoving, so the hidden button
        // holds no stale tag.
        moveHere.setOnClickListener(null);
        moveHere.setText("");
    }

    public void recordWithMemo(Tag tag) {
        getController().recordWithMemo(tag);
    }

//----------------------------------------------------------- display

    @Override
    public void onCreate(boolean isSucceeded) {
        // A failed creation leaves the list as it was.
        if(isSucceeded) {
            getController().showCurrentAddressChildren();
        }
    }

    @Override
    public void onInvalidNameEntered() {

    }
    
    @Override
    public void onUpdate(Tag tag, boolean isSucceeded) {
        if(isSucceeded) {
            // Only the changed row is redrawn, found by the tag's position.
            recordingButtonsRecyclerView.notifyItemChange(tag.getPosition());
        }
    }

    @Override
    public void onDelete(Tag tag, boolean isSucceeded) {
        if(isSucceeded) {
            // Deleting or moving changes which children exist, so the whole list is reloaded
            // instead of a single row.
            getController().showCurrentAddressChildren();
        }
    }

    @Override
    public void onMoveTag(Tag tag, boolean isSucceeded) {
        if(isSucceeded) {
            hideMovingLayout();
            getController().showCurrentAddressChildren();
        }
    }

    @Override
    public void onSetColumnNum(int colNum) {
        // Like onUpdate, this relies on setRecordingButton having built the list first.
        recordingButtonsRecyclerView.setColNum(colNum);
    }

    @Override
    public void onRegisterShortcut(int tagId, boolean isSucceeded) {

    }

    @Override
    public void onInsertTimestamp(Tag tag, long timestamp, String memo, boolean isSucceeded) {
        if(isSucceeded) {
            showSucceedRecordingToast(tag, timestamp, memo);
            // The time is set on the tag object before the redraw so the row shows the new latest
            // time without reloading from the model.
            tag.setLatestRecordingTime(timestamp);
            recordingButtonsRecyclerView.notifyItemChange(tag.getPosition());
        }
        else {
            Toast.makeText(getContext(), R.string.fail, Toast.LENGTH_SHORT).show();
        }
    }

    private void showSucceedRecordingToast(Tag tag, long timestamp, String memo) {
        if(memo == null) {
            // Without this, string concatenation would show the text "null"; an empty memo instead
            // leaves a blank last line under the success text, name and formatted time.
            memo = "";
        }
        String msg = getString(R.string.success)
                + "\n"
                + tag.getName()
                + "\n"
                + mTime.format(getContext(), timestamp)
                + "\n"
                + memo;
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Observers are removed when the view goes, matching their registration in onCreateView,
        // so each view lifetime registers exactly once.
        removeObservers();

        Log.e("test", "home destoryView");

    }
}
