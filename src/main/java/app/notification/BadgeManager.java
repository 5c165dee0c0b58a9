/*
 * Keeps the app's unread count in three places: a saved preference, the launcher badge through
 * ShortcutBadger, and a short-lived notification whose number the system can show as a badge.
 * setBadge is the entry point. It saves the count and passes a count of zero or below to
 * clearBadge. Otherwise it sets the launcher badge, makes sure the badge and brief channels exist
 * on Android O and later, and then posts the brief notification. clearBadge undoes each piece: it
 * saves 0, resets the launcher badge and cancels notifications 8888 and 8889. The static
 * main-thread Handler is the only shared state, and in this file it is used only for the dismissal
 * task on versions before O.
 */
package app.notification;

import me.leolin.shortcutbadger.ShortcutBadger;
import logging.LogHelper;
import tasks.SharedTask;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dexterous.flutterlocalnotifications.ChannelHelper;

import com.example.kikof_mobile_app.MainActivity;
import com.example.kikof_mobile_app.R;

public class BadgeManager {

    private static final String TAG = "BadgeManager";

    /**
     * Bound to the main looper, so anything posted on it runs on the UI thread; being public and
     * static, every caller shares one queue.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void setBadge(Context context, int count) {
        Log.d(TAG, "setBadge: count=" + count
                + " appForeground=true");

        // Saved before the zero check, so a count of 0 or below is also written, clamped to 0.
        persistCount(context, count);

        // Example: a count of 0 or -2 clears every badge and posts nothing, while a count of 3
        // goes on to the steps below.
        if (count <= 0) {
            clearBadge(context);
            return;
        }

        try {
            // Some launchers can't show badges, so a false result or an exception is only logged,
            // and channel setup and the notification still go ahead.
            boolean ok = ShortcutBadger.applyCount(context, count);
            Log.d(TAG, "ShortcutBadger → " + ok);
        } catch (Exception e) {
            Log.w(TAG, "ShortcutBadger: " + e.getMessage());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                try {
                    // When getLegacyBadgeChannel returns a channel, the "kikof_badge_channel" ID is
                    // removed; any exception here is swallowed so channel setup continues.
                    NotificationChannel oldCh = ChannelHelper.getLegacyBadgeChannel(nm);
                    if (oldCh != null) {
                        NotificationChannels.deleteBadgeChannel(nm);
                        Log.d(TAG, "Deleted old IMPORTANCE_MIN badge channel");
                    }
                } catch (Exception ignored) {}

                // Sound, vibration, lights and badge are set before createNotificationChannel
                // because the user controls them once the channel exists; a channel already
                // registered under this ID is left untouched.
                NotificationChannel ch = NotificationChannels.getBadgeChannel(nm);
                if (ch == null) {
                    ch = ChannelHelper.createBadgeChannel();
                    NotificationChannels.setBadgeDescription(ch);
                    ChannelHelper.disableSound(ch);
                    NotificationChannels.disableVibrate(ch);
                    NotificationChannels.disableLights(ch);
                    NotificationChannels.showBadge(ch);
                    nm.createNotificationChannel(ch);
                    Log.d(TAG, "Badge channel created (IMPORTANCE_DEFAULT)");
                }
            }
        }

        // The brief channel must exist before postBriefForegroundNotification posts on
        // "kikof_brief_v1", because from O on a notification sent to a missing channel is not
        // shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null && NotificationChannels.getBriefChannel(nm) == null) {
                NotificationChannel briefCh = ChannelHelper.createBriefChannel();
                ChannelHelper.setBriefDescription(briefCh);
                ChannelHelper.disableSound(briefCh);
                NotificationChannels.disableVibrate(briefCh);
                NotificationChannels.disableLights(briefCh);
                NotificationChannels.showBadge(briefCh);
                nm.createNotificationChannel(briefCh);
                Log.d(TAG, "Brief channel created");
            }
        }

        postBriefForegroundNotification(context, count);
    }

    /**
     * Posts notification 8889 on the brief channel and passes count through setNumber, so
     * launchers that badge from notifications can show it; errors are logged and never thrown.
     */
    private static void postBriefForegroundNotification(Context context, int count) {
        try {
            NotificationManager nm = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm == null) return;

            Intent launchIntent = new Intent(context, MainActivity.class);
            launchIntent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 99 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every post.
            // FLAG_IMMUTABLE states that the receiver can't change it, and newer Android versions
            // require that choice to be stated.
            PendingIntent pi = PendingIntent.getActivity(
                    context, 99, launchIntent,
                    PendingIntent.FLAG_IMMUTABLE
                            | PendingIntent.FLAG_UPDATE_CURRENT);

            // Example: a count of 1 gives "1 new notification", and 7 gives "7 new notifications".
            String body = count == 1
                    ? "1 new notification"
                    : count + " new notifications";

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "kikof_brief_v1");
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentTitle("Nimbo");
            builder.setContentText(body);
            builder.setNumber(count);
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            // Dismissed on tap and not pinned.
            builder.setAutoCancel(true);
            builder.setOngoing(false);
            builder.setContentIntent(pi);
            builder.setGroup("kikof_badge_group");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 30 000 ms, so the system removes the notification after 30 seconds.
                builder.setTimeoutAfter(30_000L);
            }

            int BRIEF_NOTIF_ID = 8889;
            // Using the same ID again replaces any earlier brief notification instead of stacking
            // a second one.
            nm.notify(BRIEF_NOTIF_ID, builder.build());
            Log.d(TAG, "Brief foreground notification posted (auto-dismiss in 4s)");

            // The builder timeout only applies from O on; older versions use a delayed task.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // Drops every pending callback and message on the shared handler, so only the
                // newest delayed task is left; it is then scheduled 30 seconds out, matching the
                // timeout used from O on.
                mainHandler.removeCallbacksAndMessages(null);
                mainHandler.postDelayed(new SharedTask(nm, 11), 30_000L);
            }

        } catch (Exception e) {
            LogHelper.logError(e, new StringBuilder("postBriefForegroundNotification error: "), TAG);
        }
    }

    /**
     * Negative counts are stored as 0 through Math.max, and apply() writes in the background. The
     * file name and the "flutter." key prefix match the layout read by the Flutter
     * shared_preferences plugin.
     */
    public static void persistCount(Context context, int count) {
        try {
            context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
                    .edit()
                    .putInt("flutter.app_badge_count", Math.max(0, count))
                    .apply();
        } catch (Exception e) {
            LogHelper.logError(e, new StringBuilder("persistCount error: "), TAG);
        }
    }

    public static void clearBadge(Context context) {
        Log.d(TAG, "clearBadge");
        // Each step has its own try block, so a launcher or notification failure doesn't stop the
        // steps after it.
        persistCount(context, 0);
        try { ShortcutBadger.applyCount(context, 0); } catch (Exception e) {
            Log.w(TAG, "ShortcutBadger remove: " + e.getMessage());
        }

        try {
            NotificationManager nm = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                // 8889 is the brief notification posted by postBriefForegroundNotification.
                nm.cancel(8888);
                nm.cancel(8889);
                Log.d(TAG, "All badge notifications cancelled");
            }
        } catch (Exception e) {
            LogHelper.logError(e, new StringBuilder("clearBadge cancel error: "), TAG);
        }
    }
}
