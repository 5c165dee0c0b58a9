/*
 * Sets the two Activity flags that let an activity show over the keyguard and wake the screen.
 */
package com.hiennv.flutter_callkit_incoming;

import android.app.Activity;

public abstract class LockScreenSupport {
    public static void showWhenLocked(Activity activity) {
        activity.setShowWhenLocked(true);
    }

    public static void turnScreenOn(Activity activity) {
        activity.setTurnScreenOn(true);
    }
}
