package com.lorvoria.editlive.java2.editor.attributes.tag;

import com.lorvoria.editlive.java2.editor.attributes.attribute.Attr;

import javax.swing.text.AttributeSet;
import javax.swing.text.html.HTML;

/**
 * A stack of opened tags.
 */
public interface OpenedTags {

    /**
     * Used to open a tag.
     *
     * @param t    the tag we opened
     * @param a    the attributes it was opened with.
     */
    public void open(HTML.Tag t, AttributeSet a);

    /**
     * Apply a set of attributes: detail which if any attributes were
     * unclosed. What we return of course will reach back into the
     * stack
     *
     * @param a    what we're all about
     * @return    still open
     */
    public Attr [] unclosed(AttributeSet a);

    /**
     * Accounts for this AttributeSet. Doing so is likely to result
     * in some attributes being popped from the stack (closed). If getting
     * the opened details in the meantime, you'll get the closed ones whacked
     * when you call unclosed()
     *
     * @param a    the set we're currently associated with.
     */
    public void close(AttributeSet a);
}
