// Stand-in for androidx's AppCompatActivity: a plain Activity. The real one needs appcompat's
// resources, which use attributes newer than Debian's aapt framework (API 29) knows.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
