/*
 * Static helpers shared by the screen tests: they run the main looper, press a button of the
 * latest dialog, pick an item of the latest popup window and search a view tree. Every click
 * helper idles the main looper after clicking, and clickPopupItem also idles before, so callers
 * can assert straight away.
 */
package com.syvedex.calendar.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Taps on dialogs and popups the screens open, for the screen tests. */
final class ScreenSupport {
    private ScreenSupport() {
    }

    static void idle() {
        // Runs the tasks queued on the main looper now, such as fragment commits and posted UI
        // updates.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button of the latest dialog (the app's confirm dialogs are appcompat ones). */
    static void clickDialogButton(int which) {
        // Handles both the platform and the appcompat AlertDialog; any other dialog type fails
        // with a ClassCastException.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        idle();
    }

    /** Picks the item at position in the latest popup menu. */
    static void clickPopupItem(int position) {
        // Idles first so a popup opened by a long click is showing. It then takes the first
        // ListView found depth-first in the popup's content. position counts the list's current
        // children, so the item must be among them.
        idle();
        ListView list = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    /** The visible TextView showing exactly text, or null. */
    static TextView findText(View root, String text) {
        // A view that is not visible hides its whole subtree. The search is depth-first and
        // returns the first match.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search that starts at root itself and returns the first view of the given type,
     * or null; unlike findText it ignores visibility.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
