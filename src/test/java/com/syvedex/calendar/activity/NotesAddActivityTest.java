/*
 * A single Robolectric test for the note-adding screen: it adds two lines for the screen's default
 * date, then checks today's memo row and the text view that shows the lines.
 */
package com.syvedex.calendar.activity;

import static com.syvedex.calendar.activity.ScreenSupport.findText;
import static com.syvedex.calendar.activity.ScreenSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import com.syvedex.calendar.R;
import com.syvedex.calendar.TestSupport;
import com.syvedex.calendar.data.CalendarDatabase;
import com.syvedex.calendar.data.MemoDao;
import com.syvedex.calendar.view.ColorChooseView;
import com.syvedex.common.CalendarUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotesAddActivityTest {

    @Test
    public void linesAddedForThePickedDateAreAppendedAndShown() {
        TestSupport.resetDatabase();
        NotesAddActivity activity = Robolectric.buildActivity(NotesAddActivity.class).setup().get();
        // Each round opens the input with bt_memo_add, types the text and confirms, then idles so
        // the save completes before the next round.
        for (String text : new String[] {"첫 줄", "둘째 줄"}) {
            activity.findViewById(R.id.bt_memo_add).performClick();
            ((EditText) activity.findViewById(R.id.et_notes)).setText(text);
            activity.findViewById(R.id.bt_memo_add_ok).performClick();
            idle();
        }

        int color = ColorChooseView.DEFAULT_COLOR;
        MemoDao dao = CalendarDatabase.getInstance(activity).getDao(MemoDao.class);
        // This screen stores each line as its colour, "@@!!@@" and the text, with newline between
        // lines; the default colour applies because none was picked.
        assertEquals(color + "@@!!@@첫 줄\n" + color + "@@!!@@둘째 줄", dao.getByDate(CalendarUtils.getTodayString()).getText());
        assertNotNull(findText(activity.findViewById(R.id.tv_notes), "둘째 줄"));
    }
}
