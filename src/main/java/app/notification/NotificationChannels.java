/*
 * Static helpers that hold the app's channel IDs and wrap single platform calls, so callers such
 * as BadgeManager can look up, build and configure channels without repeating the ID strings. Each
 * getter returns whatever NotificationManager holds for its ID, which is null until that channel
 * is created; BadgeManager checks for null and builds a channel only in that case. Every helper
 * uses a call from API level 26, so callers must guard them with an SDK check, as BadgeManager
 * does against Build.VERSION_CODES.O.
 */
package app.notification;

import receivers.ActivityReceiver;

import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.ColorSpace;
import android.view.View;

import com.example.kikof_mobile_app.IncomingCallActivity;
import com.example.kikof_mobile_app.MyFirebaseMessagingService;

import io.flutter.embedding.android.FlutterView;

public abstract class NotificationChannels {
    /**
     * Like the other channel setters here, this only takes effect if it is called before the
     * channel goes to createNotificationChannel; after that the user's settings apply.
     */
    public static void showBadge(NotificationChannel badgeChannel) {
        badgeChannel.setShowBadge(true);
    }

    public static NotificationChannel getCallChannel(NotificationManager manager) {
        return manager.getNotificationChannel("kikof_calls_v9");
    }

    public static void enableVibrate(NotificationChannel notificationChannel) {
        notificationChannel.enableVibration(true);
    }

    public static void setPublicOnLockscreen(NotificationChannel notificationChannel) {
        notificationChannel.setLockscreenVisibility(1);
    }

    public static NotificationChannel createRingtoneChannel() {
        return new NotificationChannel("kikof_ringtone_service", "Nimbo Ringtone Service", 1);
    }

    /**
     * Matches the ID of the channel built by BadgeManager; null means the badge channel hasn't
     * been created yet.
     */
    public static NotificationChannel getBadgeChannel(NotificationManager manager) {
        return manager.getNotificationChannel("kikof_badge_v2");
    }

    public static ColorSpace getSrgbColorSpace() {
        return ColorSpace.get(ColorSpace.Named.SRGB);
    }

    public static void dismissKeyguard(KeyguardManager keyguardManager, IncomingCallActivity incomingCallActivity) {
        // A null callback means the result of the dismiss request is not reported back.
        keyguardManager.requestDismissKeyguard(incomingCallActivity, null);
    }

    public static void setBadgeDescription(NotificationChannel badgeChannel) {
        badgeChannel.setDescription("App notification count");
    }

    public static void deleteBadgeChannel(NotificationManager manager) {
        // Removes the older badge channel ID, which is separate from the current "kikof_badge_v2"
        // that getBadgeChannel looks up.
        manager.deleteNotificationChannel("kikof_badge_channel");
    }

    public static void setColorMode(Configuration configuration, int colorMode) {
        configuration.colorMode = colorMode;
    }

    public static void registerReceiver(IncomingCallActivity incomingCallActivity, ActivityReceiver receiver, IntentFilter intentFilter) {
        incomingCallActivity.registerReceiver(receiver, intentFilter, 4);
    }

    public static void startCallService(MyFirebaseMessagingService myFirebaseMessagingService, Intent intent) {
        // The service started this way has to call startForeground within a few seconds, or the
        // system stops it.
        myFirebaseMessagingService.startForegroundService(intent);
    }

    public static void setAutofillImportant(FlutterView view) {
        view.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
    }

    public static NotificationChannel createMessagesChannel() {
        // IMPORTANCE_HIGH allows heads-up display.
        return new NotificationChannel("high_importance_channel_v6", "Nimbo Messages",
                NotificationManager.IMPORTANCE_HIGH);
    }

    public static NotificationChannel getBriefChannel(NotificationManager manager) {
        // Same ID as the channel BadgeManager posts its brief notification on, so the two must
        // stay in step.
        return manager.getNotificationChannel("kikof_brief_v1");
    }

    public static void disableVibrate(NotificationChannel badgeChannel) {
        badgeChannel.enableVibration(false);
    }

    public static NotificationChannel createCallsChannel() {
        // Uses the same "kikof_calls_v9" ID as getCallChannel; if one is changed without the
        // other, the lookup no longer finds the created channel.
        return new NotificationChannel("kikof_calls_v9", "Nimbo Calls", NotificationManager.IMPORTANCE_HIGH);
    }

    public static NotificationChannel getRingtoneChannel(NotificationManager manager) {
        return manager.getNotificationChannel("kikof_ringtone_service");
    }

    public static void disableLights(NotificationChannel badgeChannel) {
        badgeChannel.enableLights(false);
    }

    public static NotificationChannel getMessagesChannel(NotificationManager manager) {
        // Same ID as createMessagesChannel, so this returns null until that channel has been
        // registered.
        return manager.getNotificationChannel("high_importance_channel_v6");
    }
}
