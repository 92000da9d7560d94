package com.lorvoria.editlive;

/**
 * A filter that the host adds to the editor; pasted HTML goes through every filter, in the order
 * they were added, before it is inserted.
 */
public interface PasteFilter {
    /**
     * The HTML to insert in place of the pasted HTML.
     */
    String filterIn(String html);
}
