package com.lorvoria.editlive.java2.editor.attributes.tree;

import com.lorvoria.editlive.java2.editor.attributes.list.AttributeSetList;

import javax.swing.text.AttributeSet;

/**
 * A way to get at an attribute tree: useful for attribute servicing.
 */
public interface AttributeSetRemover {

    /**
     * Used to remove the top level entries of the tree that are keyed by k
     * and whose value equals the attribute set m holds for k.
     * <p/>
     * Of course, the removal only applies for this particular key: any key
     * other than the one given will be untouched.
     *
     * @param t the tree thing to apply.
     * @param m the set holding the value to match.
     * @param k the key to remove.
     */
    void shallow(AttributeSetList t, AttributeSet m, Object k);

    /**
     * Removes k from the nested sets of t, dropping entries left empty.
     *
     * @param t the thing to get yelled at
     * @param k remove yelling thing.
     */
    void deep(AttributeSetList t, Object k);
}
