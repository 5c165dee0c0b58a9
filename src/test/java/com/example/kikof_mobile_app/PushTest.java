/*
 * Each test delivers pushes through Host.push to the messaging service, then checks what the app
 * left: preferences, launcher badge broadcasts, channels, notifications, the ringtone service, the
 * timeout alarm and logs. Image fields point at a local HTTP server, and the helpers at the end
 * pull fields out of notifications and pending intents.
 */
package com.example.kikof_mobile_app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import javax.imageio.ImageIO;

/** Pushes: badge, message, call, cancel, new token. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Before
    public void setUp() {
        Host.phone();
    }

    @Test
    public void badgeFromPushStoresCountSetsLauncherBadgeAndPostsBrief() {
        // nbNotice arrives as the string "3", like every pushed value.
        Host.push("nbNotice=3");

        assertEquals(3, Host.prefs().getInt("flutter.app_badge_count", -1));
        assertEquals(3, lastBadge());
        assertNotNull(Host.notifications().getNotificationChannel("kikof_badge_v2"));
        assertNotNull(Host.notifications().getNotificationChannel("kikof_brief_v1"));
        Notification brief = Host.notification(8889);
        assertEquals("kikof_brief_v1", brief.getChannelId());
        assertEquals("3 new notifications", text(brief));
        // The brief notice removes itself after 30 s.
        assertEquals(30_000L, brief.getTimeoutAfter());
    }

    @Test
    public void badgeIgnoresNonNumberAndClearsOnZero() {
        Host.push("nbNotice=2");
        // "abc" is not a number, so the stored 2 stays instead of being reset.
        Host.push("nbNotice=abc");
        assertEquals(2, Host.prefs().getInt("flutter.app_badge_count", -1));

        // A zero count is a clear, so no brief notice remains for it.
        Host.push("nbNotice=0");
        assertEquals(0, Host.prefs().getInt("flutter.app_badge_count", -1));
        assertEquals(0, lastBadge());
        assertNull(Host.notification(8889));
    }

    @Test
    public void groupMessageWithLogoAndImageOpensItsRoomAndWithoutNameIsDirect() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40×20 PNG; the icon check below expects width 20, the shorter side.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system pick a free port, read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same PNG, so logo and file URL both load it.
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        String image = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.png";
        Host.push("type=message&isGroup=true&groupName=Team&senderUsername=Ann&body=hi&roomId=r7&groupLogo=" + image
                + "&fileType=image/png&fileUrl=" + image);

        Notification n = message();
        assertEquals("Team", title(n));
        assertEquals("Ann: hi", text(n));
        assertEquals(20, n.getLargeIcon().getBitmap().getWidth());
        // The image fileType makes the notification use the big-picture style.
        assertEquals(Notification.BigPictureStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals(MainActivity.class.getName(), target(n.contentIntent));
        // The tap intent carries the room ID to MainActivity.
        assertEquals("r7", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("roomId"));
        // Cleared so message() sees only the next push's notification.
        Host.notifications().cancelAll();

        // Without groupName the title falls back to the sender and the body loses its sender
        // prefix, while senderImageUrl supplies the large icon.
        Host.push("type=message&isGroup=true&senderUsername=Ann&body=hi&senderImageUrl=" + image);
        assertEquals("Ann", title(message()));
        assertEquals("hi", text(message()));
        assertNotNull(message().getLargeIcon());
        server.stop(0);
    }

    @Test
    public void callPushRingsAndPostsFullScreenCallWithTimeout() {
        // The plain call type is treated as an audio call, as the text checked below shows.
        Host.push("type=call&callerUsername=Bob&callLink=https://example.org/r/1");

        assertEquals("https://example.org/r/1", Host.prefs().getString("flutter.pending_call_link", null));
        // Default true, so the flag must have been stored as false.
        assertFalse(Host.prefs().getBoolean("flutter.pending_call_accepted", true));
        assertEquals(CallRingtoneService.class.getName(),
                shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
        assertNotNull(Host.notifications().getNotificationChannel("kikof_calls_v9"));
        Notification call = Host.notification(9001);
        assertEquals("kikof_calls_v9", call.getChannelId());
        assertEquals("Bob", title(call));
        assertEquals("Appel audio entrant", text(call));
        assertEquals("Accepter", call.actions[0].title);
        assertEquals("Refuser", call.actions[1].title);
        assertEquals(IncomingCallActivity.class.getName(), target(call.fullScreenIntent));
        ShadowAlarmManager.ScheduledAlarm timeout = Host.alarms().peekNextScheduledAlarm();
        // Allows 1000 ms of slack around a trigger 60 s after the push.
        assertEquals(60_000, timeout.getTriggerAtMs() - System.currentTimeMillis(), 1000);
        assertEquals(CallTimeoutReceiver.class.getName(), target(timeout.operation));
    }

    @Test
    public void pushesThatAreIgnored() {
        // An empty callLink makes a call push ignored.
        Host.push("type=video-call&callerUsername=Bob&callLink=");
        // An unknown type is ignored even with a link.
        Host.push("type=poll&callLink=https://example.org/r/1");

        assertTrue(shadowOf(Host.notifications()).getAllNotifications().isEmpty());
        assertNull(shadowOf(Host.app()).getNextStartedService());
    }

    @Test
    public void callCancelledClosesCallOnceAndCleansUp() {
        Host.push("type=call&callerUsername=Bob&callLink=https://example.org/r/1");
        IncomingCallActivity screen = Host.openCallScreen();

        Host.push("type=call-cancelled");
        // The duplicate cancel finds no call left and broadcasts nothing more.
        Host.push("type=call-cancelled");

        assertEquals(1, Host.cancelBroadcasts());
        assertTrue(screen.isFinishing());
        assertFalse(Host.prefs().contains("flutter.pending_call_link"));
        assertEquals(CallRingtoneService.class.getName(), Host.nextStoppedService());
        assertNull(Host.notification(9001));
        assertTrue(Host.alarms().getScheduledAlarms().isEmpty());

        // A call without callerUsername still rings, and cancelling it adds a second broadcast to
        // the running count.
        Host.push("type=call&callLink=https://example.org/r/2");
        Host.push("type=call-cancelled");
        assertEquals(2, Host.cancelBroadcasts());
    }

    @Test
    public void newTokenIsOnlyLogged() {
        // onNewToken is called directly, since Host.push only reaches onMessageReceived.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("secret-token");

        assertTrue(Host.prefs().getAll().isEmpty());
        // The log line names the event, not the token value.
        assertEquals("New FCM token received", ShadowLog.getLogsForTag("KikofFCM").get(0).msg);
    }

    /**
     * Asserts exactly one notification, on the message channel, and returns it.
     */
    private static Notification message() {
        List<Notification> all = shadowOf(Host.notifications()).getAllNotifications();
        assertEquals(1, all.size());
        assertEquals("high_importance_channel_v6", all.get(0).getChannelId());
        return all.get(0);
    }

    /**
     * Walks every broadcast and keeps the last badge_count; broadcasts without one keep the
     * previous value, and -1 means none was sent.
     */
    private static int lastBadge() {
        int count = -1;
        for (Intent b : shadowOf(Host.app()).getBroadcastIntents()) count = b.getIntExtra("badge_count", count);
        return count;
    }

    /**
     * Class name of the component the pending intent's saved intent targets.
     */
    private static String target(PendingIntent intent) {
        return shadowOf(intent).getSavedIntent().getComponent().getClassName();
    }

    /**
     * String.valueOf turns a missing title into "null" rather than failing.
     */
    private static String title(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
