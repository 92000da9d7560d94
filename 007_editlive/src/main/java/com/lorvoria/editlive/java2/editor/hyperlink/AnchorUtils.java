/*
 * Inspects link markup in an HTML text pane: finds whether the selection lies wholly inside one
 * anchor, and tells named anchors from hyperlinks.
 */
package com.lorvoria.editlive.java2.editor.hyperlink;

import java.util.LinkedList;
import java.util.List;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class AnchorUtils {

  public static List getSelectedAnchors(JTextPane context) {
    List returnedList = new LinkedList();

    HTMLDocument doc = (HTMLDocument) context.getDocument();
    int start = context.getSelectionStart();
    // The last selected character is selectionEnd-1. For a caret with no selection, end equals
    // start, so the character at the caret is checked. A selection from 5 to 9 examines offsets 5
    // through 8.
    int end = Math.max(context.getSelectionEnd() - 1, start);
    int offset = start;
    AttributeSet oldAnchor = null;

    while (offset <= end) {
      Element charEl = doc.getCharacterElement(offset);
      AttributeSet anchor = (AttributeSet) charEl.getAttributes().getAttribute(HTML.Tag.A);
      // A single run outside any link, or under a different anchor than the first, makes the
      // result empty. Callers get either all runs of one link or nothing.
      if (anchor == null) {
        returnedList.clear();
        return returnedList;
      }
      if (oldAnchor == null) {
        oldAnchor = anchor;
      } else if (!oldAnchor.isEqual(anchor)) {
        returnedList.clear();
        return returnedList;
      }
      returnedList.add(charEl);
      offset = charEl.getEndOffset();
    }

    return returnedList;
  }

  /**
   * An href makes it a hyperlink even when a name is also present; only a name without an href
   * counts as named.
   */
  public static boolean isNamedAnchor(AttributeSet attributeSet) {
    if (attributeSet.getAttribute(HTML.Attribute.HREF) != null) {
      return false;
    }
    if (attributeSet.getAttribute(HTML.Attribute.NAME) != null) {
      return true;
    }
    return false;
  }

}
