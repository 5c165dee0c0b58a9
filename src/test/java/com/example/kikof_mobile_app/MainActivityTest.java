/*
 * Drives MainActivity through resume and pause, accept intents and its three Flutter channels on a
 * phone set up by Host, checking the preferences, notifications, stopped services and messages to
 * Flutter that result.
 */
package com.example.kikof_mobile_app;

import static org.junit.Assert.*;

import android.content.Intent;

import io.flutter.plugin.common.BinaryMessenger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** MainActivity and its Flutter channels. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String LINK = "https://example.org/r/1";

    @Before
    public void setUp() {
        Host.phone();
    }

    @Test
    public void resumeMarksForegroundAndClearsBadgePauseMarksBackground() {
        // A badge push first leaves a count and brief notification 8889 for resume to clear.
        Host.push("nbNotice=3");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

        assertTrue(Host.prefs().getBoolean("flutter.app_in_foreground", false));
        // The -1 default makes a missing key fail instead of passing as 0.
        assertEquals(0, Host.prefs().getInt("flutter.app_badge_count", -1));
        assertNull(Host.notification(8889));

        controller.pause();
        // Default true, so only a stored false passes.
        assertFalse(Host.prefs().getBoolean("flutter.app_in_foreground", true));
    }

    @Test
    public void acceptOnlyFromUserActionStopsRingtoneAndTellsFlutter() {
        Intent accept = new Intent(Host.app(), MainActivity.class)
                .setAction("com.example.kikof_mobile_app.ACTION_ACCEPT").putExtra("call_link", LINK);
        // Launched with the accept action and link but without from_user_action, which must change
        // nothing.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, accept).setup().get();
        BinaryMessenger dart = activity.flutterEngine.dartExecutor.binaryMessenger;
        assertTrue(dart.sentToDart.isEmpty());
        assertNull(Host.nextStoppedService());

        // putExtra changes accept itself, so this is the same intent now marked as a user action.
        activity.onNewIntent(accept.putExtra("from_user_action", true));

        assertEquals(CallRingtoneService.class.getName(), Host.nextStoppedService());
        // Each sent entry holds channel, method and argument.
        assertArrayEquals(new Object[] {"com.example.kikof/call", "onCallAccepted", LINK}, dart.sentToDart.get(0));
    }

    @Test
    public void flutterChannels() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BinaryMessenger dart = activity.flutterEngine.dartExecutor.binaryMessenger;
        String ok = "success: null";

        assertEquals(ok, dart.callFromDart("com.example.kikof/badge", "setBadge", 4));
        assertEquals(4, Host.prefs().getInt("flutter.app_badge_count", -1));
        assertEquals(ok, dart.callFromDart("com.example.kikof/badge", "clearBadge", null));
        assertEquals(0, Host.prefs().getInt("flutter.app_badge_count", -1));

        // Stores a link first so clearCallLink has something to remove.
        MyFirebaseMessagingService.saveCallLink(activity, LINK);
        assertEquals(ok, dart.callFromDart("com.example.kikof/call", "clearCallLink", null));
        assertFalse(Host.prefs().contains("flutter.pending_call_link"));

        assertEquals(ok, dart.callFromDart("com.example.kikof/audio", "stopRingtone", null));
        assertEquals(CallRingtoneService.class.getName(), Host.nextStoppedService());

        // setBadge exists only on the badge channel; the audio channel's handler accepts just
        // stopRingtone, so this is not implemented.
        assertEquals("notImplemented", dart.callFromDart("com.example.kikof/audio", "setBadge", 1));
    }
}
