/*
 * Forwards each key press in the URL field to the dialog's handleUrlKey; the dialog attaches it
 * only when user-specified URLs are allowed.
 */
package com.lorvoria.editlive.java2.editor.image;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class UrlFieldKeyListener
        extends KeyAdapter {
  private final InsertServerImageDialog dialog;

  UrlFieldKeyListener(InsertServerImageDialog dialog) {
    this.dialog = dialog;
  }

  public void keyPressed(KeyEvent e) {
    dialog.handleUrlKey(e);
  }
}
