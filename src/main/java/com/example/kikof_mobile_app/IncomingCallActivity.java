/*
 * Full-screen incoming-call screen that can appear over the lock screen. It reads the call extras
 * with fallbacks, fills the caller and type labels, and wires the accept and decline buttons to
 * IncomingCallClickListener with codes 0 and 1. While alive, it keeps an ActivityReceiver
 * registered for ACTION_CANCEL so the screen can react when the call is cancelled elsewhere, and
 * it unregisters it in onDestroy. Back presses are swallowed, so the screen closes only through
 * those paths.
 */
package com.example.kikof_mobile_app;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import logging.LogHelper;

import app.notification.IncomingCallClickListener;

import app.notification.NotificationChannels;

import receivers.ActivityReceiver;

public class IncomingCallActivity extends AppCompatActivity {
    public static final int STATE_IDLE = 0;

    /**
     * After onCreate, these four fields are never null, because missing or empty extras are
     * replaced with defaults.
     */
    public String callLink;
    public String callUuid;
    public String callerName;
    public String callType;

    public ActivityReceiver cancelReceiver;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android 8.1+: show over the lock screen and turn the screen on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            com.hiennv.flutter_callkit_incoming.LockScreenSupport.showWhenLocked(this);
            com.hiennv.flutter_callkit_incoming.LockScreenSupport.turnScreenOn(this);
        } else {
            // Older versions: fallback to window flags
            getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            );
        }

        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // Keyguard dismissal is only requested on API 26+, and only when the service lookup
        // returned a manager.
        if (km != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannels.dismissKeyguard(km, this);
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The layout must be set before the findViewById calls below; each lookup is still
        // null-checked.
        setContentView(R.layout.activity_incoming_call);

        // Read extras
        Intent intent = getIntent();
        callLink = intent.getStringExtra("call_link");
        // A missing or empty extra becomes "", so later reads need no null check.
        if (callLink == null || callLink.isEmpty()) callLink = "";
        callUuid = intent.getStringExtra("call_uuid");
        if (callUuid == null || callUuid.isEmpty()) callUuid = "";
        callerName = intent.getStringExtra("caller_name");
        // With no caller extra, the label shows "Incoming call".
        if (callerName == null || callerName.isEmpty()) callerName = "Incoming call";
        callType = intent.getStringExtra("call_type");
        if (callType == null || callType.isEmpty()) callType = "call";

        Log.d("IncomingCallActivity", "onCreate: caller=" + callerName + " | link=" + callLink);

        // ── Populate UI ────────────────────────────────────────────────────
        TextView tvCaller = (TextView) findViewById(R.id.tv_caller_name);
        if (tvCaller != null) tvCaller.setText(callerName);

        TextView tvType = (TextView) findViewById(R.id.tv_call_type);
        // Only the exact value "video-call" selects the video label; anything else, including the
        // default "call", shows the audio label.
        if (tvType != null) tvType.setText(callType.equals("video-call") ? "Appel vidéo" : "Appel audio");

        View btnAccept = findViewById(R.id.btn_accept);
        if (btnAccept != null) btnAccept.setOnClickListener(new IncomingCallClickListener(this, 0));

        View btnDecline = findViewById(R.id.btn_decline);
        if (btnDecline != null) btnDecline.setOnClickListener(new IncomingCallClickListener(this, 1));

        // ── Listen for ACTION_CANCEL ───────────────────────────────────────
        cancelReceiver = new ActivityReceiver(this, 2);
        IntentFilter filter = new IntentFilter("com.example.kikof_mobile_app.ACTION_CANCEL");
        // On API 33+ registration goes through the NotificationChannels helper instead of the
        // plain registerReceiver overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            NotificationChannels.registerReceiver(
                this, cancelReceiver, filter);
        } else {
            registerReceiver(cancelReceiver, filter);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (cancelReceiver != null) {
            // unregisterReceiver throws if the receiver is not registered, so the error is logged
            // instead of crashing teardown.
            try { unregisterReceiver(cancelReceiver); }
            catch (Exception e) { LogHelper.logError(e, new StringBuilder("unregisterReceiver error: "), "IncomingCallActivity"); }
        }
    }

    @Override
    public final void onBackPressed() {
        // Prevent back button dismissal
    }

}
