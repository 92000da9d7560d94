/*
 * Reports the text direction of the paragraph at the selection start as one type 350 event
 * carrying a ComponentOrientation.
 */
package com.lorvoria.editlive.java2.editor.events;

import com.lorvoria.editlive.common.EditLiveUtils;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.events2.TextEventFactory;
import com.lorvoria.editlive.ui.pane.EditorPane;

import java.awt.ComponentOrientation;
import java.util.Collection;
import java.util.Collections;

import javax.swing.text.html.HTML;

public final class TextDirectionEvents implements EventProvider {
  
  @Override
  public final Collection<TextEvent> createEvents(final EditorPane editorPane) {
    // String.valueOf turns a missing DIR attribute into "null".
    String direction = String.valueOf(
      EditLiveUtils.getHtmlParagraph(editorPane.getEditorDocument().getParagraphElement(editorPane.getSelectionStart()))
        .getAttributes().getAttribute(HTML.Attribute.DIR));
    // An empty or "null" direction gives UNKNOWN. "rtl" in any case gives RIGHT_TO_LEFT, and any
    // other value gives LEFT_TO_RIGHT.
    final boolean isRTF = direction.isEmpty() || "null".equalsIgnoreCase(direction) ;
    final ComponentOrientation orientation = isRTF ? ComponentOrientation.UNKNOWN :
      "rtl".equalsIgnoreCase(direction) ? ComponentOrientation.RIGHT_TO_LEFT : ComponentOrientation.LEFT_TO_RIGHT;
    return Collections.singleton(TextEventFactory.newEventWithObject(350, orientation));
  }

  @Override
  public final void reset() {}

}
