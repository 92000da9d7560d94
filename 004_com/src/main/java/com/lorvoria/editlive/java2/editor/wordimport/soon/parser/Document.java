/*
 * Result of parsing, which exposes the top-level doodad list.
 */
package com.lorvoria.editlive.java2.editor.wordimport.soon.parser;

public interface Document {
    DoodadList getContents();
}
