package com.lorvoria.editlive.java2.editor.paste;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.transfer.paste.flavor.FlavorPaster;
import com.lorvoria.editlive.java2.editor.transfer.paste.table.TablePaster;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.either.LoggedOptional;
import com.lorvoria.either.Unit;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.im.InputContext;

/**
 * Importing a paste action from the clipboard into the editor.
 */
public class PasteHandler {

    static final Log log = LogFactory.getLog(PasteHandler.class);

    private final FlavorPaster fileHandler;
    final EditorCommandHandler editorCommands;
    final DocumentModifier documentModifier;
    final TablePaster inserter;
    final ClipboardImporter importer;

    /**
     * Construct the editor paste handler, with the specified configuration.
     */
    public PasteHandler(EditorCommandHandler editorCommands, DocumentModifier documentModifier) {
        this.editorCommands = editorCommands;
        this.documentModifier = documentModifier;
        importer = new ClipboardImporter(editorCommands);
        fileHandler = new FlavorPaster(editorCommands, documentModifier);
        inserter = new TablePaster(editorCommands);
    }

    /**
     * Perform a paste operation.
     *
     * @param editor          the editor that contains the content.
     * @param flavor          the clipboard content flavor.
     * @param t               the clipboard data.
     */
    public final LoggedOptional<Unit> paste(final EditorPane editor, final DataFlavor flavor, final Transferable t) {
        // end any composition that might be happening
        InputContext inputContext;
        // Finishes any input method composition first, so uncommitted composed text is settled
        // before the paste is inserted.
        if ((inputContext = editor.getInputContext()) != null) {
            inputContext.endComposition();
        }

        // handle URI lists
        if (UriListImporter.isUriList(flavor)) {
            // The order matters, because the first matching check wins. URI lists come before file
            // lists, then the flavors FlavorPaster handles, and only what remains is read as text.
            return UriListImporter.importUriList(t, editor, documentModifier, flavor);
        } else if (FileListImporter.isFileList(flavor)) {
            return FileListImporter.importFiles(t, editor, documentModifier);
        } else if (FlavorPaster.handles(flavor)) {
            return fileHandler.importFlavor(t, flavor, editor);
        } else {
            // If reading the text fails, the failure is returned and the callback never runs.
            return TextFlavorReader.readText(flavor, t).map(new PasteCallback(this, t, flavor, editor));
        }
    }

}
