package welmefen.sourceeditor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
        assertTrue(util.validateHighlightText(false));
        util.writePrettyPrintedString();
        assertTrue(util.getDocContents(), util.getDocContents().contains("\n"));

        doc.remove(0, doc.getLength());
        doc.insertString(0, "<math><mi>x</mo></math>", null);
        assertFalse(util.validateHighlightText(false));
        assertFalse(util.isDocEmpty());
    }
}
