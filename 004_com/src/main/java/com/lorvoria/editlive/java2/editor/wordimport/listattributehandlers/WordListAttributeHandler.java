package com.lorvoria.editlive.java2.editor.wordimport.listattributehandlers;

/**
 * Builds the attributes of a list imported from Word from the value its first item starts at.
 */
public interface WordListAttributeHandler {

    /**
     * The attributes to write into the list's start tag, with a leading space, or "".
     */
    String getListAttributes(String startValue);
}
