package com.example.kikof_mobile_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import channels.BinaryMessenger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** MainActivity (J9) and its Flutter channels (J10). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String LINK = "https://example.org/r/1";

    @Before
    public void setUp() {
        Host.phone();
    }

    @Test
    public void resumeMarksForegroundAndClearsBadgePauseMarksBackground() {
        Host.push("nbNotice=3");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

        assertTrue(Host.prefs().getBoolean("flutter.app_in_foreground", false));
        assertEquals(0, Host.prefs().getInt("flutter.app_badge_count", -1));
        assertNull(shadowOf(Host.notifications()).getNotification(8889));

        controller.pause();
        assertFalse(Host.prefs().getBoolean("flutter.app_in_foreground", true));
    }

    @Test
    public void acceptFromUserActionStopsRingtoneAndTellsFlutter() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.onNewIntent(accept().putExtra("from_user_action", true));

        assertEquals(CallRingtoneService.class.getName(), Host.nextStoppedService());
        Object[] sent = messenger(activity).sentToDart.get(0);
        assertEquals("com.example.kikof/call", sent[0]);
        assertEquals("onCallAccepted", sent[1]);
        assertEquals(LINK, sent[2]);
    }

    @Test
    public void acceptNotFromUserActionIsIgnored() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, accept()).setup().get();

        assertTrue(messenger(activity).sentToDart.isEmpty());
        assertNull(Host.nextStoppedService());
    }

    @Test
    public void flutterChannels() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BinaryMessenger dart = messenger(activity);

        assertEquals("success: null", dart.callFromDart("com.example.kikof/badge", "setBadge", 4));
        assertEquals(4, Host.prefs().getInt("flutter.app_badge_count", -1));
        assertEquals("success: null", dart.callFromDart("com.example.kikof/badge", "clearBadge", null));
        assertEquals(0, Host.prefs().getInt("flutter.app_badge_count", -1));

        MyFirebaseMessagingService.saveCallLink(activity, LINK);
        assertEquals("success: null", dart.callFromDart("com.example.kikof/call", "clearCallLink", null));
        assertFalse(Host.prefs().contains("flutter.pending_call_link"));

        assertEquals("success: null", dart.callFromDart("com.example.kikof/audio", "stopRingtone", null));
        assertEquals(CallRingtoneService.class.getName(), Host.nextStoppedService());

        assertEquals("notImplemented", dart.callFromDart("com.example.kikof/audio", "setBadge", 1));
    }

    private static Intent accept() {
        return new Intent(Host.app(), MainActivity.class)
                .setAction("com.example.kikof_mobile_app.ACTION_ACCEPT")
                .putExtra("call_link", LINK);
    }

    private static BinaryMessenger messenger(MainActivity activity) {
        return activity.flutterEngine.dartExecutor.binaryMessenger;
    }
}
