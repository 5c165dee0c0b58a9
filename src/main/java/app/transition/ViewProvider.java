/*
 * Abstract source that returns a view by index and reports whether it is ready.
 */
package app.transition;

import android.view.View;

public abstract class ViewProvider {
    public abstract View getViewAt(int i);

    public abstract boolean isReady();
}
