/*
 * Holds listeners in insertion order and fires an input at each by applying the dispatcher to the
 * listener and the input; nothing removes listeners, so a duplicate fires once per add.
 */
package com.lorvoria.editlive.events2;

import com.lorvoria.either.Unit;
import com.lorvoria.functional.function.BiFunction;
import com.lorvoria.functional.function.Consumer;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.Functions;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry to hold event listeners (as defined by this package). Implements <code>fire()</code>
 * to fire events on the listeners, using the provided <code>BiFunction&lt;T, A, Unit&gt;</code>
 */
public final class ListenerRegistry<T, A> {

  /**
   * Default registry whose listeners are functions of the input, dispatched by Functions.applier.
   */
  public static <T> ListenerRegistry<Function<T, Unit>, T> create() {
    return create(Functions.<T, Unit>applier());
  }

  public static <T, A> ListenerRegistry<T, A> create(final BiFunction<T, A, Unit> dispatcher) {
    return new ListenerRegistry<T, A>(dispatcher);
  }

  private final List<T> listeners = new ArrayList<T>(1);
  private final BiFunction<T, A, Unit> dispatcher;
  /**
   * Lets the registry stand in wherever a Consumer is expected; each perform is one fire.
   */
  public final Consumer<A> performer = new Consumer<A>() {
    @Override
    public final void perform(final A a) {
      fire(a);
    }
  };

  public final void fire(final A input) {
    // Runs on the caller's thread; an exception from the dispatcher stops the loop, so later
    // listeners miss that input.
    for (final T listener : listeners) dispatcher.apply(listener, input);
  }

  private ListenerRegistry(final BiFunction<T, A, Unit> dispatcher) {
    this.dispatcher = dispatcher;
  }

  public final void add(final T t) {
    listeners.add(t);
  }

}
