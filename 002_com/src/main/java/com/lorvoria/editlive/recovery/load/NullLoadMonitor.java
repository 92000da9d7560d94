package com.lorvoria.editlive.recovery.load;

import com.lorvoria.functional.function.Supplier;
import com.lorvoria.functional.core.Task;

/**
 * A null-object implementation of LoadMonitor
 */
public final class NullLoadMonitor implements LoadMonitor {

    /**
     * {@inheritDoc} 
     */
    @Override
    public void start() {
    }

    /**
     * {@inheritDoc} 
     */
    @Override
    public void setMinCrashTimeout(int seconds) {
    }

    /**
     * {@inheritDoc} 
     */
    @Override
    public void checkpoint() {
    }

    /**
     * {@inheritDoc} 
     */
    @Override
    public void mark(String msg) {
    }

    /**
     * {@inheritDoc} 
     */
    @Override
    public void finish() {
    }

    /**
     * {@inheritDoc} 
     */
    @Override
    public void complete(boolean doLog) {
    }

    /**
     * {@inheritDoc} Simply run the task
     */
    @Override
    public <T> T runTimed(Task fallback, Supplier<T> task) {
        // Never times out. The fallback is ignored, and anything the task throws passes through
        // unchanged.
        return task.get();
    }

    /**
     * {@inheritDoc} Simply run the task
     */
    @Override
    public <T> T run(Supplier<T> task) {
        return task.get();
    }
}
