package com.example.kikof_mobile_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** The jobs that a push starts: badge (J1), message (J2), call (J3), cancel (J4), new token (J11). */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private HttpServer images;

    @Before
    public void setUp() {
        Host.phone();
    }

    @After
    public void tearDown() {
        if (images != null) images.stop(0);
    }

    @Test
    public void badgeFromPushStoresCountSetsLauncherBadgeAndPostsBrief() {
        Host.push("nbNotice= 3 ");

        assertEquals(3, Host.prefs().getInt("flutter.app_badge_count", -1));
        assertEquals(3, lastBadgeBroadcast().getIntExtra("badge_count", -1));
        assertEquals(MainActivity.class.getName(), lastBadgeBroadcast().getStringExtra("badge_count_class_name"));
        assertNotNull(Host.notifications().getNotificationChannel("kikof_badge_v2"));
        assertNotNull(Host.notifications().getNotificationChannel("kikof_brief_v1"));
        Notification brief = shadowOf(Host.notifications()).getNotification(8889);
        assertEquals("kikof_brief_v1", brief.getChannelId());
        assertEquals("3 new notifications", text(brief));
        assertEquals(30_000L, brief.getTimeoutAfter());
    }

    @Test
    public void badgeBranches() {
        // The old badge channel is replaced by the new one.
        Host.notifications().createNotificationChannel(new NotificationChannel("kikof_badge_channel", "old", 1));
        Host.push("nbNotice=2");
        assertNull(Host.notifications().getNotificationChannel("kikof_badge_channel"));

        // Not a number: nothing changes.
        Host.push("nbNotice=abc");
        assertEquals(2, Host.prefs().getInt("flutter.app_badge_count", -1));
        assertNotNull(shadowOf(Host.notifications()).getNotification(8889));

        // Zero clears the badge.
        Host.push("nbNotice=0");
        assertEquals(0, Host.prefs().getInt("flutter.app_badge_count", -1));
        assertEquals(0, lastBadgeBroadcast().getIntExtra("badge_count", -1));
        assertNull(shadowOf(Host.notifications()).getNotification(8889));
    }

    @Test
    public void directMessageWithAvatarOpensItsRoom() throws Exception {
        String avatar = serveImage(40, 20);
        Host.push("type=message&senderUsername=Ann&body=Hello&roomId=r7&senderImageUrl=" + avatar);

        Notification n = message();
        assertEquals("Ann", title(n));
        assertEquals("Hello", text(n));
        // Circle-cropped from the image's top-left square.
        Bitmap icon = n.getLargeIcon().getBitmap();
        assertEquals(20, icon.getWidth());
        assertEquals(20, icon.getHeight());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("r7", open.getStringExtra("roomId"));
    }

    @Test
    public void groupMessageWithImageShowsBigPicture() throws Exception {
        String picture = serveImage(8, 8);
        Host.push("type=message&isGroup=true&groupName=Team&senderUsername=Ann&body=hi&fileType=image/png&fileUrl=" + picture);

        Notification n = message();
        assertEquals("Team", title(n));
        assertEquals("Ann: hi", text(n));
        assertEquals(Notification.BigPictureStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
    }

    @Test
    public void groupMessageBranches() {
        // A group without a name is shown as a direct message.
        Host.push("type=message&isGroup=true&senderUsername=Ann&body=hi");
        assertEquals("Ann", title(message()));
        assertEquals("hi", text(message()));
        Host.notifications().cancelAll();

        // A body that already starts with the sender keeps a single prefix; no image, no large icon.
        Host.push("type=message&isGroup=true&groupName=Team&senderUsername=Ann&body=Ann: hi&senderImageUrl=");
        assertEquals("Ann: hi", text(message()));
        assertNull(message().getLargeIcon());
    }

    @Test
    public void callPushRingsAndPostsFullScreenCallWithTimeout() {
        long before = System.currentTimeMillis();
        Host.push("type=call&callerUsername=Bob&callLink=https://example.org/r/1");

        assertEquals("https://example.org/r/1", Host.prefs().getString("flutter.pending_call_link", null));
        assertFalse(Host.prefs().getBoolean("flutter.pending_call_accepted", true));
        assertEquals(CallRingtoneService.class.getName(),
                shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
        assertNotNull(Host.notifications().getNotificationChannel("kikof_calls_v9"));
        Notification call = shadowOf(Host.notifications()).getNotification(9001);
        assertEquals("kikof_calls_v9", call.getChannelId());
        assertEquals("Bob", title(call));
        assertEquals("Appel audio entrant", text(call));
        assertEquals("Accepter", call.actions[0].title);
        assertEquals("Refuser", call.actions[1].title);
        assertTrue((call.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(IncomingCallActivity.class.getName(),
                shadowOf(call.fullScreenIntent).getSavedIntent().getComponent().getClassName());
        ShadowAlarmManager.ScheduledAlarm timeout = shadowOf(Host.alarms()).peekNextScheduledAlarm();
        long delay = timeout.getTriggerAtMs() - before;
        assertTrue(delay >= 60_000L && delay < 61_000L);
        assertEquals(CallTimeoutReceiver.class.getName(),
                shadowOf(timeout.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void pushesThatAreIgnored() {
        Host.push("type=video-call&callerUsername=Bob&callLink=");
        Host.push("type=poll&callLink=https://example.org/r/1");

        assertTrue(shadowOf(Host.notifications()).getAllNotifications().isEmpty());
        assertNull(shadowOf(Host.app()).getNextStartedService());
        assertFalse(Host.prefs().contains("flutter.pending_call_link"));
    }

    @Test
    public void callCancelledClosesCallOnceAndCleansUp() {
        Host.push("type=call&callerUsername=Bob&callLink=https://example.org/r/1");
        IncomingCallActivity screen = Robolectric.buildActivity(IncomingCallActivity.class,
                shadowOf(shadowOf(Host.notifications()).getNotification(9001).fullScreenIntent).getSavedIntent()).setup().get();
        shadowOf(Host.app()).clearStartedServices();

        Host.push("type=call-cancelled");
        Host.push("type=call-cancelled");

        assertEquals(1, Host.cancelBroadcasts());
        assertTrue(screen.isFinishing());
        assertFalse(Host.prefs().contains("flutter.pending_call_link"));
        assertEquals(CallRingtoneService.class.getName(), Host.nextStoppedService());
        assertNull(shadowOf(Host.notifications()).getNotification(9001));
        assertTrue(shadowOf(Host.alarms()).getScheduledAlarms().isEmpty());

        // The next call can be cancelled again.
        Host.push("type=call&callLink=https://example.org/r/2");
        Host.push("type=call-cancelled");
        assertEquals(2, Host.cancelBroadcasts());
    }

    @Test
    public void newTokenIsOnlyLogged() {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().e("secret-token");

        assertTrue(Host.prefs().getAll().isEmpty());
        assertEquals("New FCM token received", ShadowLog.getLogsForTag("KikofFCM").get(0).msg);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg.contains("secret-token"));
    }

    private String serveImage(int width, int height) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        javax.imageio.ImageIO.write(image, "png", png);
        images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/img.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        images.start();
        return "http://127.0.0.1:" + images.getAddress().getPort() + "/img.png";
    }

    private static Notification message() {
        List<Notification> messages = new ArrayList<>();
        for (Notification n : shadowOf(Host.notifications()).getAllNotifications()) {
            if ("high_importance_channel_v6".equals(n.getChannelId())) messages.add(n);
        }
        assertEquals(1, messages.size());
        return messages.get(0);
    }

    private static Intent lastBadgeBroadcast() {
        Intent last = null;
        for (Intent b : shadowOf(Host.app()).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(b.getAction())) last = b;
        }
        return last;
    }

    static String title(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
