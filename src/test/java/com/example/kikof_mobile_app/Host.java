/*
 * Plays the system's and Firebase's part for the tests and AppRun over Robolectric. phone sets
 * device state once per test, and push starts the messaging service with each field as a string
 * extra, which the service base class turns into the push's data map. The remaining helpers read
 * back shadow state: preferences, notifications, alarms, stopped services and broadcasts.
 */
package com.example.kikof_mobile_app;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** Does Android's and Firebase's part, for the tests and AppRun. */
final class Host {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The phone: locked, as when a call rings; exact alarms allowed; a ringtone, and the volume up;
     * a launcher that takes badge counts.
     */
    static void phone() {
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.android.launcher3";
        // Makes the badge-count intent resolve to a launcher package, so a query for a handler of
        // that intent finds one.
        shadowOf(app().getPackageManager())
                .addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher);
        shadowOf((KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // Gives the shadow media player a 30 000 ms duration and no preparation delay for the
        // default ringtone URI, so it has info for that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Settings.System.DEFAULT_RINGTONE_URI),
                new ShadowMediaPlayer.MediaInfo(30_000, 0));
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // An audibility-enforced ringtone plays on the system-enforced stream (7), which
        // Robolectric's audio manager lacks: it gets the ring stream's volume, as on a phone.
        Map<Integer, Object> streams = ReflectionHelpers.getField(shadowOf(audio), "streamStatus");
        // The same status object goes under 7, so both streams share one volume setting.
        streams.put(7, streams.get(AudioManager.STREAM_RING));
    }

    /** Delivers a push (key=value fields joined by &) as Firebase would. */
    static void push(String fields) {
        Intent intent = new Intent(app(), MyFirebaseMessagingService.class);
        for (String field : fields.split("&")) {
            // Splits at the first '=' only, so "callLink=a=b" gives callLink "a=b" and "callLink="
            // an empty value; every value, even "3", is a String extra.
            int eq = field.indexOf('=');
            intent.putExtra(field.substring(0, eq), field.substring(eq + 1));
        }
        // One start delivers the push, then destroy ends the service; idle runs anything it
        // posted.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1).destroy();
        idle();
    }

    /** Opens the call screen as the call notification's full-screen intent does. */
    static IncomingCallActivity openCallScreen() {
        // Needs notification 9001 to be posted, and reads the intent saved inside its full-screen
        // PendingIntent.
        Intent screen = shadowOf(notification(9001).fullScreenIntent).getSavedIntent();
        return Robolectric.buildActivity(IncomingCallActivity.class, screen).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String nextStoppedService() {
        Intent stopped = shadowOf(app()).getNextStoppedService();
        // Null once no stops are left; each call removes the entry it returns.
        return stopped == null ? null : stopped.getComponent().getClassName();
    }

    /** ACTION_CANCEL broadcasts to the package, not the alarm's. */
    static long cancelBroadcasts() {
        // Only component-less broadcasts count, which leaves out the explicit one aimed at the
        // alarm's receiver; nothing is cleared, so the count covers the whole test.
        return shadowOf(app()).getBroadcastIntents().stream().filter(b -> b.getComponent() == null
                && "com.example.kikof_mobile_app.ACTION_CANCEL".equals(b.getAction())).count();
    }

    static SharedPreferences prefs() {
        // The store Flutter's shared_preferences plugin reads, whose keys carry the flutter.
        // prefix.
        return app().getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
    }

    static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static Notification notification(int id) {
        return shadowOf(notifications()).getNotification(id);
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }
}
