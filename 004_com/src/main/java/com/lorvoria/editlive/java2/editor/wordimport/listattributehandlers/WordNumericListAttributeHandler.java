package com.lorvoria.editlive.java2.editor.wordimport.listattributehandlers;

/**
 * Builds the start attribute for a numbered list.
 */
public class WordNumericListAttributeHandler implements WordListAttributeHandler {
    public String getListAttributes(String startValue) {
        if(startsIsNullOrOne(startValue)) {
            return "";
        } else {
            // The start value is written unchanged, so "3" yields ` start="3"` with a leading
            // space.
            return new StringBuffer()
                    .append(" start=\"")
                    .append(startValue)
                    .append('"')
                    .toString();
        }
    }

    // No "start" attribute is written for a missing start or a start of 1.
    private boolean startsIsNullOrOne(String starts) {
        return starts == null || (starts.equals("1"));
    }
}
