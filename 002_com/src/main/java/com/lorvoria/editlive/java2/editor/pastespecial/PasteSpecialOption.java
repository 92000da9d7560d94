package com.lorvoria.editlive.java2.editor.pastespecial;

/**
 * NONE means nothing has been chosen yet, or that the user cancelled the prompt.
 */
public enum PasteSpecialOption {
	NONE,
	PLAIN_TEXT,
	HTML_STYLED_INLINE,
	HTML_STYLED_EMBEDDED,
	HTML_CLEAN,
	USER_PROMPT;
}
