/*
 * Stores strings lowercased in a backing HashSet, so adding, looking up and removing ignore case.
 * Iteration and toArray return the lowercased forms, not the original spelling.
 */
package com.lorvoria.collections;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * collection that performs case-insensitive Strings contains().
 */
public final class CaseInsensitiveSet extends AbstractSet<String> {

  private final Set<String> set = new HashSet<String>();

  public CaseInsensitiveSet() {

  }

  /**
   * addAll goes through add for each entry, so each one is lowercased and a null entry throws.
   */
  public CaseInsensitiveSet(Collection<String> entries) {
    addAll(entries);
  }

  /**
   * Adding "Foo" and then "FOO" returns false the second time. A null argument throws
   * NullPointerException.
   */
  public final boolean add(String s) {
    return set.add(s.toLowerCase());
  }

  /**
   * Any object is compared by its toString form, so a null argument throws here, unlike remove.
   */
  public final boolean contains(Object s) {
    return contains(s.toString());
  }

  public final boolean contains(String s) {
    return set.contains(s.toLowerCase());
  }

  public final boolean isEmpty() {
    return set.isEmpty();
  }

  public final void clear() {
    set.clear();
  }

  public final Iterator<String> iterator() {
    return set.iterator();
  }

  public final boolean remove(Object s) {
    return s != null && set.remove(s.toString().toLowerCase());
  }

  public final boolean removeAll(Collection<?> c) {
    return set.removeAll(lowered(c));
  }

  public final boolean retainAll(Collection<?> c) {
    return set.retainAll(lowered(c));
  }

  /**
   * Builds a lowercased copy with nulls dropped, so removeAll(["ABC"]) removes a stored "abc".
   */
  private static Set<String> lowered(Collection<?> c) {
    Set<String> result = new HashSet<String>();
    for (Object o : c) {
      if (o != null) {
        result.add(o.toString().toLowerCase());
      }
    }
    return result;
  }

  public final int size() {
    return set.size();
  }

  public final String[] toArray() {
    return set.toArray(new String[set.size()]);
  }

  public final String toString() {
    return "Case insensitive set: " + set.toString();
  }
}
