/*
 * Relays only keyPressed events from whatever component it is registered on to the owning panel's
 * handleKeyPress; released and typed events keep KeyAdapter's empty defaults.
 */
package com.lorvoria.editlive.java2.editor.image.dialog;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Forwards key presses to the <code>ImageDialogPanel</code>.
 */
final class KeyPressHandler extends KeyAdapter {
    private ImageDialogPanel owner;

    KeyPressHandler(ImageDialogPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void keyPressed(KeyEvent e) {
        owner.handleKeyPress(e);
    }
}
