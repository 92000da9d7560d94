/*
 * Highlights a word label while the mouse is over it, colouring the word blue and showing a hand
 * cursor, and restores plain text on exit.
 */
package com.lorvoria.editlive.java2.editor.an.thesaurus.ui;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

public final class WordHoverListener extends MouseAdapter {
  private final JLabel label;
  private final String word;
  private final String suffix;

  public WordHoverListener(JLabel label, String word, String suffix) {
    this.label = label;
    this.word = word;
    this.suffix = suffix;
  }

  @Override
  public final void mouseEntered(MouseEvent e) {
    // The suffix sits outside the font tag, so a trailing comma keeps the default colour.
    label.setText("<html><font color='blue'>" + word + "</font>" + suffix + "</html>");
    label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
  }

  @Override
  public final void mouseExited(MouseEvent e) {
    label.setText("<html>" + word + suffix + "</html>");
    label.setCursor(Cursor.getDefaultCursor());
  }
}
