/*
 * Dispatches broadcast editor commands, keyed by numeric action command, to an operation tracker
 * (CaptionPlacement) and the editor pane. The commands cover starting tracking after a license
 * check, refreshing, opening the change dialog, getting and storing the user name, moving to the
 * next or previous operation, and accepting or rejecting one operation, a range or everything. The
 * handler listens both to the broadcaster and to the tracker. Each operation change is rebroadcast
 * as one of two commands, depending on whether any operations remain. A margin view built from the
 * config also follows the tracker; attachRowHeader shows it, and cleanup disposes of it.
 */
package com.lorvoria.editlive.java2.editor.changes;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.broadcast.Broadcaster;
import com.lorvoria.editlive.cleanup.Cleanable;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.editor.VersionInfoHolder;
import com.lorvoria.editlive.java2.editor.margin.view.config.MarginSettings;
import com.lorvoria.editlive.java2.editor.operation.CaptionPlacement;
import com.lorvoria.editlive.java2.editor.operation.Operation;
import com.lorvoria.editlive.java2.editor.operation.OperationEvent;
import com.lorvoria.editlive.java2.editor.operation.OperationListener;
import com.lorvoria.editlive.java2.editor.operation.EditOperation;
import com.lorvoria.editlive.java2.license.License;
import com.lorvoria.editlive.java2.license.LicenseChecker;
import com.lorvoria.editlive.javainternals.SystemProperties;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.plugins.ErrorReporter;
import com.lorvoria.functional.function.Action2;
import com.lorvoria.threading.swing.EventQueue;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTMLDocument;

/**
 * Handles the editor events for tracked changes.
 */
public final class TrackChangesHandler implements Cleanable, EventListener, UserNamePrompter, OperationListener {

  /** Class logger */
  private static final Log log = LogFactory.getLog(TrackChangesHandler.class);

  /**
   * The tracker of edit operations that every command here reads or changes.
   */
  private final CaptionPlacement operations;

  /**
   * Supplies the user name when a user-name command carries none; it starts as this handler, whose
   * promptForUserName shows a JOptionPane input box.
   */
  private UserNamePrompter prompter = this;

  private final EditorPane editorPane;

  private final Broadcaster broadcaster;

  /**
   * The License passed to LicenseChecker when tracking is requested; it stays null until
   * setCallback is called.
   */
  private License callback;

  /**
   * Created on the first dialog request and then reused, so the tracker gets only one listener for
   * it however often the dialog is opened.
   */
  private ChangeDetailsModel changeModel;

  private ChangeMarginView marginView;

  /**
   * Registration with the tracker and the broadcaster happens here, so both operation changes and
   * broadcast commands reach this handler from construction on; the margin view is added to the
   * tracker after the handler.
   */
  public TrackChangesHandler(final Broadcaster broadcaster, final CaptionPlacement o, final EditorPane e, final ConfigItem config) {
    this.operations = o;
    o.addOperationChangeListener(this);
    this.editorPane = e;
    this.broadcaster = broadcaster;
    broadcaster.addListener(this);
    this.marginView = new ChangeMarginView(o, MarginSettings.fromConfig(config, VersionInfoHolder.versionInfo));
    o.addOperationChangeListener(marginView);
  }

  @Override
  public void raiseEvent(final TextEvent event) {
    final int actionCommand = event.getActionCommand();
    switch (actionCommand) {
      case 296: {
        // When the license check fails, command 297 is queued with invokeLater rather than
        // broadcast at once, so it runs after this event finishes; the margin view is not
        // installed and tracking does not start.
        if (!LicenseChecker.isLicensed(this.callback, true)) {
          // Not allowed: switch tracking off again later.
          EventQueue.invokeLater(new Action2() {
            @Override
            public void perform() {
              broadcast(297);
            }
          });
        } else {
          this.marginView.install(this.editorPane);
          
          this.editorPane.repaint();
          this.operations.startTracking();
          String username = getStoredUserName();
          // Without a stored user name, ask for one.
          if (username == null || username.isEmpty()) {
          // Command 303 is handled by this same method, which then gets the name from the event or
          // the prompter.
          broadcast(303);
          } else {
            operations.setUserName(username);
           }
           
          this.editorPane.repaint();
        }
        
        // Focus returns to the editor whether or not tracking started.
        this.editorPane.requestFocus();
        break;
      }
      case 297: {
        this.refresh();
        this.editorPane.requestFocus();
        break;
      }
      case 302: {
        if (changeModel == null) {
          changeModel = new ChangeDetailsModel(broadcaster, operations);
          operations.addOperationChangeListener(changeModel);
        }
        
        // A new dialog is built for each request and parented to the editor's frame; all such
        // dialogs share the one change model.
        TrackChangeDialog dialog = new TrackChangeDialog(JOptionPane.getFrameForComponent(editorPane), changeModel);
        dialog.setVisible(true);
        break;
      }
      case 303: {
      String userNameViaDialog = event.getExtraString();
      String userName;
      // Use a supplied user name, even an empty one; otherwise ask for one.
      if (userNameViaDialog != null) {
        userName = userNameViaDialog;
      } else {
        userName = prompter.promptForUserName(
            Languages.getString(1490),
            Languages.getString(1489),
            editorPane,
            getStoredUserName()
            );
      }
      // A null name, as from a cancelled prompt, changes nothing. If the registry write fails,
      // that is only logged, and the name still holds for this session because it was set on the
      // tracker first.
      if (userName != null) {
        // Cache the user name in the operations.
        operations.setUserName(userName);
        // Attempt to cache the user name across sessions.
        try {
          EditorCommandHandler.getRegistry().addProperty(getUserNameKey(), userName);
        } catch (Exception exception) {
          log.warn("Failed to store user name.", exception);
        }
      }
      editorPane.repaint();
      editorPane.requestFocus();
      break;
      }
      case 305: {
        // Searching from the selection end means that once an operation at 10–20 is selected, the
        // next search starts at 20 and moves past it; the previous search below starts from the
        // selection start for the same reason.
        selectOperation(operations.nextOperation(editorPane.getSelectionEnd()));
        editorPane.requestFocus();
        break;
      }
      case 306: {
        selectOperation(operations.previousOperation(editorPane.getSelectionStart()));
        editorPane.requestFocus();
        break;
      }
      case 304:
        // The extra object must be an Operation or null; null leads to the not-found message in
        // selectOperation.
        selectOperation((Operation)event.getExtraObject());
        break;
      case 313: {
        // Command 199 is broadcast before any document change, as in the single accept and reject
        // case below.
        broadcaster.broadcastSimpleEvent(199);
        try {
          // acceptAll needs an HTMLDocument, so the editor document is cast here, whereas
          // rejectAll takes it unchanged.
          operations.acceptAll((HTMLDocument) editorPane.getEditorDocument());
        } catch (BadLocationException exception) {
          log.error("Unable to accept all tracked changes", exception);
        }
        editorPane.repaint();
        editorPane.requestFocus();
        break;
      }
      case 316: {
        broadcaster.broadcastSimpleEvent(199);
        try {
          operations.rejectAll(editorPane.getEditorDocument());
        } catch (BadLocationException exception) {
          log.error("Unable to accept all tracked changes", exception);
        }
        editorPane.repaint();
        editorPane.requestFocus();
        break;
      }
      case 300:
      case 301: {
        broadcaster.broadcastSimpleEvent(199);
        // 300 accepts, 301 rejects.
        final boolean accept = (actionCommand == 300);
        Object obj = event.getExtraObject();
        Collection<? extends Operation> operationsToProcess = null;
        // The extra object picks the targets: a single Operation, an int array read as start and
        // end offsets, or otherwise the current selection.
        if (obj instanceof Operation) {
          operationsToProcess = Collections.singleton((Operation)obj);
        } else if (obj instanceof int[]) {
          int[] range = (int[])obj;
          operationsToProcess = getOperationsInRange(range[0], range[1]);
        } else {
          operationsToProcess = getOperationsInRange(editorPane.getSelectionStart(), editorPane.getSelectionEnd());
        }
        
        if (operationsToProcess != null) {
          for (Operation operation : operationsToProcess) {
            try {
              // Null entries are skipped, each operation is cast to EditOperation, and a failure
              // on one is logged without stopping the rest.
              if (operation != null) {
                if (accept) {
                  operations.accept((EditOperation)operation, editorPane.getEditorDocument());
                } else {
                  operations.reject((EditOperation)operation, editorPane.getEditorDocument());
                }
              }
            } catch (final BadLocationException e) {
              log.error("Failed to accept operation.", e);
            }
          }
        }        
        editorPane.repaint();
        editorPane.requestFocus();
        break;
      }
    }
  }


  private void refresh() {
    operations.refreshOperations();
    editorPane.repaint();
  }
  
  /**
   * Returns null when the registry read throws; callers treat null and empty alike as no stored
   * name.
   */
  private static String getStoredUserName() {
    try {
      return EditorCommandHandler.getRegistry().getProperty(getUserNameKey());
    } catch (Exception exception) {
      log.warn("Failed to read user name from registry.", exception);
    }
    return null;
  }
  
  /**
   * The stored name is keyed by the operating-system user: the key is user.name. followed by that
   * login name.
   */
  private static String getUserNameKey() {
    return new StringBuilder("user.name.").append(SystemProperties.userName()).toString();
  }

  private void selectOperation(final Operation operation) {
    // A null operation means none was found, so a message is shown and the selection stays as it
    // is.
    if (operation == null) {
      new ErrorReporter().showMessage(editorPane, Languages.getString(1507));
    } else {
      // Selecting the affected range is what lets the next or previous search continue on from
      // this operation.
      editorPane.setSelectionStart(operation.getStartAffectedRange());
      editorPane.setSelectionEnd(operation.getEndAffectedRange());
    }
  }

  /**
   * Returns the tracker's operations for the range. For a non-empty range, any operation that
   * crosses a range edge is swapped for a copy restricted to the range.
   */
  private Collection<Operation> getOperationsInRange(final int spos, final int epos) {
    Collection<Operation> operationsToRenderInRange = operations.getOperationsToRenderInRange(spos, epos);
    // When spos equals epos, as with a bare caret, the tracker's collection is returned unchanged.
    if (spos != epos) {
       // Swap operations that only partly cover the range for ones restricted to it.
       Collection<Operation> operationsClone = new HashSet<Operation>();
       
       for (Operation operationInRange : operationsToRenderInRange) {
         EditOperation operation = (EditOperation)operationInRange;
         
         // For the range 10–20, an operation at 15–25 matches the first test, 5–15 the second, and
         // 10–25 or 5–20 the third, so each is restricted. Operations at 12–18 or exactly 10–20
         // match none and are kept whole.
         boolean isPartial = (operation.getStartAffectedRange() > spos && operation.getStartAffectedRange() < epos && operation.getEndAffectedRange() > epos) ||
             (operation.getStartAffectedRange() < spos && operation.getEndAffectedRange() > spos && operation.getEndAffectedRange() < epos) ||
             (operation.getStartAffectedRange() <= spos && operation.getEndAffectedRange() >= epos && !(operation.getStartAffectedRange() == spos && operation.getEndAffectedRange() == epos));
         
         if (isPartial) {
           EditOperation restrictedOp = operations.restrictTo(operation, editorPane.getEditorDocument(), spos, epos);
           operationsClone.add(restrictedOp);
         } else {
           operationsClone.add(operation);
         }
       }
       operationsToRenderInRange = operationsClone;
    }
    return operationsToRenderInRange;
  }

  @Override
  public String promptForUserName(final String message, final String title, final JComponent parent, final String def) {
    // With no icon or choice list this shows a free text field filled with def, and it returns
    // null when the user cancels.
    return (String) JOptionPane.showInputDialog(
      JOptionPane.getFrameForComponent(parent),
      message,
      title,
      JOptionPane.QUESTION_MESSAGE,
      null,
      null,
      def
    );
  }



  public void attachRowHeader(JScrollPane scroller) {
    scroller.setRowHeaderView(marginView);
  }

  @Override
  public void operationChangeEvent(final OperationEvent e) {
    // Each operation change broadcasts 317 while any operation exists and 318 once none remain.
    if (operations.getOperationCount() > 0) {
      broadcast(317);
    } else {
      broadcast(318);
    }
  }

  private void broadcast(final int command) {
    this.broadcaster.broadcastSimpleEvent(command);
  }

  public void setCallback(License callback) {
    this.callback = callback;
  }

  @Override
  public void cleanup() {
    // Refreshes the tracker and repaints before disposing of the margin view.
    this.refresh();
    marginView.dispose();
  }
}
