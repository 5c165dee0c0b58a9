// Replacement for ShortcutBadger (an AAR, on no Maven class path): sends the launchers' badge broadcast.
package badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public final class LauncherBadges {
    private LauncherBadges() {
    }

    /** Sets the launcher badge to count; false when the app has no launcher activity. */
    public static boolean applyCount(Context context, int count) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = launch == null ? null : launch.getComponent();
        if (component == null) return false;
        Intent badge = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        badge.putExtra("badge_count", count);
        badge.putExtra("badge_count_package_name", component.getPackageName());
        badge.putExtra("badge_count_class_name", component.getClassName());
        context.sendBroadcast(badge);
        return true;
    }
}
