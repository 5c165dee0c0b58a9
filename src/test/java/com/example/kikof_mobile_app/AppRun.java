package com.example.kikof_mobile_app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import channels.BinaryMessenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.util.TreeMap;

/**
 * Starts the app as Android would and shows what it does (see the README):
 * mvn -q test -Dtest=AppRun -Dpush='type=message&senderUsername=Ann&body=Hello&nbNotice=3' [-Dcall='com.example.kikof/badge setBadge 4']
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    private BinaryMessenger dart;
    private int shownToDart;
    private int shownBroadcasts;

    @Test
    public void run() {
        Host.phone();
        Intent launch = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
        dart = Robolectric.buildActivity(MainActivity.class, launch).setup().get().flutterEngine.dartExecutor.binaryMessenger;
        show("launcher opened MainActivity");

        for (String push : System.getProperty("push", "").split(";")) {
            if (push.isEmpty()) continue;
            Host.push(push);
            show("push " + push);
        }
        String call = System.getProperty("call", "");
        if (!call.isEmpty()) {
            String[] words = call.split(" ", 3);
            Object argument = words.length < 3 ? null : words[2].matches("-?\\d+") ? (Object) Integer.valueOf(words[2]) : words[2];
            System.out.println("Flutter answered: " + dart.callFromDart(words[0], words[1], argument));
            show("Flutter called " + call);
        }
    }

    /** Prints what a person would see now, after starting the services that the app asked for. */
    private void show(String step) {
        ShadowApplication android = shadowOf(Host.app());
        System.out.println("\n== " + step);
        for (Intent started; (started = android.getNextStartedActivity()) != null; ) {
            System.out.println("activity started: " + started.getComponent().getShortClassName() + " " + started.getAction());
        }
        for (Intent started; (started = android.getNextStartedService()) != null; ) {
            System.out.println("service started: " + started.getComponent().getShortClassName());
            if (started.getComponent().getClassName().equals(CallRingtoneService.class.getName())) {
                Robolectric.buildService(CallRingtoneService.class, started).create().startCommand(0, 1);
            }
        }
        Host.idle();
        for (StatusBarNotification showing : Host.notifications().getActiveNotifications()) {
            Notification n = showing.getNotification();
            StringBuilder line = new StringBuilder("notification ").append(showing.getId())
                    .append(" [").append(n.getChannelId()).append("] ")
                    .append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append(" | ")
                    .append(n.extras.getCharSequence(Notification.EXTRA_TEXT));
            for (int i = 0; n.actions != null && i < n.actions.length; i++) line.append(" [").append(n.actions[i].title).append(']');
            if (n.getLargeIcon() != null) line.append(" +large icon");
            if (Notification.BigPictureStyle.class.getName().equals(n.extras.getString(Notification.EXTRA_TEMPLATE))) line.append(" +big picture");
            System.out.println(line);
        }
        System.out.println("FlutterSharedPreferences: " + new TreeMap<>(Host.prefs().getAll()));
        java.util.List<Intent> broadcasts = android.getBroadcastIntents();
        for (; shownBroadcasts < broadcasts.size(); shownBroadcasts++) {
            Intent b = broadcasts.get(shownBroadcasts);
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(b.getAction())) {
                System.out.println("launcher badge: " + b.getIntExtra("badge_count", -1));
            }
        }
        for (; shownToDart < dart.sentToDart.size(); shownToDart++) {
            Object[] sent = dart.sentToDart.get(shownToDart);
            System.out.println("sent to Flutter on " + sent[0] + ": " + sent[1] + "(" + sent[2] + ")");
        }
    }
}
