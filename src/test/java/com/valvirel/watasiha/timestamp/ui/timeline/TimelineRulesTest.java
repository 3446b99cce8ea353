/*
 * Checks the rules beneath the Timeline jobs. These cover time-range bounds per unit and per step,
 * the record editor's date, time and second pickers, memo undo and redo, tag names cut as plain
 * text, memo matching, sort orders, paging, and which records a bulk delete takes. It reuses the
 * 37-record setup and the tap helpers of TimelineTestBase, and adds records through the activity's
 * database where a rule needs them. Range bounds are read from the TimeRangePicker itself and
 * compared with local-midnight times built by at().
 */
package com.valvirel.watasiha.timestamp.ui.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.valvirel.watasiha.timestamp.R;
import com.valvirel.watasiha.timestamp.mTime;
import com.valvirel.watasiha.timestamp.ui.TimeRangePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** The rules the Timeline jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimelineRulesTest extends TimelineTestBase {

    /**
     * Returns local midnight of the given date. month0 counts from 0, so at(2024, 2, 13) is 13
     * March 2024.
     */
    static long at(int year, int month0, int day) {
        return new GregorianCalendar(year, month0, day).getTimeInMillis();
    }

    /**
     * calculatedTo is the last millisecond inside the range, one below the exclusive end passed
     * here.
     */
    private void assertRange(TimeRangePicker picker, long from, long toExclusive) {
        assertEquals(from, picker.calculatedFrom());
        assertEquals(toExclusive - 1, picker.calculatedTo());
    }

    /**
     * A range that is off spans 0 to Long.MAX_VALUE, which lets every record through.
     */
    private static void assertOff(TimeRangePicker picker) {
        assertEquals(0, picker.calculatedFrom());
        assertEquals(Long.MAX_VALUE, picker.calculatedTo());
    }

    /**
     * Sets the date on the latest dialog, taken to be a DatePickerDialog, and confirms it. month0
     * is 0-based, as in DatePicker.
     */
    private static void pick(int year, int month0, int day) {
        DatePickerDialog dialog = (DatePickerDialog) dialog();
        dialog.getDatePicker().updateDate(year, month0, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * The filter takes effect only at the find tap, not when the text is set.
     */
    private void search(String word) {
        ((EditText) activity.findViewById(R.id.editText)).setText(word);
        click(R.id.find);
    }

    /** Day, week (Sunday-Saturday), month, year bounds; steps back and forward; 0-based months in pickers. */
    @Test
    public void rangeBoundsPerUnitAndSteps() throws Exception {
        open();
        TimeRangePicker picker = activity.findViewById(R.id.time_range_picker);
        // Before any unit is tapped, the range is off.
        assertOff(picker);
        click(R.id.from);
        Calendar now = Calendar.getInstance();
        DatePickerDialog fromDialog = (DatePickerDialog) dialog();
        // The from picker opens on the 1st of the current month.
        assertEquals(now.get(Calendar.MONTH), fromDialog.getDatePicker().getMonth());
        assertEquals(1, fromDialog.getDatePicker().getDayOfMonth());
        pick(2024, 2, 13);
        // Choosing a from date alone leaves the range off and changes only the label.
        assertOff(picker);
        assertEquals(mTime.getFormatDate(activity, at(2024, 2, 13)), ((TextView) activity.findViewById(R.id.from)).getText());

        click(R.id.week);
        // 13 March 2024 is a Wednesday, so its week runs from Sunday the 10th up to Sunday the
        // 17th.
        assertRange(picker, at(2024, 2, 10), at(2024, 2, 17));
        click(R.id.decrement);
        assertRange(picker, at(2024, 2, 3), at(2024, 2, 10));
        // Switching to month keeps the current start, 3 March, and widens the range to all of
        // March.
        click(R.id.month);
        assertRange(picker, at(2024, 2, 1), at(2024, 3, 1));
        click(R.id.decrement);
        assertRange(picker, at(2024, 1, 1), at(2024, 2, 1));
        click(R.id.increment);
        assertRange(picker, at(2024, 2, 1), at(2024, 3, 1));
        click(R.id.year);
        assertRange(picker, at(2024, 0, 1), at(2025, 0, 1));
        click(R.id.increment);
        assertRange(picker, at(2025, 0, 1), at(2026, 0, 1));
        // Day takes the current start, 1 January 2025. One step back gives 31 December 2024, a day
        // with no records, hence 0 rows.
        click(R.id.day);
        click(R.id.decrement);
        assertRange(picker, at(2024, 11, 31), at(2025, 0, 1));
        assertEquals(0, count());

        click(R.id.to);
        DatePickerDialog toDialog = (DatePickerDialog) dialog();
        // The to picker shows the last day inside the range, 31 December, not the exclusive end.
        assertEquals(11, toDialog.getDatePicker().getMonth());
        assertEquals(31, toDialog.getDatePicker().getDayOfMonth());
        pick(2025, 0, 1);
        // A to date counts as a whole day, so picking 1 January moves the exclusive end to 2
        // January.
        assertRange(picker, at(2024, 11, 31), at(2025, 0, 2));
        // Apply turns the range off again and brings back the unfiltered first page of 30.
        click(R.id.applyTimeRange);
        assertOff(picker);
        assertEquals(30, count());
    }

    /** The editor's date (0-based month), time, second and tweak buttons set the record's time. */
    @Test
    public void editorPickersSetTheTime() throws Exception {
        open();
        rowMenu(0, R.id.edit);
        Dialog editor = dialog();
        click(editor, R.id.date);
        Calendar record = Calendar.getInstance();
        record.setTimeInMillis(PREV15);
        // The date picker opens on the month of the record being edited, the 15th of last month.
        assertEquals(record.get(Calendar.MONTH), ((DatePickerDialog) dialog()).getDatePicker().getMonth());
        // 29 February 2024 tests a leap day, month 1 being February.
        pick(2024, 1, 29);
        assertEquals(mTime.getFormatDate(activity, at(2024, 1, 29)), text(editor.getWindow().getDecorView(), R.id.date));
        click(editor, R.id.time);
        TimePickerDialog time = (TimePickerDialog) dialog();
        time.updateTime(13, 45);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(editor, R.id.second);
        Dialog second = dialog();
        // The record's seconds are 0, so the second picker starts there.
        assertEquals(0, ((NumberPicker) second.findViewById(R.id.second)).getValue());
        click(second, R.id.ok);
        // minus then aMinute takes one minute off 13:45, giving 13:44 with the seconds still 0.
        click(editor, R.id.minus);
        click(editor, R.id.aMinute);
        assertEquals("0 " + activity.getString(R.string.second), text(editor.getWindow().getDecorView(), R.id.second));
        click(editor, R.id.ok);
        // Date, time and the one-minute step combine to 29 February 2024 13:44, and the tag stays
        // /home.
        assertEquals(time(at(2024, 1, 29) + 13 * HOUR + 44 * MIN) + "\n/home", text(row(0), R.id.timestamp));
    }

    /** Undo and redo of the memo in the editor, its counter, and cancel asking before it drops a change. */
    @Test
    public void memoUndoRedo() throws Exception {
        open();
        rowMenu(0, R.id.edit);
        Dialog editor = dialog();
        EditText input = editor.findViewById(R.id.input);
        ViewGroup undoRedo = editor.findViewById(R.id.undoRedo);
        View undo = undoRedo.getChildAt(0), redo = undoRedo.getChildAt(1);
        // Each append is one undo step.
        input.getText().append(" one");
        input.getText().append(" two");
        undo.performClick();
        assertEquals("gamma one", input.getText().toString());
        // The second undo returns to gamma, and the third finds nothing left and changes nothing.
        undo.performClick();
        undo.performClick();
        assertEquals("gamma", input.getText().toString());
        redo.performClick();
        assertEquals("gamma one", input.getText().toString());
        input.getText().append("!");
        // Typing ! after an undo drops the redo step for two, so this redo leaves the text as it
        // is.
        redo.performClick();
        assertEquals("gamma one!", input.getText().toString());
        // The counter shows the memo's length against 1000: gamma one! has 10 characters.
        assertEquals("10/1000", text(editor.getWindow().getDecorView(), R.id.room));

        // Cancel with a changed memo asks first and keeps the editor open. One Yes closes it, and
        // the record keeps gamma.
        click(editor, R.id.cancel);
        assertTrue(editor.isShowing());
        pressYes(1);
        assertFalse(editor.isShowing());
        assertEquals("gamma", text(row(0), R.id.memo));
    }

    /** Under a tag whose name holds regular-expression characters, rows show the name below it. */
    @Test
    public void relativeTagNameIsCutLiterally() throws Exception {
        open();
        // Run (AM) holds parentheses, which are characters with meaning in a regular expression.
        activity.getDatabase().insertTag(0, "Run (AM)", 0xff000000, 0xffffffff); // id 4
        activity.getDatabase().insertTag(4, "Legs", 0xff000000, 0xffffffff);     // id 5
        activity.getDatabase().insertTimestamp(TODAY - 14 * HOUR, 5, null);
        // The third entry of the root's child list is Run (AM), after work and home.
        pickChild(activity.findViewById(R.id.nodes), 0, 2);
        assertEquals(4, activity.getTagAddressBar().getCurrentId());
        // The row's address is cut relative to Run (AM), which leaves /Legs.
        assertEquals(time(TODAY - 14 * HOUR) + "\n/Legs", text(row(0), R.id.timestamp));
    }

    /** "_" finds records with any memo; words match inside memos, case and quotes kept. */
    @Test
    public void memoFilterWords() throws Exception {
        open();
        // Adds a 14th memo, on home, holding an apostrophe and a percent sign.
        activity.getDatabase().insertTimestamp(TODAY - 14 * HOUR, 3, "it's 100%");
        search("_");
        // _ matches each of the 14 records that have a memo.
        assertEquals(14, count());
        search("it's");
        assertEquals(1, count());
        // Matching keeps case, so ALPHA finds none of the lowercase memos.
        search("ALPHA");
        assertEquals(0, count());
        // pha be matches across the space inside alpha beta on the 3 meeting records. The work
        // memos, alpha followed by a number, lack the be.
        search("pha be");
        assertEquals(3, count());
    }

    /** Updated-time order puts an edited record first; created order follows insertion. */
    @Test
    public void sortByUpdatedAndCreated() throws Exception {
        open();
        click(R.id.sort);
        // The sort picker stays the latest dialog through these taps, so each dialog() call
        // reaches it.
        click(dialog(), R.id.update_time);
        click(dialog(), R.id.desc);
        click(dialog(), R.id.ok);
        // Keeps row 20's time so the same record can be found at the top after the edit.
        String edited = text(row(20), R.id.timestamp);
        rowMenu(20, R.id.edit);
        ((EditText) dialog().findViewById(R.id.input)).setText("fresh");
        click(dialog(), R.id.ok);
        // The edit raises the record's updated time above all others, so in descending updated
        // order it comes first.
        assertEquals(edited, text(row(0), R.id.timestamp));
        assertEquals("fresh", text(row(0), R.id.memo));

        click(R.id.sort);
        click(dialog(), R.id.created_time);
        click(dialog(), R.id.asc);
        click(dialog(), R.id.ok);
        // Created order, ascending, starts with the first record inserted: the work record at
        // 01:00 today.
        assertEquals(time(TODAY + HOUR) + "\n/work", text(row(0), R.id.timestamp));
    }

    /** A short page still loads on; the empty one ends paging; a new search starts paging again. */
    @Test
    public void pagingEndsAndRestarts() throws Exception {
        open();
        search("alpha");
        // alpha gives 11 rows, a page shorter than 30.
        assertEquals(11, count());
        // The next load finds nothing, so the count stays 11 and the bottom toast shows.
        scrollToEnd();
        assertEquals(11, count());
        assertEquals(activity.getString(R.string.reached_bottom_on_timeline), ShadowToast.getTextOfLatestToast());
        // An empty search starts paging from the top again: 30 rows, then 37 after a scroll.
        search("");
        assertEquals(30, count());
        scrollToEnd();
        assertEquals(37, count());
    }

    /** Deleting the found records takes only the tapped record's own tag, within memo and range. */
    @Test
    public void deleteFoundsKeepsOtherTagsMemosAndTimes() throws Exception {
        open();
        // A work record with no memo, at 11:00 yesterday, sits outside both the alpha search and
        // today's range.
        activity.getDatabase().insertTimestamp(TODAY - 13 * HOUR, 1, null);
        search("alpha");
        assertEquals(11, count());
        // Row 3 is the first work record after the three meeting ones. Its delete takes the 8
        // alpha work records and keeps the 3 meeting records under the child tag.
        rowMenu(3, R.id.delete_founds);
        pressYes(5);
        assertEquals(3, count());
        assertEquals(time(TODAY - 12 * HOUR) + "\n/work/meeting", text(row(0), R.id.timestamp));

        ((EditText) activity.findViewById(R.id.editText)).setText("");
        // The cleared memo box takes effect when today is tapped, even without find: 32 − 8 = 24
        // work records remain today.
        click(R.id.today);
        assertEquals(24, count());
        rowMenu(0, R.id.delete_founds);
        // Deleting the found records removes those 24 but only within today's range.
        pressYes(5);
        assertEquals(0, count());
        click(R.id.applyTimeRange);
        // With the range off, 6 records remain: 2 home, 1 work and 3 meeting. In ascending order
        // the work record at 11:00 yesterday is row 2, before the meeting records at 12:00.
        assertEquals(6, count());
        assertEquals(time(TODAY - 13 * HOUR) + "\n/work", text(row(2), R.id.timestamp));
    }
}
