/*
 * Checks the MathML source editor: validation of the text, pretty printing, the caret placed on an
 * error, and the find-and-replace dialog. Each test makes a SourceEditorUtil, edits the document
 * of the pane it creates, and reads the result back through the util.
 */
package welmefen.sourceeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JTextField;

import org.junit.Test;

public class SourceViewTest
{
    @Test
    public void sourceViewValidatesMathMLAndMarksTheError() throws Exception
    {
        SourceEditorUtil util = new SourceEditorUtil(null);
        SourceEditorTextPane pane = util.createTextPane();
        SourceStyledDocument doc = (SourceStyledDocument) pane.getDocument();

        doc.insertString(0, "<math><mi>x</mi><mo>=</mo><mn>1</mn></math>", null);
        // Valid MathML passes, and pretty printing then spreads the one-line text over several
        // lines.
        assertTrue(util.validateHighlightText(false));
        util.writePrettyPrintedString();
        assertTrue(util.getDocContents(), util.getDocContents().contains("\n"));

        doc.remove(0, doc.getLength());
        doc.insertString(0, "<math><mi>x</mo></math>", null);
        assertFalse(util.validateHighlightText(false));
        // Invalid text fails, yet the document still counts as not empty.
        assertFalse(util.isDocEmpty());
    }

    @Test
    public void errorMarkIgnoresLeadingBlankLinesAndEmptySourceCounts() throws Exception
    {
        SourceEditorUtil util = new SourceEditorUtil(null);
        SourceEditorTextPane pane = util.createTextPane();
        SourceStyledDocument doc = (SourceStyledDocument) pane.getDocument();

        assertTrue(util.isDocEmpty());
        doc.insertString(0, "<math><mi>x</mo></math>", null);
        assertFalse(util.validateHighlightText(false));
        // A failed check leaves the caret on the error; with two newlines in front it must sit two
        // places further on, 14 if this mark was 12.
        int mark = pane.getCaretPosition();
        doc.remove(0, doc.getLength());
        doc.insertString(0, "\n\n<math><mi>x</mo></math>", null);
        assertFalse(util.validateHighlightText(false));
        assertEquals(mark + 2, pane.getCaretPosition());
    }

    @Test
    public void secondReplaceAfterOneFindLeavesTheTextAlone() throws Exception
    {
        SourceEditorUtil util = new SourceEditorUtil(null);
        SourceEditorTextPane pane = util.createTextPane();
        pane.getDocument().insertString(0, "<mi>ab</mi>", null);
        SourceFindDialog find = new SourceFindDialog((Frame) null, pane);
        // Fields are reached by position: the third child of the first row holds the search text
        // and the second child of the second row the replacement, so a layout change breaks these
        // casts.
        Container fields = (Container) find.getContentPane().getComponent(0);
        ((JTextField) ((Container) fields.getComponent(0)).getComponent(2)).setText("ab");
        ((JTextField) ((Container) fields.getComponent(1)).getComponent(1)).setText("xyz");

        find.actionPerformed(new ActionEvent(find, 0, "Find Next"));
        find.actionPerformed(new ActionEvent(find, 0, "Replace"));
        // A second Replace without another Find Next must leave xyz as it is.
        find.actionPerformed(new ActionEvent(find, 0, "Replace"));
        assertEquals("<mi>xyz</mi>", util.getDocContents());
        find.dispose();
    }
}
