// Replacement for androidx's NotificationCompat.BigPictureStyle (not served here).
package notifications;

import android.graphics.Bitmap;

import androidx.core.graphics.drawable.IconCompat;

public class BigPictureStyle {
    public IconCompat picture;
    public CharSequence bigContentTitle;
    public CharSequence summaryText;
    public boolean showBigPictureWhenCollapsed;
    Bitmap largeIcon;

    public void bigLargeIcon(Bitmap icon) {
        largeIcon = icon;
    }
}
