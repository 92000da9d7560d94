/*
 * Represents an attribute request either as a key with a value or as a bare key. It splits a list
 * of such requests into two parts: an attribute set of the keyed values, and an ordered list of
 * the bare keys.
 */
package com.lorvoria.editlive.java2.editor.attributes;

import com.lorvoria.editlive.java2.editor.attributes.map.MapAttributeSet;
import com.lorvoria.either.Pair;
import com.lorvoria.fp.func.BiConsumer;
import com.lorvoria.functional.function.BiFunction;
import com.lorvoria.functional.function.Consumer;
import com.lorvoria.functional.function.Function;

import java.util.LinkedList;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

public abstract class AttributeQuery<K, V> {
  /**
   * Both implementations below call exactly one of the two callbacks: ofPair passes its key and
   * value to okPair, and ofValue passes only its key to orBareValue. Callers therefore handle both
   * cases without type checks.
   */
  public abstract <T> T dispatch(BiFunction<K, V, T> okPair, Function<K, T> orBareValue);

  public static AttributeQuery<Object, Object> ofPair(final Object key, final Object value) {
    return new AttributeQuery<Object, Object>() {
      public final <T> T dispatch(BiFunction<Object, Object, T> okPair, Function<Object, T> orBareValue) {
        return okPair.apply(key, value);
      }
    };
  }

  public static AttributeQuery<Object, Object> ofValue(final Object key) {
    return new AttributeQuery<Object, Object>() {
      public final <T> T dispatch(BiFunction<Object, Object, T> okPair, Function<Object, T> orBareValue) {
        return orBareValue.apply(key);
      }
    };
  }

  /**
   * Example: queries [ofPair(bold, TRUE), ofValue(italic)] give a set holding bold=TRUE and the
   * list [italic]. An empty query list gives an empty set and an empty list.
   */
  public static Pair<AttributeSet, List<Object>> combine(final List<AttributeQuery<Object, Object>> queries) {

    final MapAttributeSet attributes = new MapAttributeSet();
    final List<Object> values = new LinkedList<Object>();

    for(final AttributeQuery<Object, Object> query : queries) {
      query.dispatch(new BiConsumer<Object, Object>() {
        public final void accept(Object key, Object value) {
          ((MutableAttributeSet) attributes).addAttribute(key, value);
        }
      }, new Consumer<Object>() {
        // Bare keys are appended in query order, and repeated keys stay in the list.
        public final void perform(Object value) {
          values.add(value);
        }
      });
    }

    return Pair.of((AttributeSet)attributes, values);
  }
}
