/*
 * Builds a reusable function that turns a URL-encoded HTML fragment into model elements, parsed as
 * if it sat inside a given parent tag. Each call decodes the string with the captured charset and
 * wraps it in an html/body shell plus an opening context tag. It then parses the result with a
 * freshly configured HtmlFilterWriter in lenient fragment mode and returns the children of the
 * context element.
 */
package com.lorvoria.editlive.java2.editor.html;

import com.lorvoria.collections.dom.NodeSearch;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.model.tree.Element2;
import com.lorvoria.editlive.model.xml.DomElements;
import com.lorvoria.editlive.parser.filter.HtmlFilterWriter;
import com.lorvoria.editlive.util.core.UrlUtils;
import com.lorvoria.functional.function.BiFunction;

import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import javax.swing.text.html.HTML.Tag;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class HtmlFragmentParsers {

  public static BiFunction<Tag, String, List<Element2>> create(final XMLConfig config, final Charset charset, final Map<String, String> replacers) {
    return new BiFunction<Tag, String, List<Element2>>() {
      public List<Element2> apply(Tag contextTag, String webString) {
        String decoded = UrlUtils.decodeUrl(webString, charset);
        // The wrapper gives the fragment a parent to be parsed under; with tag LI and decoded text
        // "x", the parser sees "<html><body><li>x</body></html>".
        String stringWithContext = "<html><body><" + contextTag.toString() + '>' + decoded + "</body></html>";
        HtmlFilterWriter filter = new HtmlFilterWriter(config);
        filter.setFragmentMode(true);
        filter.setLenient(true);
        // A null config leaves the filter's XHTML and XML output flags as they are.
        if (config != null) {
          filter.setOutputXhtml(config.isXHTMLOutput());
          filter.setOutputXml(config.htmlFilter_outputXML());
        }
        // Settings are applied before defaults are loaded, and empty-tag closing is switched on
        // only when the resulting mode produces XML.
        filter.applySettings();
        if (!filter.hasDefaults()) filter.loadDefaults();
        if (filter.isXmlOutput()) filter.setCloseEmptyTags(true);

        Document parsedDoc = filter.parse(new StringReader(stringWithContext), null, stringWithContext.length(), replacers);

        // The code finds body first, then the context tag inside it, and returns only that
        // element's children, so the shell tags never reach the caller.
        Node body = NodeSearch.findByTag(parsedDoc.getDocumentElement(), Tag.BODY).getOrFail("Parsed content did not contain a body tag?");
        Node contextElem = NodeSearch.findByTag(body, contextTag).getOrFail("Parsed content did not contain the target tag?");
        return DomElements.fromNode(contextElem).getChildren();

      }
    };
  }
}
