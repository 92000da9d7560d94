/*
 * Pairs each list kind with its HTML tag name and the attribute text, leading space included, that
 * openTag writes after the tag; NO_TYPE carries empty strings.
 */
package com.lorvoria.p.list;

public enum ListType2
{

    NO_TYPE("", ""), UNORDERED("ul", ""), SQUARE("ul", " type=\"square\""), CIRCLE("ul", " type=\"circle\""), 
    NUMERIC("ol", ""), UPPER_ROMAN("ol", " type=\"I\""), LOWER_ROMAN("ol", " type=\"i\""), UPPER_ALPHA("ol", " type=\"A\""), 
    LOWER_ALPHA("ol", " type=\"a\"");

    private ListType2(String tagName, String attributes)
    {
        this.tagName = tagName; this.attributes = attributes;
    }

    String tagName;
    String attributes;

}
