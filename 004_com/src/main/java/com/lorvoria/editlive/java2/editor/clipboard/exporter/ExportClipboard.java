package com.lorvoria.editlive.java2.editor.clipboard.exporter;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.caret.TableSelection;
import com.lorvoria.editlive.java2.editor.clipboard.fixer.FixCopyForTrackChanges;
import com.lorvoria.editlive.java2.editor.clipboard.fixer.MemoryLeakFixer;
import com.lorvoria.editlive.java2.editor.filter.Filter;
import com.lorvoria.editlive.java2.editor.table.TableDeleteHandler;

import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

/**
 * Holds the state of the current drag or clipboard export: the caret state before a drag, the
 * caret state before a clipboard export, and the copy flag.
 */
public class ExportClipboard {
    
    private final EditorCommandHandler edCommand;
    private final Filter filter;
    private boolean copyDrag;
    private ECaret.CaretState caretStateBeforeExport;
    private ECaret.CaretState caretStateBeforeDrag;
    
    /**
     * Fixes memory leaks left behind by Swing after an export.
     */
    private static final MemoryLeakFixer LEAK_FIXER = new MemoryLeakFixer();
    
    public ExportClipboard(EditorCommandHandler edCommand) {
        this.edCommand = edCommand;
        filter = new Filter(edCommand);
    }

    public Transferable createTransferable(JComponent comp) {
        HTMLPane exportComp = (HTMLPane)comp;
        
        int selectionStart = exportComp.getSelectionStart();
        int selectionEnd = exportComp.getSelectionEnd();
        // An empty text range still exports in table cell mode, since whole cells can be selected
        // without one.
        if (selectionStart == selectionEnd  && !((TableSelection)exportComp.getCaret()).isTableCellMode()) {
            // No selection so don't drag
            return null;
        } else {
            FixCopyForTrackChanges trackChangesFixer = new FixCopyForTrackChanges(edCommand);
            trackChangesFixer.init(selectionStart, selectionEnd);

            // The plain text and the HTML are both captured between preCopy and postCopy.
            trackChangesFixer.preCopy();
            
            String selectedText = getSelectedText(exportComp, exportComp.getSelectionStart(), exportComp.getSelectionEnd());
            TextTransferable transferable = new TextTransferable(filter, exportComp, selectedText, edCommand.getConfig());
            
            trackChangesFixer.postCopy();
            
            return transferable;
        }
    }
    
    /**
     * Grab selected text in a special way without losing <BR> tags.
     * 
     * @param htmlPane The component for which to get the text from.
     * @param start Where to start.
     * @param end Where to finish, exclusive.
     * @return a <code>String</code> copy of the selection.
     */
    public String getSelectedText(HTMLPane htmlPane, int start, int end) {
        
        StringBuffer text = new StringBuffer();
        
        LorvoriaHTMLDocument doc = (LorvoriaHTMLDocument)htmlPane.getDocument();

        Element parent = null;
        // Only the text "true", in any case, turns this on. When it is on, leaving a paragraph
        // adds no newline.
        final boolean lineBreaksCreateBREnabled = edCommand.getConfig().getItem("textImport.oneLineBreakPerParagraph").toLowerCase().equals("true");
        
        // The end is exclusive, and an empty range gives an empty string.
        for (int i = start ; i < end ; i++) {
            Element e = doc.getCharacterElement(i);
            Element currParent = e.getParentElement();
            // A BR element becomes a newline instead of its own text.
            if (ElementUtils.isBrTag(e)) {
                text.append('\n');
            } else {
                try {
                    if (!lineBreaksCreateBREnabled) {
                        // A newline is added when the previous character's parent was a paragraph
                        // and the parent has now changed.
                        if ((parent != null) 
                            && (parent != currParent) 
                            && (ElementUtils.isParentParagraphTag(parent))) {
                            
                            text.append('\n');
                        }
                    }
                    text.append(doc.getText(i, 1));
                } catch (BadLocationException ex) {
                    ex.printStackTrace();
                }            
            }
            // This is also updated after a BR, so the next character is compared against the BR's
            // parent.
            parent = currParent;
        }
        
        return text.toString();
    }
    
    /**
     * Called whenever an export is complete.
     * @param source The component from which the copy occured..
     * @param action The transfer action.
     */
    public void postExport(JComponent source, int action) {
        // Only a MOVE after a clipboard export removes the source here. exportAsDrag clears this
        // state, so dragged text is removed in importData instead.
        if (caretStateBeforeExport != null && action == TransferHandler.MOVE) {
            JTextComponent text = (JTextComponent)source;
            
            /* Restore the selection from before the export before removing it */
            ECaret caret = (ECaret)text.getCaret();
            caret.restoreCaretState(caretStateBeforeExport);
            
            // Table cells selected in cell mode are deleted as a whole, since there may be no text
            // range to replace.
            if (caret.isTableCellMode()) {
                TableDeleteHandler tdh = new TableDeleteHandler(edCommand.getStoredEditor(), (HTMLPane)text);
                tdh.deleteTableAtCurrentLocation();
            } else {
                text.replaceSelection("");
            }
        }
        // This is cleared on every call, so a later export cannot delete a stale selection.
        caretStateBeforeExport = null;
        
        LEAK_FIXER.fixLeak();
    }

    public void exportAsDrag(JComponent comp) {
        HTMLPane text = (HTMLPane)comp;
        caretStateBeforeDrag = text.getECaret().getCaretState();
        // This keeps postExport from deleting the dragged text a second time.
        caretStateBeforeExport = null;
    }
    
    /**
     * Stores the caret state before a clipboard export, so that a move can
     * remove the exported selection (or table cells) afterwards.
     * @see #postExport
     * @param comp The component being exported from.
     * @param action The transfer action.
     */
    public void exportToClipboard(JComponent comp, int action) {
        HTMLPane text = (HTMLPane)comp;
        caretStateBeforeExport = text.getECaret().getCaretState();
        // A clipboard export ends any pending drag, so a later paste is not treated as a drop from
        // this pane.
        caretStateBeforeDrag = null;
        copyDrag = action == TransferHandler.COPY;
    }
    
    public ECaret.CaretState getCaretStateBeforeDrag() {
        return caretStateBeforeDrag;
    }
    
    public boolean wasCopyDrag() {
        return copyDrag;
    }
    
    public void resetDragFlags() {
        copyDrag = false;
        caretStateBeforeDrag = null;
    }
}
