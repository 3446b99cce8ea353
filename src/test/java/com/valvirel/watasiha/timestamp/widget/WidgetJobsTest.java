/*
 * Drives the home-screen widget under Robolectric the way a launcher would. ShadowAppWidgetManager
 * creates widget ids and holds the views the provider pushes, WidgetConfigActivity is opened with
 * the host's configure intent, and taps on widget views yield the intents their PendingIntents
 * started. Those intents are then run through WidgetService or RecordWithMemoActivity. Results are
 * read back from three places: the database, the latest toast and the widget's own TextView. A
 * widget must be configured by tapping a tag before its taps record anything, so most tests begin
 * with addWidget.
 */
package com.valvirel.watasiha.timestamp.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvirel.watasiha.timestamp.MainActivity;
import com.valvirel.watasiha.timestamp.R;
import com.valvirel.watasiha.timestamp.Screens;
import com.valvirel.watasiha.timestamp.TestActivity;
import com.valvirel.watasiha.timestamp.database.myDatabase;
import com.valvirel.watasiha.timestamp.database.myPreferences;
import com.valvirel.watasiha.timestamp.mTime;
import com.valvirel.watasiha.timestamp.ui.TimePickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

/** W1-W5 and X1: the home-screen widget driven as its host drives it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetJobsTest {
    /**
     * The one Application used for the database, the widget host and the shadows, so intents
     * started by widget taps are recorded where tapWidget looks for them.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Plays the launcher: it hands out widget ids and keeps, per id, the view inflated from the
     * provider's latest update.
     */
    private ShadowAppWidgetManager host;
    private myDatabase db;

    @Before
    public void setUp() {
        // The provider keeps its database in a static field: drop the one of an earlier test.
        ReflectionHelpers.setStaticField(NewAppWidget.class, "myDatabase", null);
        host = shadowOf(AppWidgetManager.getInstance(app));
        db = new myDatabase(app);
        // The first argument is the parent id, with 0 at the top level and 1 for Run under Work.
        // Judging by the asserts below, the third is the widget's text colour (Home's white in W4)
        // and the fourth its background (Run's green in W1). The tests hard-code the resulting ids
        // 1 and 2.
        db.insertTag(0, "Work", Color.BLACK, Color.YELLOW); // id 1
        db.insertTag(0, "Home", Color.WHITE, Color.BLUE);   // id 2
        db.insertTag(1, "Run", Color.BLACK, Color.GREEN);   // id 3, under Work
    }

    /** The cell of the tag grid (or any view tree) whose name reads `name`. */
    private static View cell(View v, String name) {
        // Matches a name TextView with exactly this text, then climbs to the direct child of the
        // RecyclerView, the grid item, so callers can find that item's own recordButton.
        if (v.getId() == R.id.name && name.equals(((TextView) v).getText().toString())) {
            while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
            return v;
        }
        // Depth-first in child order, so the first matching cell wins and null means no cell in
        // the tree shows that name.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = cell(((ViewGroup) v).getChildAt(i), name);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void tap(View v) {
        v.performClick();
        // Runs work the click posted to the main thread, such as an activity finishing or a widget
        // redraw, before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private WidgetConfigActivity configure(Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // tag grid is laid out and its cells exist when the test searches them.
        return Robolectric.buildActivity(WidgetConfigActivity.class, intent).setup().get();
    }

    private Intent hostConfigureIntent(int id) {
        // The same shape the launcher sends: explicit component plus the widget id extra. Without
        // that extra the screen finishes at once, as the cancel test shows.
        return new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setComponent(new ComponentName(app, WidgetConfigActivity.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
    }

    /** W1 as the host runs it: a new widget id, its configuration screen, a tap on the tag. */
    private int addWidget(String tag) {
        // createWidget inflates the layout for a fresh id. Only top-level tags (Work, Home) are
        // passed here; W1 navigates into Work before tapping Run.
        int id = host.createWidget(NewAppWidget.class, R.layout.new_app_widget);
        WidgetConfigActivity a = configure(hostConfigureIntent(id));
        tap(cell(a.getWindow().getDecorView(), tag).findViewById(R.id.recordButton));
        return id;
    }

    private TextView widgetText(int id) {
        // Reads what the provider last pushed for this id; the tests compare its text as name,
        // newline, then time (empty before any record).
        return host.getViewFor(id).findViewById(R.id.wButton);
    }

    /** Taps a view of the widget and returns the intent its PendingIntent started. */
    private Intent tapWidget(int id, int viewId, boolean service) {
        // Clicking fires the view's PendingIntent; Robolectric records the start instead of
        // running it, and the service flag picks which recorded queue to pop.
        tap(host.getViewFor(id).findViewById(viewId));
        Intent i = service ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStartedActivity();
        PackageManager pm = app.getPackageManager(); // the manifest routes it
        // Resolving through the PackageManager fails the test if the manifest does not declare the
        // target component.
        assertNotNull(service ? pm.resolveService(i, 0) : pm.resolveActivity(i, 0));
        return i;
    }

    /** Runs WidgetService on the intent as the system does, and waits for its worker thread. */
    private WidgetService runService(Intent intent) {
        // create then startCommand(0, 1) delivers the intent as the system would.
        WidgetService s = Robolectric.buildService(WidgetService.class, intent).create().startCommand(0, 1).get();
        // Idles loopers whose thread name begins with IntentService, the name the platform
        // IntentService gives its worker, so background handling finishes. The main looper is then
        // idled for the toast and redraws it posts.
        for (Looper l : ShadowLooper.getAllLoopers()) {
            if (l.getThread().getName().startsWith("IntentService")) shadowOf(l).idle();
        }
        ShadowLooper.idleMainLooper();
        return s;
    }

    /** The newest record as "tag_id|timestamp|memo", or null. */
    private String lastRecord() {
        // The left join keeps records without a memo, giving a null memo that concatenates to
        // "null" (as W2 asserts). Ordering by timestamp_id returns the newest insert, not the
        // latest time, so W3's record five minutes back is still found.
        Cursor c = db.getReadableDatabase().rawQuery("select t.tag_id, t.timestamp, m.memo from timestamps t"
                + " left join memos m on m.timestamp_id = t.timestamp_id order by t.timestamp_id desc limit 1", null);
        // With no record at all the result is null, which the deleted-tag test uses to prove
        // nothing was written.
        String r = c.moveToFirst() ? c.getInt(0) + "|" + c.getLong(1) + "|" + c.getString(2) : null;
        c.close();
        return r;
    }

    /** W1: the configuration screen shows the tag grid, its address bar and shortcuts; a tag tap links it. */
    @Test
    public void w1AddWidgetLinksTheTappedTag() throws Exception {
        // Putting Work in the shortcut strip and making the strip visible gives shortcuts_rv a
        // child at index 0 for the tap below.
        db.registerTagShortcut(1);
        myPreferences.getInstance().writeShortcutVisibility(app, true); // strip shown in the app before
        // The host reads the provider info named by the manifest's receiver: layout and configure screen.
        ActivityInfo receiver = app.getPackageManager().getReceiverInfo(
                new ComponentName(app, NewAppWidget.class), PackageManager.GET_META_DATA);
        // Takes the layout and configure screen from the provider XML named by the receiver's
        // meta-data, as the host does, rather than from constants.
        XmlResourceParser info = app.getResources().getXml(receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
        while (info.getEventType() != XmlPullParser.START_TAG) info.next();
        String ns = "http://schemas.android.com/apk/res/android";
        assertEquals(WidgetConfigActivity.class.getName(), info.getAttributeValue(ns, "configure"));
        int id = host.createWidget(NewAppWidget.class, info.getAttributeResourceValue(ns, "initialLayout", 0));
        Intent configure = hostConfigureIntent(id);
        assertNotNull(app.getPackageManager().resolveActivity(configure, 0));
        WidgetConfigActivity a = configure(configure);
        View root = a.getWindow().getDecorView();
        assertNotNull(cell(root, "Work"));
        RecyclerView shortcuts = a.findViewById(R.id.shortcuts_rv);
        // After the Work shortcut the address bar sits at id 1; the root node then returns it to
        // 0.
        tap(shortcuts.getChildAt(0));                       // shortcut "Work": the grid shows its child
        assertEquals(1, a.getTagAddressBar().getCurrentId());
        Screens.save(a, "widget_config");
        ViewGroup nodes = a.getTagAddressBar().findViewById(R.id.nodes);
        tap(nodes.getChildAt(0).findViewById(R.id.node)); // address node "root": back to the top
        assertEquals(0, a.getTagAddressBar().getCurrentId());
        // The separator after the root node opens a dialog listing that level's children, here
        // starting with Work.
        tap(nodes.getChildAt(0).findViewById(R.id.separator)); // separator: pick a child from a list
        // Digs the ListView out of the dialog's content frame by child index, so a change to that
        // dialog's layout breaks this lookup.
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        assertEquals("Work", list.getAdapter().getItem(0).toString());
        list.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(1, a.getTagAddressBar().getCurrentId());
        // Run is shown only once the grid is inside Work, which the address bar navigation above
        // has just re-entered.
        tap(cell(root, "Run").findViewById(R.id.recordButton));

        assertTrue(a.isFinishing());
        // The host needs RESULT_OK with the same widget id to keep the widget.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(id, shadowOf(a).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(db.getWidgetIds().contains(id));
        // full_name joins the path with a slash, Work then Run. With no record yet, the widget
        // text is that name and a newline.
        assertEquals("Work/Run", db.getTagValues(id).getAsString("full_name"));
        assertEquals("Work/Run\n", widgetText(id).getText().toString());
        assertEquals(Color.GREEN, ((ColorDrawable) widgetText(id).getBackground()).getColor());
    }

    /** W2: a widget tap records now for its tag: toast, vibration, notification, redrawn widgets. */
    @Test
    public void w2WidgetTapRecordsNow() {
        int id = addWidget("Work");
        // A second widget on the same tag: one tap must redraw both.
        int twin = addWidget("Work");
        shadowOf(app).grantPermissions(android.Manifest.permission.VIBRATE);
        // before and the clock read after the service bound the recorded time.
        long before = System.currentTimeMillis();
        WidgetService s = runService(tapWidget(id, R.id.wButton, true));

        String[] r = lastRecord().split("\\|");
        long time = Long.parseLong(r[1]);
        // "1" is Work's id from setUp.
        assertEquals("1", r[0]);
        assertTrue(time >= before && time <= System.currentTimeMillis());
        assertEquals("null", r[2]);
        assertEquals(app.getString(R.string.success) + "\n" + mTime.format(app, time), ShadowToast.getTextOfLatestToast());
        assertEquals(100, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // The service shows notification 1 in the foreground and has left the foreground by the
        // time it returns.
        assertEquals(1, shadowOf(s).getLastForegroundNotificationId());
        assertTrue(shadowOf(s).isForegroundStopped());
        String text = "Work\n" + NewAppWidget.getFormatTime(app, time);
        assertEquals(text, widgetText(id).getText().toString());
        assertEquals(text, widgetText(twin).getText().toString());
    }

    /** W3: the memo button opens RecordWithMemoActivity; OK records the chosen time and memo. */
    @Test
    public void w3MemoButtonRecordsChosenTimeAndMemo() throws Exception {
        int id = addWidget("Work");
        Intent open = tapWidget(id, R.id.memo, false);
        assertEquals(RecordWithMemoActivity.class.getName(), open.getComponent().getClassName());
        // start and end bracket the activity's setup shifted five minutes back, with one extra
        // second of slack below start.
        long start = System.currentTimeMillis() - 5 * 60 * 1000 - 1000;
        RecordWithMemoActivity a = Robolectric.buildActivity(RecordWithMemoActivity.class, open).setup().get();
        long end = System.currentTimeMillis() - 5 * 60 * 1000;
        assertEquals("Work", ((TextView) a.findViewById(R.id.info)).getText().toString());
        // Minus then fiveMinutes moves the picker five minutes before the time it showed on
        // opening, which the window above checks.
        tap(a.findViewById(R.id.minus));
        tap(a.findViewById(R.id.fiveMinutes));
        ((EditText) a.findViewById(R.id.input)).setText("coffee");
        Screens.save(a, "widget_record_with_memo");
        long picked = mTime.toLong(((TimePickerView) a.findViewById(R.id.timePickerView)).getPickedTime());
        assertTrue(picked >= start && picked <= end); // the time shown on opening, 5 minutes back
        tap(a.findViewById(R.id.ok));
        assertTrue(a.isFinishing());

        // Tapping OK finished the screen and started a service; running it writes the record.
        runService(shadowOf(app).getNextStartedService());
        // Tag 1, the picked time and the memo row joined to that record.
        assertEquals("1|" + picked + "|coffee", lastRecord());
        assertEquals("Work\n" + NewAppWidget.getFormatTime(app, picked), widgetText(id).getText().toString());
    }

    /** W4: the update link opens the configuration screen, which relinks the widget. */
    @Test
    public void w4UpdateLinkRelinksWidget() {
        int id = addWidget("Work");
        // The update link's activity intent goes straight into configure, so the screen opens for
        // the existing widget id and relinks it.
        WidgetConfigActivity a = configure(tapWidget(id, R.id.update_link, false));
        tap(cell(a.getWindow().getDecorView(), "Home").findViewById(R.id.recordButton));
        assertTrue(a.isFinishing());
        assertEquals("Home", db.getTagValues(id).getAsString("full_name"));
        assertEquals("Home\n", widgetText(id).getText().toString());
        // White is Home's text colour from setUp, replacing Work's black.
        assertEquals(Color.WHITE, widgetText(id).getCurrentTextColor());
    }

    /** W5: widgets redraw when the app pauses; a removed widget loses its link. */
    @Test
    public void w5PauseRedrawsAndRemovalDropsLink() {
        int id = addWidget("Work");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        tap(cell(main.get().getWindow().getDecorView(), "Work").findViewById(R.id.recordButton));
        // Recording inside MainActivity alone leaves the widget without a time; only pausing the
        // app redraws it.
        assertEquals("Work\n", widgetText(id).getText().toString());
        main.pause();
        // The time MainActivity just recorded for Work, as stored in the database.
        long time = db.selectTag(1).getLatestRecordingTime();
        assertEquals("Work\n" + NewAppWidget.getFormatTime(app, time), widgetText(id).getText().toString());

        // Delivers the deletion broadcast straight to the provider instance the host created, as a
        // host does when a widget is removed.
        host.getAppWidgetProviderFor(id).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        assertFalse(db.getWidgetIds().contains(id));
    }

    /** X1: TestActivity opens with its SearchView. */
    @Test
    public void x1TestActivityShowsSearchView() throws Exception {
        TestActivity a = Robolectric.buildActivity(TestActivity.class).setup().get();
        assertTrue(a.findViewById(R.id.searchView) instanceof SearchView);
        Screens.save(a, "test_activity");
    }

    /** The configuration screen reports cancel until a tag is chosen, and closes without a widget id. */
    @Test
    public void configurationCancelsUntilATagIsChosen() {
        int id = host.createWidget(NewAppWidget.class, R.layout.new_app_widget);
        WidgetConfigActivity a = configure(hostConfigureIntent(id));
        assertFalse(a.isFinishing());
        // A host that sees RESULT_CANCELED discards the new widget, and no link is written while
        // no tag has been chosen.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertTrue(db.getWidgetIds().isEmpty());
        Intent noId = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
        // Without a widget id the activity finishes during setup.
        assertTrue(configure(noId.setComponent(new ComponentName(app, WidgetConfigActivity.class))).isFinishing());
    }

    /** A widget whose tag is deleted shows "deleted"; its tap records nothing; its memo screen closes. */
    @Test
    public void widgetOfDeletedTagShowsDeletedAndRecordsNothing() {
        int id = addWidget("Home");
        // The true result confirms the deletion before the widgets are redrawn explicitly.
        assertTrue(db.deleteTag(0, 2, 1));
        NewAppWidget.updateAppearance(app);
        assertEquals("deleted", widgetText(id).getText().toString());
        assertEquals(Color.RED, widgetText(id).getCurrentTextColor());
        // Red on black instead of Home's white on blue.
        assertEquals(Color.BLACK, ((ColorDrawable) widgetText(id).getBackground()).getColor()); // not its tag's blue

        runService(tapWidget(id, R.id.wButton, true));
        // The tap on a widget whose tag is gone writes no record and shows the failure toast.
        assertEquals(null, lastRecord());
        assertEquals(app.getString(R.string.fail), ShadowToast.getTextOfLatestToast());
        Intent open = tapWidget(id, R.id.memo, false);
        // The memo screen for the deleted tag finishes during setup instead of offering a record.
        assertTrue(Robolectric.buildActivity(RecordWithMemoActivity.class, open).setup().get().isFinishing());
    }
}
