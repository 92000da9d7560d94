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

	/** The command handler keeps the option as a number: NONE is -1, PLAIN_TEXT 0, ... USER_PROMPT 4. */
	public static PasteSpecialOption fromCode(int code) {
		return values()[code + 1];
	}

	public int code() {
		return ordinal() - 1;
	}
}
