// Replacement for androidx's NotificationCompat.Builder (not served here): the fields and calls the
// app uses, applied to the platform's Notification.Builder in build().
package notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class NotificationBuilder {
    private static final int MAX_CHARSEQUENCE_LENGTH = 5 * 1024;

    private final Context context;
    private final String channelId;
    private final List<Notification.Action> actions = new ArrayList<>();
    private Bitmap largeIcon;
    private BigPictureStyle style;
    private Uri sound;

    /** Holds the small icon, the vibration pattern and the flags. */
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
        this.context = context;
        this.channelId = channelId;
    }

    public static CharSequence limitCharSequenceLength(CharSequence text) {
        if (text != null && text.length() > MAX_CHARSEQUENCE_LENGTH) {
            return text.subSequence(0, MAX_CHARSEQUENCE_LENGTH);
        }
        return text;
    }

    public void setFlag(int mask, boolean value) {
        notification.flags = value ? notification.flags | mask : notification.flags & ~mask;
    }

    public void setLargeIcon(Bitmap icon) {
        largeIcon = icon;
    }

    public void setStyle(BigPictureStyle style) {
        this.style = style;
    }

    public void setSound(Uri sound) {
        this.sound = sound;
    }

    public void addAction(int icon, CharSequence title, PendingIntent intent) {
        actions.add(new Notification.Action.Builder(icon, title, intent).build());
    }

    @SuppressWarnings("deprecation")
    public Notification build() {
        Notification.Builder builder = new Notification.Builder(context, channelId)
                .setSmallIcon(notification.icon)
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
                .setSound(sound)
                .setVibrate(notification.vibrate)
                .setLargeIcon(largeIcon);
        if (timeoutMs > 0) builder.setTimeoutAfter(timeoutMs);
        for (Notification.Action action : actions) builder.addAction(action);
        if (style != null) {
            Notification.BigPictureStyle big = new Notification.BigPictureStyle()
                    .bigPicture(style.picture == null ? null : style.picture.bitmap)
                    .setBigContentTitle(style.bigContentTitle)
                    .setSummaryText(style.summaryText)
                    .showBigPictureWhenCollapsed(style.showBigPictureWhenCollapsed);
            if (style.largeIcon != null) big.bigLargeIcon(style.largeIcon);
            builder.setStyle(big);
        }
        Notification built = builder.build();
        built.flags |= notification.flags;
        return built;
    }
}
