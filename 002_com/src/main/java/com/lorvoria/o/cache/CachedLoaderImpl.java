package com.lorvoria.o.cache;

import com.lorvoria.cell.SettableCell;
import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Consumer;
import com.lorvoria.o.deferred.DeferredValue;

import java.util.List;

final class CachedLoaderImpl<T> extends CachedLoader<T> {
    final SettableCell<LoadState> state;
    final SettableCell<Option2<T>> value;
    final List<Consumer<Option2<T>>> waiters;
    private DeferredValue<T> loader; // Loader waiting to be executed

    CachedLoaderImpl(SettableCell<LoadState> state, SettableCell<Option2<T>> value, List<Consumer<Option2<T>>> waiters, DeferredValue<T> loader) {
        this.state = state;
        this.value = value;
        this.waiters = waiters;
        this.loader = loader;
    }

    public LoadState getState() {
        // Locking on state matches the success and failure actions, which change value and state
        // together under this same lock.
        synchronized (state) {
            return state.getValue();
        }
    }

    public Option2<T> getValue() {
        synchronized (state) {
            return value.getValue();
        }
    }

    public void whenLoaded(Consumer<Option2<T>> callback) {
        synchronized (state) {
            LoadState s = state.getValue();
            // Callbacks queue even before load is called, and reset does not discard them.
            if (s == LoadState.INITIAL || s == LoadState.LOADING) {
                // Not finished yet, so queue the callback
                waiters.add(callback);
            } else if (s == LoadState.FAILED || s == LoadState.LOADED) {
                // Already finished, so call the callback now
                callback.apply(value.getValue());
            }
        }
    }

    /**
     * Start the loader contained within this cache object,
     * notifying waiting consumers once it succeeds or fails.
     * <br/><br/>
     * [Changes cacher state to <span style='color:gold;'>LOADING</span>;
     * throws if the state is not <span style='color:green;'>INITIAL</span>]
     */
    public void load() {
        // Actions are built outside the lock; they lock state themselves, and the lock is
        // reentrant if the deferred answers synchronously.
        final NotifyWaitersAction notifyWaiters = new NotifyWaitersAction(this);
        final LoadSuccessAction onSuccess = new LoadSuccessAction(this, notifyWaiters);
        final LoadFailureAction onFailure = new LoadFailureAction(this, notifyWaiters);

        synchronized (state) {
            LoadState s = state.getValue();
            // A loader loads once per reset; LOADING, LOADED and FAILED all reject a second load.
            if (s != LoadState.INITIAL) {
                throw new IllegalStateException("Cannot load - in state: " + s);
            }

            // Request the loader...
            state.setValue(LoadState.LOADING);
            // Subscribing under the lock means a synchronous deferred completes and notifies
            // waiters before load returns, while an asynchronous result waits until load releases
            // the lock.
            loader.subscribe(onSuccess, onFailure);
        }
    }

    /**
     * Reset the loader to the initial state, discarding its value.
     * <br/>
     * [Only from the INITIAL or LOADED states]
     * <br/><br/>
     * [Changes cacher state to <span style='color:red;'>INITIAL</span>]
     */
    public void reset() {
        synchronized (state) {
            LoadState s = state.getValue();
            // FAILED is never reset, so a failed loader can never load again.
            if (s == LoadState.INITIAL || s == LoadState.LOADED) {
                // [Reset] cache and data.
                state.setValue(LoadState.INITIAL);
                // Waiters queued in INITIAL are untouched and wait for the next load.
                value.setValue(Option2.<T>none());
            } else {
                // Not reset in LOADING or FAILED states.
                log.trace("Not resetting state - in state: " + s);
            }
        }
    }
}
