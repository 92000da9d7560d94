/*
 * Keeps an editor's undo/redo history as snapshots of HTML text plus caret state in an
 * UndoRedoManager. Undo and redo apply a snapshot to the editor stored by the
 * EditorCommandHandler, first saving its current state on the opposite stack. Typing is batched:
 * addUndoTyping opens a session under a component id, and flushTypingUndo commits the page last
 * recorded by setOldPage as one undo entry. Availability changes are announced as TextEvents
 * through the same EditorCommandHandler.
 */
package com.lorvoria.editlive.common.undo;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.common.UndoObject;
import com.lorvoria.editlive.common.UndoRedoManager;
import com.lorvoria.editlive.java2.editor.caret.ECaret;

public class UndoRedoHandler {
    private static final Log log = LogFactory.getLog(UndoRedoHandler.class);
    private final EditorCommandHandler _edCommand;

    private final UndoRedoManager _manager = new UndoRedoManager();
    /**
     * Id of the component in the open typing session, or null when there is none; updateUndoStatus
     * treats an open session as undoable before it is flushed.
     */
    private String _typingUndoActive;
    private String _oldPage;
    private ECaret.CaretState _oldCaretState;

    public UndoRedoHandler(EditorCommandHandler edCommand) {
        _edCommand = edCommand;
    }

    public void addUndo(String sourceID, String content, ECaret.CaretState state) {
        UndoObject undo = new UndoObject(content, state);
        _manager.addUndo(undo, true);
        _edCommand.broadcastEvent(new TextEvent(this, 230, null, -1));
    }

    protected void addRedo(UndoableView view) {
        UndoObject redo = new UndoObject(view.getText(), view.getCaretState());
        _manager.addRedo(redo);
    }

    public void performUndo() {
        Object obj = _manager.undo();
        if (obj instanceof UndoObject) {
            UndoObject undoObj = (UndoObject) obj;
            if ((undoObj.getHTML() == null) || !undoObj.getHTML().equals("Cannot Undo")) {
                UndoableView source = _edCommand.getStoredEditor();
                // The current state is saved as a redo before the snapshot replaces it, otherwise
                // redo would have nothing to return to.
                addRedo(source);
                source.undo(undoObj);
                source.requestFocus();
            }
        } else {
            log.error("Invalid undo object.");
        }
        updateUndoStatus();
    }

    public void performRedo() {
        Object obj = _manager.redo();
        if (obj instanceof UndoObject) {
            UndoObject undoObj = (UndoObject) obj;
            if ((undoObj.getHTML() == null) || !undoObj.getHTML().equals("Cannot Redo")) {
                // save the current state as an undo
                UndoableView source = _edCommand.getStoredEditor();
                UndoObject undo = new UndoObject(source.getText(), source.getCaretState());
                // Mirrors performUndo: the state being replaced becomes an undo, and the document
                // is marked dirty.
                _manager.addUndo(undo, false);
                _edCommand.setIsDirty(true);

                // redo this change
                source.redo(undoObj);
                updateUndoStatus();
            }
        } else {
            log.error("Invalid redo object.");
        }
        updateUndoStatus();
    }

    public void updateUndoStatus() {
        // The event with code 1 carries undo availability, and the one with code 0 carries redo
        // availability, both as "true" or "false".
        _edCommand.broadcastEvent(new TextEvent(this, 1, String.valueOf(_manager.canUndo() || _typingUndoActive != null), 0));
        _edCommand.broadcastEvent(new TextEvent(this, 0, String.valueOf(_manager.canRedo()), 0));
    }

    /**
     * This removes all the redo items - useful if there are a number of undo items that have been posted in succession
     * that need to be removed (typing, and other similar events that post more undos..)
     */
    public void clearRedos() {
        _manager.clearRedos();
    }

    public void clear() {
        _manager.clear();
        //Clear any active typing undo; otherwise we will try to write the html back again.
        _typingUndoActive = null;
    }

    public void setOldPage(String html, ECaret.CaretState state) {
        _oldPage = html;
        _oldCaretState = state;
    }

    public void addUndoTyping(String id, UndoableView component) {
        // A new session records the caret and drops all redos, since fresh typing branches away
        // from them.
        if(_typingUndoActive == null) {
            _oldCaretState = component.getCaretState();
            clearRedos();
            updateUndoStatus();
        } else if (!_typingUndoActive.equals(id)) {
            flushTypingUndo(component);
        }
        _typingUndoActive = id;
        _edCommand.setIsDirty(true);
    }

    public String isTypingUndoActive() {
        return _typingUndoActive;
    }

    /**
     * The undo stores _oldPage, so setOldPage must have captured the page before typing began; the
     * current text then becomes the baseline for the next session.
     */
    public void flushTypingUndo(UndoableView undoableView) {
        //Make sure there is some active typing undo.
        if(_typingUndoActive != null) {
            String id = _typingUndoActive;
            _typingUndoActive = null;
            addUndo(id, _oldPage, _oldCaretState);
            updateUndoStatus();
            setOldPage(undoableView.getText(), undoableView.getCaretState());
        } else {
            //We may have not yet been typing.  Just remember the current state.
            _oldCaretState = undoableView.getCaretState();
        }
    }

    /**
     * Ignores an unflushed typing session, unlike the status that updateUndoStatus broadcasts.
     */
    public boolean canUndo() {
        return _manager.canUndo();
    }

    public boolean canRedo() {
        return _manager.canRedo();
    }

    EditorCommandHandler getEdCommand() {
        return _edCommand;
    }
}
