/*
 * Reads HTML text or files into a CHTMLDocumentNode and checks the read status, the attribute
 * values and the text that Write gives back.
 */
package welmefen.parser.html;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;

import org.junit.Test;

public class HTMLParserTest
{
    private static String write(CHTMLNode node) throws Exception
    {
        StringWriter out = new StringWriter();
        node.Write(out);
        return out.toString();
    }

    /**
     * The timeout turns a read that never returns into a failure.
     */
    @Test(timeout = 10000)
    public void readReportsBadDocumentsAndKeepsTrailingText() throws Exception
    {
        File file = File.createTempFile("doc", ".html");
        file.deleteOnExit();
        FileWriter out = new FileWriter(file);
        // The end tag b does not match the open p, so reading fails.
        out.write("<p>x</b>");
        out.close();
        assertEquals(RStatus.Failure, new CHTMLDocumentNode().Read(0, file));

        // An end tag cut off before its closing bracket also fails.
        assertEquals(RStatus.Failure, new CHTMLDocumentNode().Read(0, "<p>x</p"));

        CHTMLDocumentNode doc = new CHTMLDocumentNode();
        // Text after the last element, even with a lone bracket, is kept and written back
        // unchanged.
        assertEquals(RStatus.Ok, doc.Read(0, "<p>x</p>a["));
        assertEquals("<p>x</p>a[", write(doc));
    }

    @Test
    public void attributesSplitAtSpacesAndMayBeEmpty() throws Exception
    {
        CHTMLDocumentNode doc = new CHTMLDocumentNode();
        // Unquoted values end at the next space, and e= with nothing after it gives an empty
        // value.
        doc.Read(0, "<p a=b c=d e=>x</p>");
        CHTMLElementNode p = doc.FindChild(true, "p", true);
        String[] value = new String[1];
        // GetAttribute puts the value into the first slot of the array.
        p.GetAttribute("a", value);
        assertEquals("b", value[0]);
        p.GetAttribute("e", value);
        assertEquals("", value[0]);
        // After XMLNormalize each value is written in double quotes.
        doc.XMLNormalize();
        assertEquals("<p a=\"b\" c=\"d\" e=\"\">x</p>", write(doc));
    }

    @Test
    public void dsTagsReadBackAsWritten() throws Exception
    {
        CHTMLDocumentNode doc = new CHTMLDocumentNode();
        assertEquals(RStatus.Ok, doc.Read(0, "a[!DSTAG p]x[!DSTAG /p]"));
        assertEquals("a[!DSTAG p]x[!DSTAG /p]", write(doc));
    }
}
