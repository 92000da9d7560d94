/*
 * Produces one text event describing the caret position: event type 12 when TableOperations
 * reports the selection inside a table, otherwise 11, with the caret position as its string value.
 * It keeps no state, so dispose releases nothing.
 */
package com.lorvoria.editlive.java2.editor.table;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.events.EventFactory;
import com.lorvoria.editlive.java2.editor.alignment.TextEventSource;
import com.lorvoria.editlive.java2.editor.table2.TableOperations;
import com.lorvoria.editlive.ui.pane.EditorPane;

import java.util.Collection;
import java.util.Collections;

public final class TableTextEventFactory implements TextEventSource {

  @Override
  public final Collection<TextEvent> createEvents(EditorPane editorPane) {
    return Collections.singleton(EventFactory.create(TableOperations.selectionInTable(editorPane) ? 12 : 11, String.valueOf(editorPane.getCaretState().getPosition())));
  }

  @Override
  public final void dispose() {
  }
}
