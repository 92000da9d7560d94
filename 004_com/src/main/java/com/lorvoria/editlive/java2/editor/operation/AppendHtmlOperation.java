package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLWriter;
import com.lorvoria.editlive.java2.editor.spelling.LorvoriaBackgroundChecker;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

public class AppendHtmlOperation extends InsertOperation {

  private final String appendHtml;
  private final LorvoriaBackgroundChecker checker;
  private static final Log log = LogFactory.getLog(AppendHtmlOperation.class);

  public AppendHtmlOperation(LorvoriaBackgroundChecker checker, String htmlToInsert, XMLConfig xConfig) {
    super(xConfig);
    appendHtml = htmlToInsert;
    this.checker = checker;
  }

  public boolean doOperation(LorvoriaHTMLDocument doc) throws BadLocationException {
    try {
      // Marked applied before the change is made; cleared again if the append fails.
      setApplied(true);

      Element html = doc.getDefaultRootElement();
      Element body = ElementUtils.getElementByTag(HTML.Tag.BODY, html);
      // The body must have at least one child element.
      Element lastElement = body.getElement(body.getElementCount()-1);
      // The affected range starts at the body end and is one character long.
      setStartAffectedRange(body.getEndOffset());
      setAffectedLength(1);

      String sHTML = LorvoriaHTMLWriter.getOuterHTML(lastElement);
      // An implied paragraph is written out as an explicit p so it is kept apart from the appended
      // HTML.
      if (ElementUtils.isImpliedP(lastElement))
        sHTML = new StringBuffer().append("<p>").append(sHTML).append("</p>").append(appendHtml).toString();
      else sHTML = new StringBuffer().append(sHTML).append(appendHtml).toString();

      // Spell checking is paused while the last element is rewritten.
      if (checker != null) checker.stop();
      try {
        doc.setOuterHTML(lastElement, sHTML);
      } finally {
        if (checker != null) checker.resume();
      }

    } catch (Exception exp) {
      log.error("Error while inserting a <br />.", exp);
      setApplied(false);
      return false;
    }
    // Reached only when the append succeeded.
    return true;
  }

  public String toString() {
    return new StringBuffer().append("InsertOperation. Insert: ").
            append(appendHtml).append("  Start offset: ").append(getStartAffectedRange())
            .append(" End offset: ").append(_insertEndOffset).toString();
  }
}
