/*
 * Handles the accept, decline and cancel actions for an incoming call. Every branch first clears
 * MyFirebaseMessagingService.callActive, cancels the timeout alarm and stops the ringtone service
 * and call notification. Accept then records the accepted state and link and brings MainActivity
 * forward with the link. Decline clears the link and sends the cancel broadcast. Cancel only
 * cleans up. stopCallAlerts is public and static so it can be shared.
 */
package com.example.kikof_mobile_app;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import logging.LogHelper;

public class CallActionReceiver extends BroadcastReceiver {

    private static final String TAG = "CallActionReceiver";

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "onReceive: " + action);

        if ("com.example.kikof_mobile_app.ACTION_ACCEPT".equals(action)) {
            String callLink = intent.getStringExtra("call_link");
            String callUuid = intent.getStringExtra("call_uuid");
            Log.d(TAG, "ACCEPTED — callLink=" + callLink);

            // Cleanup runs before MainActivity is launched, so a late timeout alarm cannot tear
            // down a call that was already accepted.
            MyFirebaseMessagingService.callActive.set(false);
            MyFirebaseMessagingService.cancelTimeoutAlarm(context);
            stopCallAlerts(context);
            MyFirebaseMessagingService.setCallAccepted(context, true);

            // Only a non-empty link is saved, but the extra below is forwarded even when null;
            // MainActivity then ignores it.
            if (callLink != null && !callLink.isEmpty()) {
                MyFirebaseMessagingService.saveCallLink(context, callLink);
            }

            // Launch MainActivity with call link
            Intent launch = new Intent(context, MainActivity.class);
            launch.setAction("com.example.kikof_mobile_app.ACTION_ACCEPT");
            // NEW_TASK is required to start an activity from a receiver context. CLEAR_TOP with
            // SINGLE_TOP reuses a running MainActivity, which then gets the intent through
            // onNewIntent.
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                          Intent.FLAG_ACTIVITY_CLEAR_TOP |
                          Intent.FLAG_ACTIVITY_SINGLE_TOP);
            launch.putExtra("call_link", callLink);
            launch.putExtra("call_uuid", callUuid);
            // MainActivity.handleCallIntent drops ACTION_ACCEPT intents that lack this flag set to
            // true.
            launch.putExtra("from_user_action", true);
            context.startActivity(launch);

        } else if ("com.example.kikof_mobile_app.ACTION_DECLINE".equals(action)) {
            Log.d(TAG, "DECLINED");

            MyFirebaseMessagingService.callActive.set(false);
            MyFirebaseMessagingService.cancelTimeoutAlarm(context);
            stopCallAlerts(context);
            MyFirebaseMessagingService.clearCallLink(context);
            // Unlike the cancel branch, decline also calls sendCancelBroadcast.
            MyFirebaseMessagingService.sendCancelBroadcast(context);

        } else if ("com.example.kikof_mobile_app.ACTION_CANCEL".equals(action)) {
            Log.d(TAG, "CANCELLED (chain cleanup)");
            MyFirebaseMessagingService.callActive.set(false);
            MyFirebaseMessagingService.cancelTimeoutAlarm(context);
            stopCallAlerts(context);
            MyFirebaseMessagingService.clearCallLink(context);
        }
    }



    /**
     * Each step has its own try, so a failure stopping the service still lets the notification be
     * dismissed. 9001 is the notification id also cancelled by CallTimeoutReceiver.
     */
    public static void stopCallAlerts(Context context) {
        try {
            context.stopService(new Intent(context, CallRingtoneService.class));
            Log.d(TAG, "Ringtone stopped");
        } catch (Exception e) {
            LogHelper.logError(e, new StringBuilder("stopService error: "), TAG);
        }

        try {
            NotificationManager nm = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.cancel(9001);
                Log.d(TAG, "Notification dismissed");
            }
        } catch (Exception e) {
            LogHelper.logError(e, new StringBuilder("cancel notification error: "), TAG);
        }
    }
}
