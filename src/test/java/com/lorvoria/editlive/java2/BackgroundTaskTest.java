/*
 * Starts a background task on a thread pool, whose compute sleeps briefly, then checks that
 * awaiting it returns the computed value; the ten-second timeout fails the test if the wait never
 * ends.
 */
package com.lorvoria.editlive.java2;

import static org.junit.Assert.assertEquals;

import com.lorvoria.editlive.common.b.ThreadPool;

import org.junit.Test;

public class BackgroundTaskTest {

    @Test(timeout = 10000)
    public void awaitingARunningTaskReturnsItsResultOnAPooledWorker() throws Exception {
        ThreadPool pool = new ThreadPool();
        BackgroundTask task = new BackgroundTask(pool) {
            public Object compute() {
                try {
                    // The sleep keeps compute busy, so awaitResult is most likely reached while
                    // the task is still running.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }
                return "done";
            }
        };
        task.start();
        assertEquals("done", task.awaitResult());
        pool.shutdown();
    }
}
