// Replacement for androidx's OneShotPreDrawListener (not served here).
package viewutil;

import android.view.View;
import android.view.ViewTreeObserver;

public final class ViewRunnables {
    /** Runs the runnable once, just before the view's next draw. */
    public static void schedule(View view, Runnable runnable) {
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                runnable.run();
                return true;
            }
        });
    }
}
