/*
 * A BitSet preset at the char codes of eight punctuation characters, for testing membership by
 * character.
 */
package com.lorvoria.editlive.java2.editor;

import java.util.BitSet;

final class ShortCharSet extends BitSet {
    public ShortCharSet() {
        super();
        set('$');
        set('#');
        set('%');
        set('\'');
        set('&');
        set('(');
        set('\"');
        set('!');
    }
}
