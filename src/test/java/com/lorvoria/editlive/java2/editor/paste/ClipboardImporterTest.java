/*
 * Configures an EditorCommandHandler from inline XML, then pastes through ClipboardImporter into a
 * new editor pane that has a plain HTML kit. The paste filter is built on the same handler. The
 * handler carries both the configured import style and a one-shot Paste Special choice, so the
 * order of the pastes within a test matters.
 */
package com.lorvoria.editlive.java2.editor.paste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.clipboard.filter.LorvoriaPasteFilter;
import com.lorvoria.editlive.java2.editor.clipboard.pasteoptions.PasteOptions;
import com.lorvoria.editlive.view.LorvoriaEditorPane;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.net.URL;

import javax.swing.text.html.HTMLEditorKit;

import org.junit.Test;

/**
 * A paste resolves its mode from a Paste Special choice on the command handler (used once), else
 * from the configuration: plain text is escaped only in plain-text mode, and HTML in clean mode is
 * tidied down to its fragment.
 */
public class ClipboardImporterTest {

    /**
     * The flavor for plain Java strings, built through the helper because the constructor throws a
     * checked exception.
     */
    private static final DataFlavor PLAIN = flavor("text/plain;class=java.lang.String");

    /**
     * Turns the checked ClassNotFoundException into an error so flavors can be built in field
     * initialisers.
     */
    private static DataFlavor flavor(String mime) {
        try {
            return new DataFlavor(mime);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * encloseText is always on here; only the import style varies.
     */
    private static EditorCommandHandler handler(String htmlImportOption) throws Exception {
        EditorCommandHandler handler = new EditorCommandHandler();
        handler.initWithXML("<editLive><htmlFilter encloseText=\"true\"/>"
            + "<htmlImport styleOption=\"" + htmlImportOption + "\"/></editLive>", new URL("http://localhost/"));
        return handler;
    }

    /**
     * importClipboard returns a StringBuilder or null, and null is passed through unchanged.
     */
    private static String paste(EditorCommandHandler handler, DataFlavor flavor, String content) {
        LorvoriaEditorPane pane = new LorvoriaEditorPane();
        pane.setEditorKit(new HTMLEditorKit());
        StringBuilder out = new ClipboardImporter(handler).importClipboard(flavor, content, pane,
            new StringSelection(content), new LorvoriaPasteFilter(handler));
        return out == null ? null : out.toString();
    }

    @Test
    public void pasteModesComeFromTheHandlerOnceThenFromTheConfiguration() throws Exception {
        EditorCommandHandler handler = handler("clean");
        handler.setPasteSpecialOption(PasteOptions.HTML_CLEAN);
        // With the handler's clean-HTML choice, plain text is not imported and null comes back.
        // The choice is then reset to NONE.
        assertNull(paste(handler, PLAIN, "a <b>\nc"));
        assertEquals(PasteOptions.NONE, handler.getPasteSpecialOption());
        // The next paste falls back to the configured clean mode: "<" and ">" are escaped and the
        // newline becomes a br.
        assertEquals("a &lt;b&gt;<br>c", paste(handler, PLAIN, "a <b>\nc"));

        String html = paste(handler, flavor("text/html;class=java.lang.String"),
            "<html><body><p>one <b>two</b></p></body></html>");
        // Clean mode keeps the content but drops the body tag.
        assertTrue(html, html.contains("two") && !html.contains("<body"));

        // Bare list items get a list around them
        html = paste(handler, flavor("text/html;class=java.lang.String"), "<li>one</li><li>two</li>");
        assertTrue(html, html.contains("<ul>"));
    }

    @Test
    public void embeddedStylesKeepTheRulesOfClassesTheFragmentUses() throws Exception {
        // XML output keeps the class names' case; the rule for the used class stays, the unused one goes
        EditorCommandHandler handler = new EditorCommandHandler();
        // XML output is turned on, with merge_embedded_styles as the import style.
        handler.initWithXML("<editLive><htmlFilter outputXML=\"true\"/>"
            + "<htmlImport styleOption=\"merge_embedded_styles\"/></editLive>", new URL("http://localhost/"));
        LorvoriaPasteFilter filter = new LorvoriaPasteFilter(handler);
        LorvoriaEditorPane pane = new LorvoriaEditorPane();
        pane.setEditorKit(new HTMLEditorKit());
        String content = "<html><head><style>.Note { color: red } .Other { color: blue }</style></head>"
            + "<body><p class=\"Note\">one</p></body></html>";
        new ClipboardImporter(handler).importClipboard(flavor("text/html;class=java.lang.String"), content, pane,
            new StringSelection(content), filter);
        // Lowercased before the check. String.valueOf turns a null result into the text "null", so
        // the check fails instead of throwing.
        String styles = String.valueOf(filter.getStyles()).toLowerCase();
        assertTrue(styles, styles.contains(".note") && !styles.contains(".other"));
    }
}
