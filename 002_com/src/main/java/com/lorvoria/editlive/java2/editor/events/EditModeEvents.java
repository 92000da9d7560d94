/*
 * Reports the editor's edit mode as one event per call: type 9 carrying the mode as a string when
 * edit mode is enabled, otherwise a bare type 10 event. Nothing is remembered, so reset does
 * nothing.
 */
package com.lorvoria.editlive.java2.editor.events;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.events2.TextEventFactory;
import com.lorvoria.editlive.ui.pane.EditorPane;

import java.util.Collection;
import java.util.Collections;

public final class EditModeEvents implements EventProvider {
  
  @Override
  public final Collection<TextEvent> createEvents(final EditorPane editorPane) {
    final TextEvent eventToFire;
    if (editorPane.isEditModeEnabled()) {
      eventToFire = TextEventFactory.newEventWithObject(9, String.valueOf(editorPane.getEditMode()));
    } else {
      eventToFire = TextEventFactory.newEvent(10);
    }
    return Collections.singleton(eventToFire);
  }

  @Override
  public final void reset() {}
}
