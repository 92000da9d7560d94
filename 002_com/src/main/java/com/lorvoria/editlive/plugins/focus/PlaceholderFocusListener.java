/*
 * Focus listener for JTextArea sources that shows placeholder text while the area is empty:
 * gaining focus clears the text only when it equals the placeholder exactly, and losing focus with
 * empty text puts it back. Any other source type fails the cast.
 */
package com.lorvoria.editlive.plugins.focus;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextArea;

public final class PlaceholderFocusListener implements FocusListener {

  private String placeholderText;

  public PlaceholderFocusListener(String placeholderText) {
    this.placeholderText = placeholderText;
  }

  @Override public final void focusGained(FocusEvent e) {
    final JTextArea source = (JTextArea)e.getSource();
    if (source.getText().equals(placeholderText)) {
      source.setText("");
    }
  }

  @Override public final void focusLost(FocusEvent e) {
    final JTextArea source = (JTextArea)e.getSource();
    if (source.getText().isEmpty()) {
      source.setText(placeholderText);
    }
  }
}
