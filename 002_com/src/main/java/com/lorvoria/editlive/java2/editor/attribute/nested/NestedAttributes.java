package com.lorvoria.editlive.java2.editor.attribute.nested;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

public final class NestedAttributes {
   /**
    * Returns the MutableAttributeSet stored INSIDE the given attribute set under the key. Throws an
    * IllegalStateException if the key is not defined.
    */
   public static MutableAttributeSet getNestedAttributes(AttributeSet attributeSet, Object nestedAttribute2Key) {
      // isDefined looks only at the set itself, not at any resolve parent.
      if (attributeSet.isDefined(nestedAttribute2Key)) {
         // A defined value that is not a MutableAttributeSet fails here with ClassCastException.
         return (MutableAttributeSet) attributeSet.getAttribute(nestedAttribute2Key);
      } else {
         throw new IllegalStateException("Value for key " + nestedAttribute2Key + " in attribute set is NOT an  attribute set.");
      }
   }
}
