/*
 * Splits off the first or the last element of an iterable when a predicate accepts it, returning
 * the other elements in order as a new list.
 */
package com.lorvoria.editlive.java2.editor.toolbar2;

import com.lorvoria.either.Option2;
import com.lorvoria.either.Pair;
import com.lorvoria.functional.function.Function;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static com.lorvoria.either.Option2.none;
import static com.lorvoria.either.Option2.some;

public final class ListSplitter {

  /**
   * Only the final element is tested; if it is rejected it stays at the end of the list. An empty
   * iterable gives an empty list and none.
   */
  public static <T> Pair<List<T>, Option2<T>> splitLast(final Iterable<T> t, final Function<T, Boolean> p) {
    final List<T> in = new ArrayList<T>();
    Option2<T> last = none();
    for (final Iterator<T> it = t.iterator(); it.hasNext(); ) {
      final T n = it.next();
      if (it.hasNext())
        in.add(n);
      else if (p.apply(n))
        last = some(n);
      else in.add(n);
    }
    return Pair.of(in, last);
  }

  /**
   * Mirror of splitLast that tests only the first element.
   */
  public static <T> Pair<Option2<T>, List<T>> splitFirst(final Iterable<T> t, final Function<T, Boolean> p) {
    final List<T> out = new ArrayList<T>();
    Option2<T> first = none();
    boolean taken = false;
    for (final T n : t) {
      if (!taken) {
        taken = true;
        if (p.apply(n))
          first = some(n);
        else out.add(n);
      } else out.add(n);
    }
    return Pair.of(first, out);
  }


}
