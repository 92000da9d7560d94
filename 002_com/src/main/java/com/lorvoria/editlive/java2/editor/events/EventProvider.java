/*
 * Source of text events built from an editor's state, with resettable memory.
 */
package com.lorvoria.editlive.java2.editor.events;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.ui.pane.EditorPane;

import java.util.Collection;

public interface EventProvider {
  Collection<TextEvent> createEvents(final EditorPane editor);

  void reset();
}
