/*
 * Static facade that passes async work to a shared TaskRunnerImpl, which is replaceable within the
 * package.
 */
package com.lorvoria.editlive.common.pool;

public class TaskRunner {
    static TaskRunnerImpl taskRunnerImpl = new TaskRunnerImpl();

    private TaskRunner() {
    }

    public static void runAsync(Runnable runnable) {
        taskRunnerImpl.runAsync(runnable);
    }
}
