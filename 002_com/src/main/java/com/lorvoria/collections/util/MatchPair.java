/*
 * partition tests items from the two lists against each other with matcher. left keeps the items
 * of bs that match no item of as, and right keeps the items of as that match no item of bs. For
 * example, with as = [1, 2], bs = [2, 3] and equality as the matcher, left is [3] and right is
 * [1]. Each side can call the matcher up to |as|·|bs| times.
 */
package com.lorvoria.collections.util;

import com.lorvoria.fn.BiFunctions;
import com.lorvoria.fn.Lists;
import com.lorvoria.fn.Predicates;
import com.lorvoria.functional.function.BiFunction;
import com.lorvoria.functional.function.Function;

import java.util.List;

/**
 * Splits two lists into the items of each that match no item of the other list.
 */
public final class MatchPair<A,B> {
  public final List<B> left;
  public final List<A> right;

  private MatchPair(final List<B> left, final List<A> right) {
    this.left = left;
    this.right = right;
  }

  public static <A,B> MatchPair<A,B> partition(final List<A> as, final List<B> bs, final BiFunction<A,B,Boolean> matcher) {
    final List<B> left = filterBy(as, bs, matcher);
    // filterBy calls the matcher with the notMatch item first, so the matcher is passed through
    // BiFunctions.flip when the roles of the lists are swapped.
    final List<A> right = filterBy(bs, as, BiFunctions.flip(matcher));
    return new MatchPair<A,B>(left, right);
  }

  private static <A,B> List<B> filterBy(final Iterable<A> notMatch, final List<B> original, final BiFunction<A,B,Boolean> matcher) {
    return Lists.filter(
      new Function<B, Boolean>() {
        public Boolean apply(final B v) {
          return !Predicates.<A>anyMatch(
            new Function<A, Boolean>() {
              public Boolean apply(final A av) {
                return matcher.apply(av, v);
              }
            },
            notMatch
          );
        }
      }, original);
  }

  public final boolean equals(final Object o) {
    if (o instanceof MatchPair) {
      final MatchPair d = (MatchPair) o;
      return
        left.equals(d.left) &&
        right.equals(d.right);
    } else {
      return false;
    }
  }

  public final int hashCode() {
    // Combines the same two fields that equals compares.
    return 31 * left.hashCode() + right.hashCode();
  }
}
