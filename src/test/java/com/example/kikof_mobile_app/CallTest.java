package com.example.kikof_mobile_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

/** A call after its push: the call screen (J5), the notification's actions (J6), the timeout (J7), the ringtone (J8). */
@RunWith(RobolectricTestRunner.class)
public class CallTest {
    private static final String LINK = "https://example.org/r/1";

    private Notification call;

    @Before
    public void setUp() {
        Host.phone();
        Host.push("type=video-call&callerUsername=Bob&callLink=" + LINK);
        call = shadowOf(Host.notifications()).getNotification(9001);
        shadowOf(Host.app()).clearStartedServices();
    }

    private IncomingCallActivity openCallScreen() {
        return Robolectric.buildActivity(IncomingCallActivity.class,
                shadowOf(call.fullScreenIntent).getSavedIntent()).setup().get();
    }

    @Test
    public void callScreenAcceptOpensMainActivityWithLink() {
        IncomingCallActivity screen = openCallScreen();
        assertEquals("Bob", ((TextView) screen.findViewById(R.id.tv_caller_name)).getText().toString());
        assertEquals("Appel vidéo", ((TextView) screen.findViewById(R.id.tv_call_type)).getText().toString());
        screen.onBackPressed();
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.btn_accept).performClick();

        assertTrue(screen.isFinishing());
        assertCleanedUp();
        assertTrue(Host.prefs().getBoolean("flutter.pending_call_accepted", false));
        assertEquals(LINK, Host.prefs().getString("flutter.pending_call_link", null));
        assertAcceptOpened(shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void callScreenDeclineCleansUpThroughReceiver() {
        IncomingCallActivity screen = openCallScreen();

        screen.findViewById(R.id.btn_decline).performClick();
        Host.idle();

        assertTrue(screen.isFinishing());
        assertCleanedUp();
        assertFalse(Host.prefs().contains("flutter.pending_call_link"));
    }

    @Test
    public void notificationAcceptOpensMainActivity() throws Exception {
        call.actions[0].actionIntent.send();
        Host.idle();

        assertCleanedUp();
        assertTrue(Host.prefs().getBoolean("flutter.pending_call_accepted", false));
        assertAcceptOpened(shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void notificationDeclineCleansUp() throws Exception {
        call.actions[1].actionIntent.send();
        Host.idle();

        assertCleanedUp();
        assertFalse(Host.prefs().contains("flutter.pending_call_link"));
    }

    @Test
    public void timeoutAlarmEndsCall() throws Exception {
        shadowOf(Host.alarms()).getNextScheduledAlarm().operation.send();
        Host.idle();

        assertNull(shadowOf(Host.notifications()).getNotification(9001));
        assertEquals(CallRingtoneService.class.getName(), Host.nextStoppedService());
        assertFalse(Host.prefs().contains("flutter.pending_call_link"));
        assertEquals(1, Host.cancelBroadcasts());
    }

    @Test
    public void ringtoneServiceRingsInForegroundAndStopsAfter45s() {
        ServiceController<CallRingtoneService> controller =
                Robolectric.buildService(CallRingtoneService.class).create().startCommand(0, 1);
        CallRingtoneService service = controller.get();

        assertEquals(9002, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("kikof_ringtone_service", shadowOf(service).getLastForegroundNotification().getChannelId());
        assertTrue(service.ringtone.isPlaying());
        assertTrue(service.ringtone.isLooping());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(44));
        assertFalse(shadowOf(service).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(service).isStoppedBySelf());

        android.media.Ringtone ringtone = service.ringtone;
        controller.destroy();
        assertFalse(ringtone.isPlaying());
    }

    private static void assertCleanedUp() {
        assertNull(shadowOf(Host.notifications()).getNotification(9001));
        assertEquals(CallRingtoneService.class.getName(), Host.nextStoppedService());
        assertTrue(shadowOf(Host.alarms()).getScheduledAlarms().isEmpty());
    }

    private static void assertAcceptOpened(Intent open) {
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("com.example.kikof_mobile_app.ACTION_ACCEPT", open.getAction());
        assertEquals(LINK, open.getStringExtra("call_link"));
        assertTrue(open.getBooleanExtra("from_user_action", false));
    }
}
