/*
 * Shows short toasts and two kinds of AlertDialog for a given Context: a confirm dialog with OK
 * and No buttons, and a single-choice list that reports the picked position.
 */
package com.syvedex.common;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;
import android.widget.Toast;

public class UiHelper {

    public static void showToastRes(Context context, int stringRes) {
        Toast.makeText(context, stringRes, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * The dialog cannot be cancelled, so back presses and outside touches do not close it; only
     * okListener is told about OK, and the No button just closes the dialog.
     */
    public static void showConfirmDialog(Context context, String title, String message,
            DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message).setCancelable(false).setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.no, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.create().show();
    }

    public static void showChoiceDialog(Context context, String[] items,
            DialogInterface.OnClickListener confirmListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Copied into a final local so the anonymous listener below can capture it.
        final DialogInterface.OnClickListener listener = confirmListener;
        builder.setAdapter(new ArrayAdapter<String>(context,
                android.R.layout.select_dialog_singlechoice, items),
                new android.content.DialogInterface.OnClickListener() {
                    // Closes the dialog before passing the chosen position on, so the caller's
                    // listener runs with the dialog already dismissed.
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.onClick(dialog, which);
                    }
                });
        builder.show();
    }
}
