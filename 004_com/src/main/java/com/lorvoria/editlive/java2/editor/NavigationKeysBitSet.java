/*
 * Bit set indexed by AWT key code, with the eight navigation keys set (Home, End, the four arrows,
 * Page Up and Page Down), so get(keyCode) tells whether a key navigates.
 */
package com.lorvoria.editlive.java2.editor;

import java.awt.event.KeyEvent;
import java.util.BitSet;

final class NavigationKeysBitSet extends BitSet {
    private static final long serialVersionUID = -5928187371064628314L;

    public NavigationKeysBitSet() {
        super();
        set(KeyEvent.VK_HOME);
        set(KeyEvent.VK_END);
        set(KeyEvent.VK_LEFT);
        set(KeyEvent.VK_RIGHT);
        set(KeyEvent.VK_UP);
        set(KeyEvent.VK_DOWN);
        set(KeyEvent.VK_PAGE_DOWN);
        set(KeyEvent.VK_PAGE_UP);
    }
}//NavigationKeysBitSet
