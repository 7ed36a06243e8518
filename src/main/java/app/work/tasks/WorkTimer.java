/*
 * Keeps per-generation timer tasks and their listeners in two maps guarded by lock; stopTimer
 * removes both for a generation id.
 */
package app.work.tasks;

import W1.t_2;

import java.util.HashMap;

public final class WorkTimer {
    public static final String TAG = t_2.g("WorkTimer");
    public final A0.n_2 scheduler;
    public final HashMap threads = new HashMap();
    public final HashMap listeners = new HashMap();
    public final Object lock = new Object();

    public WorkTimer(A0.n_2 scheduler) {
        this.scheduler = scheduler;
    }

    public final void stopTimer(f2.j_2 workGenerationId) {
        synchronized (this.lock) {
            g2.q_2 timeoutTask = (g2.q_2) this.threads.remove(workGenerationId);
            if (timeoutTask != null) {
                t_2.e().a(TAG, "Stopping timer for " + workGenerationId);
                // The listener is removed, and the stop logged, only when a task was present.
                this.listeners.remove(workGenerationId);
            }
        }
    }
}
