/*
 * Flutter host activity that bridges native call events to Dart. configureFlutterEngine opens
 * three method channels (call, badge and audio), each served by ChannelCallHandler with a
 * different code. handleCallIntent forwards a user-accepted call link to Dart as onCallAccepted.
 * If the call channel does not exist yet, the link is parked in pendingCallLink and replayed once
 * the engine is configured. onResume and onPause record foreground state in Flutter's shared
 * preferences, and onResume also clears the badge.
 */
package com.example.kikof_mobile_app;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import logging.LogHelper;

import app.notification.BadgeManager;

import notification.ChannelCallHandler;

public class MainActivity extends FlutterActivity {

  public static final int DEFAULT_FLAGS = 0;
  public MethodChannel channel = null;
  /**
   * Holds at most one pending link; a later accept before configuration overwrites it.
   */
  public String pendingCallLink = null;

  @Override
  public final void configureFlutterEngine(FlutterEngine flutterEngine) {
    super.configureFlutterEngine(flutterEngine);

    channel = new MethodChannel(
        flutterEngine.dartExecutor.binaryMessenger,
        "com.example.kikof/call"
    );

    channel.setMethodCallHandler(new ChannelCallHandler(this, 0));

    // This replays a link that handleCallIntent stored while channel was still null.
    if (pendingCallLink != null) {
      String link = pendingCallLink;
      // The field is cleared before invoking, so the link is delivered only once.
      pendingCallLink = null;
      Log.d("MainActivityKikof", "Flutter ready — deferred call: " + link);
      // The null result callback means no reply from Dart is awaited.
      channel.invokeMethod("onCallAccepted", link, null);
    }

    // ── Badge channel ────────────────────────────────────────────────────────
    new MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "com.example.kikof/badge")
        .setMethodCallHandler(new ChannelCallHandler(this, 1));

    // ── Audio channel ────────────────────────────────────────────────────────
    new MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "com.example.kikof/audio")
        .setMethodCallHandler(new ChannelCallHandler(this, 2));
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Log.d("MainActivityKikof", "onCreate");

    handleCallIntent(getIntent());
  }

  @Override
  public final void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    // Replacing the stored intent makes later getIntent calls see this intent, not the launch
    // intent.
    setIntent(intent);

    Log.d("MainActivityKikof", "onNewIntent");

    handleCallIntent(intent);
  }

  public final void handleCallIntent(Intent intent) {

    if (intent == null) return;

    String action = intent.getAction();
    String callLink = intent.getStringExtra("call_link");
    boolean fromUserAction = intent.getBooleanExtra("from_user_action", false);

    Log.d("MainActivityKikof",
        "handleCallIntent: action=" + action +
        " fromUserAction=" + fromUserAction +
        " callLink=" + callLink);

    if ("com.example.kikof_mobile_app.ACTION_ACCEPT".equals(action)) {
      // An accept intent without a link is ignored entirely, so the ringtone is not stopped here
      // either.
      if (callLink == null || callLink.isEmpty()) return;

      // CallActionReceiver sets from_user_action to true. Any other ACTION_ACCEPT intent, such as
      // a stale launch intent, is rejected here.
      if (!fromUserAction) {
        Log.w("MainActivityKikof", "ACTION_ACCEPT ignored — not from user action");
        return;
      }

      // Arrêter la sonnerie immédiatement
      stopService(new Intent(this, CallRingtoneService.class));

      if (channel != null) {
        channel.invokeMethod("onCallAccepted", callLink, null);
      } else {
        // The channel only exists after configureFlutterEngine, so the link waits for it there.
        pendingCallLink = callLink;
      }
    }
  }

  @Override
  public final void onResume() {
    super.onResume();

    Log.d("MainActivityKikof",
        "onResume — clearing badge + marking foreground");

    // Resume and pause toggle the same flag, so it reads true only while this activity is in the
    // foreground.
    setAppForeground(true);

    BadgeManager.clearBadge(getApplicationContext());
  }

  @Override
  public final void onPause() {
    super.onPause();

    Log.d("MainActivityKikof",
        "onPause — marking background");

    setAppForeground(false);
  }

  public final void setAppForeground(boolean foreground) {
    try {
      // FlutterSharedPreferences and the flutter. key prefix are the store and naming used by
      // Flutter's shared_preferences plugin on Android, so Dart reads this value as
      // app_in_foreground. apply writes asynchronously.
      getApplicationContext()
          .getSharedPreferences("FlutterSharedPreferences",
              android.content.Context.MODE_PRIVATE)
          .edit()
          .putBoolean("flutter.app_in_foreground", foreground)
          .apply();

      Log.d("MainActivityKikof", "app_in_foreground=" + foreground);

    } catch (Exception e) {
      LogHelper.logError(e, new StringBuilder("setAppForeground error: "), "MainActivityKikof");
    }
  }
}
