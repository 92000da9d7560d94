/*
 * Reads the HTML dir attribute from attribute sets, elements and views, and turns it into
 * right-to-left tests or a java2d run direction, with DirectionValue doing the parsing. The
 * Component check uses the component orientation instead of any attribute.
 */
package com.lorvoria.editlive.java2.editor.direction;

import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;

import java.awt.Component;
import java.awt.font.TextAttribute;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

public final class TextDirection {

   /**
    * Returns a copy of the attribute set with the java2d run direction attribute added. The direction is taken from
    * the set's HTML.Attribute.DIR or, if that is not defined, from the element's. Leaf elements get the set back
    * unchanged.
    */
   public static AttributeSet withDirection(Element element, AttributeSet attributeSet) {
      // Leaf elements return the very same set, so no run direction is added for them.
      if (element.isLeaf())
         return attributeSet;
      final Boolean direction;
      // A dir defined in the given set takes precedence, so it overrides whatever the element's
      // own attributes declare.
      if (attributeSet.isDefined(HTML.Attribute.DIR)) {
         direction = DirectionValue.parse(getDirectionAttribute(attributeSet)).getRunDirection();
      } else {
         direction = DirectionValue.parse(getDirectionAttribute(element)).getRunDirection();
      }
      // The run direction is added to the set returned by the factory's clone, not to attributeSet
      // itself.
      MutableAttributeSet andDirection = DefaultAttributeSetFactory.instance().clone(attributeSet);
      andDirection.addAttribute(TextAttribute.RUN_DIRECTION, direction);
      return andDirection;
   }

   public static boolean isRightToLeft(Element element) {
      final String directionAttribute = getDirectionAttribute(element);
      return DirectionValue.parse(directionAttribute).isRightToLeft();
   }

   public static boolean isRightToLeft(AttributeSet pAttribs) {
      final String directionAttribute = getDirectionAttribute(pAttribs);
      return DirectionValue.parse(directionAttribute).isRightToLeft();
   }

   private static String getDirectionAttribute(AttributeSet pAttribs) {
      // A missing dir gives null, which the callers pass straight to DirectionValue.parse.
      return (String) pAttribs.getAttribute(HTML.Attribute.DIR);
   }

   public static String getDirectionAttribute(Element textElement) {
      return getDirectionAttribute(textElement.getAttributes());
   }

   public static boolean isRightToLeft(View view) {
      return isRightToLeft(view.getElement());
   }

   public static boolean isRightToLeft(Component c) {
      // Any orientation that is not left-to-right counts as right-to-left here.
      return !c.getComponentOrientation().isLeftToRight();
   }
}
