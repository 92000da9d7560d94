package com.lorvoria.editlive.java2.editor.locking;

/**
 * A read/write lock: readers share it, a writer holds it alone. Each lock is matched by its unlock.
 */
public interface ReadWriteGuard {
    void lockRead();

    void unlockRead();

    void lockWrite();

    void unlockWrite();
}
