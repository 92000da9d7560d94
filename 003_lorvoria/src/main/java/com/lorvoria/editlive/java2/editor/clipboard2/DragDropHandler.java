/*
 * Handles drag-and-drop and clipboard transfer for editor text components. Export work goes to a
 * ClipboardHandler, which records whether an export is a move and, for drags, the range being
 * dragged. When a drop arrives while such a range is pending, importData restores the original
 * selection, cancels drops that land inside it, and removes the original content for a move. It
 * then inserts the data by trying the editor's preferred flavors through a ClipboardImporter.
 * exportAsDrag has to run before importData so the pending range and move flag exist.
 */
package com.lorvoria.editlive.java2.editor.clipboard2;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.apache.commons.logging.CollectionLogActions;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.VersionInfoHolder;
import com.lorvoria.editlive.java2.editor.caret.EditorCaret;
import com.lorvoria.editlive.java2.editor.clipboard.flavor.FlavorMatcher;
import com.lorvoria.editlive.java2.editor.clipboard.importer.ClipboardImporter;
import com.lorvoria.editlive.java2.editor.clipboard.ClipboardHandler;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.editlive.ui.editor.PendingRange;
import com.lorvoria.functional.F;
import com.lorvoria.functional.function.Action2;
import com.lorvoria.h.c.a.ActionResult;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.h.c.a.Validation;
import com.lorvoria.h.j.Lists;
import com.lorvoria.threading.swing.EventQueue;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.InputEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPasswordField;
import javax.swing.TransferHandler;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;

public class DragDropHandler extends TransferHandler {
    private final static Log log = LogFactory.getLog(DragDropHandler.class);

    /**
     * Performs the actual insertion of each flavor into the editor.
     */
    private final ClipboardImporter insertHandler;
    /**
     * Holds the state shared between export and import calls: the move flag and the pending
     * dragged range.
     */
    private final ClipboardHandler transferHelper;
    private final EditorCommandHandler commandHandler;

    public DragDropHandler(EditorCommandHandler commandHandler, DocumentModifier modifier) {
        this.commandHandler = commandHandler;
        insertHandler = new ClipboardImporter(commandHandler, modifier);
        transferHelper = new ClipboardHandler(commandHandler);
    }

    /**
     * Leaves every field null, so only getSourceActions and canImport, which use none of the
     * fields, can run on an instance built this way.
     */
    DragDropHandler() {
        insertHandler = null;
        transferHelper = null;
        commandHandler = null;
    }

    @Override
    public int getSourceActions(JComponent c) {
        // Password fields never export. Read-only components only copy, and editable ones may copy
        // or move. Any other component must be a JTextComponent, or the cast fails.
        if (c instanceof JPasswordField) {
            return TransferHandler.NONE;
        } else if (!((JTextComponent) c).isEditable()) {
            return TransferHandler.COPY;
        } else {
            return TransferHandler.COPY_OR_MOVE;
        }
    }

    @Override
    public Transferable createTransferable(JComponent c) {
        return transferHelper.createTransferable(c);
    }

    @Override
    public void exportDone(JComponent c, Transferable data, int action) {
        // The helper is told which action finished before the standard Swing cleanup runs.
        transferHelper.exportDone(c, action);
        super.exportDone(c, data, action);
    }

    @Override
    public void exportAsDrag(JComponent c, InputEvent e, int action) {
        // The helper is prepared before the drag starts: the export records whether the drag is a
        // move, and the import records the range that importData moves.
        transferHelper.beginExport(c, action);
        transferHelper.beginImport(c);
        super.exportAsDrag(c, e, action);
    }

    @Override
    public void exportToClipboard(JComponent c, Clipboard clip, int action) {
        // A clipboard export only begins an export. Unlike a drag, it records no import range.
        transferHelper.beginExport(c, action);
        super.exportToClipboard(c, clip, action);
    }

    @Override
    public boolean importData(JComponent comp, final Transferable t) {

        // When no range is pending, the whole removal block is skipped and the data is inserted at
        // the current caret.
        final PendingRange pending = transferHelper.getRange();
        boolean replacingSelection = false;

        // Assume that we only drag within an editor
        final EditorPane editor = (EditorPane) comp;

        if (pending != null) {

            try {

                // offset in editor that we are pasting to
                int targetOffset = editor.getCaretPosition();
                // A Position moves with the edits. If a selection from 2 to 5 is removed and the
                // drop was at 10, target later reports 7, so the caret still lands at the drop
                // point.
                Position target = editor.getDocument().createPosition(targetOffset);

                ((EditorCaret)editor.getCaret()).restore(pending.context);

                // Dropping inside the original selection cancels the operation
                if (targetOffset >= editor.getSelectionStart() && targetOffset <= editor.getSelectionEnd()) {
                    // The check is inclusive, so a drop exactly at either edge of the selection
                    // also cancels. The early return happens before anything is removed. The
                    // selection is restored again on a later event-queue turn, after events that
                    // were already queued.
                    log.debug("Content dropped inside original selection, cancelling");
                    EventQueue.invokeLater(new Action2() {
                        @Override
                        public void perform() {
                            ((EditorCaret) editor.getCaret()).restore(pending.context);
                        }
                    });
                    return false;
                }

                // The move flag was recorded by beginExport when the drag started.
                if (transferHelper.isCut()) {
                    // Moving: broadcast events, then remove the original content
                    replacingSelection = true;
                    // Event 232 is broadcast before the removal, and 233 is broadcast after the
                    // import whenever replacingSelection is true.
                    commandHandler.broadcaster.broadcastSimpleEvent(232);
                    commandHandler.broadcaster.broadcastSimpleEvent(199);
                    // The selection was just restored to the original dragged range, so replacing
                    // it with an empty string deletes the moved content.
                    editor.replaceSelection("");
                }
                // Put target point somewhere reasonable
                editor.setCaretPosition(target.getOffset());
            } catch (BadLocationException e) {
                // If the position cannot be created, the removal is skipped and the data is still
                // imported at the current caret.
                log.error("Failed to remove dragged content.", e);
            }
        }

        log.debug("Import data.");
        // This match is only used later to decide whether to clear the pending range.
        Maybe<DataFlavor> maybeFlavor = FlavorMatcher.getMatchingFlavors(t, editor);
        final List<DataFlavor> availableFlavors = Arrays.asList(t.getTransferDataFlavors());

        // Each preferred flavor for the editor's content type is mapped to a Validation: flavors
        // the transferable does not offer become an UnsupportedFlavorException failure, and the
        // rest are imported. flatMapValidations merges these into importResults.
        List<DataFlavor> preferredFlavors = FlavorMatcher.matchersFor(editor.getEditorKit().getContentType(), VersionInfoHolder.versionInfo);
        Validation<ActionResult> importResults = Lists.flatMapValidations(new F<DataFlavor, Validation<ActionResult>>() {
            public Validation<ActionResult> f(final DataFlavor flavor) {
                if (!availableFlavors.contains(flavor)) {
                    return Validation.fromThrowable(new UnsupportedFlavorException(flavor));
                }
                return importWithFlavor(t, editor, flavor);
            }
        }, preferredFlavors);
        // Every collected result is logged at debug level.
        importResults.combineWith(CollectionLogActions.debugEach(log));
        // The pending range is cleared only when some flavor matched, so a drop with no usable
        // flavor leaves it in place.
        if (maybeFlavor.isPresent()) {
            transferHelper.clearPending();
        }
        // Event 233 is broadcast even when the import failed, so it always follows the earlier
        // pair.
        if (replacingSelection) {
            commandHandler.broadcaster.broadcastSimpleEvent(233);
        }
        // The drop is reported as failed when the combined validation is invalid.
        if (importResults.isInvalid()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Turns any exception from the importer into a failed Validation, so one bad flavor becomes a
     * value to combine rather than an exception escaping importData.
     */
    final Validation<ActionResult> importWithFlavor(Transferable t, EditorPane editor, DataFlavor flavor) {
        try {
            return insertHandler.importFlavor(editor, flavor, t);
        } catch (Exception e) {
            return Validation.fromThrowable(e);
        }
    }

    @Override
    public boolean canImport(JComponent comp, DataFlavor flavors[]) {
        // The component must be an enabled, editable text component. The flavor check then casts
        // it to JEditorPane.
        boolean support = comp instanceof JTextComponent &&
                comp.isEnabled() &&
                ((JTextComponent) comp).isEditable();
        if (support && FlavorMatcher.canImport((JEditorPane) comp, Arrays.asList(flavors))) {
            return true;
        } else {
            return false;
        }
    }
}
