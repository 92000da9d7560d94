package com.lorvoria.h.j;

import com.lorvoria.functional.function.BinaryFunction;
import com.lorvoria.functional.function.Function;
import com.lorvoria.h.a.TernaryFunction;
import com.lorvoria.h.c.a.ActionResult;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.h.c.a.Pair;
import com.lorvoria.h.c.a.Validation;
import com.lorvoria.h.f.Predicates;
import com.lorvoria.h.k.Ordering;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Utility functions for java lists.
 */
public final class Lists {

  public static <T> List<T> append(final Collection<T> a, final T t) {
    // This copies into a new list sized for one extra element, and a is not changed.
    final List<T> as = new ArrayList<T>(a.size() + 1);
    as.addAll(a);
    as.add(t);
    return as;
  }

  public static <T> List<T> filter(final Function<T, Boolean> p, final List<T> ts) {
    final List<T> result = new ArrayList<T>();
    for (final T t : ts) {
      if (p.apply(t)) {
        result.add(t);
      }
    }

    return result;
  }

  public static <T> Function<List<T>, Boolean> isNotEmpty() {
    return new Function<List<T>, Boolean>() {
      public Boolean apply(final List<T> list) {
        return !list.isEmpty();
      }
    };
  }

  public static <A> Function<A, List<A>> toSingletonList() {
    return new Function<A, List<A>>() {
      public List<A> apply(final A a) {
        // Arrays.asList gives a fixed-size list, so callers cannot add to or remove from the
        // result.
        return Arrays.asList(a);
      }
    };
  }

  public static <A, B> void zipEach(final List<A> as, final List<B> bs, final BinaryFunction<A, B, ActionResult> f) {
    final Iterator<A> iterator = as.iterator();
    final Iterator<B> bIterator = bs.iterator();
    // This stops at the end of the shorter list. Extra elements are ignored and f's results are
    // discarded.
    while(iterator.hasNext() && bIterator.hasNext()) {
      f.apply(iterator.next(), bIterator.next());
    }
  }

  /**
   * Checks that all values of this list satisfy a predicate.
   *
   * @param g A predicate to satisfy by all elements in the list.
   * @return A function that returns true iff all values satisfy the given predicate
   */
  public static <A> Function<List<A>, Boolean> allMatch(final Function<A, Boolean> g) {
    return new Function<List<A>, Boolean>() {
      public Boolean apply(final List<A> list) {
        // An empty list matches, and evaluation stops at the first failing element.
        for (final A a : list) {
          if (!(g.apply(a))) {
            return false;
          }
        }
        return true;
      }
    };
  }

  public static <A> boolean anyMatch(final Function<A, Boolean> p, final List<A> list) {
    // An empty list never matches, and evaluation stops at the first match.
    for(A a : list) {
      if(p.apply(a)) {
        return true;
      }
    }

    return false;
  }


  public static <A> Maybe<A> maxBy(final List<A> ts, final BinaryFunction<A, A, Ordering> f) {
    // An empty list has no maximum.
    if(ts.isEmpty()) {
      return Maybe.nothing();
    }
    final Iterator<A> iterator = ts.iterator();
    A x = iterator.next();
    while(iterator.hasNext()) {
      final A y = iterator.next();
      // The candidate goes first and only a strict GT replaces the current maximum, so ties keep
      // the earliest element. Example: when all elements are equal, the first is returned.
      x = f.apply(y, x) == Ordering.GT ? y : x;
    }
    return Maybe.just(x);
  }

  /**
   * Map each element in the list to a new list and join them all together into one list offering flatMap like behaviour.
   *
   * @param f    Function that produces a List of B's from a set of A's.
   * @param list List of A's to apply the function f to.
   * @param <A>  A type
   * @param <B>  B type
   * @return A list of B's that are the result of current flatMap folding f over all of the values.
   */
  public static <A, B> List<B> flatMapList(final Function<A, List<B>> f, final Collection<A> list) {
    final List<B> newList = new ArrayList<B>();
    for (final A a : list) {
      newList.addAll(f.apply(a));
    }
    return newList;
  }

  public static <T> Maybe<List<T>> tail(final List<T> ts) {
    if(ts.isEmpty()) {
      return Maybe.nothing();
    }
    // This works on a copy, so the given list is untouched. remove(0) uses the index overload.
    final List<T> ts2 = new ArrayList<T>(ts);
    ts2.remove(0);
    return Maybe.just(ts2);
  }

  public static <A> Pair<List<A>, List<A>> splitAt(final List<A> list, final int index) {
    int i = 0;
    final List<A> this_ = new ArrayList<A>();
    final List<A> that = new ArrayList<A>();
    for (final A a : list) {
      // index counts from the front: [a,b,c] split at 2 gives [a,b] and [c]. An index of zero or
      // less puts everything in the second list, and one at or beyond the size puts everything in
      // the first.
      if (i < index) {
        this_.add(a);
      } else {
        that.add(a);
      }
      i++;
    }
    return Pair.of(this_, that);
  }

  public static <A, B, State> Pair<List<B>, State> mapAccumL(final List<A> list, final TernaryFunction<A, Integer, State, Pair<B, State>> f, final State id) {
    int i = 0;
    State s = id;
    final List<B> bs = new ArrayList<B>(list.size());
    for (final A a : list) {
      // i is the element's zero-based position, and state flows left to right with the last state
      // returned. An empty list gives an empty result and id.
      final Pair<B, State> pair = f.apply(a, i, s);
      bs.add(pair.first);
      s = pair.second;
      i++;
    }

    return Pair.of(bs, s);
  }

  public static <A, B, A_, B_> List<Pair<A_, B_>> mapPairs(final List<Pair<A, B>> ps, final Function<A, A_> da, final Function<B, B_> db) {
    final List<Pair<A_, B_>> pairs = new ArrayList<Pair<A_, B_>>(ps.size());

    for (final Pair<A, B> p : ps) {
      pairs.add(Pair.of(da.apply(p.first), db.apply(p.second)));
    }
    return pairs;
  }

  public static <A, B, B_> List<Pair<A, B_>> mapSecond(final List<Pair<A, B>> ps, final Function<B, B_> db) {
    return mapPairs(ps, Predicates.<A>identity(), db);
  }

  /**
   * Maps over a set of validations, folding their errors together. If a validation is Valid, it will return it immediately, instead
   * processing the rest of them. The remaining validations will end up not having their errors recorded. If all of the validations are
   * Invalid, then it will run the entire list and return an Invalid with all of the folded errors.
   *
   * @param f    A validation to transform an A into a B.
   * @param list A list of A's.
   * @return A validation of B carrying the folded errors.
   */
  public static <A, B> Validation<B> flatMapValidations(final Function<A, Validation<B>> f, final List<A> list) {
    final List<String> errors = new ArrayList<String>();

    for (final A a : list) {
      final Validation<B> validation = f.apply(a);
      // Errors are added before the check, so the returned validation's own errors are included.
      errors.addAll(validation.getErrors());
      if (!validation.isInvalid()) {
        return Validation.validWithErrors(validation.getValue(), errors);
      }
    }
    return Validation.invalidWithErrors(errors);
  }


  /**
   * Folds over all of the elements of a list, utilising a provided identity to begin the summation. This can be used to
   * concatenate errors in a list across validations, or to concatenate strings as an example:
   *
   * <code>foldList(bs, { a: String, b: A -> a + ", " + b }, "");<code/>
   *
   * @param x A list of X's to fold over.
   * @param f A function to perform on each element of the list.
   * @param id The identity for the current function to fold over.
   * @return A value of type A folded over for all of the elements into one object of type A.
   */
  public static <A, B> B foldList(final List<A> x, final BinaryFunction<B, A, B> f, final B id) {
    B sum = id;

    for (final A a : x) {
      // This is a left fold, so f receives the running result first. An empty list returns id.
      sum = f.apply(sum, a);
    }

    return sum;
  }

}
