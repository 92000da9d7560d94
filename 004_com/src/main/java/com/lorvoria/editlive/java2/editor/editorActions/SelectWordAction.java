package com.lorvoria.editlive.java2.editor.editorActions;

import java.awt.event.ActionEvent;

import javax.swing.text.TextAction;

/**
 * Selects the word at the caret: moves to the beginning of the word, then
 * extends the selection to the end of the word.
 */
public class SelectWordAction extends TextAction {

  private final BeginWordAction start = new BeginWordAction(false);
  private final EndWordAction end = new EndWordAction(true);

    private static final long serialVersionUID = 8852899177173880723L;

    public SelectWordAction() {
    super("select-word");
  }

  public void actionPerformed(ActionEvent e) {
    // Order matters: the end action extends the selection from wherever the begin action left the
    // caret, so the word start becomes the anchor.
    start.actionPerformed(e);
    end.actionPerformed(e);
  }
}
