/*
 * Failure callback for CachedLoaderImpl.load: marks the loader FAILED with no value, then runs the
 * notify task so queued waiters receive none.
 */
package com.lorvoria.o.cache;

import com.lorvoria.either.Option2;
import com.lorvoria.functional.core.Task;

final class LoadFailureAction extends Task {
    private Task onDone;
    private CachedLoaderImpl owner;

    LoadFailureAction(CachedLoaderImpl owner, Task onDone) {
        this.owner = owner;
        this.onDone = onDone;
    }

    @Override
    public void perform() {
        synchronized (owner.state) {
            // Set up FAILED state, with no value, and call waiters.
            owner.state.setValue(LoadState.FAILED);
            owner.value.setValue(Option2.none());
            // Notifying while the lock is still held means whenLoaded cannot queue a callback
            // after the waiters are cleared.
            onDone.perform();
        }
    }
}
