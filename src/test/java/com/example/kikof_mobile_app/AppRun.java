/*
 * Launches MainActivity as the launcher does, then feeds it pushes from the push system property,
 * split on semicolons, and at most one Flutter method call from the call property, given as
 * channel, method and optional argument. After each step show prints and drains what the app did,
 * so each block lists only that step's effects.
 */
package com.example.kikof_mobile_app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import io.flutter.plugin.common.BinaryMessenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.util.Arrays;
import java.util.TreeMap;

/** Starts the app and prints what it does after each step (see the README). */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    private BinaryMessenger dart;

    @Test
    public void run() {
        Host.phone();
        Intent launch = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
        dart = Robolectric.buildActivity(MainActivity.class, launch).setup().get().flutterEngine.dartExecutor.binaryMessenger;
        show("launcher opened MainActivity");
        for (String push : System.getProperty("push", "").split(";")) {
            // Splitting an empty property yields one empty string, which is skipped.
            if (push.isEmpty()) continue;
            Host.push(push);
            show("push " + push);
        }
        // The limit of 3 keeps any spaces in the argument, so "c m hello there" gives c, m and
        // "hello there".
        String[] call = System.getProperty("call", "").split(" ", 3);
        // Fewer than two parts, as from an unset property, means no call is made.
        if (call.length < 2) return;
        // An optional minus and digits become an Integer, so "4" sends 4 and "-2" sends -2;
        // anything else stays a String, and no third part sends null.
        Object argument = call.length < 3 ? null : call[2].matches("-?\\d+") ? (Object) Integer.valueOf(call[2]) : call[2];
        show("Flutter called " + String.join(" ", call) + ", answer " + dart.callFromDart(call[0], call[1], argument));
    }

    private void show(String step) {
        ShadowApplication android = shadowOf(Host.app());
        System.out.println("\n== " + step);
        // getNextStartedActivity removes what it returns, so the loop empties the queue.
        for (Intent started; (started = android.getNextStartedActivity()) != null; ) {
            System.out.println("activity started: " + started.getComponent().getShortClassName() + " " + started.getAction());
        }
        for (Intent started; (started = android.getNextStartedService()) != null; ) {
            System.out.println("service started: " + started.getComponent().getShortClassName());
            if (started.getComponent().getClassName().equals(CallRingtoneService.class.getName())) {
                // Robolectric only records a started service, so the ringtone service is created
                // and started by hand to let its notification and ringtone take effect.
                Robolectric.buildService(CallRingtoneService.class, started).create().startCommand(0, 1);
            }
        }
        // Runs posted main-looper work before the notifications and preferences are read.
        Host.idle();
        for (StatusBarNotification showing : Host.notifications().getActiveNotifications()) {
            Notification n = showing.getNotification();
            System.out.print("notification " + showing.getId() + " [" + n.getChannelId() + "] "
                    + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            for (int i = 0; n.actions != null && i < n.actions.length; i++) System.out.print(" [" + n.actions[i].title + "]");
            System.out.println((n.getLargeIcon() == null ? "" : " +large icon")
                    + (n.extras.containsKey(Notification.EXTRA_PICTURE) ? " +big picture" : ""));
        }
        System.out.println("FlutterSharedPreferences: " + new TreeMap<>(Host.prefs().getAll()));
        for (Intent b : android.getBroadcastIntents()) {
            if (b.hasExtra("badge_count")) System.out.println("launcher badge: " + b.getIntExtra("badge_count", -1));
        }
        // Cleared so the next step shows only its own broadcasts.
        android.clearBroadcastIntents();
        for (Object[] sent : dart.sentToDart) System.out.println("sent to Flutter: " + Arrays.toString(sent));
        dart.sentToDart.clear();
    }
}
