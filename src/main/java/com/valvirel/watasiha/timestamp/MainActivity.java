/*
 * Hosts the app's main screen. onCreate builds the MainModel and binds the tag address bar to it.
 * onPostCreate then creates a MainController, whose init calls back into initViews and registers
 * this activity as a tag-edit observer. initViews wires the bottom navigation, the fragment menu
 * and the tag shortcut list, so it needs the controller field already set. Tag edits made through
 * MainModel come back through the TagEditObserver callbacks, which refresh the shortcut list and
 * show toasts. File picker results are routed by request code to the controller, and onPause
 * stores widget, address and shortcut state.
 */
package com.valvirel.watasiha.timestamp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valvirel.watasiha.mylibrary.ReviewingDialog;
import com.valvirel.watasiha.mylibrary.mView;
import com.valvirel.watasiha.timestamp.database.myDatabase;
import com.valvirel.watasiha.timestamp.ui.FragmentMenu;
import com.valvirel.watasiha.timestamp.ui.TagAddressBar;
import com.valvirel.watasiha.timestamp.ui.TagShortcutRecyclerView;
import com.valvirel.watasiha.timestamp.widget.NewAppWidget;

public class MainActivity extends AdActivity implements MainModel.TagEditObserver {

    /**
     * Single optional listener, fired on each navigation destination change; setting a new one
     * replaces the previous one.
     */
    public interface DestinationChangeListener {
        void onChange();
    }

    /**
     * Request codes passed to startActivityForResult by MainController and matched in
     * onActivityResult, so the two values must stay distinct.
     */
    static final int REQUEST_CREATE_FILE = 4;
    static final int REQUEST_OPEN_FILE = 6;

    private TagAddressBar tagAddressBar;
    private FragmentMenu fragmentMenu;
    private TagShortcutRecyclerView tagShortcutRecyclerView;
    private MainController controller;
    private MainModel mainModel;
    private DestinationChangeListener destinationChangeListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mView.hideActionBar(this);

        // The model is created before the address bar is initialised because the bar binds to the
        // model's TagAddressBarModel; the controller is left until onPostCreate.
        mainModel = new MainModel(this);
        tagAddressBar = findViewById(R.id.tag_address);
        tagAddressBar.init(mainModel.getTagAddressBarModel());
    }
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The controller is assigned before init runs because init calls initViews, which hands
        // the controller to the fragment menu and reaches the database through it.
        controller = new MainController(this, mainModel);
        controller.init();
        new ReviewingDialog().showIfMeetCondition(this);
    }

    void initViews() {
        BottomNavigationView navView = findViewById(R.id.nav_view);
        // Called from MainController.init rather than onCreate; the four ids listed here are
        // treated by NavigationUI as top-level destinations, so no Up button is shown on them.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(R.id.navigation_home,
                R.id.navigation_calender, R.id.navigation_timeline, R.id.navigation_statistics)
                .build();
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);


        NavigationUI.setupWithNavController(navView, navController);
        // Forwards each destination change to the listener set through
        // setDestinationChangeListener; while none is set, the change is only logged.
        navController.addOnDestinationChangedListener(new NavController.OnDestinationChangedListener() {
            @Override
            public void onDestinationChanged(NavController controller, NavDestination destination, Bundle arguments) {
                if (destinationChangeListener != null) {
                    destinationChangeListener.onChange();
                }
                Log.e("test", "onDestinationChanged");
            }
        });

        fragmentMenu = findViewById(R.id.fragment_menu);
        fragmentMenu.createMenu(this, controller);

        tagShortcutRecyclerView = findViewById(R.id.shortcuts_rv);
        Button shortcutSwitch = findViewById(R.id.shortcutVisibilitySwitch);
        // The toggle button is shown only while the shortcut list reports at least one item; a
        // size of 0 sets it to GONE, so it takes no layout space.
        tagShortcutRecyclerView.setOnSizeChangeListener(new TagShortcutRecyclerView.OnSizeChangeListener() {
            @Override
            public void onSizeChange(int size) {
                if (size > 0) {
                    shortcutSwitch.setVisibility(View.VISIBLE);
                } else {
                    shortcutSwitch.setVisibility(View.GONE);
                }
            }
        });
        shortcutSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchShortcutVisibility();
            }
        });
        // Initialised after its size listener is attached, so any size report made during init
        // already updates the button.
        tagShortcutRecyclerView.init(getDatabase(), getTagAddressBar());
    }

    @Override
    public void onCreate(boolean success) {
        if (!success) {
            Toast.makeText(this, R.string.fail_to_creating_tag, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onUpdate(Tag tag, boolean success) {
        // The shortcut list is refreshed only on success, but a toast is shown in either case.
        if (success) {
            tagShortcutRecyclerView.onTagUpdate(tag);
        }
        showSuccessOrFailToast(success);
    }

    @Override
    public void onDelete(Tag tag, boolean success) {
        if (success) {
            tagShortcutRecyclerView.onTagDelete();
        }
        showSuccessOrFailToast(success);
    }

    @Override
    public void onInvalidNameEntered() {
        Toast.makeText(this, R.string.error_invalid_name_entered, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSetColumnNum(int newColNum) {
    }

    @Override
    public void onMoveTag(Tag tag, boolean success) {
        showSuccessOrFailToast(success);
    }

    public void showSuccessOrFailToast(boolean success) {
        if (success) {
            Toast.makeText(this, R.string.success, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Toggles between VISIBLE and GONE; any other state, such as INVISIBLE, counts as hidden and
     * becomes VISIBLE.
     */
    public void switchShortcutVisibility() {
        if (tagShortcutRecyclerView.getVisibility() == View.VISIBLE) {
            tagShortcutRecyclerView.setVisibility(View.GONE);
        } else {
            tagShortcutRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    public TagAddressBar getTagAddressBar() {
        return tagAddressBar;
    }

    @Override
    public void onRegisterShortcut(int newTagId, boolean success) {
        if (success) {
            tagShortcutRecyclerView.setTagShortcut();
        }
        showSuccessOrFailToast(success);
    }

    public FragmentMenu getFragmentMenu() {
        return fragmentMenu;
    }

    public myDatabase getDatabase() {
        // Goes through the controller, so it works only after onPostCreate has created it.
        return controller.getDatabase();
    }

    public MainModel getMainModel() {
        return mainModel;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // A result is acted on only when the user confirmed with RESULT_OK and data came back; a
        // cancelled picker does nothing.
        if (requestCode == REQUEST_CREATE_FILE && resultCode == Activity.RESULT_OK) {

            if (resultData != null) {
                controller.createExportFile(resultData);
            }
        }
        else if (requestCode == REQUEST_OPEN_FILE && resultCode == Activity.RESULT_OK) {

            if (resultData != null) {
                controller.loadBackupFile(resultData);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, so the widget appearance, the current tag address and the shortcut
        // list's visibility are stored even if the activity is not resumed.
        NewAppWidget.updateAppearance(this);
        getTagAddressBar().saveCurrentId();
        tagShortcutRecyclerView.saveVisibility();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the observer set joined in MainController.init, so the model stops
        // calling back into this destroyed activity.
        mainModel.removeTagEditObserver(this);
    }

    public void setDestinationChangeListener(DestinationChangeListener listener) {
        this.destinationChangeListener = listener;
    }
}
