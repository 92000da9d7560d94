package com.lorvoria.editlive.java2.editor.transfer;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.apache.commons.logging.CollectionLogActions;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditorConstants;
import com.lorvoria.editlive.java2.editor.caret.CaretState;
import com.lorvoria.editlive.java2.editor.transfer.export.ContentExporter;
import com.lorvoria.editlive.java2.editor.transfer.flavor.ClipboardFlavors;
import com.lorvoria.editlive.java2.editor.paste.PasteHandler;
import com.lorvoria.editlive.view.pane.DraggedContent;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.functional.function.Function;
import com.lorvoria.either.LoggedOptional;
import com.lorvoria.either.Option2;
import com.lorvoria.either.Unit;
import com.lorvoria.fn.Lists;
import com.lorvoria.editor.tasks.EditorDispatch;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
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

/**
 * TransferHandler implementation for the editor. The work of importing/exporting is delegated to the PasteHandler
 * and ContentExporter classes.
 */
public class EditorTransferHandler extends TransferHandler {

    private static final Log log = LogFactory.getLog(EditorTransferHandler.class);

    private final PasteHandler importer;

    private final ContentExporter exporter;

    /**
     * The specifics of the current command set - used to broadcast events.
     */
    private final EditorCommandHandler commandHandler;

    public EditorTransferHandler(final EditorCommandHandler commandHandler, final DocumentModifier modifier) {
        this.commandHandler = commandHandler;
        this.importer = new PasteHandler(commandHandler, modifier);
        this.exporter = new ContentExporter(commandHandler);
    }

    /**
     * Leaves importer, exporter and commandHandler null. Only getSourceActions and canImport work
     * without them.
     */
    EditorTransferHandler() {
        importer = null;
        exporter = null;
        commandHandler = null;
    }

    /**
     * Indicate whether as source this drop component supports move/copy.
     *
     * @param c The component to test.
     * @return The flavours supported as per TransferHandler.
     */
    @Override
    public int getSourceActions(final JComponent c) {
        // Password fields never export, and read-only components only allow copy.
        if (c instanceof JPasswordField) {
            return TransferHandler.NONE;
        } else if (!((JTextComponent)c).isEditable()) {
            return TransferHandler.COPY;
        } else {
            return (TransferHandler.COPY | TransferHandler.MOVE);
        }
    }

    /**
     * Create a transferable for the given component.
     *
     * @param component The component that represents the transferable.
     * @return Transferable containing current view selection.
     */
    @Override
    public Transferable createTransferable(final JComponent component) {
        return exporter.createTransferable(component);
    }


    @Override
    public void exportDone(final JComponent source, final Transferable data, final int action) {
        exporter.exportDone(source, action);
        super.exportDone(source, data, action);
    }


    @Override
    public void exportAsDrag(final JComponent comp, final InputEvent e, final int action) {
        exporter.exportAsDrag(comp);
        super.exportAsDrag(comp, e, action);
    }


    @Override
    public void exportToClipboard(final JComponent comp, final Clipboard clip, final int action) {
        exporter.exportToClipboard(comp, action);
        super.exportToClipboard(comp, clip, action);
    }

    /**
     * Import data.
     *
     * @param target The target component.
     * @param data   The data to import.
     * @return boolean value determining whether the import was successful.
     */
    @Override
    public boolean importData(final JComponent target, final Transferable data) {
        // When the exporter holds dragged content, the source selection is handled before the new
        // data is inserted.
        final DraggedContent draggedContent = exporter.currentDraggedContent();
        final EditorPane editorPane = (EditorPane) target;
        boolean broadcastDeletedContent = false;

        if (draggedContent != null) {
            try {
                final int caretPos = editorPane.getCaretPosition();
                // The Position tracks the drop point across removal of the dragged text. Dropping
                // at 50 after removing 20..30 leaves offset 40.
                final Position afterRemoval = editorPane.getDocument().createPosition(caretPos);

                ((CaretState) editorPane.getCaret()).setSelection(draggedContent.selection);

                // Dropping inside the original selection or on its edges is refused, and the
                // selection is restored later.
                if (caretPos >= editorPane.getSelectionStart() && caretPos <= editorPane.getSelectionEnd()) {
                    log.debug("Content dropped inside original selection, cancelling");
                    EditorDispatch.postTask(new RestoreSelectionTask(editorPane, draggedContent));
                    return false;
                } else {
                    // For a move, the source text is deleted before pasting. The closing event is
                    // sent after the import below.
                    if (!exporter.isCopy()) {
                        broadcastDeletedContent = true;
                        commandHandler.broadcaster.broadcastSimpleEvent(232);
                        commandHandler.broadcaster.broadcastSimpleEvent(199);
                        editorPane.replaceSelection("");
                    }
                    // The caret goes to the tracked drop point so the paste lands there.
                    editorPane.setCaretPosition(afterRemoval.getOffset());
                }
            }
            catch (final BadLocationException e) {
                // On failure the import still proceeds at the current caret position.
                log.error("Failed to remove dragged content.", e);
            }
        }

        log.debug("Import data.");

        // Computed before importing; it only decides whether dragged content is cleared
        // afterwards.
        final Option2<DataFlavor> editorFlavor = ClipboardFlavors.findBestFlavor(data, editorPane);

        final List<DataFlavor> flavors = Arrays.asList(data.getTransferDataFlavors());
        final List<Function<DataFlavor, Boolean>> flavorPredicates = ClipboardFlavors.createFlavorPredicates(
                editorPane.getEditorKit().getContentType(), EditorConstants.DIRECTORY);
        // Each predicate, in order, is tried against the flavors offered by the data, and the
        // outcomes and their log messages are accumulated.
        final LoggedOptional<Unit> result = Lists.flatMapAccumulated(
                new FlavorImporter(this, data, editorPane, flavors), flavorPredicates);

        result.logWith(CollectionLogActions.debugEach(log));

        if (editorFlavor.isSome()) {
            exporter.clearDragged();
        }

        // Sent whenever a move deleted content, even if the import then failed.
        if (broadcastDeletedContent) {
            commandHandler.broadcaster.broadcastSimpleEvent(233);
        }

        // True only if some flavor import produced a value.
        return result.isPresent();
    }

    /**
     * Attempt to insert the transferable data into the editor using the given flavour.
     *
     * @param data       The data to import.
     * @param editorPane Reference to the editor the data are being imported into.
     * @param flavor     The candidate paste flavor.
     */
    final LoggedOptional<Unit> importWithFlavor(final Transferable data, final EditorPane editorPane,
            final DataFlavor flavor) {
        try {
            // Exceptions become a failed result instead of escaping the import loop.
            return importer.paste(editorPane, flavor, data);
        } catch (Exception e) {
            return LoggedOptional.of(e);
        }
    }

    /**
     * Is it possible to import the given data flavors?
     *
     * @param component The drop component.
     * @param data      The list of candidate data flavours.
     * @return boolean value determining whether any of the given flavours can be imported.
     */
    @Override
    public boolean canImport(final JComponent component, final DataFlavor[] data) {
        // Import is allowed only into enabled, editable text components offering a supported
        // flavor.
        return component instanceof JTextComponent && component.isEnabled()
                && ((JTextComponent) component).isEditable()
                && ClipboardFlavors.canImportFlavors((JEditorPane) component, Arrays.asList(data));
    }
}
