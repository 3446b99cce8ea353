package com.valvirel.watasiha.timestamp.ui.timeline;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvirel.watasiha.timestamp.MainActivity;
import com.valvirel.watasiha.timestamp.R;
import com.valvirel.watasiha.timestamp.database.myDatabase;
import com.valvirel.watasiha.timestamp.mTime;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/** Test helper: the app started from MainActivity on the Timeline tab, over records made here. */
abstract class TimelineTestBase {
    static final long MIN = 60_000L, HOUR = 60 * MIN;
    static final long TODAY = mTime.getTheBeginningOfDay(System.currentTimeMillis());
    /** The 15th of the previous month, 00:00. */
    static final long PREV15;
    static {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(TODAY);
        c.add(Calendar.MONTH, -1);
        c.set(Calendar.DAY_OF_MONTH, 15);
        PREV15 = c.getTimeInMillis();
    }

    MainActivity activity;
    RecyclerView list;

    /**
     * Tags work (1) > meeting (2) and home (3). 32 records on work today from 01:00 every 10 min
     * (memo "alpha K" on every 4th), 3 on meeting yesterday ("alpha beta"), 2 on home on PREV15 at
     * 00:00 and 01:00 ("gamma"): 37 in all.
     */
    void open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        myDatabase db = activity.getDatabase();
        db.insertTag(0, "work", 0xff000000, 0xffffffff);
        db.insertTag(1, "meeting", 0xffffffff, 0xff0000aa);
        db.insertTag(0, "home", 0xff000000, 0xffffcc00);
        for (int k = 0; k < 32; k++) db.insertTimestamp(TODAY + HOUR + k * 10 * MIN, 1, k % 4 == 0 ? "alpha " + k : null);
        for (int k = 0; k < 3; k++) db.insertTimestamp(TODAY - 12 * HOUR + k * MIN, 2, "alpha beta");
        for (int k = 0; k < 2; k++) db.insertTimestamp(PREV15 + k * HOUR, 3, "gamma");
        reopen(false);
    }

    /** Taps the Timeline tab of a new MainActivity (restart) or of the current one. */
    void reopen(boolean restart) {
        if (restart) activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(R.id.navigation_timeline);
        list = activity.findViewById(R.id.timestamps);
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    int count() {
        return list.getAdapter().getItemCount();
    }

    View row(int position) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    String time(long t) {
        return mTime.format(activity, t);
    }

    /** Taps a row, then the item of the popup it opens. */
    void rowMenu(int position, int item) {
        row(position).performClick();
        idle();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        idle();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /** Presses the Yes button of the ConfirmationDialog shown last. */
    static void pressYes(int times) {
        ViewGroup root = (ViewGroup) ((ViewGroup) dialog().findViewById(android.R.id.content)).getChildAt(0);
        View yes = ((ViewGroup) root.getChildAt(2)).getChildAt(1);
        for (int i = 0; i < times; i++) yes.performClick();
        idle();
    }

    /** In a TagAddressBar: taps the separator of node NODE and picks child CHILD of the list shown. */
    static void pickChild(ViewGroup nodes, int node, int child) {
        ((ViewGroup) nodes.getChildAt(node)).getChildAt(1).performClick();
        idle();
        ViewGroup content = (ViewGroup) ((ViewGroup) dialog().findViewById(android.R.id.content)).getChildAt(0);
        Shadows.shadowOf((ListView) content.getChildAt(1)).performItemClick(child);
        idle();
    }

    /** Scrolls the list as far down as it goes and lets the scroll settle. */
    void scrollToEnd() {
        list.smoothScrollToPosition(count() - 1);
        for (int i = 0; i < 40; i++) ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }
}
