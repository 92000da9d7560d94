/*
 * Static list helpers: mapping a function over collections, nested lists and suppliers, and
 * collecting the present results of functions that return Option2 or LoggedOptional. collectLogged
 * walks its input once, keeping values and logs in separate lists.
 */
package com.lorvoria.h.combinators;

import com.lorvoria.either.LoggedOptional;
import com.lorvoria.either.LoggedValue;
import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Consumer;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public final class Lists {
  /**
   * Fills an array of the input's size in iteration order and wraps it with Arrays.asList, so the
   * result is a fixed-size list backed by that array and add or remove on it throws
   * UnsupportedOperationException.
   */
  public static <A, B> List<B> mapCollection(final Function<A, B> f, final Collection<A> as) {
    final Object[] out = new Object[as.size()];

    int i = 0;
    for (final A a : as) {
      out[i] = f.apply(a);
      i++;
    }

    return Arrays.asList((B[])out);
  }

  public static <A, B> List<List<B>> mapNested(final Function<A, B> f, final List<List<A>> nested) {
    final List<List<B>> ret = new ArrayList<List<B>>(nested.size());
    for (final List<A> l : nested)
      ret.add(mapCollection(f, l));
    return ret;
  }

  /**
   * f is applied on every get of the returned supplier, not when the supplier is built.
   */
  public static <A, B> Supplier<B> mapSupplier(final Function<A, B> f, final Supplier<A> s) {
    return new Supplier<B>() {
      public B get() {
        return f.apply(s.get());
      }
    };
  }

  /**
   * Applies f to each element and collects the present results.
   *
   @param f The function that returns an optional result
   @param l The input list
   */
  public static <I, O> List<O> flatMapAll(final Function<I, Option2<O>> f, final Collection<I> l) {
    final ArrayList<O> ret = new ArrayList<O>();
    final Consumer<O> consumer = new Consumer<O>() {
      public void perform(final O a) { ret.add(a); }
    };

    // Each result's runSome receives the consumer that appends to ret, so results are collected in
    // input order.
    for (final I i : l)
      f.apply(i).runSome(consumer);

    return ret;
  }

  public static <I, O> LoggedValue<List<O>> collectLogged(
    final Function<I, LoggedOptional<O>> f,
    final Collection<I> l) {
    final List<O> values = new ArrayList<O>();
    final List<String> logs = new ArrayList<String>();

    // Logs are kept for every element, including those with no value: results some 1 with [a] and
    // empty with [b] give values [1] and log [a, b].
    for(final I a : l) {
      final LoggedOptional<O> el = f.apply(a);
      for(final O v : el)
        values.add(v);

      logs.addAll(el.getLog());
    }

    return LoggedValue.ofLog(values, logs);
  }

  /**
   * Returns a function that runs g, then maps f over each element of the list g returns.
   */
  public static <A, B, C> Function<A, List<C>> mapEach(final Function<B, C> f, final Function<A, List<B>> g) {
    return Functions.compose(
      new Function<List<B>, List<C>>() {
        public List<C> apply(List<B> bs) {
          return mapCollection(f, bs);
        }
      },
      g);
  }

}
