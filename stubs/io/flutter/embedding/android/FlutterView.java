// Stand-in for Flutter's view (host): a plain frame.
package io.flutter.embedding.android;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Unlike Flutter's view, renders nothing.
 */
public class FlutterView extends FrameLayout {
    public FlutterView(Context context) {
        super(context);
    }
}
