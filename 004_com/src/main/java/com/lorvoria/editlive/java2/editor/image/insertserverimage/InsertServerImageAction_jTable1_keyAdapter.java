/*
 * Forwards every key press on the server-image dialog's table to the jTable1_keyPressed method of
 * the InsertServerImageAction it was built with.
 */
package com.lorvoria.editlive.java2.editor.image.insertserverimage;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class InsertServerImageAction_jTable1_keyAdapter extends KeyAdapter {
    final InsertServerImageAction adaptee;
    InsertServerImageAction_jTable1_keyAdapter(InsertServerImageAction adaptee) {
        this.adaptee = adaptee;
    }
    public void keyPressed(KeyEvent e) {
        adaptee.jTable1_keyPressed(e);
    }
}
