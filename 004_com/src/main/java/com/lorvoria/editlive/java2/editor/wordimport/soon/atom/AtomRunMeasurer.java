/*
 * Contract for measuring how many leading characters of a string form one run.
 */
package com.lorvoria.editlive.java2.editor.wordimport.soon.atom;

public interface AtomRunMeasurer {
    int measure(String s);
}
