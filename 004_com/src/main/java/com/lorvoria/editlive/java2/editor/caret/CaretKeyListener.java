package com.lorvoria.editlive.java2.editor.caret;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.BitSet;

/**
 * We don't really know when to kill table selection - you do this typically
 * by removing it - ie: pressing delete or something. We'll do some ghastly
 * kludge so that it just happens whenever anything "significant" is pressed.
 */
public final class CaretKeyListener implements KeyListener {
    private final TableSelection selection;
    private final BitSet ignored = new BitSet();  // keys that leave table mode untouched

    public CaretKeyListener(TableSelection selection) {
        // Deletion, arrow and lone modifier keys are listed so that pressing them alone, or before
        // a shortcut, keeps table mode on.
        ignored.set(KeyEvent.VK_BACK_SPACE);
        ignored.set(KeyEvent.VK_DELETE);
        ignored.set(KeyEvent.VK_RIGHT);
        ignored.set(KeyEvent.VK_LEFT);
        ignored.set(KeyEvent.VK_UP);
        ignored.set(KeyEvent.VK_DOWN);
        ignored.set(KeyEvent.VK_SHIFT);
        ignored.set(KeyEvent.VK_CONTROL);
        ignored.set(KeyEvent.VK_META);
        ignored.set(KeyEvent.VK_ALT);

        this.selection = selection;
    }

    public void keyPressed(KeyEvent e) {
        // Ctrl chords and keys in the ignored set keep table mode; any other key pressed turns it
        // off, whether or not it types anything.
        if ( !e.isControlDown() && !ignored.get(e.getKeyCode()) ) {
            selection.setTableMode(false);
        }
    }

    public void keyReleased(KeyEvent event) {
    }

    public void keyTyped(KeyEvent event) {
    }
}
