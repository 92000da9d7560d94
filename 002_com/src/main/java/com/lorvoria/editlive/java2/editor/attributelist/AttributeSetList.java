/*
 * Holds attributes as an ordered list of key/value pairs beside an AttributeValueMap that answers
 * lookups with the latest value for each key. The add and remove methods keep both structures in
 * step, and the resolve value is also tracked in its own field. Equality, hashCode and
 * containsAttribute use only the pair list.
 */
package com.lorvoria.editlive.java2.editor.attributelist;

import com.lorvoria.collections.immutable.AttributePair;
import com.lorvoria.editlive.java2.editor.attributes.entries.AttributeMerger;
import com.lorvoria.editlive.java2.editor.attributes.entries.PairCollections;
import com.lorvoria.editlive.java2.editor.attributes.impl.ordered.UnmergableAttributeSet;
import com.lorvoria.editlive.util.core.NullSafeEquals;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

public final class AttributeSetList {
  private final AttributeValueMap values = new AttributeValueMap();
  /**
   * Pairs in the order they were added; this list alone decides equals and hashCode.
   */
  private final List<AttributePair> attributeSets = new ArrayList<AttributePair>();
  private Object resolveValue;

  public AttributeSetList() {
  }

  public final Object getResolveValue() {
    return resolveValue;
  }

  public final AttributePair[] getAttributeSetArray() {
    return attributeSets.toArray(new AttributePair[attributeSets.size()]);
  }

  public final void addAttribute(Object key, Object value) {
    // A new name replaces any earlier one, because all name pairs and values are removed before
    // the new one is added below. A resolve value is both kept in resolveValue and added to the
    // list.
    if (key == StyleConstants.NameAttribute) removeAttribute(StyleConstants.NameAttribute);
    else if (key == StyleConstants.ResolveAttribute) resolveValue = value;

    // a tag whose attributes consist of only a class attribute is merged separately
    AttributeSet set;
    // Only a tag whose value is a mergeable set holding exactly one attribute, class, goes through
    // AttributeMerger. For example, SPAN mapped to {class=x} is merged, while SPAN mapped to
    // {class=x, id=y} is added as its own pair.
    if (key instanceof HTML.Tag
        && value instanceof AttributeSet && !(value instanceof UnmergableAttributeSet)
        && (set = (AttributeSet) value).getAttributeCount() == 1 && set.isDefined(HTML.Attribute.CLASS)) {
      AttributeMerger.mergeInto(attributeSets, key, value);
    } else {
      PairCollections.addPair(attributeSets, key, value);
    }
    values.put(key, value);
  }
  
  public final void removeAttribute(Object key) {
    if(key == StyleConstants.ResolveAttribute) resolveValue = null;

    // Iterates over an array copy so that removing from attributeSets does not disturb the loop.
    for (AttributePair pair : getAttributeSetArray()) {
      if (pair.getKey().equals(key)) attributeSets.remove(pair);
    }

    values.removeAll(key);
  }

  public final void removeAttributeValue(Object key, Object value) {
    if(key == StyleConstants.ResolveAttribute) {
      if(NullSafeEquals.areEqual(resolveValue, value)) resolveValue = null;
    }

    final AttributePair pair = AttributePair.of(key, value);
    attributeSets.remove(pair);
    values.remove(key, value);
  }

  public final int getAttributeSetCount() {
    return attributeSets.size();
  }

  public final Object getAttribute(Object key) {
    if(key == StyleConstants.ResolveAttribute) return resolveValue;

    return values.get(key);
  }

  public final boolean containsAttribute(Object key, Object value) {
    return attributeSets.contains(AttributePair.of(key, value));
  }

  @Override
  public final String toString() {
    return "AttributeSetList[" + attributeSets + ']';
  }

  @Override
  public final int hashCode() {
    return attributeSets.hashCode();
  }

  @Override
  public final boolean equals(Object o) {
    if(o instanceof AttributeSetList) {
      AttributeSetList that = (AttributeSetList) o;
      if(this.attributeSets.equals(that.attributeSets)) return true;
    }

    return false;
  }
}
