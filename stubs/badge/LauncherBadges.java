// Replacement for ShortcutBadger (an AAR, on no Maven class path): sends the launchers' badge broadcast.
package badge;

import android.content.Context;
import android.content.Intent;

public final class LauncherBadges {
    /** Sets the launcher badge to count; false when the app has no launcher activity. */
    public static boolean applyCount(Context context, int count) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) return false;
        context.sendBroadcast(new Intent("android.intent.action.BADGE_COUNT_UPDATE").putExtra("badge_count", count)
                .putExtra("badge_count_package_name", context.getPackageName())
                .putExtra("badge_count_class_name", launch.getComponent().getClassName()));
        return true;
    }
}
