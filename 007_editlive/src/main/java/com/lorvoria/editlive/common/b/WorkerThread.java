package com.lorvoria.editlive.common.b;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

/**
 * A pooled worker that waits until execute hands it a task, runs it, then returns itself to its
 * pool.
 */
public class WorkerThread extends Thread
{
    private static final Log log = LogFactory.getLog("com.lorvoria.editlive.common.pool.WorkerThread");

    private Runnable task = null;
    private boolean stopped = false;
    private ThreadPool pool;

    public WorkerThread(ThreadPool pool)
    {
        // Daemon, so idle workers do not keep the JVM running.
        setDaemon(true);
        this.pool = pool;
    }

    public void run()
    {
        while (!stopped)
        {
            // Wait until a task is handed over.
            while (task == null && !stopped)
            {
                try
                {
                    synchronized (this)
                    {
                        // Checked again under the lock, so a task handed over just before the
                        // wait is not missed.
                        if (task == null && !stopped) wait();
                    }
                }
                catch (InterruptedException e)
                {
                }
            }

            synchronized (this)
            {
                if (task != null)
                {
                    try
                    {
                        // The task runs while this monitor is held, so execute from another thread
                        // blocks until it finishes.
                        task.run();
                    }
                    catch (Exception e)
                    {
                        // Exceptions are logged so the worker lives on and is still returned to
                        // the pool.
                        log.error("Worker thread caught an exception.", e);
                    }
                    // The task is cleared before the worker goes back to the pool, so a newly
                    // handed task is not overwritten.
                    task = null;
                    // A worker started without a pool runs its one task and ends.
                    if (pool != null) pool.returnThread(this);
                    else terminate();
                }
            }
        }
    }

    public void terminate()
    {
        synchronized (this)
        {
            stopped = true;
            notify();
        }
    }

    public synchronized void setTask(Runnable newTask)
    {
        task = newTask;
        notify();
    }
}
