/*
 * Runs a compute step on a pooled worker thread and then calls onFinished on the Swing event
 * dispatch thread. Construction borrows a worker from a ThreadPool and wraps it in a ThreadHandle.
 * start hands the worker a task that stores compute's result and then releases the handle, which
 * nulls its thread and wakes any waiters. awaitResult waits on the handle until it is released and
 * then reads the stored result. cancel interrupts the worker and releases the handle early. Result
 * access locks the task, and thread access locks the handle.
 */
package com.lorvoria.editlive.java2;

import com.lorvoria.editlive.common.b.ThreadPool;
import com.lorvoria.editlive.common.b.WorkerThread;

import javax.swing.SwingUtilities;

public abstract class BackgroundTask
{
    private Object result;
    protected ThreadHandle handle;

    protected synchronized Object getResult()
    {
        return result;
    }

    protected synchronized void setResult(Object result)
    {
        this.result = result;
    }

    public abstract Object compute();

    public void onFinished()
    {
    }

    public void cancel()
    {
        Thread borrowed = handle.getThread();
        if (borrowed != null)
        {
            borrowed.interrupt();
        }
        handle.release();
    }

    // Blocks until the task has finished; returns null if the caller is interrupted.
    public Object awaitResult()
    {
        while (true)
        {
            Thread borrowed = handle.getThread();
            if (borrowed == null)
            {
                return getResult();
            }

            try
            {
                // A pooled worker lives on after the task, so the wait is for the handle's release.
                synchronized (handle)
                {
                    // Checking again under the handle's lock means a release that happens between
                    // the check above and this wait still wakes the waiter.
                    if (handle.getThread() != null) handle.wait();
                }
            }
            catch (InterruptedException e)
            {
                // Restores the interrupt flag for the caller after the wait was interrupted.
                Thread.currentThread().interrupt();
                return null;
            }
        }
    }

    public BackgroundTask(ThreadPool pool)
    {
        WorkerThread out = acquireThread(pool);
        handle = new ThreadHandle(out);
    }

    /**
     * This is called from the constructor, so an override runs before any subclass field
     * initializers.
     */
    protected WorkerThread acquireThread(ThreadPool pool)
    {
        return pool.borrowObject();
    }

    // Runs compute() on the worker thread, then onFinished() on the event dispatch thread.
    public void start()
    {
        WorkerThread out = handle.getThread();
        // If the handle was already released, for example by cancel before start, nothing is
        // scheduled and compute never runs.
        if (out != null)
        {
            final Runnable doFinished = new Runnable()
            {
                public void run()
                {
                    onFinished();
                }
            };

            out.setTask(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        Object result = compute();
                        setResult(result);
                    }
                    finally
                    {
                        // Releasing in finally wakes awaitResult callers even when compute throws.
                        // In that case the exception skips the invokeLater call, so onFinished is
                        // not run.
                        handle.release();
                    }
                    SwingUtilities.invokeLater(doFinished);
                }
            });
        }
    }

    public static class ThreadHandle
    {
        private WorkerThread thread;

        public ThreadHandle(WorkerThread thread)
        {
            this.thread = thread;
        }

        synchronized WorkerThread getThread()
        {
            return thread;
        }

        synchronized void release()
        {
            thread = null;
            notifyAll();
        }
    }
}
