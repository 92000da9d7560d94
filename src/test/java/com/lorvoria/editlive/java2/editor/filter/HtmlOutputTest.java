package com.lorvoria.editlive.java2.editor.filter;

import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.util.core.XMLParsingUtils;
import com.lorvoria.tidy.Tidy;

import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.HashMap;

import org.junit.Test;

/**
 * The output filter's HTML cleaner with the tags the editor registers as its own inline tags (span
 * among them): inline elements nest as written. The editor's filter reads Word's bulleted
 * paragraphs as one list and ends an unclosed start tag where the next tag begins.
 */
public class HtmlOutputTest {

    @Test
    public void registeredInlineTagInsideBoldIsNotNestedAgain() {
        Tidy tidy = new Tidy();
        tidy.setQuiet(true);
        tidy.setErrout(new PrintWriter(new StringWriter()));
        tidy.addInlineTag("span label ");
        StringWriter out = new StringWriter();
        tidy.parse(new StringReader("<html><body><p>A <strong>s<span style=\"color: red\">amp</span>le</strong>"
                + " <label>x</label></p></body></html>"), out, new HashMap());
        String html = out.toString().replaceAll("\\s+", " ");
        assertTrue(html, html.contains("<strong>s<span style=\"color: red\">amp</span>le</strong> <label>x</label>"));
    }

    @Test
    public void aCleanerMadeAfterAConfigurationWasReadStillReadsHtml() {
        // Reading a configuration (or plug-in list) puts its own parser in XML mode.
        XMLParsingUtils.parseXML("<editLive><htmlFilter/></editLive>");
        Tidy tidy = new Tidy();
        tidy.setErrout(new PrintWriter(new StringWriter()));
        StringWriter out = new StringWriter();
        tidy.parse(new StringReader("<html><body><p>one<br>two</p></body></html>"), out, new HashMap());
        String html = out.toString().replaceAll("\\s+", "");
        assertTrue(html, html.contains("<body><p>one<br>two</p></body>"));
    }

    private static String filter(String html) throws Exception {
        EditorCommandHandler handler = new EditorCommandHandler();
        handler.initWithXML("<editLive><htmlFilter/></editLive>", new URL("http://localhost/"));
        return new Filter(handler).filterHTMLStringOnly(html).replaceAll("\\s+", "");
    }

    @Test
    public void wordBulletParagraphsBecomeOneListInOrder() throws Exception {
        // the second list ends the body
        String html = filter("<html xmlns:o=\"urn:schemas-microsoft-com:office:office\"><body><p>Intro</p>"
                + "<p class=MsoListBullet>one</p><p class=MsoListBullet>two</p><p class=MsoListBullet>three</p>"
                + "<p>Next</p><p class=MsoListBullet>four</p></body></html>");
        assertTrue(html, html.contains("<p>Intro</p><ul><li>one</li><li>two</li><li>three</li></ul>"
                + "<p>Next</p><ul><li>four</li></ul></body>"));
    }

    @Test
    public void anUnclosedStartTagEndsAtTheNextTag() throws Exception {
        String html = filter("<html><body><p class=\"a\" <b>bold</b>text</p></body></html>");
        assertTrue(html, html.contains("<pclass=\"a\"><b>bold</b>text</p>"));
    }
}
