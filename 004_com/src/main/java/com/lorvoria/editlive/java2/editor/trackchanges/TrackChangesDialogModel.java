/*
 * Holds the tracked change shown in the review dialog and supplies the Swing actions that move
 * through operations and resolve them. The current operation is fetched lazily from the operation
 * manager the first time it is read. Every setOperation call updates the actions' enabled state,
 * notifies the single property listener (the dialog, which re-reads the getters) and broadcasts
 * event 304 carrying the operation. Accept and reject actions broadcast their code with the
 * current operation and then advance to the next one. As an OperationListener it keeps next and
 * previous enabled only while operations exist.
 */
package com.lorvoria.editlive.java2.editor.trackchanges;

import com.lorvoria.date.DateUtils;
import com.lorvoria.editlive.common.EditorEventBroadcaster;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.operation.Operation;
import com.lorvoria.editlive.java2.editor.operation.OperationEvent;
import com.lorvoria.editlive.java2.editor.operation.OperationListener;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.languages.Languages;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class TrackChangesDialogModel implements OperationListener {


  private final OperationManager _operationManager;
  private final EditorEventBroadcaster _edCommand;

  private Operation _currentOperation;
  private PropertyChangeListener _changeListener;
  /**
   * Guards against re-entry: setOperation notifies the listener, whose getters call getOperation
   * again, and if nextOperation(null) returns null the current operation stays null, so without
   * this flag the lookup would recurse.
   */
  private boolean _gettingOperation;

  private EventFiringAction _acceptAction;
  private EventFiringAction _acceptAllAction;
  private EventFiringAction _rejectAction;
  private EventFiringAction _rejectAllAction;
  private NextChangeAction _nextChangeAction;
  private PrevChangeAction _prevChangeAction;


  public TrackChangesDialogModel(EditorEventBroadcaster edCommand, OperationManager operationManager) {
    _operationManager = operationManager;
    _edCommand = edCommand;
  }

  protected Operation getOperation() {
    if (_currentOperation == null && !_gettingOperation) {
      // Get the first operation.
      _gettingOperation = true;
      setOperation(_operationManager.nextOperation(null));
      _gettingOperation = false;
    }
    return _currentOperation;
  }

  public Action getAcceptAction() {
    if (_acceptAction == null) {
      // These codes are the ones TrackChangesManager.raiseEvent dispatches on: 300 and 301 resolve
      // one change as accept or reject, and 313 and 316 accept or reject all changes.
      _acceptAction = new EventFiringAction(Languages.getString(1516), 300);
    }
    return _acceptAction;
  }

  public Action getAcceptAllAction() {
    if (_acceptAllAction == null) {
      _acceptAllAction = new EventFiringAction(Languages.getString(1518), 313);
    }
    return _acceptAllAction;
  }

  public Action getRejectAction() {
    if (_rejectAction == null) {
      _rejectAction = new EventFiringAction(Languages.getString(1517), 301);
    }
    return _rejectAction;
  }

  public Action getRejectAllAction() {
    if (_rejectAllAction == null) {
      _rejectAllAction = new EventFiringAction(Languages.getString(1519), 316);
    }
    return _rejectAllAction;
  }

  public Action getNextChangeAction() {
    if (_nextChangeAction == null) {
      _nextChangeAction = new NextChangeAction(Languages.getString(1042));
    }
    return _nextChangeAction;
  }

  public Action getPrevChangeAction() {
    if (_prevChangeAction == null) {
      _prevChangeAction = new PrevChangeAction(Languages.getString(1520));
    }
    return _prevChangeAction;
  }

  public String getOperationType() {
    // Returns an empty string when there is no operation; TrackChangesDialog checks for an empty
    // date to pack itself with a sample date.
    return getOperation() != null ? getOperation().getDescription() : "";
  }

  public String getOperationAuthor() {
    return getOperation() != null ? getOperation().getAuthor() : "";
  }

  public String getOperationDate() {
    return getOperation() != null ? DateUtils.getReadableDate(getOperation().getDate()) : "";
  }

  protected void setOperation(Operation operation) {
    // Accept, reject and both all-actions follow whether a current operation exists, so they are
    // all disabled once stepping runs past the last operation, even if operations remain.
    boolean isEnabled = operation != null;
    getAcceptAction().setEnabled(isEnabled);
    getRejectAction().setEnabled(isEnabled);
    getAcceptAllAction().setEnabled(isEnabled);
    getRejectAllAction().setEnabled(isEnabled);
    updateNextPrevEnabledStatus();
    // The previous value is kept so the PropertyChangeEvent carries both old and new operations.
    Operation op = _currentOperation;
    _currentOperation = operation;
    if (_changeListener != null) {
      _changeListener.propertyChange(new PropertyChangeEvent(this, "operation", op, _currentOperation));
    }
    // Only a non-null operation is broadcast; the manager handles 304 by selecting that
    // operation's range in the editor.
    if (_currentOperation != null) {
      _edCommand.broadcastEvent(new TextEvent(this, 304, _currentOperation, -1));
    }
  }

  /**
   * Enabled state depends on the operation count, not on the current operation, so next and
   * previous stay usable after the current operation becomes null.
   */
  private void updateNextPrevEnabledStatus() {
    getNextChangeAction().setEnabled(_operationManager.getOperationCount() > 0);
    getPrevChangeAction().setEnabled(_operationManager.getOperationCount() > 0);
  }

  /**
   * Sets the listener notified when the current operation changes.
   *
   * @param changeListener the change listener.
   */
  public void setPropertyChangeListener(PropertyChangeListener changeListener) {
    // Only one listener is kept; the manager reuses this model for each dialog it opens, so the
    // newest dialog replaces the earlier one here.
    _changeListener = changeListener;
  }


  private final class PrevChangeAction extends AbstractAction {
    private static final long serialVersionUID = 4417207221324007152L;

    private PrevChangeAction(String name) {
      super(name);
    }

    public void actionPerformed(ActionEvent e) {
      setOperation(_operationManager.previousOperation(_currentOperation));
    }

  }

  private final class NextChangeAction extends AbstractAction {
    private static final long serialVersionUID = -6481885729878918642L;

    private NextChangeAction(String name) {
      super(name);
    }

    public void actionPerformed(ActionEvent e) {
      nextOperation();
    }
  }

  private final class EventFiringAction extends AbstractAction {
    final int _event;
    private static final long serialVersionUID = 6195291728047759396L;

    private EventFiringAction(String name, int event) {
      super(name);
      _event = event;
    }

    /**
     * The event goes out before advancing, so it carries the operation the user was looking at;
     * nextOperation then steps on from that same operation.
     */
    public void actionPerformed(ActionEvent e) {
      fireTextEventWithCurrentOperation(_event);
      nextOperation();
    }
  }

  private void nextOperation() {
    setOperation(_operationManager.nextOperation(_currentOperation));
  }

  protected void fireTextEventWithCurrentOperation(int event) {
    // When there is no current operation the event carries null, and
    // TrackChangesManager.getOperationForEvent then resolves the operations in the editor's
    // selection instead.
    _edCommand.broadcastEvent(new TextEvent(this, event, getOperation(), -1));
  }

  public void operationChangeEvent(OperationEvent event) {
    updateNextPrevEnabledStatus();    
  }
}
