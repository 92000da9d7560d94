/*
 * Borrows one worker from a ThreadPool and gives it a task that counts down a latch. Once the task
 * has run, it waits for the worker thread to reach WAITING before borrowing again.
 */
package com.lorvoria.editlive.common.b;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ThreadPoolTest {

    @Test
    public void borrowedWorkerRunsItsTaskAndReturnsToThePool() throws Exception {
        ThreadPool pool = new ThreadPool();
        WorkerThread worker = pool.borrowObject();
        final CountDownLatch ran = new CountDownLatch(1);
        worker.setTask(new Runnable() {
            public void run() {
                ran.countDown();
            }
        });
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // back to waiting means the worker has handed itself back to the pool
        for (int i = 0; i < 250 && worker.getState() != Thread.State.WAITING; i++) {
            Thread.sleep(20);
        }
        // Borrowing again must give back that same worker, not a new thread.
        assertSame(worker, pool.borrowObject());
        pool.shutdown();
    }
}
