/*
 * Emits SAX events into a ContentHandler to write XML elements and typed attributes without a
 * namespace. Every element passes an empty namespace URI and uses its name as both the local and
 * qualified name. Each attribute is added to an AttributesImpl with a type string picked by the
 * overload from the value's Java type. Dates are formatted by DateUtils.getXMLDate first.
 */
package com.lorvoria.editlive.util.core;

import com.lorvoria.date.DateUtils;

import java.util.Date;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class SaxUtils {
    /**
     * These strings go unchanged into the type argument of AttributesImpl.addAttribute.
     */
    static final String INTEGER_TYPE = "int";

    static final String BOOLEAN_TYPE = "boolean";

    static final String STRING_TYPE = "string";

    static final String DATE_TYPE = "date";

    private SaxUtils() {
    }

    public static void addElementWithContent(ContentHandler saxListener, String name, AttributesImpl attrs, String content) throws SAXException {
        startElement(saxListener, name, attrs);
        // With null content no characters event is sent, so addElement yields a start event
        // immediately followed by an end event.
        if (content != null) {
            saxListener.characters(content.toCharArray(), 0, content.length());
        }
        endElement(saxListener, name);
    }

    public static void endElement(ContentHandler saxListener, String name) throws SAXException {
        saxListener.endElement("", name, name);
    }

    public static void startElement(ContentHandler saxListener, String name, AttributesImpl attrs) throws SAXException {
        saxListener.startElement("", name, name, attrs);
    }

    public static void addElement(ContentHandler saxListener, String name, AttributesImpl attrs) throws SAXException {
        addElementWithContent(saxListener, name, attrs, null);
    }

    /**
     * Line breaks and tabs between elements keep the written XML readable.
     */
    public static void newline(ContentHandler saxListener) throws SAXException {
        saxListener.characters(new char[] {'\n'}, 0, 1);
    }

    public static void tab(ContentHandler saxListener) throws SAXException {
        saxListener.characters(new char[] {'\t'}, 0, 1);
    }

    /**
     * For example, the value 42 is stored as the string "42" with type int.
     */
    public static void addAttribute(AttributesImpl attrs, String name, int value) {
        addAttribute(attrs, name, INTEGER_TYPE, String.valueOf(value));
    }

    public static void addAttribute(AttributesImpl attrs, String name, String value) {
        addAttribute(attrs, name, STRING_TYPE, value);
    }

    public static void addAttribute(AttributesImpl attrs, String name, Date value) {
        addAttribute(attrs, name, DATE_TYPE, DateUtils.getXMLDate(value));
    }

    /**
     * The empty string is the namespace URI, and name fills both the local and qualified name.
     */
    private static void addAttribute(AttributesImpl attrs, String name, String type, String stringValue) {
        attrs.addAttribute("", name, name, type, stringValue);
    }

}
