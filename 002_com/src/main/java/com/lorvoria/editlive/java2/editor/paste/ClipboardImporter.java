/*
 * Turns clipboard text into HTML ready for insertion, choosing one of three paths by flavor and
 * content: plain text is normalised and escaped, Word or Excel HTML goes to a StyledImportTask,
 * and other HTML goes to an HtmlImportTask. The two HTML paths first ask the PasteSpecialResolver
 * for a PasteSpecialOption, and dispatchImport then runs the matching task, runs a
 * PlainTextImportTask when the option is PLAIN_TEXT, or yields nothing for NONE. The tasks read
 * this object's escaper, cleaner and log, and PlainTextImportTask calls importClipboard again with
 * a plain text flavor.
 */
package com.lorvoria.editlive.java2.editor.paste;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.AttributeFormatter;
import com.lorvoria.editlive.java2.editor.clipboard.filter.LorvoriaPasteFilter;
import com.lorvoria.editlive.java2.editor.htmlescape.HtmlTextEscaper;
import com.lorvoria.editlive.java2.editor.pastespecial.PasteSpecialOption;
import com.lorvoria.editlive.java2.editor.pastespecial.PasteSpecialResolver;
import com.lorvoria.editlive.view.LorvoriaEditorPane;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.wordfilter.WordFilterUtils;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/**
 * Import HTML and text into an editor treating everything as a paste. It figures out what we're actually pasting before
 * handing it off to the appropriate engine.
 */

public class ClipboardImporter {

    /**
     * Shared with PlainTextImportTask and StyledImportTask, which log through it.
     */
    static final Log log = LogFactory.getLog(ClipboardImporter.class);

    private final EditorCommandHandler commandHandler;
    /**
     * Picks the PasteSpecialOption for each import kind, keyed by "plainText", "wordImport",
     * "excelImport" or "htmlImport".
     */
    private final PasteSpecialResolver converter;
    final HtmlTextEscaper textImporter;
    final WordFilterUtils cleanerContext = new WordFilterUtils();

    public ClipboardImporter(EditorCommandHandler commandHandler) {
        converter = new PasteSpecialResolver(commandHandler);
        this.commandHandler = commandHandler;
        textImporter = new HtmlTextEscaper(this.commandHandler);
    }

    /**
     * Returns null rather than an empty builder when the chosen path yields null or an empty
     * string, so callers need only a null check.
     */
    public final StringBuilder importClipboard(DataFlavor flavor, String content, LorvoriaEditorPane editor, Transferable transferable, LorvoriaPasteFilter importTag) {
        String mimeType = flavor.getMimeType();
        String s;
        // Only the MIME type's prefix is compared, so parameters after text/plain, such as a
        // charset, do not change the branch.
        if (mimeType.startsWith("text/plain")) {
            final char[] buffer = content.toCharArray();
            final char[] normalised = AttributeFormatter.normalize(buffer, 0, buffer.length, false, false);
            // When normalize returns null, the unnormalised content is used instead.
            String tempContent = normalised!=null?new String(normalised):content;
            if(converter.resolve(editor, "plainText", mimeType) == PasteSpecialOption.PLAIN_TEXT) {
                s = textImporter.escape(tempContent);
            }
            else{
                // For plain text content, any option other than PLAIN_TEXT gives an empty string,
                // which becomes a null return.
                s = "";
            }
        }
        else if (content.contains("<html") && (content.contains("xmlns:o=\"urn:schemas-microsoft-com:office:office\"") || content.contains("xmlns:x=\"urn:schemas-microsoft-com:office:excel\""))) {
            final String resolveType;
            // The Excel check looks for the bare namespace URI, so content that carries both the
            // Office and the Excel declarations resolves as excelImport.
            if (!content.contains("urn:schemas-microsoft-com:office:excel")) {
                resolveType = "wordImport";
            } else {
                resolveType = "excelImport";
            }

            final PasteSpecialOption option = converter.resolve(editor, resolveType, mimeType);
            final boolean isXML = commandHandler.getConfig().isXMLOutput();
            // The pane's document must be an HTMLDocument for this cast to succeed.
            final StyleSheet styleSheet = ((HTMLDocument) editor.getDocument()).getStyleSheet();

            final StyledImportTask styledTask = new StyledImportTask(this, option, content, isXML, importTag, styleSheet);
            s = dispatchImport(option, styledTask, editor, transferable, content, importTag);
        } else {
            final PasteSpecialOption option = converter.resolve(editor, "htmlImport", mimeType);
            s = dispatchImport(option, new HtmlImportTask(importTag, content, option, editor), editor, transferable, content, importTag);
        }
        if (s == null || s.isEmpty()) {
            return null;
        } else {
            return new StringBuilder(s);
        }
    }

    /**
     * Both tasks are suppliers, so no conversion work runs until the option picks one; NONE runs
     * neither and returns null.
     */
    private String dispatchImport(PasteSpecialOption option,
                                  Supplier<String> task,
                                  LorvoriaEditorPane editor,
                                  Transferable transferable,
                                  String content,
                                  LorvoriaPasteFilter importTag) {
        String s;
        final Supplier<String> suplier = new PlainTextImportTask(this, transferable, content, editor, importTag);
        if (option == PasteSpecialOption.NONE) {
            s = null;
        } else if (option == PasteSpecialOption.PLAIN_TEXT) {
            s = suplier.get();
        } else {
            s = task.get();
        }
        return s;
    }
}
