package notification;

import android.content.Intent;

import channels.PlatformChannel;

import com.example.kikof_mobile_app.CallRingtoneService;
import com.example.kikof_mobile_app.MainActivity;
import com.example.kikof_mobile_app.MyFirebaseMessagingService;

import app.notification.BadgeManager;

// Channel 0 is com.example.kikof/call, 1 com.example.kikof/badge, 2 com.example.kikof/audio.
public final class ChannelCallHandler implements PlatformChannel.Handler {
    public final MainActivity activity;
    public final int channel;

    public ChannelCallHandler(MainActivity mainActivity, int channel) {
        this.activity = mainActivity;
        this.channel = channel;
    }

    @Override
    public final void onMethodCall(String method, Object arguments, PlatformChannel.Result result) {
        MainActivity mainActivity = this.activity;
        if (this.channel == 0 && "clearCallLink".equals(method)) {
            MyFirebaseMessagingService.clearCallLink(mainActivity);
        } else if (this.channel == 1 && "setBadge".equals(method)) {
            BadgeManager.setBadge(mainActivity, ((Number) arguments).intValue());
        } else if (this.channel == 1 && "clearBadge".equals(method)) {
            BadgeManager.clearBadge(mainActivity);
        } else if (this.channel == 2 && "stopRingtone".equals(method)) {
            mainActivity.stopService(new Intent(mainActivity, CallRingtoneService.class));
        } else {
            result.notImplemented();
            return;
        }
        result.success(null);
    }
}
