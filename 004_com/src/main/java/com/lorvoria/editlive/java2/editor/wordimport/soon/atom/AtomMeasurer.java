/*
 * Contract for measuring one markup atom starting at an offset in a string.
 */
package com.lorvoria.editlive.java2.editor.wordimport.soon.atom;

public interface AtomMeasurer {
    int measure(String s, int i);
}
