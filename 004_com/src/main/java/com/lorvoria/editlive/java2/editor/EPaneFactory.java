/*
 * Builds an EPane with its helpers wired around one configuration and one operation manager. The
 * same operation manager goes to the document modifier, the toggle tracker and the pane. The
 * command handler also serves as the modifier's document info. Progress messages are reported to
 * the command handler as the parts are made.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.undo.UndoRedoHandler;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.context.ContextPopupMenu;
import com.lorvoria.editlive.java2.editor.filter.Filter;
import com.lorvoria.editlive.java2.editor.operation.OperationManagerImpl;
import com.lorvoria.editlive.java2.editor.trackers.ToggleTracker;

import javax.swing.undo.UndoManager;

public class EPaneFactory {

  public EPaneFactory() {
  }

  public EPane createEPane(boolean bEdit, EditorCommandHandler edCommand) {
    edCommand.incrementProgress(1, "Initialising html editor");

    EPane newEPane = null;

    UndoManager undoManager = new UndoManager();
    XMLConfig xmlConfig = edCommand.getConfig();

    OperationManagerImpl operationManager = new OperationManagerImpl(xmlConfig);
    UndoRedoHandler undoRedoHandler = edCommand.getUndoRedoHandler();
    // The caret receives this same modifier, so its edits share the modifier's temporary-paragraph
    // and tracking state.
    DocumentModifierImpl documentModifier = new DocumentModifierImpl(operationManager, edCommand, xmlConfig);
    edCommand.incrementProgress(0, "DocumentModifier initialised");
    ToggleTracker toggleTracker = new ToggleTracker(edCommand, operationManager);
    ActionHandler actionHandler = edCommand.getActionHandler();
    ContextPopupMenu contextMenu = createContextMenu(actionHandler);
    Filter filter = new Filter(edCommand);
    edCommand.incrementProgress(1, "Filter initialised");
    ECaret caret = new ECaret(edCommand, documentModifier);

    newEPane =  new EPane(edCommand, "htmlPane", null, bEdit, undoManager, operationManager, undoRedoHandler, xmlConfig, documentModifier, toggleTracker, actionHandler, contextMenu, filter, caret);
    newEPane.setName("winEPane");

    return newEPane;
  }

  ContextPopupMenu createContextMenu(ActionHandler actionHandler) {
    // Without an action handler there is no menu source, so the pane receives null instead of a
    // menu.
    if (actionHandler != null) {
      return new ContextPopupMenu(actionHandler.getContextMenu());
    }
    return null;
  }

}
