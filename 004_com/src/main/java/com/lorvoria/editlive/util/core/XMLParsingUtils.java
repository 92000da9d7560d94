/*
 * Parses XML text into a DOM with Tidy set to XML tags, ignoring custom tags and with its parsing
 * configuration on. The one-argument parseXML takes its charset from
 * EditorCommandHandler.detectXMLCharset; a null charset leaves Tidy's own encoding setting.
 */
package com.lorvoria.editlive.util.core;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.tidy.Tidy;

import java.io.StringReader;
import java.util.HashMap;

import org.w3c.dom.Document;

public class XMLParsingUtils {

	private XMLParsingUtils() {
		super();
	}

	public static Document parseXML(String sXML) {
		String enc = EditorCommandHandler.detectXMLCharset(sXML);
		return parseXML(sXML, enc);
	}

	public static Document parseXML(String sXML, String enc) {
		Tidy tidy = createTidy();
		if (enc != null) {
			tidy.setCharEncodingName(enc);
		}
		StringReader in = new StringReader(sXML);
        return tidy.parseDOM(in, null, new HashMap());
	}

	public static Tidy createTidy() {
		Tidy tidy = new Tidy();
		tidy.setXmlTags(true);
		tidy.setIgnoreCustomTags(true);
        tidy.setParsingConfig(true);
		return tidy;
	}
}
