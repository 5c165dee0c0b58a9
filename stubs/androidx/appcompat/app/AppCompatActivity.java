// Stand-in for androidx's AppCompatActivity: a plain Activity. The real one needs the resources of
// appcompat and androidx.core, which use an API 31 attribute (lStar) that Debian's aapt lacks.
package androidx.appcompat.app;

import android.app.Activity;

/**
 * Unlike androidx's class, this needs no AppCompat theme.
 */
public class AppCompatActivity extends Activity {
}
