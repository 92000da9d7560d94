package com.lorvoria.editlive.events2;

import com.lorvoria.either.Unit;
import com.lorvoria.functional.function.BiFunction;
import com.lorvoria.functional.function.Consumer;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.Functions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Registry to hold event listeners (as defined by this package). Implements <code>fire()</code>
 * to fire events on the listeners, using the provided <code>BiFunction&lt;T, A, Unit&gt;</code>.
 * <p/>
 * Has a view of a set of weakly referenced listeners; listeners that have been garbage collected
 * are removed when firing.
 * <p/>
 * Use this when your listeners need to be able to be GC'ed. Other than that, use ListenerRegistry.
 */
public final class WeakListenerRegistry<T, A> {

  /**
   * By default, each listener is a function applied to the fired value.
   */
  public static <T> WeakListenerRegistry<Function<T, Unit>, T> create() {
    return new WeakListenerRegistry<Function<T, Unit>, T>(Functions.<T, Unit>applier());
  }

  /**
   * Only weak references are kept. A listener passed inline with no other strong reference may be
   * collected and silently stop receiving events.
   */
  private final List<WeakReference<T>> listeners = new ArrayList<WeakReference<T>>();
  private final BiFunction<T, A, Unit> dispatcher;

  /**
   * Runs the live listeners in the order they were added. Collected ones are removed through the
   * iterator during the same pass.
   */
  public final void fire(final A input) {
    for (Iterator<WeakReference<T>> refIter = listeners.iterator(); refIter.hasNext(); ) {
      final WeakReference<T> weakRef = refIter.next();
      final T listener = weakRef.get();
      if (listener == null) { // prune this listener
        refIter.remove();
      } else {
        dispatcher.apply(listener, input);
      }
    }
  }

  private WeakListenerRegistry(final BiFunction<T, A, Unit> dispatcher) {
    new Consumer<A>() {
      @Override
      public final void perform(final A a) {
        fire(a);
      }
    };
    this.dispatcher = dispatcher;
  }

  /**
   * Duplicates are not checked; the same listener added twice is called twice.
   */
  public final void add(final T t) {
    listeners.add(new WeakReference<T>(t));
  }
}
