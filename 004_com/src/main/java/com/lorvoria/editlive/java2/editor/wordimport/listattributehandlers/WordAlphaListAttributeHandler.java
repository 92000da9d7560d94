package com.lorvoria.editlive.java2.editor.wordimport.listattributehandlers;

/**
 * Turns a list start value into the HTML type attribute for lists numbered with letters.
 */
public class WordAlphaListAttributeHandler implements WordListAttributeHandler {
    public String getListAttributes(String startValue) {
        String type;
        // The case of the first character of the start value decides upper or lower case letters.
        if(startValue != null && Character.isUpperCase(startValue.charAt(0))) {
            type = " type=\"A\"";
        } else {
            // A null start value falls back to lower case letters.
            type = " type=\"a\"";
        }
        return type;
    }
}
