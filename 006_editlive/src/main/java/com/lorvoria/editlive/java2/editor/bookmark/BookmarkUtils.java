/*
 * Selects the text around the selection that carries one named anchor and opens the modal bookmark
 * dialog with that name filled in. The caret is stepped forward and then backward from the
 * selection start. At each step the code reads the character attributes reported at the caret. The
 * first anchor name it meets fixes the name that later steps must match. The pane's caret and
 * selection change along the way, and the final selection is what the dialog acts on when OK is
 * pressed.
 */
package com.lorvoria.editlive.java2.editor.bookmark;

import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.editorActions.SelectWordAction;

import java.awt.event.ActionEvent;
import java.util.Enumeration;

import javax.swing.text.SimpleAttributeSet;

public class BookmarkUtils {

   /**
    * Holds static helpers only, so the constructor is private to block instances.
    */
   private BookmarkUtils() {

   }

   /**
    * Worked example: the name matches at caret positions 6 and 7 but not at 8, and at 6 and 5 but
    * not at 4. The forward pass then ends with start 8 and the backward pass with startb 4, so the
    * selection becomes 5 to 8.
    */
   public static void bookmarkAction(HTMLPane htmlPane) {
      int oldStart = htmlPane.getSelectionStart();
      int oldEnd = htmlPane.getSelectionEnd();
      String hrefValue = "";
      String textValue = htmlPane.getSelectedText();
      htmlPane.setCaretPosition(oldStart);
      SimpleAttributeSet attSet = new SimpleAttributeSet(htmlPane.getCharacterAttributes());
      Enumeration enumerator = attSet.getAttributeNames();
      int current = htmlPane.getCaretPosition();
      int start = 0;
      boolean finish = false;
      // walk forward while the caret stays inside the same named anchor
      while(!finish)
      {
         int inital = current;
         attSet = new SimpleAttributeSet(htmlPane.getCharacterAttributes());
         enumerator = attSet.getAttributeNames();
         while (enumerator.hasMoreElements()) {
            Object name = enumerator.nextElement();
            Object value = attSet.getAttribute(name);
            if (name.toString().equalsIgnoreCase("a")) {
               // The value under the a key is cast to SimpleAttributeSet, so any other
               // AttributeSet type there would throw ClassCastException.
               SimpleAttributeSet attSet2 = (SimpleAttributeSet) value;
               Enumeration enum2 = attSet2.getAttributeNames();
               while (enum2.hasMoreElements()) {
                  name = enum2.nextElement();
                  if (name.toString().equalsIgnoreCase("name")) {
                     // hrefValue stays empty until the first name is seen, so both passes lock
                     // onto that name and stop at any other.
                     if (hrefValue.equals("")) {
                        hrefValue = attSet2.getAttribute(name).toString();
                     }
                     if (attSet2.getAttribute(name).toString().equals(hrefValue)) {
                        current = inital + 1;
                     }
                  }
               }
            }
         }
         if (current == inital) {
            finish = true;
            start = current;
         } else {
            htmlPane.setCaretPosition(current);
         }
      }
      htmlPane.setCaretPosition(oldStart);
      attSet = new SimpleAttributeSet(htmlPane.getCharacterAttributes());
      enumerator = attSet.getAttributeNames();
      int currentb = htmlPane.getCaretPosition();
      int startb = current;
      finish = false;
      // walk backward while the caret stays inside the same named anchor
      while(!finish)
      {
         int inital = currentb;
         attSet = new SimpleAttributeSet(htmlPane.getCharacterAttributes());
         enumerator = attSet.getAttributeNames();
         while (enumerator.hasMoreElements()) {
            Object name = enumerator.nextElement();
            Object value = attSet.getAttribute(name);
            if (name.toString().equalsIgnoreCase("a")) {
               SimpleAttributeSet attSet2 = (SimpleAttributeSet) value;
               Enumeration enum2 = attSet2.getAttributeNames();
               while (enum2.hasMoreElements()) {
                  name = enum2.nextElement();
                  if (name.toString().equalsIgnoreCase("name")) {
                     if (hrefValue.equals("")) {
                        hrefValue = attSet2.getAttribute(name).toString();
                     }
                     if (attSet2.getAttribute(name).toString().equals(hrefValue)) {
                        currentb = inital - 1;
                     }
                  }
               }
            }
         }
         // The walk also stops below zero without moving the caret there; a startb of -1 makes the
         // selection begin at 0.
         if (currentb == inital || currentb < 0) {
            finish = true;
            startb = currentb;
         } else {
            htmlPane.setCaretPosition(currentb);
         }
      }
      // start can only equal startb when neither pass took a step, meaning no matching anchor at
      // the selection start, so the original selection is restored.
      if (startb != start) {
         htmlPane.setSelectionStart(startb + 1);
         htmlPane.setSelectionEnd(start);
         textValue = htmlPane.getSelectedText();
      } else {
         htmlPane.setSelectionStart(oldStart);
         htmlPane.setSelectionEnd(oldEnd);
         textValue = htmlPane.getSelectedText();
      }
      // getSelectedText returns null for an empty selection; in that case, with just a caret,
      // SelectWordAction runs on the pane before the dialog opens.
      if (textValue == null) {
         oldStart = htmlPane.getSelectionStart();
         oldEnd = htmlPane.getSelectionEnd();
         if (oldStart == oldEnd) {
            new SelectWordAction().actionPerformed(new ActionEvent(htmlPane, 1, "selectWordAction"));
            oldStart = htmlPane.getSelectionStart();
            oldEnd = htmlPane.getSelectionEnd();
         }
         textValue = htmlPane.getSelectedText();
      }

      LorvoriaHTMLDocument htmlDoc = (LorvoriaHTMLDocument) htmlPane.getDocument();
         // Because the dialog is modal, setVisible blocks until it closes, and only then does
         // focus return to the pane.
         InsertBookmarkAction bookAction = new InsertBookmarkAction(htmlPane, htmlDoc, hrefValue);
      bookAction.setVisible(true);
      htmlPane.requestFocus();
   }
}
