/*
 * Runs the cleanup for an unanswered call when the timeout fires. It clears callActive, stops the
 * ringtone service, cancels notification 9001, sends the cancel broadcast and clears the saved
 * link. Each system call sits in its own try, so one failure does not skip the remaining steps.
 * This mirrors the decline path in CallActionReceiver, except that the broadcast goes out before
 * the link is cleared.
 */
package com.example.kikof_mobile_app;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import logging.LogHelper;

public class CallTimeoutReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        Log.d("CallTimeoutReceiver", "60s timeout fired by AlarmManager");

        // Cleared first so the rest of the app sees the call as over before teardown starts.
        MyFirebaseMessagingService.callActive.set(false);

        // Stop ringtone
        try {
            context.stopService(new Intent(context, CallRingtoneService.class));
            Log.d("CallTimeoutReceiver", "Ringtone stopped");
        } catch (Exception e) {
            LogHelper.logError(e, new StringBuilder("stopService error: "), "CallTimeoutReceiver");
        }

        // Dismiss notification
        try {
            NotificationManager nm = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.cancel(9001);
                Log.d("CallTimeoutReceiver", "Notification dismissed");
            }
        } catch (Exception e) {
            LogHelper.logError(e, new StringBuilder("cancel notification error: "), "CallTimeoutReceiver");
        }

        MyFirebaseMessagingService.sendCancelBroadcast(context);
        MyFirebaseMessagingService.clearCallLink(context);

        Log.d("CallTimeoutReceiver", "Timeout cleanup complete");
    }
}
