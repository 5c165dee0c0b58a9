/*
 * Answers Flutter method calls with one handler per channel, whose number fixes which method names
 * it accepts. A match runs its action against the activity and replies success with no value; any
 * other name, or a name sent on the wrong channel, is answered as not implemented.
 */
package notification;

import android.content.Intent;

import com.example.kikof_mobile_app.CallRingtoneService;
import com.example.kikof_mobile_app.MainActivity;
import com.example.kikof_mobile_app.MyFirebaseMessagingService;

import app.notification.BadgeManager;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

// Channel 0 is com.example.kikof/call, 1 com.example.kikof/badge, 2 com.example.kikof/audio.
public final class ChannelCallHandler implements MethodChannel.MethodCallHandler {
    public final MainActivity activity;
    public final int channel;

    public ChannelCallHandler(MainActivity mainActivity, int channel) {
        this.activity = mainActivity;
        this.channel = channel;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (this.channel == 0 && "clearCallLink".equals(call.method)) {
            MyFirebaseMessagingService.clearCallLink(this.activity);
        } else if (this.channel == 1 && "setBadge".equals(call.method)) {
            // The argument must be a Number; intValue drops any fraction, so 4.7 sets 4.
            BadgeManager.setBadge(this.activity, ((Number) call.arguments).intValue());
        } else if (this.channel == 1 && "clearBadge".equals(call.method)) {
            BadgeManager.clearBadge(this.activity);
        } else if (this.channel == 2 && "stopRingtone".equals(call.method)) {
            this.activity.stopService(new Intent(this.activity, CallRingtoneService.class));
        } else {
            result.notImplemented();
            // Returning here keeps the success reply below from following notImplemented, so every
            // call gets exactly one answer.
            return;
        }
        result.success(null);
    }
}
