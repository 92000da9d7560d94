/*
 * Handles a simple base tag by resolving its href against the document's current base URL,
 * installing the result as the new base and marking the document dirty; a malformed URL is logged
 * and the base is left unchanged.
 */
package com.lorvoria.editlive.java2.editor.elementspec.handlers;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.elementspec.ElementSpecRulesEngine;

import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

public class BaseTagHandler extends DefaultTagHandler {

  private static final Log log = LogFactory.getLog(BaseTagHandler.class);

  @Override
  public final void simpleTag(final ElementSpecRulesEngine writer,
      HTML.Tag tag, MutableAttributeSet set) {
    final String href = (String) set.getAttribute(HTML.Attribute.HREF);
    try {
      EditorDocument doc = writer.getDocument();
      // The href is resolved relative to the existing base, so a relative href in a later base tag
      // builds on the one before it.
      URL newBase = new URL(doc.getBase(), href);
      doc.setBase(newBase);
      doc.markDirty();
    } catch (MalformedURLException ex) {
      log.error("Invalid base URL: " + href);
    }
  }
}
