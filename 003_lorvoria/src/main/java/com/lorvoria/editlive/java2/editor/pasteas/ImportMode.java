package com.lorvoria.editlive.java2.editor.pasteas;

/**
 * How pasted content is imported: as plain text, as cleaned HTML, as HTML with its styles kept
 * inline or in an embedded style sheet, or as Word's styled XHTML. NONE imports nothing.
 */
public enum ImportMode {
    NONE, PLAIN_TEXT, HTML_STYLED_INLINE, HTML_STYLED_EMBEDDED, HTML_CLEAN, WORD_STYLED_XHTML
}
