/*
 * Runnable whose code, fixed at construction, picks the job and how target is cast when it runs.
 */
package tasks;

import android.app.NotificationManager;
import android.app.Service;

// Task 11 cancels the brief badge notification (8889); task 12 stops the service it was given.
public final class SharedTask implements Runnable {
    public final Object target;
    public final int which;

    public SharedTask(Object target, int which) {
        this.target = target;
        this.which = which;
    }

    @Override
    public final void run() {
        // Any code but 11 stops the target as a Service; a target of the wrong type throws
        // ClassCastException.
        if (this.which == 11) ((NotificationManager) this.target).cancel(8889);
        else ((Service) this.target).stopSelf();
    }
}
