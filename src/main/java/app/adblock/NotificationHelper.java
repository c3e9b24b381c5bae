/*
 * Wraps single Android notification calls that exist from API 26 on: building with a channel id,
 * creating and configuring a quiet channel, starting a foreground service, and clearing optional
 * builder fields. Each method forwards to one framework call, and those that return a builder pass
 * it on so calls can be chained.
 */
package app.adblock;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

public abstract class NotificationHelper {
    public static Notification.Builder withBadgeIconNone(Notification.Builder b) {
        // 0 is BADGE_ICON_NONE, so no icon is shown for the launcher badge.
        return b.setBadgeIconType(0);
    }

    public static Notification.Builder createBuilder(Context c, String id) {
        // The id must name a channel already registered with NotificationManager, such as
        // "download_channel" from createDownloadChannel.
        return new Notification.Builder(c, id);
    }

    public static NotificationChannel createDownloadChannel() {
        // Sound, light and vibration settings take effect only if applied before the channel is
        // registered; the system ignores later changes to them.
        return new NotificationChannel("download_channel", "后台服务通知",
                NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static void startForegroundService(Activity a, Intent intent) {
        // The started service must call startForeground soon afterwards, or the system stops the
        // app.
        a.startForegroundService(intent);
    }

    public static void disableGroupAlert(Notification.Builder b) {
        // Only the group's summary alerts; its children stay silent.
        b.setGroupAlertBehavior(Notification.GROUP_ALERT_SUMMARY);
    }

    public static void setChannelDescription(NotificationChannel c) {
        c.setDescription("用于前台服务的通知");
    }

    public static void disableLights(NotificationChannel c) {
        c.enableLights(false);
    }

    public static void disableSound(NotificationChannel c) {
        // A null sound with null attributes makes the channel silent.
        c.setSound(null, null);
    }

    public static void disableVibration(NotificationChannel c) {
        c.enableVibration(false);
    }

    public static void setColorMode(Configuration config, int mode) {
        config.colorMode = mode;
    }

    public static Notification.Builder clearShortcutId(Notification.Builder b) {
        return b.setShortcutId(null);
    }

    public static Notification.Builder clearTimeout(Notification.Builder b) {
        return b.setTimeoutAfter(0L);
    }

    public static Notification.Builder clearSettingsText(Notification.Builder b) {
        return b.setSettingsText(null);
    }
}
