/*
 * Thin wrappers that build and show the platform pickers at once. The date picker's listener
 * receives a zero-based month, as the platform dialog reports it.
 */
package com.syvedex.common;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;

import java.util.Calendar;
import java.util.Date;

/**
 * Opens the platform date and time pickers.
 */
public class PickerDialogs {

    /** A date picker opened on the given day. */
    public static void showDatePicker(Context context, DatePickerDialog.OnDateSetListener listener, Date initial) {
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so it is passed on unchanged.
        cal.setTime(initial);
        new DatePickerDialog(context, listener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)).show();
    }

    public static void showTimePicker(Context context, TimePickerDialog.OnTimeSetListener listener, int hour,
            int minute, boolean is24Hour) {
        new TimePickerDialog(context, listener, hour, minute, is24Hour).show();
    }
}
