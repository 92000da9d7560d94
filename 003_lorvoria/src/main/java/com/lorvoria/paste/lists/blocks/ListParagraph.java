package com.lorvoria.paste.lists.blocks;

/**
 * The HTML of one paragraph that Word marked as a list paragraph.
 */
public final class ListParagraph extends ListItemBase {
    public final String html;

    public ListParagraph(String html) {
        this.html = html;
    }
}
