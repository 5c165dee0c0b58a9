// Stand-in for Flutter's view (host): a plain View.
package ui;

import android.content.Context;
import android.view.View;

public class AppView extends View {
    public AppView(Context context) {
        super(context);
    }
}
