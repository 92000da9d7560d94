/*
 * Runs a supplier or function while holding a ReadWriteGuard lock. The two getters take the read
 * lock and applyLocked takes the write lock. Each unlocks in a finally block, so an exception from
 * the callback still releases the lock. getLockedThrowing passes the supplier's checked exception
 * type C through unchanged.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.java2.editor.locking.ReadWriteGuard;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.functional.function.ThrowingSupplier;

public final class ScopedRunner {
    public ScopedRunner(ReadWriteGuard guard) {
        this.guard = guard;
    }

    public <T> T getLocked(Supplier<T> run) {
        guard.lockRead();
        try {
            return run.get();
        } finally {
            guard.unlockRead();
        }
    }

    public <T, C extends Throwable> T getLockedThrowing(ThrowingSupplier<T, C> run) throws C {
        guard.lockRead();
        try {
            return run.get();
        } finally {
            guard.unlockRead();
        }
    }

    public <A, B> B applyLocked(Function<A, B> run, A a) {
        guard.lockWrite();
        try {
            return run.apply(a);
        } finally {
            guard.unlockWrite();
        }
    }

    private final ReadWriteGuard guard;
}
