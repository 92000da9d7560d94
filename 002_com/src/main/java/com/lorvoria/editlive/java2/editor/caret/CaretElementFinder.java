package com.lorvoria.editlive.java2.editor.caret;

import com.lorvoria.editlive.common.EditLiveUtils;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public final class CaretElementFinder {

   /**
    * Finds the element at the given offset in the {@link HTMLDocument}, at the level of the document tree given by
    * pIndex.
    * @param pDoc  the document which the hypothetical cursor is in.
    * @param pOffset  the offset of the cursor.
    * @param pBias  a backward bias looks at the position before the offset
    * @param pIndex what level of the tree should be taken into account, counted from the top
    * @return Element found at the spot.
    */
   public static Element findElementAt(HTMLDocument pDoc, int pOffset, Position.Bias pBias, int pIndex) {
      int index          = pIndex;
      int offset         = pOffset;
      if (pBias == Position.Bias.Backward) {
         // A backward bias looks at the character before the offset, so offset 0 becomes -1.
         offset--;
      }

      // Collect the elements from the character element up to the HTML element, top first.
      // Elements that need a placeholder get a null entry above them.
      Element classOne   = pDoc.getCharacterElement(offset);
      Element classTwo   = null;
      List inTree        = new ArrayList();

      while (classOne != null) {
         if (EditLiveUtils.hasTag(classOne, HTML.Tag.HTML)) {
            break;
         }

         inTree.add(0, classOne);

         if (CaretState.needsPlaceholder(classOne)) {
            // The null sits directly above its element, so a lookup landing on it returns that
            // element.
            inTree.add(0, null);
         }

         classTwo = classOne.getParentElement();

         classOne = classTwo;
      }

      // Non-null only when the loop stopped at the HTML element, which then becomes index 0.
      if (classOne != null) {
         inTree.add(0, classOne);
      }
      // An index past the bottom is clamped to the last entry, e.g. for [html, body, p, content]
      // index 10 gives content.
      index = index  >= inTree.size() ? inTree.size() - 1 : index ;

      int ndex = index;
      classOne = (Element) inTree.get(ndex);
      if (classOne == null) {
         // The entry below a null is always the element that needed the placeholder.
         classOne = (Element) inTree.get(ndex + 1);
      }

      return classOne;
   }
}
