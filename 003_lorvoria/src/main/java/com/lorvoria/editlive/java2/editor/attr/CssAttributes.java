/*
 * Flattens a Swing AttributeSet into name/value pairs, and collects the CSS attribute keys that
 * sit inside nested HTML tag entries. resolveAttributes unwraps element and wrapper layers until
 * it reaches a pair-backed set or a plain set. getCssAttributes passes each resulting pair through
 * HTML_TAG_FILTER and merges the per-tag lists into one list.
 */
package com.lorvoria.editlive.java2.editor.attr;

import com.lorvoria.collections.immutable.Pair;
import com.lorvoria.types.TypeKeys;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.collection.CollectionUtil;
import com.lorvoria.h.j.ListMerger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public final class CssAttributes {

   /**
    * For a pair whose key is an HTML.Tag and whose value is a nested AttributeSet, returns the
    * names in that nested set that are CSS.Attribute instances. Any other pair yields an empty
    * list, so plain attributes add nothing to the merged result.
    */
   private static final Function<Pair, List<CSS.Attribute>> HTML_TAG_FILTER = new Function<Pair, List<CSS.Attribute>>() {

      public List<CSS.Attribute> apply(Pair pair) {
         if (pair.first() instanceof HTML.Tag && pair.second() instanceof AttributeSet) {
            List names = com.lorvoria.iteration.Enumerations.toList(((AttributeSet) pair.second()).getAttributeNames());
            return CollectionUtil.filter(TypeKeys.instanceOf(CSS.Attribute.class), names);
         }
         return Collections.emptyList();
      }
   };

   /**
    * Converts the supplied AttributeSet into an array of name/value pairs, skipping attributes without a value.
    * @param attributeSet The attributeSet.
    * @return an array of name/value pairs.
    */
   public static Pair[] toAttributeArray(AttributeSet attributeSet) {
      if (attributeSet.getAttributeCount() == 0) {
         return new Pair[0];
      }
      final Enumeration eye = attributeSet.getAttributeNames();
      final List<Pair> cPairs = new ArrayList<Pair>(attributeSet.getAttributeCount());
      while (eye.hasMoreElements()) {
         final Object attr = eye.nextElement();
         Object value = attributeSet.getAttribute(attr);
         // Names whose value is null are dropped, so the array can be shorter than
         // getAttributeCount.
         if (value != null) {
            cPairs.add(Pair.of(attr, value));
         }
      }
      return cPairs.toArray(new Pair[cPairs.size()]);
   }

   public static Pair[] resolveAttributes(AttributeSet set) {
      // Keeps unwrapping element and wrapper layers. A pair-backed set returns its source's pairs
      // directly, and any other set is enumerated by toAttributeArray.
      while (true) {
         if (set instanceof AbstractDocument.AbstractElement) {
            set = com.lorvoria.editlive.java2.editor.attr.element.ElementAttributes.unwrap(set);
            continue;
         } else if (set instanceof com.lorvoria.editlive.java2.editor.attr.wrapper.WrappedAttributeSet) {
            set = ((com.lorvoria.editlive.java2.editor.attr.wrapper.WrappedAttributeSet) set).getDelegate();
            continue;
         } else if (set instanceof com.lorvoria.editlive.java2.editor.attr.pairs.PairAttributeSet) {
            final com.lorvoria.editlive.java2.editor.attr.pairs.PairAttributeSet rei = (com.lorvoria.editlive.java2.editor.attr.pairs.PairAttributeSet)set;
            return rei.getSource().toPairArray();
         } else {
            return toAttributeArray(set);
         }
      }
   }

   public static List<CSS.Attribute> getCssAttributes(AttributeSet set) {
      Pair[] attrs = resolveAttributes(set);
      Collection all = Arrays.asList(attrs);
      return ListMerger.merge(CollectionUtil.map(HTML_TAG_FILTER, all));
   }

}
