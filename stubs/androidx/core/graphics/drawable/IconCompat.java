// Replacement for androidx's IconCompat (not served here): wraps a bitmap.
package androidx.core.graphics.drawable;

import android.graphics.Bitmap;

public class IconCompat {
    public final Bitmap bitmap;

    private IconCompat(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static IconCompat d(Bitmap bitmap) {
        return new IconCompat(bitmap);
    }
}
