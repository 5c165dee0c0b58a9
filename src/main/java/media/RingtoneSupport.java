/*
 * Holds one helper that makes a Ringtone repeat rather than play once.
 */
package media;

import android.media.Ringtone;

public abstract class RingtoneSupport {
    // The ringtone loops until it is stopped.
    public static void configurePlayback(Ringtone ringtone) {
        ringtone.setLooping(true);
    }
}
