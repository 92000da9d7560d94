/*
 * Runs inside LoadSuccessAction and LoadFailureAction while they hold the owner's state lock, so
 * it needs no lock of its own.
 */
package com.lorvoria.o.cache;

import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Consumer;
import com.lorvoria.functional.core.Task;

// Hands the current value to every waiting consumer, then forgets them.
final class NotifyWaitersAction extends Task {
    private CachedLoaderImpl owner;

    NotifyWaitersAction(CachedLoaderImpl owner) {
        this.owner = owner;
    }

    @Override
    public void perform() {
        Option2 result = (Option2) owner.value.getValue();
        for (Object consumer : owner.waiters) {
            ((Consumer) consumer).apply(result);
        }
        // Clearing empties the queue, so each waiter is called at most once.
        owner.waiters.clear();
    }
}
