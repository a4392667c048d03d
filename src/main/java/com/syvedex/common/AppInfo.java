/*
 * Static helpers around the installed package and the notification manager. Version values are
 * looked up afresh on every call. CHANNEL_ID is shared: createChannel registers it, and
 * postNotification stamps it on each notification from API 26. createChannel should therefore run
 * before the first post on those versions, where a notification needs a registered channel to be
 * shown.
 */
package com.syvedex.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

/**
 * The app's version, unique ids, and its notification channel.
 */
public final class AppInfo {
    /**
     * Used by both createChannel and postNotification, so posted notifications land on the channel
     * that was created.
     */
    private static final String CHANNEL_ID = "calendar_reminder";

    private AppInfo() {
    }

    public static String generateUuid() {
        // A random (version 4) UUID in its 36-character text form.
        return UUID.randomUUID().toString();
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, an empty PackageInfo is returned, so getVersionCode gives 0 and
            // getVersionName gives null instead of throwing.
            return new PackageInfo();
        }
    }

    public static int getVersionCode(Context context) {
        return packageInfo(context).versionCode;
    }

    public static String getVersionName(Context context) {
        return packageInfo(context).versionName;
    }

    /** Creates the reminder channel (API 26 and later), named as given. */
    public static void createChannel(Context context, String name) {
        // NotificationChannel and createNotificationChannel only exist from API 26, so older
        // versions skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // IMPORTANCE_HIGH lets the notification make a sound and peek onto the screen as a
            // heads-up.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, name,
                    NotificationManager.IMPORTANCE_HIGH));
        }
    }

    /** Posts the notification under the given id, on the reminder channel from API 26. */
    public static void postNotification(Context context, int id, Notification notification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // recoverBuilder rebuilds a builder from the finished notification so the channel id
            // can be added without changing the caller's construction code.
            notification = Notification.Builder.recoverBuilder(context, notification)
                    .setChannelId(CHANNEL_ID).build();
        }
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with the same id replaces the earlier notification.
        manager.notify(id, notification);
    }

    public static void cancelNotification(Context context, int id) {
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(id);
    }
}
