package com.lorvoria.editlive.java2.editor.attribute;

import com.lorvoria.collections.immutable.AttributePair;
import com.lorvoria.editlive.java2.editor.attributelist.AttributeSetList;
import com.lorvoria.editlive.java2.editor.attribute.nested.NestedAttributes;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

public final class AttributeRemover {

   private final NestedAttributes nestedAttributes = new NestedAttributes();

   /**
    * Removes every entry of the list whose key is nestedAttributeKey and whose value is the attribute set nested
    * under that key in nestedAttributeValue. Will leave any empty nested structures in place.
    */
   public final void removeAttributeRun(AttributeSetList attributeSetList, AttributeSet nestedAttributeValue, Object nestedAttributeKey) {
      // Throws IllegalStateException before anything is removed when nestedAttributeValue does not
      // define the key.
      final MutableAttributeSet found = nestedAttributes.getNestedAttributes(nestedAttributeValue, nestedAttributeKey);

      for (AttributePair o : attributeSetList.getAttributeSetArray()) {
         // Matches by equals, so any entry whose nested set has the same attributes is removed,
         // not only the identical instance.
         if (o.getKey().equals(nestedAttributeKey) && o.getValue().equals(found)) {
            attributeSetList.removeAttribute(o);
         }
      }
   }

   /**
    * Will remove the nestedAttributeKey anywhere it appears nested as a value of an attribute in the attribute set list.
    * Empty nested attribute structures will be removed too.
    */
   public static void removeAttributeEverywhere(AttributeSetList attributeSetList, Object nestedAttributeKey) {
      for (AttributePair entry : attributeSetList.getAttributeSetArray()) {
         final Object value = entry.getValue();
         // Only mutable set values are looked at; they are changed in place, so every holder of
         // the same set sees the removal.
         if (value instanceof MutableAttributeSet) {
            MutableAttributeSet set = (MutableAttributeSet) value;
            if (set.isDefined(nestedAttributeKey)) {
               set.removeAttribute(nestedAttributeKey);
               // The list entry goes only once its nested set is left empty; other nested
               // attributes keep it alive.
               if (set.getAttributeCount() == 0) {
                  attributeSetList.removeAttributeValue(entry.getKey(), entry.getValue());
               }
            }
         }
      }
   }
}
