package com.lorvoria.editlive.java2.editor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextArea;

class TagTextKeyGuard extends KeyAdapter {
	/**
	 * Set whenever a backspace or ordinary key press is consumed, and cleared again by the next
	 * key typed event.
	 */
	private boolean suppressNextTyped;

	private final JTextArea txtTag;

	private final EPane pane;

	TagTextKeyGuard(EPane pane, JTextArea txtTag) {
		super();
		this.pane = pane;
		this.txtTag = txtTag;
		suppressNextTyped = false;
	}

	public void keyPressed(KeyEvent ke) {
    guardEditKey(ke);
  }

  public void keyReleased(KeyEvent ke) {
    // Intentionally do nothing
  }

  public void keyTyped(KeyEvent ke) {
    // When the matching key press was consumed, the typed event is consumed too
    // so nothing is appended to the text.
    if (suppressNextTyped) {
      ke.consume();
      suppressNextTyped = false;
    }
  }

  private void guardEditKey(KeyEvent ke) {
    // Keeps edits away from both ends of the tag text; a comment protects
    // a wider range at its start and end.
    int preamble = txtTag.getText().startsWith("<!--") ? 3 : 0;
    int postscript = preamble == 0 ? 0 : 2;

    int selectionStart = txtTag.getSelectionStart();
    int selectionEnd = txtTag.getSelectionEnd();
    if (ke.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
    // if backspace, don't allow...
      if (selectionStart == selectionEnd){
        // if no selection, then make sure that the start cursor position isn't
        // at the very beginning or end of the text.
        if (selectionStart <= (preamble + 1) ||
          selectionEnd >= txtTag.getText().length() - postscript)
        {
            // Both the key code is zeroed and the event consumed, so later handlers see no usable
            // key.
            ke.setKeyCode(0);
            ke.consume();
            this.suppressNextTyped = true;
          }
        } else {
          // a selection that reaches into the protected start or end
          if (selectionStart <= preamble ||
              selectionEnd >=  txtTag.getText().length() - postscript){
            ke.setKeyCode(0);
            ke.consume();
            this.suppressNextTyped = true;
          }
      }
    } else if(ke.getKeyCode() == KeyEvent.VK_DELETE){
        // if this is a delete.
        if (selectionStart == selectionEnd){
          // if there is no selection
          if (selectionStart <= preamble ||
              selectionEnd >= txtTag.getText().length()-postscript-1){
            ke.setKeyCode(0);
            ke.consume();
          }
        } else {
          if (selectionStart <= preamble ||
              selectionEnd >= txtTag.getText().length()-postscript){
            ke.setKeyCode(0);
            ke.consume();
          }
        }
    } else if ((ke.getKeyCode() < KeyEvent.VK_PAGE_UP ||
      ke.getKeyCode() > KeyEvent.VK_DOWN) &&
      (ke.getModifiers() != KeyEvent.CTRL_MASK || ke.getKeyCode() != KeyEvent.VK_A)) {
        // if the keyevent isn't a navigation key (Pg. Up, Pg. Dwn, arrows) or control a
        if (selectionStart <= preamble ||
            selectionEnd >= txtTag.getText().length() - postscript) 
        {
          // consume if outside the bounds of the editable range.
            ke.setKeyCode(0);
            // consume the event so that no other listeners get it:
            ke.consume();
            this.suppressNextTyped = ke.getKeyChar() != KeyEvent.CHAR_UNDEFINED;
        }
      }
  }
}
