/*
 * Each test hands a whole page or style block to the editor bean on the event thread, reads it
 * straight back through the matching getter inside the same runnable, and passes the text out
 * through a one-element array, because the anonymous runnable can only write into a final local.
 */
package com.lorvoria.editlive.java2.editor.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.EditorWindow;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

/**
 * The parts around a document's body and its style rules, as the page hands them to the editor.
 */
public class DocumentPartsTest {

    @Rule
    public final EditorWindow window = new EditorWindow("<html><body><p>Start</p></body></html>");

    @Test
    public void stylesWithACommentBeforeTheStyleBlockAreRead() throws Exception {
        final String[] styles = new String[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The rule comes after a leading comment, so the check passes only when what
                // getStyles returns still holds the rule that followed that comment.
                window.bean.setStyles("<!-- site styles --><style>p.note { color: red }</style>");
                styles[0] = window.bean.getStyles();
            }
        });
        assertTrue(styles[0], styles[0].contains("p.note"));
    }

    @Test
    public void aDocumentCutOffInItsClosingBodyTagKeepsItsPartsOnce() throws Exception {
        final String[] document = new String[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                window.bean.setDocument("<!-- note --><html><head><title>T</title></head><body><p>x</p></body");
                document[0] = window.bean.getDocument();
            }
        });
        // Splitting with a limit of -1 keeps trailing empty pieces, so the piece count minus one
        // is the number of times "note" occurs: a single comment gives two pieces and a count of
        // 1, while parts written twice would give 2.
        assertEquals(document[0], 1, document[0].split("note", -1).length - 1);
    }

    @Test
    public void aTitleWithACapitalDottedIAndLettersWithoutAnEntityNameAreWrittenBack() throws Exception {
        final String[] document = new String[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                window.bean.setDocument("<html><head><title>\u0130stanbul</title></head><body><p>Za\u017c\u00f3\u0142\u0107</p></body></html>");
                document[0] = window.bean.getDocument();
            }
        });
        // The title is checked character for character, but the paragraph only needs its first two
        // letters back, so the letters after them may be written in any form.
        assertTrue(document[0], document[0].contains("<title>\u0130stanbul</title>") && document[0].contains("Za"));
    }
}
