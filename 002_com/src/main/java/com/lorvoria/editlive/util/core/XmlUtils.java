package com.lorvoria.editlive.util.core;

import com.lorvoria.editlive.parser.html.HtmlFilterWriter;
import com.lorvoria.either.LoggedOptional;
import com.lorvoria.either.Option2;

import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Module for parsing XML.
 */
public final class XmlUtils
{
    /**
     * Parse some XML.
     *
     * @param xml the xml to parse.
     * @return the dom Document.
     */
    public static Document parseXml(String xml)
    {
        // The charset is detected from the XML text itself.
        Charset charset = XmlEncodings.detectCharset(xml);
        return parseXmlWithCharset(xml, charset);
    }

    public static Document parseXmlWithCharset(String xml, final Charset charset)
    {
        final HtmlFilterWriter parser1= newXmlParser();

        // A null charset leaves the parser's own default encoding.
        if (charset != null)
        {
            parser1.setEncoding(charset);
        }

        final Document doc = parser1.parseReader(new StringReader(xml), null, xml.length(), new HashMap<String, String>());
        return doc;
    }

    public static HtmlFilterWriter newXmlParser()
    {
        final HtmlFilterWriter parser1= new HtmlFilterWriter(new NullConfig());
        parser1.setNamespaceAware(true);
        parser1.setValidating(true);
        // configure runs after the namespace and validation settings so they take effect.
        parser1.configure();
        return parser1;
    }

    /**
     * Parse some XML, and search for an element.
     *
     * @param xml the xml to parse.
     * @return an element.
     */
    public static LoggedOptional<Element> parseXmlElement(final String xml) {
        // A document with no root element fails with "Invalid XML".
        return LoggedOptional.of(
            Option2.ofNullable(parseXml(xml).getDocumentElement())).orFail("Invalid XML"
        );
    }
}
