/*
 * Holds the processor, task executor and work spec DAO that ActionTask kind 0 reads when moving
 * work to the foreground.
 */
package app.work.tasks;

import W1.t_2;

import androidx.work.impl.WorkDatabase;

public final class ForegroundUpdater {
    public final X1.e_2 processor;
    public final f2.i_2 taskExecutor;
    public final f2.r_2 workSpecDao;

    static {
        t_2.g("WMFgUpdater");
    }
    public ForegroundUpdater(WorkDatabase workDatabase, X1.e_2 processor, f2.i_2 taskExecutor) {
        this.processor = processor;
        this.taskExecutor = taskExecutor;
        // The DAO is taken from the database once, at construction.
        this.workSpecDao = workDatabase.t();
    }
}
