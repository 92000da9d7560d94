package com.lorvoria.editlive.task;

/**
 * Runs a task away from the caller, on a daemon thread of its own.
 */
public final class TaskRunner {

    private TaskRunner() {
    }

    public static void run(Runnable task) {
        final Thread thread = new Thread(task, "TaskRunner");
        thread.setDaemon(true);
        thread.start();
    }
}
