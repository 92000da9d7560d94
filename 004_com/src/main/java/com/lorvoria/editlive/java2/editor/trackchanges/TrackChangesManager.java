/*
 * Connects the editor's event broadcaster to the operation manager for tracked changes. raiseEvent
 * dispatches numeric codes to enable or disable tracking, accept or reject one or all changes,
 * open the review dialog, set the user name and move the selection between operations; codes not
 * listed are ignored. It also listens for operation changes and broadcasts 317 while operations
 * remain and 318 when none do. Enabling first checks the license given through
 * setTrackChangesLicense and, when that fails, broadcasts 297 instead. The margin indicator is
 * built in the constructor and removed again in cleanup.
 */
package com.lorvoria.editlive.java2.editor.trackchanges;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EditorEventBroadcaster;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.operation.InternalOperation;
import com.lorvoria.editlive.java2.editor.operation.Operation;
import com.lorvoria.editlive.java2.editor.operation.OperationEvent;
import com.lorvoria.editlive.java2.editor.operation.OperationListener;
import com.lorvoria.editlive.java2.editor.operation.OperationManagerImpl;
import com.lorvoria.editlive.java2.license.License;
import com.lorvoria.editlive.java2.license.LicenseUtils;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.plugins.ErrorReporter;
import com.lorvoria.editlive.util.gui.UIUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

public final class TrackChangesManager implements EventListener, PromptDelegate, OperationListener {

  public static final String USER_NAME = "user.name";
  private static final Log log = LogFactory.getLog(TrackChangesManager.class);

  private final OperationManagerImpl _operationManager;
  private final HTMLPane _htmlPane;
  private final EditorEventBroadcaster _eventBroadcaster;
  /**
   * Defaults to this object's own getUserResponse; setPromptDelegate can substitute another prompt
   * for the user name.
   */
  private PromptDelegate _promptDelegate = this;
  public static final String TESTING_USER_NAME = "default user name";
  TrackChangesMarginIndicator _trackChangesMargin;
  private License _license;
  private TrackChangesDialogModel _reviewDialogModel;

  public TrackChangesManager(EditorEventBroadcaster eventBroadcaster, OperationManagerImpl operationManager,
                             HTMLPane htmlPane, ConfigItem configItem) {

    _operationManager = operationManager;
    _operationManager.addOperationChangeListener(this);
    _htmlPane = htmlPane;
    _eventBroadcaster = eventBroadcaster;
    _eventBroadcaster.registerEditorListener(this);

    _trackChangesMargin = new TrackChangesMarginIndicator(_operationManager, configItem);
    _operationManager.addOperationChangeListener(_trackChangesMargin);
  }

  public void raiseEvent(TextEvent e) {

    switch (e.getActionCommand()) {
      case 296: {
        enableTrackChanges();
        _htmlPane.requestFocus();
        break;
      }
      case 297: {
        disableTrackChanges();
        _htmlPane.requestFocus();
        break;
      }
      case 300:
      case 301: {
        _eventBroadcaster.broadcastSimpleEvent(199);
        // 300 accepts and 301 rejects; getOperationForEvent decides which operations are affected.
        boolean acceptingChange = e.getActionCommand() == 300;
        resolveChanges(acceptingChange, getOperationForEvent(e));
        _htmlPane.requestFocus();
        break;
      }
      case 302: {
        showTrackChangesDialog();
        break;
      }
      case 303: {
        setUsername(e.getExtraString());
        _htmlPane.repaint();
        _htmlPane.requestFocus();
        break;
      }
      case 304: {
        // The extra object is the operation sent by TrackChangesDialogModel.setOperation.
        selectOperation((Operation) e.getExtraObject());
        break;
      }
      case 305: {
        nextOperation();
        _htmlPane.requestFocus();
        break;
      }
      case 306: {
        prevOperation();
        _htmlPane.requestFocus();
        break;
      }
      case 313: {
        _eventBroadcaster.broadcastSimpleEvent(199);
        acceptAllChanges();
        _htmlPane.repaint();
        _htmlPane.requestFocus();
        break;
      }
      case 316: {
        _eventBroadcaster.broadcastSimpleEvent(199);
        rejectAllChanges();
        _htmlPane.repaint();
        _htmlPane.requestFocus();
        break;
      }
    }
  }

  private void acceptAllChanges() {
    try {
      _operationManager.acceptAllChanges(_htmlPane.getLorvoriaDocument());
    }
    catch (BadLocationException e) {
      log.error("Unable to accept all tracked changes", e);
    }
  }

  private void rejectAllChanges() {
    try {
      _operationManager.rejectAllChanges(_htmlPane.getLorvoriaDocument());
    }
    catch (BadLocationException e) {
      log.error("Unable to reject all tracked changes", e);
    }
  }

  /**
   * Disable track changes.
   */
  private void disableTrackChanges() {
    _operationManager.disableTrackChanges();
    _htmlPane.repaint();
  }


  private void enableTrackChanges() {
    // An unlicensed enable request is turned into a disable event, so listeners see tracking as
    // off.
    if (!isLicensed()) {
      fireDisableTrackChangesEvent();
      return;
    }

    _trackChangesMargin.installHTMLPane(_htmlPane);
    _htmlPane.repaint();
    _operationManager.enableTrackChanges();
    String username = getCurrentUsername();
    // A stored non-empty name is used directly; otherwise code 303 is broadcast, which raiseEvent
    // handles through setUsername, and setUsername prompts when the event carries no extra string.
    if (username != null && username.length() != 0) {
      _operationManager.setUsername(username);
    }
    else {
      broadcastEvent(303);
    }
    _htmlPane.repaint();
  }

  private void fireDisableTrackChangesEvent() {
    // Testing mode fires synchronously; otherwise the disable event is queued on the event thread
    // so it runs after the current event has been handled.
    if (UIUtils.testingMode) {
      broadcastEvent(297);
    }
    else {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          broadcastEvent(297);
        }
      });
    }
  }

  public boolean isLicensed() {
    return LicenseUtils.isLicensedForEnterpriseEdition(_license, true);
  }

  String getCurrentUsername() {
    try {
      // Any failure is logged and gives null, which enableTrackChanges treats the same as a
      // missing name.
      return EditorCommandHandler.getRegistry().getProperty(getUsernameKey());
    }
    catch (Exception e) {
      log.warn("Failed to read user name from registry.", e);
      return null;
    }
  }

  static String getUsernameKey() {
    // The key combines the constant with the login name from the system property, so a login
    // "editor1" gives "user.name.editor1" and each login keeps its own stored name.
    return new StringBuffer().append(USER_NAME).append(".").append(System.getProperty("user.name")).toString();
  }

  private void resolveChanges(boolean acceptingChange, Collection operations) {
    if (operations != null) {
      for (Object operation : operations) {
        InternalOperation internalOperation = (InternalOperation) operation;
        resolveChange(acceptingChange, internalOperation);
      }
    }
    // Repaints once after all operations are handled, including when the collection is null.
    _htmlPane.repaint();
  }

  private void resolveChange(boolean acceptingChange, InternalOperation internalOperation) {
    if (internalOperation != null) {
      try {
        if (acceptingChange) {
          _operationManager.accept(internalOperation, _htmlPane.getLorvoriaDocument());
        }
        else {
          _operationManager.reject(internalOperation, _htmlPane.getLorvoriaDocument());
        }
      }
      catch (BadLocationException ex) {
        // The exception is caught per operation, so one failure is logged and the loop in
        // resolveChanges goes on with the rest.
        log.error("Failed to accept operation.", ex);
      }
    }
  }

  private void showTrackChangesDialog() {
    // The model is created and registered as an operation listener only once; each later call
    // builds a new dialog on the same model, so the current operation carries over between
    // openings.
    if (_reviewDialogModel == null) {
      _reviewDialogModel = new TrackChangesDialogModel(_eventBroadcaster, _operationManager);
      _operationManager.addOperationChangeListener(_reviewDialogModel);
    }
    TrackChangesDialog dialog = new TrackChangesDialog(JOptionPane.getFrameForComponent(_htmlPane), _reviewDialogModel);
    dialog.setVisible(true);
  }

  private void nextOperation() {
    // Searching from the selection end, while selectOperation selects the found range, lets
    // repeated calls move past the operation already selected; prevOperation searches from the
    // selection start for the same reason.
    final Operation op = _operationManager.nextOperation(_htmlPane.getSelectionEnd());
    selectOperation(op);
  }

  private void prevOperation() {
    final Operation op = _operationManager.previousOperation(_htmlPane.getSelectionStart());
    selectOperation(op);
  }

  private void selectOperation(Operation operation) {
    if (operation != null) {
      _htmlPane.setSelectionStart(operation.getStartAffectedRange());
      _htmlPane.setSelectionEnd(operation.getEndAffectedRange());
    }
    else {
      // When no operation is found the selection is left as it is and a message is shown instead.
      new ErrorReporter().showMessage(_htmlPane, Languages.getString(1507));
    }
  }

  private void setUsername(String extraString) {
    // A non-null extra string is used without prompting; null opens a prompt with the stored name
    // as its initial value.
    final String username = extraString == null ?
      _promptDelegate.getUserResponse(Languages.getString(1490),
                                      Languages.getString(1489),
                                      _htmlPane,
                                      getCurrentUsername())
      : extraString;

    // A cancelled input dialog gives null and changes nothing, whereas an empty string is set and
    // stored.
    if (username != null) {
      _operationManager.setUsername(username);
      try {
        EditorCommandHandler.getRegistry().addProperty(getUsernameKey(), username);
      }
      catch (Exception e) {
        log.warn("Failed to store user name.", e);
      }
    }

  }

  private Collection getOperationForEvent(TextEvent e) {

    final Object extraObject = e.getExtraObject();
    final Collection operations;
    // The extra object may be a single operation, an offset pair, or anything else, in which case
    // the current selection is used.
    if (extraObject instanceof Operation) {
      operations = Collections.singleton(extraObject);
    }
    else if (extraObject instanceof int[]) {
      // The extra object holds a start and end offset.
      int[] range = (int[]) extraObject;
      // Only the first two entries are read, as start and end.
      operations = splitOperationsForRange(range[0], range[1]);
    }
    else {
      operations = splitOperationsForRange(_htmlPane.getSelectionStart(), _htmlPane.getSelectionEnd());
    }
    return operations;
  }


  private Collection splitOperationsForRange(int selectionStart, int selectionEnd) {
    Collection operations = _operationManager.getOperationsToRenderInRange(selectionStart, selectionEnd);
    // A collapsed selection (start equals end) returns the rendered operations untrimmed;
    // otherwise each one is cut to the selection.
    if (selectionStart != selectionEnd)
      operations = splitOperationsForRange(operations, selectionStart, selectionEnd);

    return operations;
  }


  void setPromptDelegate(PromptDelegate promptDelegate) {
    _promptDelegate = promptDelegate;
  }

  public String getUserResponse(String prompt, String title, JComponent parent, String initialValue) {
    // Testing mode skips the dialog and answers with the fixed testing name.
    return UIUtils.testingMode ? TESTING_USER_NAME
                               : (String) JOptionPane.showInputDialog(JOptionPane.getFrameForComponent(parent),
                                                                      prompt,
                                                                      title,
                                                                      JOptionPane.QUESTION_MESSAGE,
                                                                      null,
                                                                      null,
                                                                      initialValue);
  }

  /**
   * Installs the track changes margin as the row header of the scroll pane.
   *
   * @param scrollPane scroll pane to install header in.
   */
  public void installMarginIndicator(JScrollPane scrollPane) {
    scrollPane.setRowHeaderView(_trackChangesMargin);
  }


  /**
   * Split a collection of operations to not exceed the supplied range. For example, consider the user has selected
   * the range 24-120 and we have the following operation 4-124. We just need to split the ends and
   * only return the range 24-120.
   *
   * @param operations  collection of operations (usually the ops that are rendered in this range)
   * @param startOffset the start offset
   * @param endOffset   the end offset.
   * @return the collection of split operations.
   */
  Collection splitOperationsForRange(Collection operations, int startOffset, int endOffset) {
    // A HashSet drops duplicate operations and does not keep the input order.
    Set rangeOperations = new HashSet();
    for (Object operation : operations) {
      InternalOperation op = (InternalOperation) operation;
      if (operationExceedsRange(startOffset, endOffset, op)) {
        // getPortion supplies the part of the operation that lies within the range, as in the
        // documented 4 to 124 against 24 to 120 example.
        rangeOperations.add(_operationManager.getPortion(op, _htmlPane.getLorvoriaDocument(), startOffset, endOffset));
      }
      else {
        rangeOperations.add(op);
      }
    }
    return rangeOperations;
  }

  //has the operation exceeded the range
  private boolean operationExceedsRange(int startOffset, int endOffset, Operation op) {
    // For the range 24 to 120: an operation from 30 to 130 starts inside and ends after (first
    // case), one from 10 to 50 starts before and ends inside (second case), and ones from 4 to
    // 124, 10 to 120 or 24 to 130 cover the range without matching it (third case). An operation
    // from 30 to 100, or exactly 24 to 120, is returned whole.
    if (op.getStartAffectedRange() > startOffset && op.getStartAffectedRange() < endOffset
      && op.getEndAffectedRange() > endOffset) {
      return true;
    }
    else if (op.getStartAffectedRange() < startOffset && op.getEndAffectedRange() > startOffset
      && op.getEndAffectedRange() < endOffset) {
      return true;
    }
    else if (op.getStartAffectedRange() <= startOffset && op.getEndAffectedRange() >= endOffset && !offsetsMatch(op, startOffset, endOffset)) {
      return true;
    }
    return false;
  }

  //the offsets are the same
  private boolean offsetsMatch(Operation op, int startOffset, int endOffset) {
    return op.getStartAffectedRange() == startOffset && op.getEndAffectedRange() == endOffset;
  }

  /**
   * Operations have changed - we fire the event.
   *
   * @param event event that describes the changes to the manager.
   */
  public void operationChangeEvent(OperationEvent event) {
    // The operation count decides which of the two codes goes out after every change.
    if (_operationManager.getOperationCount() > 0) {
      broadcastEvent(317);
    }
    else {
      broadcastEvent(318);
    }
  }

  private void broadcastEvent(int eventID) {
    // Events sent from here carry no extra object and -1 as their last argument.
    _eventBroadcaster.broadcastEvent(new TextEvent(this, eventID, null, -1));
  }

  public void setTrackChangesLicense(License license) {
    _license = license;
  }

  public void cleanup() {
    // Disabling tracking comes before the margin is detached from the HTML pane.
    disableTrackChanges();
    _trackChangesMargin.uninstallHTMLPane();
  }
}
