/*
 * Sorts a Swing HTML tag into one of four element kinds by looking it up in three fixed tag lists.
 * forTag tries the paragraph list, then the inline list, then the block list, and falls back to
 * TYPE_UNKNOWN; fromTag and typeOf give the same answer.
 */
package com.lorvoria.editlive.java2.editor.style;

import javax.swing.text.html.HTML;

/**
 * What kind of element a tag makes, for styling: a paragraph (p, headings, pre, address and the
 * implied paragraph), an inline run, another block, or unknown.
 */
public enum ElementType {
    TYPE_PARAGRAPH, TYPE_INLINE, TYPE_OTHERBLOCK, TYPE_UNKNOWN;

    private static final HTML.Tag[] PARAGRAPHS = {HTML.Tag.P, HTML.Tag.IMPLIED, HTML.Tag.H1, HTML.Tag.H2,
            HTML.Tag.H3, HTML.Tag.H4, HTML.Tag.H5, HTML.Tag.H6, HTML.Tag.PRE, HTML.Tag.ADDRESS};
    private static final HTML.Tag[] INLINES = {HTML.Tag.A, HTML.Tag.B, HTML.Tag.I, HTML.Tag.U, HTML.Tag.S,
            HTML.Tag.STRIKE, HTML.Tag.SPAN, HTML.Tag.FONT, HTML.Tag.EM, HTML.Tag.STRONG, HTML.Tag.SUB,
            HTML.Tag.SUP, HTML.Tag.CODE, HTML.Tag.KBD, HTML.Tag.SAMP, HTML.Tag.VAR, HTML.Tag.CITE,
            HTML.Tag.DFN, HTML.Tag.BIG, HTML.Tag.SMALL, HTML.Tag.TT};
    private static final HTML.Tag[] BLOCKS = {HTML.Tag.DIV, HTML.Tag.BLOCKQUOTE, HTML.Tag.CENTER, HTML.Tag.UL,
            HTML.Tag.OL, HTML.Tag.LI, HTML.Tag.DL, HTML.Tag.DT, HTML.Tag.DD, HTML.Tag.TABLE, HTML.Tag.TR,
            HTML.Tag.TD, HTML.Tag.TH, HTML.Tag.CAPTION, HTML.Tag.FORM, HTML.Tag.HR, HTML.Tag.BODY};

    /**
     * The three lists share no tag, so the order of checks does not change the answer; a null tag,
     * or a tag in none of them such as HTML.Tag.IMG, gives TYPE_UNKNOWN.
     */
    public static ElementType forTag(HTML.Tag tag) {
        if (contains(PARAGRAPHS, tag)) return TYPE_PARAGRAPH;
        if (contains(INLINES, tag)) return TYPE_INLINE;
        if (contains(BLOCKS, tag)) return TYPE_OTHERBLOCK;
        return TYPE_UNKNOWN;
    }

    public static ElementType fromTag(HTML.Tag tag) {
        return forTag(tag);
    }

    public static ElementType typeOf(HTML.Tag tag) {
        return forTag(tag);
    }

    private static boolean contains(HTML.Tag[] tags, HTML.Tag tag) {
        for (HTML.Tag t : tags) {
            // Compares by identity, so only the shared HTML.Tag constants match; a separate tag
            // object with the same name does not.
            if (t == tag) return true;
        }
        return false;
    }
}
