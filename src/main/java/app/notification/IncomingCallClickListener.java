/*
 * Handles a tap on the incoming-call screen, taking the accept or decline path according to the
 * action given at construction. Accepting clears the ringing state: it resets the active-call
 * flag, cancels the timeout alarm, stops the ringtone service and cancels notification 9001. It
 * then records the acceptance and the call link, and opens MainActivity with the call's link and
 * UUID. Declining sends the call's UUID to CallActionReceiver as a broadcast. Both paths finish
 * the activity, so the call screen closes right after the tap.
 */
package app.notification;

import logging.LogHelper;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.example.kikof_mobile_app.CallActionReceiver;
import com.example.kikof_mobile_app.CallRingtoneService;
import com.example.kikof_mobile_app.IncomingCallActivity;
import com.example.kikof_mobile_app.MainActivity;
import com.example.kikof_mobile_app.MyFirebaseMessagingService;

// Action 0 accepts the incoming call, any other value declines it.
public final class IncomingCallClickListener implements View.OnClickListener {
    public final IncomingCallActivity activity;
    public final int action;

    /**
     * The activity supplies callLink and callUuid when the click happens; the action fixes which
     * path this listener always takes.
     */
    public IncomingCallClickListener(IncomingCallActivity incomingCallActivity, int action) {
        this.action = action;
        this.activity = incomingCallActivity;
    }

    @Override
    public final void onClick(View view) {
        int which = this.action;
        IncomingCallActivity incomingCallActivity = this.activity;
        switch (which) {
            case 0:
                Log.d("IncomingCallActivity", "ACCEPTED by user");
                // Cleanup runs before MainActivity is launched. Each platform call has its own try
                // block, so a failure in one step still lets the accept go through.
                MyFirebaseMessagingService.callActive.set(false);
                MyFirebaseMessagingService.cancelTimeoutAlarm(incomingCallActivity);
                try {
                    incomingCallActivity.stopService(new Intent(incomingCallActivity, CallRingtoneService.class));
                } catch (Exception e) {
                    LogHelper.logError(e, new StringBuilder("stopService error: "), "IncomingCallActivity");
                }
                try {
                    NotificationManager notificationManager = (NotificationManager) incomingCallActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notificationManager != null) {
                        notificationManager.cancel(9001);
                    }
                } catch (Exception e) {
                    LogHelper.logError(e, new StringBuilder("cancel notification error: "), "IncomingCallActivity");
                }
                MyFirebaseMessagingService.setCallAccepted(incomingCallActivity, true);
                // callLink must not be null here. An empty link is not saved, but it is still
                // passed below as the "call_link" extra.
                if (!incomingCallActivity.callLink.isEmpty()) {
                    MyFirebaseMessagingService.saveCallLink(incomingCallActivity, incomingCallActivity.callLink);
                }
                // With NEW_TASK | CLEAR_TOP | SINGLE_TOP, an existing
                // MainActivity receives the intent instead of a new one being stacked.
                Intent launch = new Intent(incomingCallActivity, MainActivity.class).setAction("com.example.kikof_mobile_app.ACTION_ACCEPT")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                launch.putExtra("call_link", incomingCallActivity.callLink);
                launch.putExtra("call_uuid", incomingCallActivity.callUuid);
                launch.putExtra("from_user_action", true);
                incomingCallActivity.startActivity(launch);
                incomingCallActivity.finish();
                return;
            default:
                Log.d("IncomingCallActivity", "DECLINED by user");
                // The intent names CallActionReceiver directly, so only that component receives
                // the broadcast; the UUID tells it which call is being declined.
                Intent decline = new Intent(incomingCallActivity, CallActionReceiver.class).setAction("com.example.kikof_mobile_app.ACTION_DECLINE");
                decline.putExtra("call_uuid", incomingCallActivity.callUuid);
                incomingCallActivity.sendBroadcast(decline);
                incomingCallActivity.finish();
                return;
        }
    }
}
