/*
 * Holds attributes as a set and writes them in one of two forms: a single space-separated string
 * built with the element serializer's formatter, or name-value pairs for TagWriter. MediaElement
 * uses it both for its class list and for its track sets, and MediaSource uses it for its extra
 * attributes.
 */
package com.lorvoria.editlive.java2.editor.media.model;

import com.lorvoria.editlive.model.tree.Attribute;
import com.lorvoria.editlive.model.xml.ElementSerializer;
import com.lorvoria.h.combinators.Lists;
import com.lorvoria.either.Pair;
import com.lorvoria.functional.function.Function;
import com.lorvoria.fn.Joiner;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * A set of attributes that is written out as a single string
 */
public final class TrackSet {

  private final HashSet<Attribute> items;

  private TrackSet(HashSet<Attribute> values) {
    items = values;
  }

  public static TrackSet empty() {
    return of(Collections.<Attribute> emptySet());
  }

  /**
   * Copies the collection into a new set, so duplicates collapse and later changes to the caller's
   * collection are not seen.
   */
  public static TrackSet of(Collection<Attribute> value) {
    return new TrackSet(new HashSet<Attribute>(value));
  }

  @Override
  public String toString() {
    // The order follows HashSet iteration, which is not defined, so the written order can differ
    // from the input order.
    return Joiner.join(" ", Lists.mapCollection(ElementSerializer.attributeFormatter, items));
  }

  public List<Pair<String, String>> toAttributes() {
    return Lists.mapCollection(new Function<Attribute, Pair<String, String>>() {
      @Override
      public Pair<String, String> apply(Attribute a) {
        return Pair.of(a.name, a.value);
      }
    }, items);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null) {
      return false;
    }
    if (getClass() != o.getClass()) {
      return false;
    }
    TrackSet other = (TrackSet) o;
    if (other.items.equals(items)) {
      return true;
    } else {
      return false;
    }
  }
}
