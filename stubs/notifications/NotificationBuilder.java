// Replacement for androidx's NotificationCompat.Builder (not served here), on Notification.Builder.
package notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class NotificationBuilder {
    private final Notification.Builder builder;

    public final Notification notification = new Notification();
    public CharSequence contentTitle;
    public CharSequence contentText;
    public int number;
    public int priority;
    public int visibility;
    public String category;
    public String groupKey;
    public long timeoutMs;
    public boolean silent;
    public PendingIntent contentIntent;
    public PendingIntent fullScreenIntent;

    public NotificationBuilder(Context context, String channelId) {
        builder = new Notification.Builder(context, channelId);
    }

    public static CharSequence limitCharSequenceLength(CharSequence text) {
        return text != null && text.length() > 5120 ? text.subSequence(0, 5120) : text;
    }

    public void setFlag(int mask, boolean value) {
        notification.flags = value ? notification.flags | mask : notification.flags & ~mask;
    }

    public void setLargeIcon(Bitmap icon) {
        builder.setLargeIcon(icon);
    }

    public void setStyle(BigPictureStyle style) {
        Notification.BigPictureStyle big = new Notification.BigPictureStyle().bigPicture(style.picture.bitmap)
                .setBigContentTitle(style.bigContentTitle)
                .setSummaryText(style.summaryText)
                .showBigPictureWhenCollapsed(style.showBigPictureWhenCollapsed);
        if (style.largeIcon != null) big.bigLargeIcon(style.largeIcon);
        builder.setStyle(big);
    }

    public void setSound(Uri sound) {
        builder.setSound(sound);
    }

    public void addAction(int icon, CharSequence title, PendingIntent intent) {
        builder.addAction(new Notification.Action.Builder(icon, title, intent).build());
    }

    public Notification build() {
        builder.setSmallIcon(notification.icon)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setNumber(number)
                .setPriority(priority)
                .setVisibility(visibility)
                .setCategory(category)
                .setGroup(groupKey)
                .setSilent(silent)
                .setContentIntent(contentIntent)
                .setFullScreenIntent(fullScreenIntent, false)
                .setVibrate(notification.vibrate);
        if (timeoutMs > 0) builder.setTimeoutAfter(timeoutMs);
        Notification built = builder.build();
        built.flags |= notification.flags;
        return built;
    }
}
