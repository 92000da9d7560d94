package com.lorvoria.editlive.java2.editor.base;

import com.lorvoria.editlive.java2.editor.locking.ReadWriteGuard;

/**
 * A guard over a document's own read and write locks; subclasses name how each is taken and
 * given back.
 */
public abstract class DocumentLock implements ReadWriteGuard {
    public abstract void acquireReadLock();

    public abstract void releaseReadLock();

    public abstract void acquireWriteLock();

    public abstract void releaseWriteLock();

    public final void lockRead() {
        acquireReadLock();
    }

    public final void unlockRead() {
        releaseReadLock();
    }

    public final void lockWrite() {
        acquireWriteLock();
    }

    public final void unlockWrite() {
        releaseWriteLock();
    }
}
