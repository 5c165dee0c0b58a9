/*
 * Broadcast receiver bound to one call screen, with an action code fixed when it is built that
 * decides what a received broadcast does.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.kikof_mobile_app.IncomingCallActivity;

// Action 2 closes the call screen when the call is cancelled.
public final class ActivityReceiver extends BroadcastReceiver {
    public final IncomingCallActivity activity;
    public final int action;

    public ActivityReceiver(IncomingCallActivity incomingCallActivity, int action) {
        this.activity = incomingCallActivity;
        this.action = action;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The intent's content is never read; any code other than 2 makes receipt a no-op.
        if (this.action == 2) this.activity.finish();
    }
}
