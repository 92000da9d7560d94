/*
 * Immutable singly linked list built from cons cells that end at one shared empty instance. Each
 * cell holds a head value and a tail list, so prepending shares the existing list rather than
 * copying it. Append, concat and filter are all built on foldRight. Equality compares elements in
 * order, and hashing always throws.
 */
package com.lorvoria.h.c.a;

import com.lorvoria.f.Iterables;
import com.lorvoria.functional.function.BinaryFunction;
import com.lorvoria.functional.function.Function;
import com.lorvoria.iter.Iterators;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Functional list.
 * <p/>
 * The empty list is a single shared instance.
 */
public abstract class FList<A> implements Iterable<A> {
  /**
   * The private constructor limits subclasses to the anonymous cons cells and the EMPTY instance
   * declared here.
   */
  private FList() {
  }

  public abstract <B> B foldRight(BinaryFunction<A, B, B> f, B id);

  public abstract <B> B foldLeft(BinaryFunction<B, A, B> f, B id);

  public abstract boolean isEmpty();

  public final FList<A> prepend(A x) {
    return cons(x, this);
  }

  public abstract A head();

  public abstract FList<A> tail();

  public final FList<A> append(final FList<A> as) {
    // Folds right with the given list as the seed, so this list's elements are prepended
    // back-to-front onto it; [1,2].append([3]) prepends 2 to give [2,3], then 1 to give [1,2,3].
    // The argument becomes the shared tail.
    return foldRight(new BinaryFunction<A, FList<A>, FList<A>>() {
      public FList<A> apply(final A a, final FList<A> functionals) {
        return functionals.prepend(a);
      }
    }, as);
  }

  public static <A> FList<A> singleton(A x) {
    // The unchecked cast works for any A because EMPTY never holds an element.
    return cons(x, (FList<A>) EMPTY);
  }

  public static <A> FList<A> empty() {
    return (FList<A>) EMPTY;
  }

  public static <A> FList<A> concat(FList<FList<A>> e) {
    return e.foldRight(new BinaryFunction<FList<A>, FList<A>, FList<A>>() {
      public FList<A> apply(final FList<A> aFList, final FList<A> aFList1) {
        return aFList.append(aFList1);
      }
    }, (FList<A>) EMPTY);
  }

  public static <A> FList<A> of(A... xs) {
    FList<A> result = FList.empty();
    // Walks the array from its end so the first argument ends up as the head: of(1,2) builds
    // cons(2, empty) and then cons(1, [2]).
    for (int i = xs.length - 1; i >= 0; i--) {
      result = cons(xs[i], result);
    }

    return result;
  }

  public static <A> FList<A> cons(final A x, final FList<A> xs) {
    return new FList<A>() {
      @Override
      public <B> B foldRight(BinaryFunction<A, B, B> f, B id) {
        // Copies the elements and walks them backward, so f sees the last element first without
        // recursing once per cell.
        List<A> items = Iterables.toList(this);
        ListIterator<A> it = items.listIterator(items.size());
        B b = id;
        while (it.hasPrevious()) {
          b = f.apply(it.previous(), b);
        }
        return b;
      }

      @Override
      public <B> B foldLeft(BinaryFunction<B, A, B> f, B id) {
        B b = id;
        for (A a : this) {
          b = f.apply(b, a);
        }
        return b;
      }

      @Override
      public boolean isEmpty() {
        return false;
      }

      @Override
      public A head() {
        return x;
      }

      @Override
      public FList<A> tail() {
        return xs;
      }

      public Iterator<A> iterator() {
        return new FListIterator(this);
      }
    };
  }

  @Override
  public boolean equals(Object o) {
    // Any two FLists with equal elements in the same order are equal, whatever cells they are
    // built from.
    if (!(o instanceof FList)) return false;
    //noinspection unchecked
    return Iterables.toList(this).equals(Iterables.toList((FList<A>) o));
  }

  @Override
  public String toString() {
    StringBuilder b = new StringBuilder();
    b.append('[');
    Iterator<A> iterator = iterator();
    while (iterator.hasNext()) {
      Object o = iterator.next();
      // A null element throws NullPointerException here.
      b.append(o.toString());
      if (iterator.hasNext()) b.append(',');
    }
    b.append(']');
    return b.toString();
  }

  @Override
  public int hashCode() {
    throw new UnsupportedOperationException("Hash not supported");
  }

  private static final FList<?> EMPTY = new FList<Object>() {
    @Override
    public <B> B foldRight(BinaryFunction<Object, B, B> f, B id) {
      return id;
    }

    @Override
    public <B> B foldLeft(BinaryFunction<B, Object, B> f, B id) {
      return id;
    }

    @Override
    public boolean isEmpty() {
      return true;
    }

    @Override
    public Object head() {
      // Throws Error rather than an exception, so callers must check isEmpty before calling head
      // or tail.
      throw new Error("Empty list");
    }

    @Override
    public FList<Object> tail() {
      throw new Error("Empty list");
    }

    public Iterator<Object> iterator() {
      return Iterators.empty();
    }
  };

  public final List<A> toList() {
    return Iterables.toList(this);
  }

  public final FList<A> filter(final Function<A, Boolean> f) {
    return foldRight(new BinaryFunction<A, FList<A>, FList<A>>() {
      public FList<A> apply(final A a, final FList<A> as) {
        // Keeps the original order, because kept elements are prepended while the fold moves from
        // right to left.
        return f.apply(a) ? as.prepend(a) : as;
      }
    }, empty());
  }

}
