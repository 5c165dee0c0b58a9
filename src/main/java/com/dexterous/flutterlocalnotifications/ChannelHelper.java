/*
 * Builds the badge and brief notification channels at default importance, looks up an older badge
 * channel by its fixed ID, and sets sound or description on a channel the caller supplies; nothing
 * here registers a channel with the manager.
 */
package com.dexterous.flutterlocalnotifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;

// The badge and brief channels, and channels without sound. Their IDs match the getters in
// NotificationChannels.
public abstract class ChannelHelper {
    public static NotificationChannel createBadgeChannel() {
        return new NotificationChannel("kikof_badge_v2", "Nimbo Badge",
                NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static NotificationChannel getLegacyBadgeChannel(NotificationManager manager) {
        // Gives null when the manager holds no channel with that ID.
        return manager.getNotificationChannel("kikof_badge_channel");
    }

    public static void disableSound(NotificationChannel channel) {
        channel.setSound(null, null);
    }

    public static NotificationChannel createBriefChannel() {
        return new NotificationChannel("kikof_brief_v1", "Nimbo Brief",
                NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static void setBriefDescription(NotificationChannel briefChannel) {
        briefChannel.setDescription("New notification count");
    }
}
