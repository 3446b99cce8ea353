/*
 * Drives the home tab of MainActivity under Robolectric. The tests create, record, rename,
 * recolour, delete, move and reorder tags through the real views, dialogs, popup menus and toasts,
 * then check both the screen and the database. Tags are mostly inserted through a separate
 * database handle before start() builds the activity, so they appear once it loads. idle() runs
 * the main looper and then advances the clock by 50 ms, so work posted or slightly delayed by each
 * click finishes. The last four tests call MainModel and myDatabase directly to pin down the rules
 * for names, deletion, moves and positions.
 */
package com.valvirel.watasiha.timestamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valvirel.watasiha.timestamp.database.myDatabase;
import com.valvirel.watasiha.timestamp.ui.TimePickerView;
import com.valvirel.watasiha.timestamp.widget.NewAppWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * Default screen qualifiers; only childrenAndDrag changes the height.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeJobsTest {

    static MainActivity start() {
        // setup() takes the activity through its start-up lifecycle, and idle() then flushes the
        // work queued by it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
        // The second pass advances the clock 50 ms, so short delayed work also runs.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    /** Makes a tag straight in the app's database (before the activity starts) and returns its id. */
    static int tag(int parent, String name) {
        // A handle on the application context; the tests later find these tags through the
        // activity's database. The new id is read back as the largest tag_id.
        myDatabase db = new myDatabase(RuntimeEnvironment.getApplication());
        db.insertTag(parent, name, Color.BLACK, Color.WHITE);
        int id = count(db, "select max(tag_id) from tags");
        db.close();
        return id;
    }

    static int count(myDatabase db, String sql) {
        // Reads the first column of the first row as an int, for counts and single ids alike; a
        // query with no rows makes getInt fail. The cursor is closed on exit.
        try (Cursor c = db.getReadableDatabase().rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    static RecyclerView tags(MainActivity a) {
        return a.findViewById(R.id.tags);
    }

    static View tagView(MainActivity a, int i) {
        // findViewHolderForAdapterPosition returns null for an item that is not laid out, and a
        // NullPointerException follows here.
        return tags(a).findViewHolderForAdapterPosition(i).itemView;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void click(View v) {
        v.performClick();
        idle();
    }

    /** Opens a tag's menu with a tap on its menu icon and picks an item of the real popup. */
    static void tagMenu(MainActivity a, int i, int item) {
        // A real tap on the icon shows the popup; performIdentifierAction then runs the chosen
        // item as a user's pick would, with flags 0.
        click(tagView(a, i).findViewById(R.id.menuView));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        popup.getMenu().performIdentifierAction(item, 0);
        idle();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The button of a dialog whose text starts with prefix. */
    static Button button(View root, String prefix) {
        // Depth-first over the view tree; the first match in child order wins, and the result is
        // null when no button's text starts with prefix.
        if (root instanceof Button && ((Button) root).getText().toString().startsWith(prefix)) return (Button) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button b = button(((ViewGroup) root).getChildAt(i), prefix);
                if (b != null) return b;
            }
        }
        return null;
    }

    /** Long-presses from, drags it over to and drops it there. */
    static void drag(RecyclerView rv, View from, View to) {
        // All events of the gesture share the down time t.
        long t = SystemClock.uptimeMillis();
        float x0 = from.getX() + from.getWidth() / 2f, y0 = from.getY() + from.getHeight() / 2f;
        // A little past the target's centre, so the dragged item passes the target's far edge.
        float x1 = to.getX() + to.getWidth() * (0.5f + 0.4f * Math.signum(to.getX() - from.getX()));
        // The end point lies 0.4 of the target's size past its centre in the direction of travel.
        // signum is 0 on an axis where both views line up, which leaves that coordinate at the
        // centre. For example, with from at x = 0 and to at x = 200 with width 100, x1 = 200 + 100
        // × 0.9 = 290.
        float y1 = to.getY() + to.getHeight() * (0.5f + 0.4f * Math.signum(to.getY() - from.getY()));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Holding past the long-press timeout starts the drag before any move.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        // Ten even steps, each followed by idle(), so the list sees gradual movement rather than a
        // jump.
        for (int i = 1; i <= 10; i++) {
            float f = i / 10f;
            rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * f, y0 + (y1 - y0) * f, 0));
            idle();
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
        idle();
        // A further second lets delayed work after the drop run.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
    }


    static void type(Dialog d, String text) {
        // Sets the text directly; no key events are sent.
        EditText e = d.findViewById(R.id.input);
        e.setText(text);
    }

    /** H1: the create dialog refuses "" and "a/b" with a toast and creates a good name. */
    @Test
    public void createTag() throws Exception {
        MainActivity a = start();
        click(a.findViewById(R.id.create_tag));
        Dialog d = dialog();
        Screens.save(d, "h1_dialog");
        // A blank name and a name with a slash are both refused with the toast, and the dialog
        // stays open for another try.
        for (String bad : new String[]{" ", "a/b"}) {
            type(d, bad);
            click(d.findViewById(R.id.ok));
            assertEquals("Invalid name", ShadowToast.getTextOfLatestToast());
            assertTrue(d.isShowing());
        }
        type(d, "Work");
        click(d.findViewById(R.id.ok));
        assertFalse(d.isShowing());
        // The first created tag gets id 1, because id 0 is the root.
        assertEquals(1, tags(a).getAdapter().getItemCount());
        assertEquals("Work", text(tagView(a, 0), R.id.name));
        assertEquals("Work", a.getDatabase().selectTag(1).getName());
        Screens.save(a, "h1_created");
    }

    /** H2: a tap on the record button records now, toasts name and time and shows the time. */
    @Test
    public void recordNow() throws Exception {
        // Inserted before start(), so this tag is in the first grid cell.
        int id = tag(0, "Work");
        MainActivity a = start();
        click(tagView(a, 0).findViewById(R.id.recordButton));
        long latest = a.getDatabase().selectTag(id).getLatestRecordingTime();
        assertEquals(1, count(a.getDatabase(), "select count(*) from timestamps where tag_id=" + id));
        // The toast holds Success, the tag name and the formatted time, each followed by a
        // newline.
        assertEquals("Success\nWork\n" + mTime.format(a, latest) + "\n", ShadowToast.getTextOfLatestToast());
        // The tile shows the latest time in the same format the home-screen widget uses.
        assertEquals(NewAppWidget.getFormatTime(a, latest), text(tagView(a, 0), R.id.latest_recording_time));
        Screens.save(a, "h2_recorded");
    }

    /** H3: a long press opens the dialog; time tweak, memo with counter and undo/redo; OK records them. */
    @Test
    public void recordWithTimeAndMemo() throws Exception {
        int id = tag(0, "Work");
        MainActivity a = start();
        // performLongClick returns true only when a long-click listener handled it.
        assertTrue(tagView(a, 0).findViewById(R.id.recordButton).performLongClick());
        idle();
        Dialog d = dialog();
        TimePickerView picker = d.findViewById(R.id.timePickerView);
        long before = mTime.toLong(picker.getPickedTime());
        // The aMinute button moves the picked time forward by one minute, 60,000 ms.
        click(d.findViewById(R.id.aMinute));
        long picked = mTime.toLong(picker.getPickedTime());
        assertEquals(before + 60_000, picked);
        assertEquals(mTime.getFormatTime(a, picked), ((Button) d.findViewById(R.id.time)).getText().toString());
        click(d.findViewById(R.id.date));
        DatePickerDialog date = (DatePickerDialog) dialog();
        // updateDate takes a 0-based month, so this is 5 January 2025; the checks below read 1
        // from mTime.toArray, which is 1-based.
        date.updateDate(2025, 0, 5);
        click(date.getButton(DialogInterface.BUTTON_POSITIVE));
        picked = mTime.toLong(picker.getPickedTime());
        assertEquals(mTime.getFormatDate(a, picked), ((Button) d.findViewById(R.id.date)).getText().toString());
        type(d, "tea");
        // The counter shows the characters used against the limit: 3 for "tea".
        assertEquals("3/1000", text(d.getWindow().getDecorView(), R.id.room));
        ViewGroup undoRedo = d.findViewById(R.id.undoRedo);
        // The first child undoes the typing back to empty, and the second redoes it.
        click(undoRedo.getChildAt(0));
        assertEquals("", text(d.getWindow().getDecorView(), R.id.input));
        click(undoRedo.getChildAt(1));
        assertEquals("tea", text(d.getWindow().getDecorView(), R.id.input));
        Screens.save(d, "h3_dialog");
        click(d.findViewById(R.id.ok));
        assertFalse(d.isShowing());
        long latest = a.getDatabase().selectTag(id).getLatestRecordingTime();
        assertEquals(picked, latest);
        assertEquals(2025, mTime.toArray(latest)[0]);
        assertEquals(1, mTime.toArray(latest)[1]);
        assertEquals(5, mTime.toArray(latest)[2]);
        // The memo is stored as a row of the memos table.
        assertEquals(1, count(a.getDatabase(), "select count(*) from memos where memo='tea'"));
    }

    /** H4: "always show dialog" makes a plain tap open the record dialog; the column count is set and kept. */
    @Test
    public void showDialogAndColumns() throws Exception {
        tag(0, "Work");
        MainActivity a = start();
        // After picking show_dialog, a plain tap on the record button opens the dialog instead of
        // recording.
        tagMenu(a, 0, R.id.show_dialog);
        click(tagView(a, 0).findViewById(R.id.recordButton));
        Dialog d = dialog();
        assertTrue(d.isShowing());
        assertTrue(d.findViewById(R.id.timePickerView) != null);
        click(d.findViewById(R.id.cancel));
        assertFalse(d.isShowing());
        click(tagView(a, 0).findViewById(R.id.menuView));
        // Reopening the menu shows the item checked.
        assertTrue(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.show_dialog).isChecked());
        tagMenu(a, 0, R.id.col_num_3);
        assertEquals(3, ((GridLayoutManager) tags(a).getLayoutManager()).getSpanCount());
        // A fresh activity from start() still has three columns, so the count outlives the
        // activity.
        assertEquals(3, ((GridLayoutManager) tags(start()).getLayoutManager()).getSpanCount());
    }

    /** H5: rename through the name dialog, text and background colours through the colour picker. */
    @Test
    public void renameAndColours() throws Exception {
        int id = tag(0, "Work");
        MainActivity a = start();
        tagMenu(a, 0, R.id.update_name);
        Dialog d = dialog();
        assertEquals("Work", text(d.getWindow().getDecorView(), R.id.input));
        type(d, "Job");
        click(d.findViewById(R.id.ok));
        assertEquals("Job", text(tagView(a, 0), R.id.name));
        tagMenu(a, 0, R.id.update_text_color);
        d = dialog();
        ((SeekBar) d.findViewById(R.id.red)).setProgress(200);
        Screens.save(d, "h5_colour");
        click(d.findViewById(R.id.ok));
        tagMenu(a, 0, R.id.update_bgcolor);
        d = dialog();
        ((SeekBar) d.findViewById(R.id.blue)).setProgress(255);
        click(d.findViewById(R.id.ok));
        Tag tag = a.getDatabase().selectTag(id);
        assertEquals("Job", tag.getName());
        assertEquals(Color.rgb(200, 0, 0), tag.getTextColor());
        assertEquals(Color.rgb(0, 0, 255), tag.getBgColor());
        View v = tagView(a, 0);
        assertEquals(Color.rgb(200, 0, 0), ((TextView) v.findViewById(R.id.name)).getCurrentTextColor());
        // The background is checked on the centre view, whose background must be a ColorDrawable.
        assertEquals(Color.rgb(0, 0, 255), ((ColorDrawable) v.findViewById(R.id.centerView).getBackground()).getColor());
        Screens.save(a, "h5_renamed");
    }

    /** H6: delete needs five presses and takes sub tags, records, shortcuts and widget links along. */
    @Test
    public void deleteTag() throws Exception {
        int work = tag(0, "Work");
        int sub = tag(work, "Sub");
        myDatabase db = new myDatabase(RuntimeEnvironment.getApplication());
        db.insertTimestamp(1000, work, "w");
        db.insertTimestamp(2000, sub, "s");
        db.registerTagShortcut(sub);
        // A shortcut and a link from widget 7, both on the sub tag, which deleting its parent must
        // remove too.
        db.registerWidget(7, sub);
        MainActivity a = start();
        tagMenu(a, 0, R.id.delete);
        Dialog d = dialog();
        Screens.save(d, "h6_confirm");
        // The button's label counts down from Delete(5); each of the first four presses keeps the
        // dialog open, and only Delete(1) deletes.
        for (int i = 5; i > 1; i--) {
            click(button(d.getWindow().getDecorView(), "Delete(" + i + ")"));
            assertTrue(d.isShowing());
        }
        click(button(d.getWindow().getDecorView(), "Delete(1)"));
        assertFalse(d.isShowing());
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        assertEquals(0, tags(a).getAdapter().getItemCount());
        for (String table : new String[]{"timestamps", "memos", "tag_shortcuts", "widgets"}) {
            // The table name is the assertion message, so a failure names the table that still has
            // rows.
            assertEquals(table, 0, count(a.getDatabase(), "select count(*) from " + table));
        }
        // Only the root tag is left.
        assertTrue(a.getDatabase().existOnlyRootTag());
        // With no shortcuts left, the shortcut bar is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.shortcuts_rv).getVisibility());
    }

    /** H7: move a tag into another; moving it into itself is refused. */
    @Test
    public void moveTag() throws Exception {
        int work = tag(0, "Work");
        int home = tag(0, "Home");
        MainActivity a = start();
        // Move mode shows a bar with a Move here button that names the tag being moved.
        tagMenu(a, 0, R.id.move);
        Button moveHere = a.findViewById(R.id.move_here);
        assertEquals(View.VISIBLE, a.findViewById(R.id.move_layout).getVisibility());
        assertEquals("Move here: Work", moveHere.getText().toString());
        // The arrow on Home, at position 1, enters it while move mode stays on.
        click(tagView(a, 1).findViewById(R.id.moveToSub));
        Screens.save(a, "h7_moving");
        click(moveHere);
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        assertEquals(home, a.getDatabase().selectTag(work).getParentId());
        // Move mode ends, and the grid now shows Home's children, with Work first.
        assertEquals(View.GONE, a.findViewById(R.id.move_layout).getVisibility());
        assertEquals("Work", text(tagView(a, 0), R.id.name));

        tagMenu(a, 0, R.id.move);
        // Now inside Home, this enters Work itself, so the move targets Work's own subtree; it is
        // refused and the parent is unchanged.
        click(tagView(a, 0).findViewById(R.id.moveToSub));
        click(moveHere);
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());
        assertEquals(home, a.getDatabase().selectTag(work).getParentId());
    }

    /** H8: the arrow opens a tag's children; a drag reorders tags and the order is saved. */
    @Test
    @Config(qualifiers = "h640dp") // all three cells on screen: a drag past the list's edge auto-scrolls without end here
    public void childrenAndDrag() throws Exception {
        int work = tag(0, "Work");
        tag(work, "A");
        tag(work, "B");
        tag(work, "C");
        MainActivity a = start();
        // The arrow on Work enters it, and the address bar's current id follows.
        click(tagView(a, 0).findViewById(R.id.moveToSub));
        assertEquals(work, a.getTagAddressBar().getCurrentId());
        assertEquals(3, tags(a).getAdapter().getItemCount());
        // Dragging A at position 0 past C at position 2 puts A last; B and C each move up by one.
        drag(tags(a), tagView(a, 0), tagView(a, 2));
        Screens.save(a, "h8_dragged");
        StringBuilder order = new StringBuilder();
        for (Tag t : a.getDatabase().selectChildren(work)) order.append(t.getName()).append(t.getPosition());
        assertEquals("B0C1A2", order.toString());
        // The grid shows A in the last cell as well.
        assertEquals("A", text(tagView(a, 2), R.id.name));
    }

    /**
     * Children of parent as name and position pairs, for example "A0 C1", in the order
     * selectChildren returns them.
     */
    static String order(myDatabase db, int parent) {
        StringBuilder s = new StringBuilder();
        for (Tag t : db.selectChildren(parent)) s.append(t.getName()).append(t.getPosition()).append(' ');
        return s.toString().trim();
    }

    /** Name check: blank or with "/" refused with a toast, unique under one parent only; rename checks the same. */
    @Test
    public void nameRules() {
        MainActivity a = start();
        MainModel m = a.getMainModel();
        for (String bad : new String[]{"", "   ", "/", "x/y"}) {
            // Reset so that each check sees the toast from this call, not one left over from the
            // previous pass.
            ShadowToast.reset();
            assertFalse(bad, m.createTag(bad));
            assertEquals("Invalid name", ShadowToast.getTextOfLatestToast());
        }
        assertTrue(m.createTag("ab"));
        // A duplicate name under the same parent fails with a different toast from an invalid
        // name.
        assertFalse(m.createTag("ab"));
        assertEquals("Failed to create the tag", ShadowToast.getTextOfLatestToast());
        // Under tag 1, the first ab, the same name is allowed.
        m.setTagAddress(1);
        assertTrue(m.createTag("ab"));
        Tag t = a.getDatabase().selectTag(1);
        // Renames with a slash or a blank name fail and leave the name unchanged.
        assertFalse(m.renameTag(t, "p/q"));
        assertFalse(m.renameTag(t, " "));
        assertEquals("ab", a.getDatabase().selectTag(1).getName());
        // Full names start at /root and join the names with slashes; the second ab has id 2.
        assertEquals("/root/ab/ab", a.getDatabase().selectTagFullName(2));
        assertTrue(m.renameTag(t, "cd"));
        // The child's full name follows its parent's new name.
        assertEquals("/root/cd/ab", a.getDatabase().selectTagFullName(2));
    }

    /** Delete cascade: the whole subtree and its records go, later siblings close the gap; the root stays. */
    @Test
    public void deleteRules() {
        tag(0, "A");
        int b = tag(0, "B");
        int c = tag(0, "C");
        // B1 sits under B and B2 under B1, and B2 gets a record below, so the deletion must reach
        // two levels down.
        int b2 = tag(tag(b, "B1"), "B2");
        MainActivity a = start();
        myDatabase db = a.getDatabase();
        db.insertTimestamp(1, b2, "x");
        db.insertTimestamp(2, c, "y");
        // Deleting B removes B, B1 and B2: six tags including the root leave three, and C closes
        // the gap from position 2 to position 1.
        a.getMainModel().deleteTag(db.selectTag(b));
        assertEquals("A0 C1", order(db, 0));
        assertEquals(3, count(db, "select count(*) from tags"));
        // The only record left belongs to C; count() reads its tag_id.
        assertEquals(c, count(db, "select tag_id from timestamps"));
        assertEquals("y", db.getReadableDatabase().compileStatement("select memo from memos").simpleQueryForString());
        // Deleting the root is refused with Failed, and the root remains.
        a.getMainModel().deleteTag(db.selectTag(0));
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());
        assertTrue(db.existTag(0));
    }

    /** Move: never into itself or a descendant; it goes last under the new parent, old siblings close up, full names follow. */
    @Test
    public void moveRules() {
        int a = tag(0, "A");
        int b = tag(0, "B");
        int c = tag(0, "C");
        int a2 = tag(tag(a, "A1"), "A2");
        MainActivity act = start();
        MainModel m = act.getMainModel();
        myDatabase db = act.getDatabase();
        // Moving A into itself or into its grandchild A2 fails and leaves A under the root.
        for (int into : new int[]{a, a2}) {
            m.setTagAddress(into);
            m.moveTagCurrentAddress(db.selectTag(a));
            assertEquals("Failed", ShadowToast.getTextOfLatestToast());
            assertEquals(0, db.selectTag(a).getParentId());
        }
        m.setTagAddress(c);
        // Each moved tag goes last under C, A first and then B, while C closes up to position 0
        // under the root.
        m.moveTagCurrentAddress(db.selectTag(a));
        m.moveTagCurrentAddress(db.selectTag(b));
        assertEquals("C0", order(db, 0));
        assertEquals("A0 B1", order(db, c));
        // A2's full name follows its ancestor's move.
        assertEquals("/root/C/A/A1/A2", db.selectTagFullName(a2));
    }

    /** Position order: moving a tag up shifts those between down by one; a new tag goes last. */
    @Test
    public void positionRules() {
        for (String n : new String[]{"A", "B", "C", "D"}) tag(0, n);
        MainActivity a = start();
        myDatabase db = a.getDatabase();
        // D, with id 4, goes from position 3 to position 1, and B and C between shift down by one,
        // from 1 to 2 and from 2 to 3.
        a.getMainModel().updateTagPosition(db.selectTag(4), 3, 1);
        assertEquals("A0 D1 B2 C3", order(db, 0));
        // A new tag takes the position after the last one, 4.
        a.getMainModel().createTag("E");
        assertEquals("A0 D1 B2 C3 E4", order(db, 0));
    }
}
