/*
 * Checks how transformInclude merges recorded list operations, by their affected ranges and
 * amounts, and then runs a real indent and its undo. The two merge tests need no editor. The last
 * test opens one with the sample configuration and works on its document on the event thread.
 */
package com.lorvoria.editlive.java2.editor.lists;

import static org.junit.Assert.assertEquals;

import com.lorvoria.editlive.EditorWindow;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.operation.ChangeListItemIndentOperation;
import com.lorvoria.editlive.java2.editor.operation.SetListTypeOperation;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.SwingUtilities;
import javax.swing.text.html.HTML;

import org.junit.Rule;
import org.junit.Test;

/**
 * Two recorded list indents that overlap are merged into pieces: the overlap is indented by the sum
 * of both amounts, the parts outside it by their own amount. A list type change merged into another
 * keeps only its part past the other's end. Undoing an indent gives each item its own list type back.
 */
public class ListIndentMergeTest {

    @Rule
    public final EditorWindow window = new EditorWindow();

    @Test
    public void anIndentReachingPastTheEndAddsItsAmountOverTheOverlap() throws Exception {
        // Ranges 0-10 and 5-15, each indenting by one.
        ChangeListItemIndentOperation first = new ChangeListItemIndentOperation(0, 10, 1, 1, HTML.Tag.UL, null);
        ChangeListItemIndentOperation second = new ChangeListItemIndentOperation(5, 15, 1, 1, HTML.Tag.UL, null);
        Set<String> pieces = new TreeSet<String>();
        // Each piece becomes a string in a sorted set, so "5-10" sorts after "10-15". The overlap
        // 5-10 gets 1+1=2, and the parts 0-5 and 10-15 outside it keep 1.
        for (Object o : first.transformInclude(null, second, true, null)) {
            ChangeListItemIndentOperation piece = (ChangeListItemIndentOperation) o;
            pieces.add(piece.getStartAffectedRange() + "-" + piece.getEndAffectedRange() + " by " + piece.getIndentAmount());
        }
        assertEquals("[0-5 by 1, 10-15 by 1, 5-10 by 2]", pieces.toString());
    }

    @Test
    public void aListTypeChangeReachingPastTheEndKeepsItsPartPastTheEnd() throws Exception {
        SetListTypeOperation first = new SetListTypeOperation(10, 20, 0, HTML.Tag.OL, null, null, null);
        SetListTypeOperation second = new SetListTypeOperation(15, 25, 0, HTML.Tag.UL, null, null, null);
        // Merging first into second changes second itself. Its range 15-25 is cut at first's end
        // of 20, giving 20-25.
        first.transformInclude(null, second, true, null);
        assertEquals("20-25", second.getStartAffectedRange() + "-" + second.getEndAffectedRange());
    }

    @Test
    public void undoingAnIndentOfABulletAndANumberedItemKeepsEachItsListType() throws Exception {
        window.open("<html><body><ul><li>bullet item</li></ul><ol><li>number item</li></ol></body></html>",
                new File("samples/config.xml"));
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                LorvoriaHTMLDocument doc = ((HTMLPane) window.pane()).getLorvoriaDocument();
                try {
                    String text = doc.getText(0, doc.getLength());
                    // The range starts at "bullet" and ends three characters into "number", so it
                    // covers the paragraphs of both lists.
                    int start = text.indexOf("bullet");
                    ChangeListItemIndentOperation indent = new ChangeListItemIndentOperation(start, text.indexOf("number") + 3,
                            ElementUtils.getDepthFromContent(doc.getParagraphElement(start)), 1, null, null);
                    // Done and undone within one event-thread run, so the body read afterwards
                    // shows only the result of the undo.
                    indent.doOperation(doc);
                    indent.undoOperation(doc);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        String body = window.body().replaceAll("\\s+", "");
        // With whitespace stripped, each list must have its own ul or ol tag back after the undo.
        assertEquals("<ul><li>bulletitem</li></ul><ol><li>numberitem</li></ol>", body);
    }
}
