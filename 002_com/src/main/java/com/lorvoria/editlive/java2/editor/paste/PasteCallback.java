/*
 * Handles the text read from the clipboard for a single paste. It runs the text through
 * ClipboardImporter with a new filter and applies any collected style rule to the pane's style
 * sheet. It then inserts the result through the owner's TablePaster, and falls back to
 * ContentInserter when that throws TablePasteException.
 */
package com.lorvoria.editlive.java2.editor.paste;

import com.lorvoria.editlive.java2.editor.insertion.ContentInserter;
import com.lorvoria.editlive.java2.editor.lists.ListSupport;
import com.lorvoria.editlive.java2.editor.clipboard.filter.LorvoriaPasteFilter;
import com.lorvoria.editlive.java2.editor.transfer.paste.table.TablePasteException;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.either.Unit;
import com.lorvoria.functional.function.Function;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.JTextPane;
import javax.swing.text.html.HTMLDocument;

final class PasteCallback implements Function<String, Unit> {

    private PasteHandler owner;
    private Transferable transferable;
    private DataFlavor flavor;
    private EditorPane editor;

    PasteCallback(PasteHandler owner, Transferable transferable, DataFlavor flavor, EditorPane editor) {
        this.owner = owner;
        this.transferable = transferable;
        this.flavor = flavor;
        this.editor = editor;
    }

    @Override
    public final Unit apply(String content) {
        // The guard keeps the string concatenation from running when debug logging is off.
        if (PasteHandler.log.isDebugEnabled()) {
            PasteHandler.log.debug("Clipboard data: " + content);
        }

        // Each paste gets a fresh LorvoriaPasteFilter, which collects any style rule produced during
        // import.
        final LorvoriaPasteFilter context = new LorvoriaPasteFilter(owner.editorCommands);
        context.setEncoding(owner.editorCommands.getCharset());

        StringBuilder output = owner.importer.importClipboard(flavor, content, editor, transferable, context);

        final String styleRule = context.getStyles();

        if (output != null) {
            // Only one space is restored at each end, however many spaces the raw content had.
            if (content.startsWith(" ")) {
                output.insert(0, ' ');
            }
            if (content.endsWith(" ")) {
                output.append(' ');
            }
            // The rule is added and the view refreshed before the content is inserted.
            if (styleRule != null) {
                ((HTMLDocument) editor.getDocument()).getStyleSheet().addRule(styleRule);
                owner.editorCommands.getStoredEditor().refreshView();
            }

            try {
                // The flag is true only when the content is a single table: no other "<table" may
                // occur after the first one, which ends at index 6, so
                // "<table><tr><td><table>...</table>" gives false.
                owner.inserter.insert(editor,
                        output.toString(),
                        content.startsWith("<table") &&
                                content.endsWith("</table>") &&
                                content.indexOf("<table", 6) == -1);
            } catch (TablePasteException tpe) {
                // Output that starts with an li element is wrapped in ul when ListSupport reports
                // isList for the pane; insert and append change the builder itself.
                ContentInserter.insertContent(editor, owner.documentModifier,
                        (output.toString().trim().startsWith("<li") &&
                                ListSupport.forPane((JTextPane) editor).isList()
                        ? output.insert(0, "<ul>").append("</ul>")
                        : output).toString());
            }
        }
        // Unit is returned whether or not anything was inserted.
        return Unit.INSTANCE;
    }
}
