package com.lorvoria.editlive.java2.editor.html.attributes;

import com.lorvoria.editlive.java2.editor.html.style.sets.AttributeSetImpl;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;

/**
 * Makes new mutable attribute sets, empty, with one attribute, or as copies. A copy holds the
 * same attributes and resolve parent as its source, and changing it leaves the source unchanged.
 */
public final class AttributeCopier
{
    private AttributeCopier()
    {
    }

    public static MutableAttributeSet create()
    {
        return new AttributeSetImpl();
    }

    public static MutableAttributeSet create(Object name, Object value)
    {
        MutableAttributeSet set = create();
        set.addAttribute(name, value);
        return set;
    }

    public static MutableAttributeSet of(Object name, Object value)
    {
        return create(name, value);
    }

    public static MutableAttributeSet withAttribute(Object name, Object value)
    {
        return create(name, value);
    }

    public static MutableAttributeSet copy(Object name, Object value)
    {
        return create(name, value);
    }

    /**
     * An empty set that the declaration's value is then expanded into.
     */
    public static MutableAttributeSet createFor(String value)
    {
        return create();
    }

    public static MutableAttributeSet copy(AttributeSet source)
    {
        MutableAttributeSet set = create();
        set.addAttributes(source);
        return set;
    }

    public static MutableAttributeSet copyOf(AttributeSet source)
    {
        return copy(source);
    }

    public static AttributeSet empty()
    {
        return SimpleAttributeSet.EMPTY;
    }
}
