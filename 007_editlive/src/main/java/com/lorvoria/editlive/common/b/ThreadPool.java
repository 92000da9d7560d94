/*
 * Pools daemon WorkerThread instances so a task can be handed to a thread that is already running
 * instead of starting a new one each time. borrowObject takes an idle thread or creates and starts
 * a new one, and a worker hands itself back through returnThread after its task. shutdown
 * terminates every idle thread. All three methods lock the pool, so the idle list is only touched
 * under that lock.
 */
package com.lorvoria.editlive.common.b;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

/**
 * A simple thread pool.
 */
public class ThreadPool
{
    private static final Log log = LogFactory.getLog("com.lorvoria.editlive.common.pool.ThreadPool");

    /**
     * The collection of idle threads.
     */
    private List idleThreads = new LinkedList();
    private static final int MAX_IDLE_THREADS = 10;

    public synchronized WorkerThread borrowObject()
    {
        if (idleThreads.size() > 0)
        {
            log.debug("Reusing thread.");
            return (WorkerThread) idleThreads.remove(0);
        }
        else
        {
            log.debug("Creating new thread.");
            WorkerThread thread = new WorkerThread(this);
            thread.start();
            return thread;
        }
    }

    public synchronized void returnThread(WorkerThread thread)
    {
        // A dead thread, or one arriving when ten threads are already idle, is terminated rather
        // than kept, so the idle list never grows past MAX_IDLE_THREADS.
        if (thread.isAlive() && idleThreads.size() < MAX_IDLE_THREADS)
        {
            log.debug("Returned thread.");
            idleThreads.add(thread);
        }
        else
        {
            log.debug("Disposing of thread.");
            thread.terminate();
        }
    }

    public synchronized void shutdown()
    {
        // Terminate all idle threads.
        for (Iterator i = idleThreads.iterator(); i.hasNext();)
        {
            WorkerThread thread = (WorkerThread) i.next();
            thread.terminate();
            i.remove();
        }
    }
}
