/*
 * Runs each task on a newly started thread and returns immediately.
 */
package com.lorvoria.editlive.common.pool;

public class TaskRunnerImpl {
    public void runAsync(Runnable runnable) {
        final Thread t = new Thread(runnable);
        t.start();
    }
}
