package com.lorvoria.editlive.java2.editor.attributes.tag;

import javax.swing.text.html.HTML;

/**
 * The contract for how we implement a means of finish closing
 * tags.
 */
public interface CloseTagHook {

    /**
     * If you close a tag, then call this thing.
     *
     * @param tag the tag that was just closed.
     */
    void call(HTML.Tag tag);
}
