package com.lorvoria.editlive.java2.editor.attributes.tag;

import com.lorvoria.editlive.java2.editor.attributes.attribute.Attr;

import javax.swing.text.AttributeSet;

/**
 * This lets me discover how many things I need to close off pre-emptively.
 * To paraphrase: by supplying details of the most outer attributes and tags
 * I can work out how many serial closes were done to get to the current list.
 */
public interface ClosedTagFilter {

    /**
     * Does as above.
     *
     * @param new$   the latest and most out-out attribute set, which may
     * or may not contain newly closed tags. If this set contains lesser
     * tags than old, then we have closed something.
     * @param old    the old set I used to be the outermost for.
     * @return a list of the closed tag sets.
     */
    public Attr [] closed(AttributeSet new$, Attr [] old);
}
