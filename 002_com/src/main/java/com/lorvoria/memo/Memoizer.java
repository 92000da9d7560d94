package com.lorvoria.memo;

import com.lorvoria.cell.SettableCell;
import com.lorvoria.either.Option2;
import com.lorvoria.either.Pair;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;

/**
 * An object which can be used to memoize a function.  The memoizer keeps a single element cache so only
 * the first call with a novel argument performs a function calculation.
 */
public final class Memoizer<A, B> {
    // Cell which caches results so far
    private final SettableCell<Option2<Pair<A,B>>> cache;

    // Function to memoize against
    private final Function<A,B> function;

    public static <A,B> Memoizer<A,B> of(Function<A,B> function) {
        return new Memoizer<A, B>(function);
    }

    private Memoizer(Function<A, B> function) {
        this.cache = SettableCell.createWith(Option2.<Pair<A,B>>none());
        this.function = function;
    }
    /**
     * Only the most recent key is cached. Calls get(1), get(1) compute once, but get(1), get(2),
     * get(1) compute three times.
     */
    public final B get(final A key) {
        return cache.getValue()
          .bind(new KeyMatcher<A, B>(key))
          .orSupplied(new Supplier<B>() {
              public final B get() {
                  // The cache is set only after apply returns, so an exception leaves the previous
                  // entry in place.
                  final B value = function.apply(key);
                  cache.setValue(Option2.some(Pair.of(key, value)));
                  return value;
              }
          });
    }
}
