/*
 * Success callback for CachedLoaderImpl.load: stores the value as some, marks the loader LOADED,
 * and notifies queued waiters, all under the owner's state lock.
 */
package com.lorvoria.o.cache;

import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Consumer;
import com.lorvoria.functional.core.Task;

final class LoadSuccessAction<T> extends Consumer<T> {
    private Task onDone;
    private CachedLoaderImpl owner;

    LoadSuccessAction(CachedLoaderImpl owner, Task onDone) {
        this.owner = owner;
        this.onDone = onDone;
    }

    @Override
    public void perform(T value) {
        synchronized (owner.state) {
            // Set up LOADED state and call waiters.
            owner.value.setValue(Option2.some(value));
            owner.state.setValue(LoadState.LOADED);
            // Waiters run inside the lock and see the value that was just stored.
            onDone.perform();
        }
    }
}
