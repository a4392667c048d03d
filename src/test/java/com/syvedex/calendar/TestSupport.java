package com.syvedex.calendar;

import com.syvedex.calendar.data.CalendarDatabase;
import com.syvedex.calendar.holiday.Settings;

import java.lang.reflect.Field;

/**
 * Robolectric gives every test a new application and data folder, but static fields live on:
 * drop the database and settings singletons so that each test opens its own calendar.db.
 */
public final class TestSupport {
    private TestSupport() {
    }

    public static void resetDatabase() {
        clear(CalendarDatabase.class, "instance");
        clear(Settings.class, "instance");
    }

    public static void clear(Class<?> owner, String staticField) {
        try {
            Field field = owner.getDeclaredField(staticField);
            field.setAccessible(true);
            // A null receiver addresses the static field; with it null, the next getInstance
            // builds a fresh instance.
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails every test that resets, rather than leaving stale
            // singletons.
            throw new AssertionError(e);
        }
    }
}
