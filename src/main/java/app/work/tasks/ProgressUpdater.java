/*
 * Holds the database and task executor used by ProgressAction kind 0, which logs under TAG.
 */
package app.work.tasks;

import W1.t_2;

import androidx.work.impl.WorkDatabase;

public final class ProgressUpdater {
    public static final String TAG = t_2.g("WorkProgressUpdater");
    public final WorkDatabase database;
    public final f2.i_2 taskExecutor;

    public ProgressUpdater(WorkDatabase workDatabase, f2.i_2 taskExecutor) {
        this.database = workDatabase;
        this.taskExecutor = taskExecutor;
    }
}
