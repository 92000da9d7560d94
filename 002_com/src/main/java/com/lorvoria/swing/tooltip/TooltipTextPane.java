/*
 * A JTextPane that registers with ComponentSupport and keeps a TextDocumentTracker for its
 * document. After each document swap it reports the new document's text.
 */
package com.lorvoria.swing.tooltip;

import javax.swing.JTextPane;
import javax.swing.JToolTip;
import javax.swing.text.Document;

import com.lorvoria.gui.ComponentSupport.TextDocumentTracker;

public class TooltipTextPane extends JTextPane {
  private final TextDocumentTracker tracker;

  public TooltipTextPane() {
    com.lorvoria.gui.ComponentSupport.register(this);
    tracker = com.lorvoria.gui.ComponentSupport.TextDocumentTracker.create(this);
  }

  public void setDocument(Document document) {
    // The order is tracker first, then super.setDocument, then the text report, so the report
    // reflects the new document.
    com.lorvoria.gui.ComponentSupport.TextDocumentTracker.documentChanging(tracker, document);
    super.setDocument(document);
    com.lorvoria.gui.ComponentSupport.textChanged(this, getText());
  }

  public JToolTip createToolTip() {
    return new CustomToolTip();
  }
}
