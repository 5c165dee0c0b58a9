// Stand-in for androidx's compat activity (not served here): a plain Activity.
package appcompat;

import android.app.Activity;

public class BaseCompatActivity extends Activity {
}
