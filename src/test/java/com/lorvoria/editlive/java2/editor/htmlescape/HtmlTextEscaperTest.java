package com.lorvoria.editlive.java2.editor.htmlescape;

import static org.junit.Assert.assertEquals;

import com.lorvoria.editlive.PasteFilter;
import com.lorvoria.editlive.common.EditorCommandHandler;

import java.net.URL;

import org.junit.Test;

/**
 * Pasted plain text is escaped; its line breaks become paragraphs or breaks as the configuration
 * asks, and the editor's paste filters then run over the result.
 */
public class HtmlTextEscaperTest {

    private static HtmlTextEscaper escaper(String textImport, String encloseText) throws Exception {
        EditorCommandHandler handler = new EditorCommandHandler();
        handler.initWithXML("<editLive><htmlFilter encloseText=\"" + encloseText + "\"/>"
            + "<textImport linebreakCreatesBR=\"" + textImport + "\"/></editLive>", new URL("http://localhost/"));
        handler.addPasteFilter(new PasteFilter() {
            public String filterIn(String html) { return html.replace("&amp;", "&#38;"); }
        });
        return new HtmlTextEscaper(handler);
    }

    @Test
    public void lineBreaksFollowTheConfiguration() throws Exception {
        assertEquals("a &lt;b&gt; &#38; &quot;c&quot;<br>d<p>e", escaper("false", "true").escape("a <b> & \"c\"\nd\r\n\r\ne\n\n"));
        assertEquals("a<br>b", escaper("false", "false").escape("a\n\nb"));
        assertEquals("a<br />b<br />", escaper("true", "true").escape("a\r\nb\n"));
    }
}
