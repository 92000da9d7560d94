package com.lorvoria.functional.composition;

import com.lorvoria.collections.immutable.Optional;
import com.lorvoria.collections.util.CollectionUtils;
import com.lorvoria.functional.closures.Effect1;
import com.lorvoria.functional.closures.F;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Fmap-related functions.  These functions, from the perspective of strongly typed functional languages,
 * are associated with functors.
 */
public final class Fmap {

  private Fmap() {
  }

  /** Map a function over a collection.  The result is a new LinkedList rather than a view.
   * @param f A function.
   * @param as A collection.
   * @param <A> The element type of the collection.
   * @param <B> The return type of the function.
   * @return A mapped collection.
   */
  public static <A, B> Collection<B> fmap(final F<A, B> f, final Collection<A> as) {
    // Builds a new list, so the result is not a view of as; order follows the iteration order of
    // as, and empty input gives an empty list.
    final List<B> out = new LinkedList<B>();
    for (final A a : as)
      out.add(f.apply(a));
    return out;
  }

  /** Map an optional function over a collection.  Every entry to the collection is mapped.
   * The result is flattened, i.e. the final collection does not contain any nested
   * optionality.
   * @param f A function.
   * @param input A collection.
   * @param <I> The element type of the collection.
   * @param <O> The return type of the function.
   * @return A mapped collection.
   */
  public static <I, O> Collection<O> fmapOptional(final F<I, Optional<O>> f, final Collection<I> input) {
    // Results are appended in input order; each optional passes its value, if any, to addEffect,
    // so the output may be shorter than the input.
    final Collection<O> list = new LinkedList<O>();
    final Effect1<O> addEffect = CollectionUtils.addTo(list);
    for (final I i : input)
      (f.apply(i)).forEach(addEffect);
    return list;
  }
}
