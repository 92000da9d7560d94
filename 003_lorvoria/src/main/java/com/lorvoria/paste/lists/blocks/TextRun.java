package com.lorvoria.paste.lists.blocks;

/**
 * HTML that is passed on as it is.
 */
public final class TextRun extends ListItemBase {
    public final String text;

    public TextRun(String text) {
        this.text = text;
    }
}
