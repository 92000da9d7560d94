package com.lorvoria.editlive.java2.editor.attributes.stack;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * A stack of attributes.
 */
public interface AttributeStack {

    /**
     * Restores attributes as put on the attribute stack by the last call to
     * saveAttributes.
     */
    void restoreAttributes();

    /**
     * Save the current attributes.
     * As we use MutableAttributeSets _everywhere_, we cannot guarantee that another
     * thing won't change the underlying attribute sets. For that reason it saves a clone.
     */
    void saveAttributes();

    /**
     * Retrieves the current attribute set: <i>not a clone</i>, just the real
     * beast! Changes to it change the current attributes.
     *
     * @return such as above
     */
    MutableAttributeSet current();

    /**
     * Retrieves a clone of the current attribute set: this one <em>is</em> a
     * clone and _can_ be modified without affecting the current attributes.
     *
     * @return such as above.
     */
    MutableAttributeSet cloneCurrent();

    /**
     * Adds the attributes of a clone of this attribute item to the current
     * attributes.
     *
     * @param m the attribute item to part of this support.
     */
    void addAttributes(AttributeSet m);

    /**
     * Stores a clone of the provided set under the given tag in the current
     * set, replacing any value already held for that tag.
     *
     * @param t the tag to merge to.
     * @param m such attributes to store under t.
     */
    void mergeHtmlAttributes(HTML.Tag t, MutableAttributeSet m);
}
