/*
 * Reports the operations from the injected manager that fall between selection start and selection
 * end, as one event per call. The event is type 298 carrying that collection when any are found.
 * It is type 299 with a null object when the collection is empty, for example a caret with no
 * operations nearby. Nothing is remembered between calls.
 */
package com.lorvoria.editlive.java2.editor.events;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.events2.TextEventFactory;
import com.lorvoria.editlive.java2.editor.operation.Operation;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.ui.pane.EditorPane;

import java.util.Collection;
import java.util.Collections;

public final class OperationEvents implements EventProvider {

  private final OperationManager operationManager;

  public OperationEvents(final OperationManager operationManager) {
    this.operationManager = operationManager;
  }

  @Override
   public final Collection<TextEvent> createEvents(final EditorPane editorPane) {
    final Collection<Operation> operationsInSelection = operationManager.getOperationsToRenderInRange(
      editorPane.getSelectionStart(), editorPane.getSelectionEnd());
    return Collections.singleton(operationsInSelection.isEmpty() ?
      TextEventFactory.newEventWithObject(299, null) :
      TextEventFactory.newEventWithObject(298, operationsInSelection)
    );
  }
  
  @Override
  public final void reset() {}
}
