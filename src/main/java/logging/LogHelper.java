/*
 * Writes an error log line by appending an exception's message into the caller's own builder,
 * which stays changed afterwards.
 */
package logging;

import android.util.Log;

public final class LogHelper {
    // Logs the prefix followed by the exception's message under the tag.
    public static void logError(Exception e, StringBuilder prefix, String tag) {
        prefix.append(e.getMessage());
        Log.e(tag, prefix.toString());
    }
}
