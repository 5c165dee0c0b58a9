/*
 * Every test starts from a locked phone that has just received a video-call push, which posts call
 * notification 9001, then ends the call one way: accept or decline on the call screen, accept from
 * the notification, or the timeout alarm. assertEnded holds the cleanup all of them share, and
 * assertAccepted adds what only accepting leaves behind. The ringtone test starts the service on
 * its own and steps the main looper's clock.
 */
package com.example.kikof_mobile_app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.media.Ringtone;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

/** After a call push: call screen, notification actions, timeout, ringtone. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {
    private static final String LINK = "https://example.org/r/1";

    private Notification call;

    @Before
    public void setUp() {
        Host.phone();
        Host.push("type=video-call&callerUsername=Bob&callLink=" + LINK);
        call = Host.notification(9001);
    }

    @Test
    public void callScreenShowsCallerAndAcceptOpensMainActivity() {
        IncomingCallActivity screen = Host.openCallScreen();
        assertEquals("Bob", ((TextView) screen.findViewById(R.id.tv_caller_name)).getText().toString());
        assertEquals("Appel vidéo", ((TextView) screen.findViewById(R.id.tv_call_type)).getText().toString());
        screen.onBackPressed();
        // Back does not finish the screen, so the call must be accepted or declined.
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.btn_accept).performClick();

        assertTrue(screen.isFinishing());
        assertAccepted();
    }

    @Test
    public void callScreenDeclineCleansUpThroughReceiver() {
        IncomingCallActivity screen = Host.openCallScreen();
        screen.findViewById(R.id.btn_decline).performClick();
        // Lets the broadcast sent by decline reach its receiver before the checks.
        Host.idle();

        assertTrue(screen.isFinishing());
        assertEnded();
        // Declining drops the stored link, whereas accepting keeps it for Flutter to read.
        assertFalse(Host.prefs().contains("flutter.pending_call_link"));
    }

    @Test
    public void notificationAcceptOpensMainActivity() throws Exception {
        // actions[0] is accept, as PushTest's button titles show; sending it runs what tapping
        // would.
        call.actions[0].actionIntent.send();
        Host.idle();
        assertAccepted();
    }

    @Test
    public void timeoutAlarmEndsCall() throws Exception {
        // The push's next alarm is the timeout; sending its operation fires it without waiting.
        Host.alarms().getNextScheduledAlarm().operation.send();
        Host.idle();

        assertEnded();
        assertFalse(Host.prefs().contains("flutter.pending_call_link"));
        // Timing out also sends one package-wide cancel broadcast, as counted by Host.
        assertEquals(1, Host.cancelBroadcasts());
    }

    @Test
    public void ringtoneServiceRingsInForegroundAndStopsAfter45s() {
        ServiceController<CallRingtoneService> controller =
                Robolectric.buildService(CallRingtoneService.class).create().startCommand(0, 1);
        CallRingtoneService service = controller.get();
        // Read before destroy so playback can still be checked after the service is gone.
        Ringtone ringtone = service.ringtone;

        assertEquals(9002, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("kikof_ringtone_service", shadowOf(service).getLastForegroundNotification().getChannelId());
        assertTrue(ringtone.isPlaying() && ringtone.isLooping());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(44));
        assertFalse(shadowOf(service).isStoppedBySelf());
        // 44 s leave it running and one more second stops it, so the limit is 45 s of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(service).isStoppedBySelf());

        controller.destroy();
        assertFalse(ringtone.isPlaying());
    }

    private static void assertEnded() {
        assertNull(Host.notification(9001));
        // nextStoppedService removes the entry it returns, so each stop is checked once.
        assertEquals(CallRingtoneService.class.getName(), Host.nextStoppedService());
        assertTrue(Host.alarms().getScheduledAlarms().isEmpty());
    }

    private static void assertAccepted() {
        assertEnded();
        assertTrue(Host.prefs().getBoolean("flutter.pending_call_accepted", false));
        assertEquals(LINK, Host.prefs().getString("flutter.pending_call_link", null));
        Intent open = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("com.example.kikof_mobile_app.ACTION_ACCEPT", open.getAction());
        assertEquals(LINK, open.getStringExtra("call_link"));
        // The flag must be true, since MainActivityTest shows MainActivity ignores an accept
        // intent without it.
        assertTrue(open.getBooleanExtra("from_user_action", false));
    }
}
