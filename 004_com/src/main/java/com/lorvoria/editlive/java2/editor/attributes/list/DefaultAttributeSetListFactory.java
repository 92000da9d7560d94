/*
 * Turns an AttributeSet into an AttributeSetList by copying its attributes into a fresh mutable
 * set from the attribute set factory and returning that set's list through asl. asl accepts only
 * sets that implement AslAccessor and throws IllegalStateException naming the class for any other.
 */
package com.lorvoria.editlive.java2.editor.attributes.list;

import com.lorvoria.editlive.java2.editor.attributes.adapter.AslAccessor;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

public final class DefaultAttributeSetListFactory implements AttributeSetListFactory {

    private final AttributeSetFactory asf = new DefaultAttributeSetFactory();

    public AttributeSetList convert(AttributeSet as) {
        MutableAttributeSet asla = asf.asla();
        asla.addAttributes(as);
        return asl(asla);
    }

    public AttributeSetList asl(AttributeSet as) {
        // Checking the runtime class works like instanceof, except that a null set throws
        // NullPointerException here.
        if (AslAccessor.class.isAssignableFrom(as.getClass())) {
            return ((AslAccessor) as).asl();
        }
        throw new IllegalStateException("" + new StringBuffer().append("Expected an ASL ").append(as.getClass()));
    }
}
