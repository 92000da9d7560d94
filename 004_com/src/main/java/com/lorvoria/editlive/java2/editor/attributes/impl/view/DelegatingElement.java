/*
 * Wraps a Swing text Element so that its document, parent, name, offsets and children come from
 * the wrapped element, while every AttributeSet query goes to a separate override set. Callers
 * that read this element's attributes see the override instead of the element's own attributes.
 */
package com.lorvoria.editlive.java2.editor.attributes.impl.view;

import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.Element;

class DelegatingElement implements AttributeSet, Element {
	private final Element element;
    private final AttributeSet override;

    /**
     * Neither argument is checked, so a null override or element fails only when a method that
     * reaches it is called.
     */
    public DelegatingElement(Element element, AttributeSet override) {
        this.override = override;
        this.element = element;
    }

    public int getAttributeCount() {
        return override.getAttributeCount();
    }

    public boolean isDefined(Object attrName) {
        return override.isDefined(attrName);
    }

    /**
     * Equality is judged against the override alone; the wrapped element's own attributes never
     * take part.
     */
    public boolean isEqual(
        AttributeSet attr)
    {
        return override.isEqual(attr);
    }

    public AttributeSet copyAttributes() {
        return override.copyAttributes();
    }

    public Object getAttribute(
        Object key)
    {
        return override.getAttribute(key);
    }

    public Enumeration<?> getAttributeNames() {
        return override.getAttributeNames();
    }

    public boolean containsAttribute(
    		Object name, Object value)
    {
        return override.containsAttribute(name, value);
    }

    public boolean containsAttributes(
    		AttributeSet attributes)
    {
        return override.containsAttributes(attributes);
    }

    /**
     * The resolve parent comes from the override, so inherited lookups follow the override's
     * chain.
     */
    public AttributeSet getResolveParent() {
        return override.getResolveParent();
    }




    public Document getDocument() {
        return element.getDocument();
    }

    public Element getParentElement() {
        return element.getParentElement();
    }

    public String getName() {
        return element.getName();
    }

    /**
     * Returns this object, whose AttributeSet methods read from the override.
     */
    public AttributeSet getAttributes() {
        return this;
    }

    public int getStartOffset() {
        return element.getStartOffset();
    }

    public int getEndOffset() {
        return element.getEndOffset();
    }

    public int getElementIndex(
        int i)
    {
        return element.getElementIndex(i);
    }

    public int getElementCount() {
        return element.getElementCount();
    }

    /**
     * Children come straight from the wrapped element and are not wrapped, so their attributes are
     * not overridden.
     */
    public Element getElement(
        int i)
    {
        return element.getElement(i);
    }

    public boolean isLeaf() {
        return element.isLeaf();
    }
}
