package com.lorvoria.o.cache;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.cell.SettableCell;
import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Consumer;
import com.lorvoria.o.deferred.DeferredValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a value once and caches it until reset. Every state and value change happens under a lock
 * on the state cell.
 */
public abstract class CachedLoader<T> {
    static final Log log = LogFactory.getLog(CachedLoader.class);

    /**
     * Starts the loader; waiting consumers are called as soon as
     * it has loaded its value or failed.
     */
    public abstract void load();

    /**
     * @return Current loaded value, or none if nothing is loaded.
     */
    public abstract Option2<T> getValue();

    /**
     * Discards the loaded value and returns to the initial state,
     * if the loader is initial or loaded.
     */
    public abstract void reset();

    /**
     * @return The current state of this loader.
     */
    public abstract LoadState getState();

    /**
     * @param callback Consumer to be called when data arrives.
     */
    public abstract void whenLoaded(Consumer<Option2<T>> callback);



    /**
     * Create a new loader whose loading yields no value.
     */
    public static <T> CachedLoader<T> create() {
        // The empty deferred delivers none during load, so this loader goes straight to FAILED and
        // its waiters receive none.
        return createWith(DeferredValue.<T>empty());
    }

    /**
     * Create a new loader that takes its value from the given deferred.
     *
     * @param loader Data loader for cacher.
     * @return A new loader in the initial state.
     */
    public static <T> CachedLoader<T> createWith(DeferredValue<T> loader) {
        // Shared with CachedLoaderImpl and only touched while the state cell is locked.
        List<Consumer<Option2<T>>> waiters = new ArrayList<Consumer<Option2<T>>>(2); // List of consumers waiting on value

        // This cell doubles as the lock object for all reads and writes.
        SettableCell<LoadState> state = SettableCell.createWith(LoadState.INITIAL);
        SettableCell<Option2<T>> value = SettableCell.createWith(Option2.<T>none());

        return new CachedLoaderImpl<T>(state, value, waiters, loader);
    }
}
