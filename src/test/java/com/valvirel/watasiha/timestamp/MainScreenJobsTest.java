/*
 * Robolectric tests of the main screen's address bar, shortcut strip, overflow menu and review
 * prompt, plus the database rules for shortcut order. Tags are created with HomeJobsTest helpers
 * before launch, so the activity shows them when it starts. launch, overflow, node and names are
 * the shared steps, and each one idles the looper so the views reflect the last action. Several
 * tests destroy the controller and launch again, which checks that state survives through storage
 * and not only in the activity instance.
 */
package com.valvirel.watasiha.timestamp;

import static com.valvirel.watasiha.timestamp.HomeJobsTest.button;
import static com.valvirel.watasiha.timestamp.HomeJobsTest.click;
import static com.valvirel.watasiha.timestamp.HomeJobsTest.dialog;
import static com.valvirel.watasiha.timestamp.HomeJobsTest.drag;
import static com.valvirel.watasiha.timestamp.HomeJobsTest.idle;
import static com.valvirel.watasiha.timestamp.HomeJobsTest.tag;
import static com.valvirel.watasiha.timestamp.HomeJobsTest.tagMenu;
import static com.valvirel.watasiha.timestamp.HomeJobsTest.tagView;
import static com.valvirel.watasiha.timestamp.HomeJobsTest.tags;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvirel.watasiha.timestamp.database.myDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenJobsTest {
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.valvirel.watasiha.timestamp";

    /**
     * Idling after setup lets posted start-up work finish. The controller is returned, not the
     * activity, so tests can pause, stop and destroy it to simulate a restart.
     */
    static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return c;
    }

    /**
     * Clicking fragment_menu must create a PopupMenu, or getLatestPopupMenu returns null. The item
     * is then fired by its id, just as a tap on it would.
     */
    static void overflow(MainActivity a, int item) {
        click(a.findViewById(R.id.fragment_menu));
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        idle();
    }

    /**
     * Each child of the nodes layout is one entry of the address bar, with index 0 being the root.
     * part selects either that entry's node label or its separator.
     */
    static View node(MainActivity a, int i, int part) {
        LinearLayout nodes = a.findViewById(R.id.nodes);
        return nodes.getChildAt(i).findViewById(part);
    }

    /**
     * Joins the text of the attached children with spaces, so "Work Home" means Work sits before
     * Home in the strip. Every child must be a TextView, or the cast throws.
     */
    static String names(RecyclerView rv) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) s.append(((TextView) rv.getChildAt(i)).getText()).append(' ');
        return s.toString().trim();
    }


    /** M3: a separator lists the children to pick from; a node goes back to its tag. */
    @Test
    public void addressBar() throws Exception {
        // This builds the chain root, Work, Sub, Level number 0 to 3, with Home as a second child
        // of root. That is why root's separator lists exactly two children.
        int work = tag(0, "Work");
        int level = tag(work, "Sub");
        tag(0, "Home");
        for (int i = 0; i < 4; i++) level = tag(level, "Level number " + i);
        MainActivity a = launch().get();
        click(node(a, 0, R.id.separator));
        Dialog d = dialog();
        ListView list = Screens.findList(d.getWindow().getDecorView());
        assertEquals(2, list.getCount());
        Screens.save(d, "m3_children");
        // Work is listed first, ahead of Home, which was created after it.
        assertEquals("Work", ((TextView) list.getChildAt(0)).getText().toString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        assertFalse(d.isShowing());
        assertEquals(work, a.getTagAddressBar().getCurrentId());
        // Choosing Work adds it as node 1, and the tag list now shows Work's only child, Sub.
        assertEquals("Work", ((TextView) node(a, 1, R.id.node)).getText().toString());
        assertEquals("Sub", HomeJobsTest.text(tagView(a, 0), R.id.name));
        Screens.save(a, "m3_work");
        // Tapping the root node goes back to root, whose two children are listed again.
        click(node(a, 0, R.id.node));
        assertEquals(0, a.getTagAddressBar().getCurrentId());
        assertEquals(2, tags(a).getAdapter().getItemCount());

        // A path wider than the bar is scrolled to its right end, where the current tag is.
        for (int i = 0; i < 6; i++) {
            click(node(a, i, R.id.separator));
            list = Screens.findList(dialog().getWindow().getDecorView());
            list.performItemClick(list.getChildAt(0), 0, 0);
            idle();
        }
        assertEquals(level, a.getTagAddressBar().getCurrentId());
        View nodes = a.findViewById(R.id.nodes);
        // The content width minus the bar's width is the largest possible scrollX, so this asserts
        // the bar is scrolled to its right end.
        assertEquals(nodes.getWidth() - a.getTagAddressBar().getWidth(), a.getTagAddressBar().getScrollX());
        Screens.save(a, "m3_deep_path");
    }

    /** M4: register shortcuts (overflow and tag menu), jump, drag, delete, and hide the strip across restarts. */
    @Test
    public void shortcuts() throws Exception {
        int work = tag(0, "Work");
        int home = tag(0, "Home");
        ActivityController<MainActivity> c = launch();
        MainActivity a = c.get();
        // moveToSub on the first tag view enters Work. The overflow item then registers Work, the
        // current tag.
        click(tagView(a, 0).findViewById(R.id.moveToSub));
        overflow(a, R.id.shortcut_register);
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        click(node(a, 0, R.id.node));
        // Back at root, the tag menu of list item 1 registers Home, so the strip order follows the
        // registration order.
        tagMenu(a, 1, R.id.shortcut_register);
        RecyclerView strip = a.findViewById(R.id.shortcuts_rv);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.shortcutVisibilitySwitch).getVisibility());
        assertEquals("Work Home", names(strip));
        Screens.save(a, "m4_shortcuts");
        click(strip.getChildAt(0));
        assertEquals(work, a.getTagAddressBar().getCurrentId());

        // Dragging the first chip onto the second swaps them, and shortcut 0 in the database
        // becomes Home, so the drag is saved.
        drag(strip, strip.getChildAt(0), strip.getChildAt(1));
        assertEquals("Home Work", names(strip));
        assertEquals(home, a.getDatabase().selectAllTagShortcut().get(0).getTagId());

        c.pause().stop().destroy();
        c = launch();
        a = c.get();
        strip = a.findViewById(R.id.shortcuts_rv);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals("Home Work", names(strip));

        assertTrue(strip.getChildAt(0).performLongClick());
        idle();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.delete, 0);
        idle();
        Dialog d = dialog();
        // The delete dialog's button goes from Delete(2) to Delete(1). After both presses the
        // dialog is closed and the first chip, Home, is gone.
        click(button(d.getWindow().getDecorView(), "Delete(2)"));
        click(button(d.getWindow().getDecorView(), "Delete(1)"));
        assertFalse(d.isShowing());
        assertEquals("Work", names(strip));
        assertEquals(1, a.getDatabase().selectAllTagShortcut().size());

        // The hidden state of the strip must survive the restart below, and a second click shows
        // the strip again.
        click(a.findViewById(R.id.shortcutVisibilitySwitch));
        assertEquals(View.GONE, strip.getVisibility());
        c.pause().stop().destroy();
        a = launch().get();
        assertEquals(View.GONE, a.findViewById(R.id.shortcuts_rv).getVisibility());
        click(a.findViewById(R.id.shortcutVisibilitySwitch));
        assertEquals(View.VISIBLE, a.findViewById(R.id.shortcuts_rv).getVisibility());
    }

    /** M5: overflow "write review" opens the app's store page. */
    @Test
    public void writeReview() {
        MainActivity a = launch().get();
        overflow(a, R.id.write_review);
        // The started intent must be a VIEW of the STORE page.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(STORE, intent.getDataString());
    }

    /** M6: the review prompt shows on the tenth launch only; its OK opens the store page. */
    @Test
    public void reviewPrompt() throws Exception {
        // The latest recorded alert dialog persists across launches within the test, so a null
        // after each of launches one to nine shows none has appeared yet.
        for (int i = 1; i < 10; i++) {
            launch().pause().stop().destroy();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        MainActivity a = launch().get();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        Screens.save(d, "m6_review");
        click(d.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(STORE, shadowOf(a).getNextStartedActivity().getDataString());
        // Clearing the recorded dialog keeps the tenth launch's prompt from hiding whether the
        // eleventh launch shows one.
        ShadowAlertDialog.reset();
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Shortcut order: appended last, a tag once only, a move up shifts the others, deletes (also by tag) close the gap. */
    @Test
    public void shortcutOrderRules() {
        int[] ids = {tag(0, "A"), tag(0, "B"), tag(0, "C"), tag(0, "D")};
        myDatabase db = launch().get().getDatabase();
        // The first registration of each tag returns true; a second registration of a tag returns
        // false and adds nothing.
        for (int id : ids) assertTrue(db.registerTagShortcut(id));
        assertFalse(db.registerTagShortcut(ids[0]));
        // This moves the item at position 3, D, to position 1. B and C shift down one place: A0 B1
        // C2 D3 becomes A0 D1 B2 C3.
        db.updateTagShortcutPosition(db.selectAllTagShortcut().get(3), 3, 1);
        assertEquals("A0 D1 B2 C3", order(db));
        // Deleting the item at index 1, D, closes the gap, leaving A0 B1 C2.
        db.deleteTagShortcut(db.selectAllTagShortcut().get(1));
        assertEquals("A0 B1 C2", order(db));
        // Deleting tag B under root, at its own position, also removes its shortcut, and C moves
        // up to position 1.
        db.deleteTag(0, ids[1], db.selectTag(ids[1]).getPosition());
        assertEquals("A0 C1", order(db));
    }

    /**
     * Prints each name next to its stored position, so a gap or a duplicate position would show in
     * the string.
     */
    static String order(myDatabase db) {
        StringBuilder s = new StringBuilder();
        for (TagShortcut t : db.selectAllTagShortcut()) s.append(t.getTagName()).append(t.getPosition()).append(' ');
        return s.toString().trim();
    }
}
