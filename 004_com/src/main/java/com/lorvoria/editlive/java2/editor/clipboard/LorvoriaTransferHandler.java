package com.lorvoria.editlive.java2.editor.clipboard;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.clipboard.exporter.ExportClipboard;
import com.lorvoria.editlive.java2.editor.clipboard.flavors.FlavorManager;
import com.lorvoria.editlive.java2.editor.clipboard.importer.ImportClipboard;
import com.lorvoria.editlive.java2.editor.clipboard.transferactions.TransferActions;

import java.awt.Component;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;

/**
 * Transfer handler for the editor pane, handling drag and drop as well as
 * clipboard export and import of HTML and plain text.
 */
public class LorvoriaTransferHandler extends TransferHandler {

    /**
     * Logging for drops cancelled inside the original selection and for failed deletes or imports.
     */
    private static final Log log = LogFactory.getLog(LorvoriaTransferHandler.class);
    
    private final ImportClipboard importer;
    private final ExportClipboard exporter;
    private static final long serialVersionUID = -5701207633488851049L;
    
    private final EditorCommandHandler edCommand;

    /**
     * The importer and exporter share this command handler, and importData also uses it directly
     * to broadcast undo events.
     */
    public LorvoriaTransferHandler(EditorCommandHandler edCommand, DocumentModifier documentModifier) {
        this.edCommand = edCommand;
        importer = new ImportClipboard(edCommand, documentModifier);
        exporter = new ExportClipboard(edCommand);
    }
    
    /**
     * Creates a handler without an importer, exporter or command handler.
     */
    LorvoriaTransferHandler() {
        // Every export method and importData dereference these fields, so this instance only
        // supports getSourceActions and canImport.
        importer = null;
        exporter = null;
        edCommand = null;
    }
    
    public int getSourceActions(JComponent c) {
        return TransferActions.getSourceActions(c);
    }
    
    protected Transferable createTransferable(JComponent comp) {
        return exporter.createTransferable(comp);
    }
    
    protected void exportDone(JComponent source, Transferable data, int action) {
        exporter.postExport(source, action);
        super.exportDone(source, data, action);
    }

    public void exportAsDrag(JComponent comp, InputEvent e, int action) {
        exporter.exportAsDrag(comp);
        super.exportAsDrag(comp, e, action);
    }
    
    public void exportToClipboard(JComponent comp, Clipboard clip, int action) {
        exporter.exportToClipboard(comp, action);
        super.exportToClipboard(comp, clip, action);
    }

    /**
     * This method gets called from the framework once a drop is successful!
     * @param comp The component to import the data to.
     * @param t The transferable containing the source data.
     * @return Whether the import was successful.
     */
    public boolean importData(JComponent comp, Transferable t) {
        // This is non-null only while a drag started from this pane is pending. exportToClipboard
        // and resetDragFlags clear it. When it is null the drop came from elsewhere or is a paste,
        // so no source text is removed.
        ECaret.CaretState stateBeforeDrag = exporter.getCaretStateBeforeDrag();
        
        final HTMLPane htmlPane = (HTMLPane)comp;
        boolean disabledUndo = false;
        if (stateBeforeDrag != null) {
            try {
                /* Delete the drag text, unless a copy has been performed */
                int pos = htmlPane.getCaretPosition();
                // A Position follows the drop offset through the deletion below. For example, a
                // drop at 50 becomes 40 once the 10 characters at 20 to 30 are removed.
                Position oldCaret = htmlPane.getDocument().createPosition(pos);
                
                /* Caret has changed due to drag start, but we still want to know 
                the old caret */
                final ECaret caret = (ECaret)htmlPane.getCaret();
                // The pre-drag selection must be back in place before the range test and
                // replaceSelection, so they act on the dragged text and not on the drop caret.
                caret.restoreCaretState(stateBeforeDrag);

                // Both ends are inclusive, so a drop exactly at either edge of the selection also
                // cancels.
                if (pos >= htmlPane.getSelectionStart() && pos <= htmlPane.getSelectionEnd()) {
                    /* Dropping inside the org selection - ignore */
                    log.debug("Content dropped inside original selection, cancelling");
                    
                    /* Restore the selection again once pending events have run */
                    SwingUtilities.invokeLater( new Runnable() {
                        public void run() {
                            caret.restoreCaretState(stateBeforeDrag);
                        }
                    });
                    
                    // Nothing is deleted or imported, and no undo events are sent, so no closing
                    // event 233 is needed.
                    return false;
                } else if (!exporter.wasCopyDrag()) {
                    /* Delete or cut during drag : delete the selected text */
                    
                    /* Events 232 and 199 are closed by event 233 once the import is done */
                    edCommand.broadcastEvent(new TextEvent(this, 232, null, -1));
                    edCommand.broadcastEvent(new TextEvent(this, 199, null, -1));
                    // This marks that event 233 must be sent at the end whatever the import
                    // result.
                    disabledUndo = true;
                    
                    htmlPane.replaceSelection("");
                } // else, it was a copy drag, so leave the text alone
                
                /* Move back to the drop position */
                htmlPane.setCaretPosition(oldCaret.getOffset());
            } catch (BadLocationException e) {
                // The import still goes ahead at whatever caret position is current.
                log.error("Failed to remove dragged content.", e);
            }
        }
        
        log.debug("Import data.");

        DataFlavor[] flavors = t.getTransferDataFlavors();
        FlavorManager flavorManager = new FlavorManager(flavors, htmlPane);
        flavorManager.logAvailableDataFlavors();
        
        boolean imported = false;
        if (flavorManager.canImport()) {
            // There is a retrievable flavor so start the import
            try {
                // Only BadLocationException is caught here. It leaves imported false.
                importer.handleReaderImport(htmlPane, flavorManager.getPreferredFlavor(), t);
                imported = true;
            } catch (BadLocationException ble) {
                log.error("Bad location while dropping.", ble);
            }
        }
        
        if (imported) {
            // Drag state is cleared only after a successful import.
            exporter.resetDragFlags();
        }

        if (disabledUndo) {
            // This is sent even when the import failed, so the pair opened above is always closed.
            edCommand.broadcastEvent(new TextEvent(this, 233, null, -1));
        }

        return (imported);
    }

    /**
     * Checks whether the component is an enabled, editable text component
     * that accepts one of the given flavors.
     */
    public boolean canImport(JComponent comp, DataFlavor[] flavors) {
        // The component check runs first, so the cast in importFlavorIsNotNull only ever sees a
        // JTextComponent.
        return (component_is_enabled_and_editable(comp) 
                && importFlavorIsNotNull(comp, flavors));
    }

    protected boolean importFlavorIsNotNull(JComponent comp, DataFlavor[] flavors) {
        // This relies on canImport having already rejected components that are not text
        // components.
        FlavorManager fm = new FlavorManager(flavors, (JTextComponent)comp);
        return fm.canImport();
    }

    private boolean component_is_enabled_and_editable(Component comp) {
        if (comp instanceof JTextComponent) {
            return (comp.isEnabled() && ((JTextComponent) comp).isEditable());
        } else {
            return false;
        }
    }
}
