/*
 * Static helpers that turn adding to a collection into an effect, flatten nested collections, and
 * check membership by a predicate or by reference.
 */
package com.lorvoria.collections.util;

import com.lorvoria.functional.closures.Effect1;
import com.lorvoria.functional.closures.Predicate;
import com.lorvoria.functional.factory.Predicates;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class CollectionUtils {
  private CollectionUtils() {}

  /**
   * The returned effect adds to the given collection itself, not to a copy.
   */
  public static <O> Effect1<O> addTo(final Collection<O> c) {
    return new Effect1<O>() {
      public void perform(O o) {
        c.add(o);
      }
    };
  }

  public static <T> Collection<T> flatten(Collection<Collection<T>> tss) {
     List<T> r = new LinkedList<T>();
     // Keeps the order of the outer collection and then of each inner one. An empty input gives an
     // empty list.
     for (Collection<T> ts : tss)
       for (T t : ts)
         r.add(t);
     return r;
   }

  /**
   * Matches by reference identity rather than equals, so an equal but distinct object does not
   * count.
   */
  public static <T> boolean referenceContains(Collection<T> iterable, T t) {
    return contains(iterable, Predicates.referenceEq(t));
  }

  public static <T> boolean contains(Collection<T> iterable, Predicate<T> p) {
    for (T x : iterable) {
      if (p.apply(x)) return true;
    }
    return false;
  }

}
