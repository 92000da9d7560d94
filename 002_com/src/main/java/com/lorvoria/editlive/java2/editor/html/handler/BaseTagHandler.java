/*
 * Resolves the href of a base tag against the document's current base URL and installs the result
 * as the new base, then refreshes the document so the new base takes effect; a malformed URL is
 * logged and the base is left as it was.
 */
package com.lorvoria.editlive.java2.editor.html.handler;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.html2.HtmlWriter;

import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

public class BaseTagHandler extends TagHandler {
	private static final Log log = LogFactory.getLog(BaseTagHandler.class);
	@Override
	public final void emptyTag(final HtmlWriter out, 
    	@SuppressWarnings("unused")
	    final HTML.Tag t, final MutableAttributeSet attrs) {
		
		final String url = (String) attrs.getAttribute(HTML.Attribute.HREF);
		try {
			final EditorDocument doc = out.getDocument();
			// A relative href is resolved against the base already in effect rather than replacing
			// it outright.
			doc.setBase(new URL(doc.getBase(), url));
			doc.refreshBase();
		} catch (final MalformedURLException e) {
			log.error("Invalid base URL: " + url);
			return;
		}
	}
}
