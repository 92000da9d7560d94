package com.lorvoria.editlive.java2.editor.filter;

import static org.junit.Assert.assertTrue;

import com.lorvoria.tidy.Tidy;

import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;

import org.junit.Test;

/**
 * The output filter's HTML cleaner with the tags the editor registers as its own inline tags (span
 * among them): inline elements nest as written.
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
}
