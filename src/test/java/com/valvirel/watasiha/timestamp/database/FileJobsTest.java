/*
 * Robolectric tests of CSV export and of database backup and restore, run through MainActivity's
 * overflow menu and also directly on ExportCsv and myDatabase. Docs, a small ContentProvider,
 * serves the picked documents: each docs uri maps to a file in a per-test temporary folder, so
 * written output can be read back from disk. pick drives the menu, checks the picker intent and
 * returns a result to the activity. export then runs the ExportIntentService that was started and
 * returns the notification it posted. Expected CSV rows are built with the app's own mTime
 * formatters from the records setUp inserts around the start of today.
 */
package com.valvirel.watasiha.timestamp.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.valvirel.watasiha.timestamp.MainActivity;
import com.valvirel.watasiha.timestamp.R;
import com.valvirel.watasiha.timestamp.Screens;
import com.valvirel.watasiha.timestamp.mTime;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** F1-F3: CSV export, backup and restore through the overflow menu, the picker result and the service. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The document provider behind the system picker: serves the files of one folder. */
    public static class Docs extends ContentProvider {
        /**
         * dir is static and shared by every instance, so setUp must assign it before the provider
         * is registered.
         */
        static File dir;

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // The uri's last path segment names a file in dir. The query ignores projection and
            // selection and returns one row with that file's display name and size.
            File file = new File(dir, uri.getLastPathSegment());
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{file.getName(), file.length()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The picker's mode string is turned into open flags, so one provider serves both
            // reads and writes.
            return ParcelFileDescriptor.open(new File(dir, uri.getLastPathSegment()), ParcelFileDescriptor.parseMode(mode));
        }
    }

    private MainActivity activity;
    private myDatabase db;
    private long today;
    private int work;

    @Before
    public void setUp() {
        // The folder has to be set before the provider and the activity start.
        Docs.dir = tmp.getRoot();
        Robolectric.setupContentProvider(Docs.class, "docs");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        db = activity.getDatabase();
        // root > work > meeting, root > home; records today and yesterday
        db.insertTag(0, "work", 0xff000000, 0xffffffff);
        db.insertTag(0, "home", 0xff000000, 0xffffffff);
        // work = 1 relies on the first inserted tag getting id 1; home is then 2 and meeting is 3.
        work = 1;
        db.insertTag(work, "meeting", 0xff000000, 0xffffffff);
        // One record falls an hour before today starts; the other four fall at hours 9 to 12
        // today. The null memo at hour 10 is exported as an empty field.
        today = mTime.getTheBeginningOfDay(System.currentTimeMillis());
        db.insertTimestamp(today - 3600000L, work, "alpha old");
        db.insertTimestamp(today + 9 * 3600000L, work, "alpha today");
        db.insertTimestamp(today + 10 * 3600000L, work, null);
        db.insertTimestamp(today + 11 * 3600000L, 3, "alpha meet");
        db.insertTimestamp(today + 12 * 3600000L, 2, "alpha home");
    }

    private Uri doc(String name) {
        return Uri.parse("content://docs/" + name);
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(tmp.getRoot(), name).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Builds the expected CSV row: date, day of week, time, tag path, memo. It uses the app's
     * formatters, so the locale matches.
     */
    private String line(long t, String tag, String memo) {
        return mTime.getFormatDateWithoutDow(activity, t) + "," + mTime.getDayOfWeekStringWithoutBrackets(activity, t)
                + "," + mTime.getFormatTimeHMS(activity, t) + "," + tag + "," + memo + "\n";
    }

    /** Taps the overflow icon, picks the item in the real popup menu, answers the picker with the document. */
    private void pick(int itemId, String expectedAction, String document) {
        activity.findViewById(R.id.fragment_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(popup.getMenu().findItem(itemId).isEnabled());
        popup.getMenu().performIdentifierAction(itemId, 0);
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The activity wraps the picker in a chooser, and the real picker intent travels as its
        // EXTRA_INTENT.
        Intent picker = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(expectedAction, picker.getAction());
        // The result is matched to the chooser intent, because that is the intent the activity
        // started for a result.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(doc(document)));
        ShadowLooper.idleMainLooper();
    }

    /** Exports through the menu item and runs ExportIntentService from the intent the app started. */
    private Notification export(int itemId, String document) {
        pick(itemId, Intent.ACTION_CREATE_DOCUMENT, document);
        Intent started = shadowOf(activity).getNextStartedService();
        // resolveService succeeds only if the manifest declares a service for the started intent.
        assertNotNull(activity.getPackageManager().resolveService(started, 0));
        // create() runs onCreate, which must post the foreground notification. onHandleIntent is
        // then called directly, so the export finishes before the method returns.
        IntentServiceController<ExportIntentService> controller = Robolectric.buildIntentService(ExportIntentService.class, started).create();
        ExportIntentService service = controller.get();
        Notification foreground = shadowOf(service).getLastForegroundNotification();
        assertEquals(activity.getString(R.string.app_name), foreground.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.mipmap.ic_launcher, foreground.getSmallIcon().getResId());
        service.onHandleIntent(started);
        controller.destroy();
        ShadowLooper.idleMainLooper();
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        // After idling delivers the toast, the first posted notification is the completion one,
        // carrying the title and the Success or Failed text.
        return shadowOf(manager).getAllNotifications().get(0);
    }

    /** F1: all records, then the records found on Timeline (tag, today, memo), as CSV. */
    @Test
    public void exportCsvOfAllAndOfFoundRecords() throws Exception {
        Notification done = export(R.id.export_csv_all, "all.csv");
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        assertEquals("Export CSV", done.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Success", done.extras.getString(Notification.EXTRA_TEXT));
        // All five records appear in time order, and the null memo becomes an empty last field.
        assertEquals(line(today - 3600000L, "/work", "alpha old") + line(today + 9 * 3600000L, "/work", "alpha today")
                + line(today + 10 * 3600000L, "/work", "") + line(today + 11 * 3600000L, "/work/meeting", "alpha meet")
                + line(today + 12 * 3600000L, "/home", "alpha home"), read("all.csv"));

        activity.findViewById(R.id.navigation_timeline).performClick();
        ShadowLooper.idleMainLooper();
        ViewGroup nodes = activity.findViewById(R.id.nodes);
        // On Timeline, picking root's first child, work, and then today and memo alpha keeps the
        // hour 9 and hour 11 records. The null-memo record, the home record and the one before
        // today fall out.
        nodes.getChildAt(0).findViewById(R.id.separator).performClick();
        shadowOf(Screens.findList(ShadowDialog.getLatestDialog().getWindow().getDecorView())).performItemClick(0);
        activity.findViewById(R.id.today).performClick();
        ((TextView) activity.findViewById(R.id.editText)).setText("alpha");
        activity.findViewById(R.id.find).performClick();
        ShadowLooper.idleMainLooper();
        Screens.save(activity, "f1_timeline_found");
        export(R.id.export_csv_found_records, "found.csv");
        assertEquals(line(today + 9 * 3600000L, "/work", "alpha today")
                + line(today + 11 * 3600000L, "/work/meeting", "alpha meet"), read("found.csv"));

        // A document that can't take the data, here a full disk, is reported as failed.
        Files.createSymbolicLink(new File(tmp.getRoot(), "full.csv").toPath(), Paths.get("/dev/full"));
        done = export(R.id.export_csv_all, "full.csv");
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());
        assertEquals("Failed", done.extras.getString(Notification.EXTRA_TEXT));
    }

    /** F1, F2: two exports picked before the service runs each go to their own document. */
    @Test
    public void queuedExportsWriteTheirOwnDocuments() throws Exception {
        // Both picks queue their service intents before either runs. One service instance then
        // handles them in order, and each intent must reach its own document.
        pick(R.id.export_csv_all, Intent.ACTION_CREATE_DOCUMENT, "queued.csv");
        pick(R.id.create_backup, Intent.ACTION_CREATE_DOCUMENT, "queued.db");
        Intent csv = shadowOf(activity).getNextStartedService();
        Intent backup = shadowOf(activity).getNextStartedService();
        IntentServiceController<ExportIntentService> controller = Robolectric.buildIntentService(ExportIntentService.class, csv).create();
        controller.get().onHandleIntent(csv);
        controller.get().onHandleIntent(backup);
        controller.destroy();
        assertTrue(read("queued.csv").startsWith(line(today - 3600000L, "/work", "alpha old")));
        // The copy is opened read-only, and its memos are compared in time order with the live
        // ones.
        SQLiteDatabase copy = SQLiteDatabase.openDatabase(new File(tmp.getRoot(), "queued.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(memos(db), memos(copy));
        copy.close();
    }

    private static List<String> memos(myDatabase db) {
        return memos(db.getReadableDatabase());
    }

    private static List<String> memos(SQLiteDatabase db) {
        // The left join keeps records without a memo as null entries, in timestamp order.
        Cursor cursor = db.rawQuery("select memo from timestamps left join memos using(timestamp_id) order by timestamp", null);
        List<String> memos = new ArrayList<>();
        while (cursor.moveToNext()) memos.add(cursor.getString(0));
        cursor.close();
        return memos;
    }

    /** F2: the database file is copied to the picked document. */
    @Test
    public void createBackupCopiesTheDatabase() throws Exception {
        Notification done = export(R.id.create_backup, "backup.db");
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        assertEquals("Backup", done.extras.getString(Notification.EXTRA_TITLE));
        SQLiteDatabase backup = SQLiteDatabase.openDatabase(new File(tmp.getRoot(), "backup.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertTrue(db.isSameSchemaAs(backup));
        assertEquals(Arrays.asList("alpha old", "alpha today", null, "alpha meet", "alpha home"), memos(backup));
        backup.close();
    }

    /** F3: a file that is no backup is refused; a backup brings the old records back. */
    @Test
    public void restoreBackupBringsOldRecordsBack() throws Exception {
        export(R.id.create_backup, "backup.db");
        List<String> old = memos(db);
        // The backup is made first; afterwards record 2, "alpha today", is deleted and a new one
        // is added, so the restore has something to undo.
        db.deleteTimestamp(2);
        db.insertTimestamp(today + 13 * 3600000L, 2, "new");
        List<String> changed = memos(db);
        assertEquals(Arrays.asList("alpha old", null, "alpha meet", "alpha home", "new"), changed);
        // A plain text file that is not a database.
        Files.write(new File(tmp.getRoot(), "notes.txt").toPath(), "date,memo\n".getBytes(StandardCharsets.UTF_8));

        pick(R.id.restore_backup, Intent.ACTION_OPEN_DOCUMENT, "notes.txt");
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());
        // A refused restore shows Failed, keeps the activity open and leaves the data unchanged.
        assertFalse(activity.isFinishing());
        assertEquals(changed, memos(db));

        pick(R.id.restore_backup, Intent.ACTION_OPEN_DOCUMENT, "backup.db");
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        // A successful restore finishes the activity, and a fresh launch reads the backed-up
        // records.
        assertTrue(activity.isFinishing());
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(old, memos(again.getDatabase()));
        again.findViewById(R.id.navigation_timeline).performClick();
        Screens.save(again, "f3_restored");
    }

    /**
     * Runs ExportCsv without the service and writes to a new temporary file through a file uri;
     * write must return true.
     */
    private String csv(int tagId, long from, long to, String memo) throws Exception {
        ExportCsv export = new ExportCsv();
        export.setTagId(tagId);
        export.setFrom(from);
        export.setTo(to);
        export.setMemoFilter(memo);
        File file = tmp.newFile();
        assertTrue(export.write(activity, db, Uri.fromFile(file)));
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** The CSV keeps the tag with its descendants, from <= time < to, and memos containing the filter ("_": any memo). */
    @Test
    public void csvFollowsTagRangeAndMemo() throws Exception {
        // to is exclusive, so hour 9 is kept and hour 10 is not. A null memo filter keeps every
        // memo.
        assertEquals(line(today + 9 * 3600000L, "/work", "alpha today"), csv(work, today, today + 10 * 3600000L, null));
        assertEquals(line(today + 11 * 3600000L, "/work/meeting", "alpha meet"), csv(work, 0, Long.MAX_VALUE, "meet"));
        // An empty filter keeps all four records of work and its descendant meeting. "_" drops the
        // null-memo record, leaving three.
        assertEquals(4, csv(work, 0, Long.MAX_VALUE, "").split("\n").length);
        assertEquals(3, csv(work, 0, Long.MAX_VALUE, "_").split("\n").length);
        // No home memo contains meet, so the output is empty, with no header line.
        assertEquals("", csv(2, 0, Long.MAX_VALUE, "meet"));
        ExportCsv before = new ExportCsv();
        // setBefore builds a range ending at the given time, so only the record before hour 9
        // qualifies.
        before.setBefore(work, today + 9 * 3600000L, null);
        assertEquals(line(today - 3600000L, "/work", "alpha old"), csv(before.getTagId(), before.getFrom(), before.getTo(), before.getMemoFilter()));
        // A field with a comma, quote or line break is quoted, its quotes doubled.
        db.insertTimestamp(today + 14 * 3600000L, 2, "say \"hi\", then\nleave");
        // Starting the range at hour 13 selects just the new hour-14 record.
        assertEquals(line(today + 14 * 3600000L, "/home", "\"say \"\"hi\"\", then\nleave\""), csv(2, today + 13 * 3600000L, Long.MAX_VALUE, null));
    }

    /** Only a database with exactly the live tables passes the schema check; another one is refused on restore. */
    @Test
    public void schemaCheckNeedsTheSameTables() throws Exception {
        File copy = tmp.newFile("copy.db");
        // REPLACE_EXISTING is needed because newFile already created an empty copy.db.
        Files.copy(new File(db.getReadableDatabase().getPath()).toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        SQLiteDatabase other = SQLiteDatabase.openOrCreateDatabase(copy, null);
        assertTrue(db.isSameSchemaAs(other));
        // Both an extra table and a missing table fail the check.
        other.execSQL("create table extra (a integer)");
        assertFalse(db.isSameSchemaAs(other));
        other.execSQL("drop table extra");
        other.execSQL("drop table memos");
        assertFalse(db.isSameSchemaAs(other));
        other.close();

        List<String> before = memos(db);
        // copy.db now lacks the memos table, so restoring it is refused and the live memos stay as
        // they were.
        pick(R.id.restore_backup, Intent.ACTION_OPEN_DOCUMENT, "copy.db");
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());
        assertEquals(before, memos(db));
    }
}
