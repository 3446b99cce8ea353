/*
 * Drives the Timeline tab of MainActivity by taps, one test per job T1-T7, and checks the rows,
 * dialogs, toasts, clipboard and share intents that follow. Each test starts from open(), which
 * loads 37 records under work, meeting and home and lands on the tab. The helpers row(),
 * rowMenu(), dialog() and pressYes() act on whatever list row or dialog was shown last, so the
 * steps must run in the order written. reopen(true) builds a new MainActivity to check that a
 * setting outlives a restart.
 */
package com.valvirel.watasiha.timestamp.ui.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valvirel.watasiha.timestamp.R;
import com.valvirel.watasiha.timestamp.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Jobs T1-T7: one test each, the Timeline tab of MainActivity driven by taps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimelineJobsTest extends TimelineTestBase {

    /** T1: 30 rows, more at the bottom, then the "reached bottom" toast; each row's parts. */
    @Test
    public void t1ListsThirtyAtATimeToTheBottom() throws Exception {
        open();
        Screens.save(activity, "timeline_t1_list");
        // The first page holds 30 of the 37 records, oldest first, so the two home records on the
        // 15th of last month lead.
        assertEquals(30, count());
        View first = row(0);
        assertEquals(time(PREV15) + "\n/home", text(first, R.id.timestamp));
        assertEquals("gamma", text(first, R.id.memo));
        // The two home records lie one hour apart, at 00:00 and 01:00, which matches the 01:00:00
        // shown.
        assertEquals("01:00:00", text(first, R.id.interval));
        // Row 2 is the first meeting record from yesterday noon, and its address shows the full
        // path /work/meeting.
        assertEquals(time(TODAY - 12 * HOUR) + "\n/work/meeting", text(row(2), R.id.timestamp));

        // The first scroll loads the last 7 records as a short page and shows no toast.
        scrollToEnd();
        assertEquals(37, count());
        assertNull(ShadowToast.getTextOfLatestToast());
        // Scrolling again loads an empty page, so the count stays 37 and paging ends with the
        // reached-bottom toast.
        scrollToEnd();
        assertEquals(37, count());
        assertEquals(activity.getString(R.string.reached_bottom_on_timeline), ShadowToast.getTextOfLatestToast());
        Screens.save(activity, "timeline_t1_bottom");
    }

    /** T2: today, day unit, step back and forward; memo words, "_", suggestions kept. */
    @Test
    public void t2FiltersByTimeRangeAndMemo() throws Exception {
        open();
        click(R.id.today);
        // Today's range holds the 32 work records from 01:00, so a first page of 30 starts at
        // 01:00.
        assertEquals(30, count());
        assertEquals(time(TODAY + HOUR) + "\n/work", text(row(0), R.id.timestamp));
        click(R.id.day);
        // With the day unit, one step back covers only yesterday, where the three meeting records
        // lie.
        click(R.id.decrement);
        assertEquals(3, count());
        assertEquals(time(TODAY - 12 * HOUR) + "\n/work/meeting", text(row(0), R.id.timestamp));
        Screens.save(activity, "timeline_t2_yesterday");
        click(R.id.increment);
        assertEquals(time(TODAY + HOUR) + "\n/work", text(row(0), R.id.timestamp));
        // Apply turns the range off here, so the oldest record, on the 15th of last month, leads
        // again.
        click(R.id.applyTimeRange);
        assertEquals(time(PREV15) + "\n/home", text(row(0), R.id.timestamp));

        AutoCompleteTextView memo = activity.findViewById(R.id.editText);
        memo.setText("alpha");
        click(R.id.find);
        // alpha matches 8 work memos (every 4th of 32) plus the 3 meeting memos, giving 11.
        assertEquals(11, count());
        for (int i = 0; i < 11; i++) assertTrue(text(row(i), R.id.memo).contains("alpha"));
        // The underscore button fills the memo box with _, which matches every record that has a
        // memo: 8 + 3 + 2 = 13.
        click(R.id.under_bar);
        assertEquals("_", memo.getText().toString());
        assertEquals(13, count());
        Screens.save(activity, "timeline_t2_memo");
        // A second tap lifts the memo filter, which brings back the first page of 30.
        click(R.id.under_bar);
        assertEquals(30, count());

        // After a restart, the memo box's suggestions still offer the earlier search word alpha.
        reopen(true);
        memo = activity.findViewById(R.id.editText);
        boolean offered = false;
        for (int i = 0; i < memo.getAdapter().getCount(); i++) offered |= "alpha".equals(memo.getAdapter().getItem(i));
        assertTrue(offered);
    }

    /** T3: the sort picker sets descending order, kept after a restart. */
    @Test
    public void t3SortsAndKeepsTheOrder() throws Exception {
        open();
        click(R.id.sort);
        Dialog picker = dialog();
        // The picker opens on ascending order.
        assertTrue(((RadioButton) picker.findViewById(R.id.asc)).isChecked());
        Screens.save(picker, "timeline_t3_sort");
        click(picker, R.id.desc);
        click(picker, R.id.ok);
        // The newest record is the 32nd work record, at 01:00 + 31 × 10 min = 06:10 today.
        String newest = time(TODAY + HOUR + 31 * 10 * MIN) + "\n/work";
        assertEquals(newest, text(row(0), R.id.timestamp));

        // The restart shows the descending order was stored and not only held by the running
        // activity.
        reopen(true);
        assertEquals(newest, text(row(0), R.id.timestamp));
    }

    /** T4: edit a record's tag (ChangeTagDialog), time and memo; a long press opens the editor too. */
    @Test
    public void t4EditsTagTimeAndMemo() throws Exception {
        open();
        rowMenu(0, R.id.edit);
        Dialog editor = dialog();
        // Row 0 is the home record at 00:00 on the 15th of last month, so the editor shows /home.
        assertEquals("/home", text(editor.getWindow().getDecorView(), R.id.change_tag_address));
        click(editor, R.id.change_tag_address);
        Dialog changeTag = dialog();
        Screens.save(changeTag, "timeline_t4_change_tag");
        // Opens the child list at the first address node and picks its first entry, which the next
        // check shows is work.
        pickChild(changeTag.findViewById(R.id.nodes), 0, 0);
        click(changeTag, R.id.ok);
        assertFalse(changeTag.isShowing());
        assertEquals("/work", text(editor.getWindow().getDecorView(), R.id.change_tag_address));
        // twentySec moves the record 20 seconds later, as the PREV15 + 20_000 check below shows.
        click(editor, R.id.twentySec);
        ((EditText) editor.findViewById(R.id.input)).setText("gamma edited");
        Screens.save(editor, "timeline_t4_edit");
        click(editor, R.id.ok);
        assertFalse(editor.isShowing());

        // The edited record is still first, since 20 s past 00:00 is older than the other home
        // record at 01:00.
        View first = row(0);
        assertEquals(time(PREV15 + 20_000) + "\n/work", text(first, R.id.timestamp));
        assertEquals("gamma edited", text(first, R.id.memo));

        // A long press on row 1, the home record at 01:00, opens a dialog whose message begins
        // with that record's time.
        row(1).performLongClick();
        idle();
        assertTrue(text(dialog().getWindow().getDecorView(), R.id.message).startsWith(time(PREV15 + HOUR)));
    }

    /** T5: delete one record (2 presses), all found of its tag (5 presses), go to a record's tag. */
    @Test
    public void t5DeletesAndGoesToTheTag() throws Exception {
        open();
        rowMenu(0, R.id.delete);
        // Delete asks twice: after one Yes the confirmation stays up and all 30 rows remain.
        pressYes(1);
        assertEquals(30, count());
        Screens.save(dialog(), "timeline_t5_delete");
        pressYes(1);
        assertEquals(29, count());
        // With the 00:00 record gone, the 01:00 home record leads.
        assertEquals(time(PREV15 + HOUR) + "\n/home", text(row(0), R.id.timestamp));

        // Row 4 is the first work record, after one home row and three meeting rows. Deleting the
        // found records takes five Yes presses, and after four the 29 rows are still there.
        rowMenu(4, R.id.delete_founds);
        pressYes(4);
        assertEquals(29, count());
        pressYes(1);
        // All 32 work records go, while the 3 meeting records under the child tag stay: 1 home + 3
        // meeting = 4.
        assertEquals(4, count());

        // Row 1 is a meeting record, so the address bar moves to tag id 2 and lists only that
        // tag's 3 records.
        rowMenu(1, R.id.move_to_this_address);
        assertEquals(2, activity.getTagAddressBar().getCurrentId());
        assertEquals(3, count());
        // Under its own tag a row's address part is empty, which leaves just the time and a
        // newline.
        assertEquals(time(TODAY - 12 * HOUR) + "\n", text(row(0), R.id.timestamp));
        Screens.save(activity, "timeline_t5_tag");
    }

    /** T6: font size, memo on one line, interval hidden. */
    @Test
    public void t6ChangesFontSizeMemoAndInterval() throws Exception {
        open();
        // Rows start at text size 12.
        assertEquals(12f, ((TextView) row(0).findViewById(R.id.timestamp)).getTextSize(), 0);
        rowMenu(0, R.id.font_size);
        Dialog picker = dialog();
        click(picker, R.id.plusPlus);
        click(picker, R.id.plusPlus);
        click(picker, R.id.minus);
        Screens.save(picker, "timeline_t6_font_picker");
        // Two plusPlus taps and one minus tap take the size from 12 to 17, and the new size
        // applies to both timestamp and memo.
        click(picker, R.id.ok);
        assertEquals(17f, ((TextView) row(0).findViewById(R.id.timestamp)).getTextSize(), 0);
        assertEquals(17f, ((TextView) row(0).findViewById(R.id.memo)).getTextSize(), 0);

        rowMenu(0, R.id.switch_memo_appearance);
        // The memo switch limits the memo to one line.
        assertEquals(1, ((TextView) row(0).findViewById(R.id.memo)).getMaxLines());
        rowMenu(0, R.id.switch_interval_visibility);
        assertEquals(View.GONE, row(0).findViewById(R.id.interval).getVisibility());
        Screens.save(activity, "timeline_t6_font");

        // After a restart, the size and the hidden interval are still in force.
        reopen(true);
        assertEquals(17f, ((TextView) row(0).findViewById(R.id.timestamp)).getTextSize(), 0);
        assertEquals(View.GONE, row(0).findViewById(R.id.interval).getVisibility());
    }

    /** T7: share and copy a record or its memo; overflow: copy and share all found records. */
    @Test
    public void t7SharesAndCopies() throws Exception {
        open();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The whole-record text is the time, two spaces, the address, a newline and the memo.
        String whole = time(PREV15) + "  /home\ngamma";
        rowMenu(0, R.id.share_whole);
        // Each share goes out as a chooser that sharedText() reads, and each copy replaces the
        // primary clip.
        assertEquals(whole, sharedText());
        rowMenu(0, R.id.share_memo);
        assertEquals("gamma", sharedText());
        rowMenu(0, R.id.copy_to_clipboard_whole);
        assertEquals(whole, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        rowMenu(0, R.id.copy_to_clipboard_memo);
        assertEquals("gamma", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        AutoCompleteTextView memo = activity.findViewById(R.id.editText);
        // beta matches only the three meeting memos.
        memo.setText("beta");
        click(R.id.find);
        click(R.id.fragment_menu);
        org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.copy_to_clipboard_all, 0);
        String found = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // Copy all joins the found records with a blank line between them, so three records give
        // three parts.
        assertEquals(3, found.split("\n\n").length);
        assertTrue(found.startsWith(time(TODAY - 12 * HOUR) + "  /work/meeting\nalpha beta\n\n"));
        click(R.id.fragment_menu);
        org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.share_all, 0);
        // Share all sends the same text that copy all put on the clipboard.
        assertEquals(found, sharedText());
    }

    /**
     * Takes the next activity the app started, checks that it is a chooser wrapping an ACTION_SEND
     * intent, and returns that intent's text. Robolectric hands out each started intent once, so
     * each call reads the share made just before it.
     */
    private String sharedText() {
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }
}
