/*
 * Robolectric tests for the memo list screen. They drive its add and edit dialog (fragment
 * "fragment_memo") and its long-press popup, then check what MemoDao stores for each date. A
 * date's memo is one row whose text holds several lines, each built by ColoredLabel.encode and
 * joined by "##!!##", so the tests seed and compare whole joined strings. The helpers share the
 * activity field: start() must run before dialogView(), typeAndSave() or line(). Each of those
 * helpers idles the main looper first, so dialogs and list updates have settled before views are
 * read.
 */
package com.syvedex.calendar.activity;

import static com.syvedex.calendar.activity.ScreenSupport.clickDialogButton;
import static com.syvedex.calendar.activity.ScreenSupport.clickPopupItem;
import static com.syvedex.calendar.activity.ScreenSupport.findText;
import static com.syvedex.calendar.activity.ScreenSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.syvedex.calendar.R;
import com.syvedex.calendar.TestSupport;
import com.syvedex.calendar.data.CalendarDatabase;
import com.syvedex.calendar.data.Memo;
import com.syvedex.calendar.data.MemoDao;
import com.syvedex.calendar.holiday.ColoredLabel;
import com.syvedex.calendar.view.ColorChooseView;
import com.syvedex.calendar.view.MemoRecyclerView;
import com.syvedex.common.CalendarUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MemosActivityTest {
    /**
     * Seeded lines use the colour picker's default, which is also the colour the first test shows
     * being saved when no colour is picked.
     */
    private static final int COLOR = ColorChooseView.DEFAULT_COLOR;
    private MemoDao dao;
    private MemosActivity activity;

    @Before
    public void setUp() {
        TestSupport.resetDatabase();
        // The dao writes straight to the database, bypassing the screen, so seeded memos are
        // already there when start() builds the activity.
        dao = CalendarDatabase.getInstance(RuntimeEnvironment.getApplication()).getDao(MemoDao.class);
    }

    private void start() {
        activity = Robolectric.buildActivity(MemosActivity.class).setup().get();
        idle();
    }

    /**
     * Inserts one memo row for a yyyyMMdd date; its text may already hold several joined lines.
     */
    private void seed(String date, String text) {
        Memo memo = new Memo();
        memo.setDate(date);
        memo.setText(text);
        dao.insert(memo);
    }

    /**
     * Idles first so a dialog that a click has just opened has its fragment view. If no dialog is
     * open, findFragmentByTag gives null and the getView call throws.
     */
    private View dialogView() {
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag("fragment_memo").getView();
    }

    /**
     * Each dialogView() call idles and looks the fragment up again, so the OK click goes to the
     * dialog currently shown.
     */
    private void typeAndSave(String text) {
        ((EditText) dialogView().findViewById(R.id.et_memo)).setText(text);
        dialogView().findViewById(R.id.bt_ok).performClick();
        idle();
    }

    /** The text view of a memo line on the list. */
    private View line(String text) {
        // findText skips views that are not visible, so a line that has been deleted yields null.
        idle();
        return findText(activity.findViewById(R.id.mrv_memo), text);
    }

    @Test
    public void linesAddedForTodayAreListedAndShownInTheMonthCell() throws Exception {
        start();
        activity.findViewById(R.id.iv_add_new).performClick();
        typeAndSave("장보기");
        activity.findViewById(R.id.iv_add_new).performClick();
        // Pressing OK with empty text leaves the dialog open, which is why the next line still
        // finds the colour chooser in it.
        dialogView().findViewById(R.id.bt_ok).performClick(); // a blank new line is refused
        // Child 2 of the chooser is the third swatch. Its colour is read back rather than assumed,
        // then used in the expected encoding.
        ColorChooseView colors = (ColorChooseView) dialogView().findViewById(R.id.ccv_color);
        ((android.view.ViewGroup) colors.getChildAt(2)).findViewById(R.id.iv_color).performClick();
        int color = colors.getColor();
        typeAndSave("운동");

        String today = CalendarUtils.getTodayString();
        // Both of today's lines end up in one memo row: first the default-coloured one, then the
        // one with the picked colour.
        assertEquals(ColoredLabel.encode("장보기", ColorChooseView.DEFAULT_COLOR) + "##!!##" + ColoredLabel.encode("운동", color),
                dao.getByDate(today).getText());
        assertNotNull(line("장보기"));
        assertNotNull(line("운동"));
        // With memos on the list the banner is visible; the delete test checks that it turns GONE
        // once the list is empty.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_banner).getVisibility());

        activity.findViewById(R.id.ib_home).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        CalendarMonthActivity month = Robolectric.buildActivity(CalendarMonthActivity.class).setup().get();
        // the month cells are filled by background tasks
        for (int i = 0; i < 300 && findText(month.getWindow().getDecorView(), "장보기") == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertNotNull(findText(month.getWindow().getDecorView(), "장보기"));
    }

    @Test
    public void editingALineChangesItMovesItToANewDateOrDeletesItWhenBlank() {
        // Two lines on the 5th of January and one on the 10th, all in the default colour.
        seed("20240105", ColoredLabel.encode("a", COLOR) + "##!!##" + ColoredLabel.encode("b", COLOR));
        seed("20240110", ColoredLabel.encode("c", COLOR));
        start();

        line("a").performClick();
        // The edit dialog shows only the tapped line's plain text, without its colour encoding.
        assertEquals("a", String.valueOf(((EditText) dialogView().findViewById(R.id.et_memo)).getText()));
        typeAndSave("a2");
        assertEquals(ColoredLabel.encode("a2", COLOR) + "##!!##" + ColoredLabel.encode("b", COLOR), dao.getByDate("20240105").getText());

        line("b").performClick();
        dialogView().findViewById(R.id.tv_memo_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so this picks 10 January 2024.
        picker.updateDate(2024, 0, 10);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        typeAndSave("b");
        assertEquals(ColoredLabel.encode("a2", COLOR), dao.getByDate("20240105").getText());
        // Moving b removes it from the 5th and appends it after c on the 10th.
        assertEquals(ColoredLabel.encode("c", COLOR) + "##!!##" + ColoredLabel.encode("b", COLOR), dao.getByDate("20240110").getText());

        line("c").performClick();
        // Saving a single space deletes the line: only b stays on the 10th, and c disappears from
        // the list.
        typeAndSave(" ");
        assertEquals(ColoredLabel.encode("b", COLOR), dao.getByDate("20240110").getText());
        assertNull(line("c"));
    }

    @Test
    public void shareSendsTheLineAndDeleteAsksThenDropsTheLineAndTheEmptyMemo() {
        seed("20240105", ColoredLabel.encode("a", COLOR) + "##!!##" + ColoredLabel.encode("b", COLOR));
        start();

        line("b").performLongClick();
        // Popup positions count the menu's items from the top; 0 is share and 2 is delete.
        clickPopupItem(0); // memo_share
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing starts a chooser that wraps an ACTION_SEND intent whose text is the plain line,
        // without its colour.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("b", send.getStringExtra(Intent.EXTRA_TEXT));

        line("a").performLongClick();
        clickPopupItem(2); // memo_delete
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Delete asks first; after the positive button only b is left on the 5th.
        assertEquals(ColoredLabel.encode("b", COLOR), dao.getByDate("20240105").getText());

        line("b").performLongClick();
        clickPopupItem(2);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Deleting the last line removes the whole memo row for that date, empties the list and
        // hides the banner.
        assertNull(dao.getByDate("20240105"));
        assertEquals(0, ((MemoRecyclerView) activity.findViewById(R.id.mrv_memo)).getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.ad_banner).getVisibility());
    }
}
