/*
 * A JTextField that registers with ComponentSupport and keeps a TextDocumentTracker for its
 * document. On a document swap the tracker is informed before the change, and the new document's
 * text is reported after it.
 */
package com.lorvoria.swing.tooltip;

import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.text.Document;

import com.lorvoria.gui.ComponentSupport.TextDocumentTracker;

public class TooltipTextField extends JTextField {
  private final TextDocumentTracker tracker;

  public TooltipTextField() {
    com.lorvoria.gui.ComponentSupport.register(this);
    tracker = com.lorvoria.gui.ComponentSupport.TextDocumentTracker.create(this);
  }

  public TooltipTextField(Document document, String s, int i) {
    super(document, s, i);
    // The reported text is read back through getText(), so it reflects the document and initial
    // string passed to super.
    com.lorvoria.gui.ComponentSupport.registerWithText(this, getText());
    tracker = com.lorvoria.gui.ComponentSupport.TextDocumentTracker.create(this);
  }

  public TooltipTextField(int i) {
    // No document and no text, so the field gets its default document, empty content and i
    // columns.
    this(null, null, i);
  }

  public void setDocument(Document document) {
    com.lorvoria.gui.ComponentSupport.TextDocumentTracker.documentChanging(tracker, document);
    super.setDocument(document);
    // This runs after the swap, so the text reported is the content of the newly installed
    // document.
    com.lorvoria.gui.ComponentSupport.textChanged(this, getText());
  }

  public JToolTip createToolTip() {
    return new CustomToolTip();
  }
}
