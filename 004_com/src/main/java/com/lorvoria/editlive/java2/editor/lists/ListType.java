/*
 * Pairs each list marker style with its CSS list-style-type keyword; names starting with ul are
 * bulleted styles, ol numbered ones.
 */
package com.lorvoria.editlive.java2.editor.lists;

public enum ListType
{
    listDefault(""),
    ulDisc("disc"),
    ulCircle("circle"),
    ulSquare("square"),
    olDecimal("decimal"),
    olUpperAlpha("upper-alpha"),
    olLowerAlpha("lower-alpha"),
    olUpperRoman("upper-roman"),
    olLowerRoman("lower-roman");

    private final String css;

    private ListType(String css) { this.css = css; }

    /**
     * Returns the keyword fixed at construction.
     */
    public String css() { return css; }
}
