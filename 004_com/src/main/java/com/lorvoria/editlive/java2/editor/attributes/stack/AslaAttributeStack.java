/*
 * Keeps one live current attribute set and a stack of saved copies of it. saveAttributes pushes a
 * clone of the current set, and restoreAttributes pops one and makes it current again.
 * addAttributes and mergeHtmlAttributes write clones of their input into the current set, so later
 * changes to the caller's sets do not reach it. Each restore must follow a matching save.
 */
package com.lorvoria.editlive.java2.editor.attributes.stack;

import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;

import java.util.Stack;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * A way of putting and getting attributes in and out of stacks.
 */
public final class AslaAttributeStack implements AttributeStack {

    private final AttributeSetFactory asf = new DefaultAttributeSetFactory();
    private final Stack stack = new Stack();
    /**
     * This initialiser calls asf, so asf must stay declared above it: field initialisers run in
     * textual order, and asf would still be null otherwise.
     */
    private MutableAttributeSet asla = asf.asla();


    /**
     * @see AttributeStack#restoreAttributes()
     */
    public void restoreAttributes() {
        // With no earlier save, java.util.Stack throws EmptyStackException here. The popped clone
        // replaces the current set, and the old current set is dropped.
        asla = (MutableAttributeSet) stack.pop();
    }


    /**
     * @see AttributeStack#saveAttributes()
     */
    public void saveAttributes() {
        MutableAttributeSet item = asf.clone(asla);
        stack.push(item);
    }

    /**
     * @see AttributeStack#current()
     */
    public MutableAttributeSet current() {
        return asla;
    }


    /**
     * @see AttributeStack#cloneCurrent()
     */
    public MutableAttributeSet cloneCurrent() {
        return asf.clone(asla);
    }


    /**
     * @see AttributeStack#addAttributes(javax.swing.text.AttributeSet)
     */
    public void addAttributes(AttributeSet a) {
        MutableAttributeSet attributes = asf.clone(a);
        asla.addAttributes(attributes);
    }

    /**
     * @see AttributeStack#mergeHtmlAttributes(javax.swing.text.html.HTML.Tag,javax.swing.text.MutableAttributeSet)
     */
    public void mergeHtmlAttributes(HTML.Tag t, MutableAttributeSet a) {
        MutableAttributeSet as = asf.clone(a);
        asla.addAttribute(t, as);
    }

}
