/*
 * Gives the image-source toggle buttons hover and selection styling using the dialog's shared
 * colours. Entering an unselected button draws a border and the hover colour, and leaving it
 * restores the plain background. A press resets all three buttons of the dialog and then styles
 * and selects the pressed one, before its action listener switches cards.
 */
package com.lorvoria.editlive.java2.editor.image;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JToggleButton;

/**
 * A class controlling the highlighting of toggle buttons as the
 * mouse moves over them.
 */
class ToggleButtonMouseHandler
        extends MouseAdapter {
  private final InsertServerImageDialog dialog;

  ToggleButtonMouseHandler(InsertServerImageDialog dialog) {
    this.dialog = dialog;
  }

  public void mouseEntered(MouseEvent e) {
    JToggleButton button = (JToggleButton) (e.getComponent());
    // Selected buttons keep their selected styling while hovered.
    if (!button.isSelected()) {
      button.setBorder(BorderFactory.createLineBorder(InsertServerImageDialog.borderColor));
      button.setBackground(InsertServerImageDialog.hoverColor);
      button.setBorderPainted(true);
    }
  }

  public void mouseExited(MouseEvent e) {
    JToggleButton button = (JToggleButton) (e.getComponent());
    if (!button.isSelected()) {
      button.setBackground(InsertServerImageDialog.backgroundColor);
      button.setBorderPainted(false);
    }
  }

  public void mousePressed(MouseEvent e) {
    // All three buttons are reset, including ones that may not be on the panel, since the dialog
    // always creates all three.
    dialog.localButton.setBorderPainted(false);
    dialog.davButton.setBorderPainted(false);
    dialog.libraryButton.setBorderPainted(false);

    dialog.localButton.setBackground(InsertServerImageDialog.backgroundColor);
    dialog.davButton.setBackground(InsertServerImageDialog.backgroundColor);
    dialog.libraryButton.setBackground(InsertServerImageDialog.backgroundColor);

    JToggleButton button = (JToggleButton) (e.getComponent());
    button.setBackground(InsertServerImageDialog.selectedColor);
    button.setBorder(BorderFactory.createLineBorder(InsertServerImageDialog.borderColor));
    button.setBorderPainted(true);
    button.setSelected(true);
  }
}
