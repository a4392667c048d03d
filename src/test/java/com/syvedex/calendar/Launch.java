package com.syvedex.calendar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvedex.calendar.activity.CalendarMonthActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): runs the launcher, CalendarMonthActivity, under Robolectric, prints
 * the texts on its screen (one line per day cell) and writes a screenshot to target/launch.png.
 * Fails if the screen does not come up. Left out of the test run by the pom.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "ko-rKR-w400dp-h720dp-xhdpi")
public class Launch {

    @Test
    public void start() throws Exception {
        CalendarMonthActivity activity = Robolectric.buildActivity(CalendarMonthActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        // the month grids are filled by background tasks; wait until today's page has its cells
        List<String> lines = new ArrayList<>();
        // Polls up to 300 × 20 ms = 6 s. 28 is the fewest days a month has, and each day cell
        // yields one "[" line.
        for (int i = 0; i < 300 && countCells(lines) < 28; i++) {
            Thread.sleep(20);
            // Delivers results the background tasks posted to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            // Rebuilt each pass so the count reflects the current screen, not a sum over passes.
            lines.clear();
            collect(screen, lines);
        }
        for (String line : lines) {
            System.out.println(line);
        }
        assertTrue("the month screen did not come up", countCells(lines) >= 28);

        // NATIVE graphics mode lets draw() produce real pixels. The decor view must already be
        // laid out, since a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/launch.png");
        // Creates target/ if it does not exist yet.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static int countCells(List<String> lines) {
        int n = 0;
        for (String line : lines) {
            // Only clickable groups (day cells) produce lines starting with "[".
            if (line.startsWith("[")) {
                n++;
            }
        }
        return n;
    }

    /** Texts of the views shown on the screen; a tappable group (a day cell) makes one line. */
    private static void collect(View view, List<String> lines) {
        // Skips hidden views and views with no part on screen.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // A clickable group becomes a single line and is not descended into again, so its texts
        // are not listed twice.
        if (view instanceof ViewGroup && view.hasOnClickListeners()) {
            List<String> texts = new ArrayList<>();
            collectAll(view, texts);
            lines.add("[" + String.join(" | ", texts) + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), lines);
            }
        } else {
            addText(view, lines);
        }
    }

    private static void collectAll(View view, List<String> texts) {
        // The group itself is already on screen here, so only visibility is checked, not the
        // on-screen rect.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectAll(((ViewGroup) view).getChildAt(i), texts);
            }
        } else {
            addText(view, texts);
        }
    }

    private static void addText(View view, List<String> texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines are flattened so one cell stays on one printed line.
            texts.add(((TextView) view).getText().toString().replace('\n', ' ').trim());
        }
    }
}
