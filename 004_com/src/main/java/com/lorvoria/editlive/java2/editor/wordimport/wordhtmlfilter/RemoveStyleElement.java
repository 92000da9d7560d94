/*
 * Drops a whole style element, from "<style" through "</style>", by moving the read position past
 * the close; an unclosed element is left alone.
 */
package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

public class RemoveStyleElement {
    final static char[] OPEN_STYLE = "<style".toCharArray();
    final static char[] CLOSE_STYLE = "</style>".toCharArray();

    public boolean Replace(ReadBuffer in) {
        if (!in.match(OPEN_STYLE)) return false;

        if (!in.find(CLOSE_STYLE)) return false;

        in.setPos(in.getCursor()+CLOSE_STYLE.length);

        return true;
    }
}
