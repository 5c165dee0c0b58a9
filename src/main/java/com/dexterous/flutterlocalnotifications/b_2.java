package com.dexterous.flutterlocalnotifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;

// The badge and brief channels. Their IDs match the getters in NotificationChannels.
public abstract class b_2 {
    public static NotificationChannel a() {
        // 3 is IMPORTANCE_DEFAULT.
        return new NotificationChannel("kikof_badge_v2", "Nimbo Badge", 3);
    }

    public static NotificationChannel b(NotificationManager manager) {
        return manager.getNotificationChannel("kikof_badge_channel");
    }

    public static void n(NotificationChannel channel) {
        channel.setSound(null, null);
    }

    public static NotificationChannel u() {
        return new NotificationChannel("kikof_brief_v1", "Nimbo Brief", 3);
    }

    public static void D(NotificationChannel briefChannel) {
        briefChannel.setDescription("New notification count");
    }
}
