/*
 * A JTextArea that registers with ComponentSupport and keeps a TextDocumentTracker for its
 * document. On a document swap the tracker is told first, and afterwards the text of the new
 * document is reported.
 */
package com.lorvoria.swing.tooltip;

import javax.swing.JTextArea;
import javax.swing.JToolTip;
import javax.swing.text.Document;

import com.lorvoria.gui.ComponentSupport.TextDocumentTracker;

public class TooltipTextArea extends JTextArea {
  private final TextDocumentTracker tracker;

  public TooltipTextArea() {
    com.lorvoria.gui.ComponentSupport.register(this);
    tracker = com.lorvoria.gui.ComponentSupport.TextDocumentTracker.create(this);
  }

  public TooltipTextArea(Document document, int i, int j) {
    // A null initial text is passed, so the text reported at registration is whatever the given
    // document already holds.
    super(document, null, i, j);
    com.lorvoria.gui.ComponentSupport.registerWithText(this, getText());
    tracker = com.lorvoria.gui.ComponentSupport.TextDocumentTracker.create(this);
  }

  public void setDocument(Document document) {
    // The tracker hears of the new document before it is installed; the text is reported only
    // after super.setDocument, so getText() reads the new document.
    com.lorvoria.gui.ComponentSupport.TextDocumentTracker.documentChanging(tracker, document);
    super.setDocument(document);
    com.lorvoria.gui.ComponentSupport.textChanged(this, getText());
  }

  public JToolTip createToolTip() {
    return new CustomToolTip();
  }
}
