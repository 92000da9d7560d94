/*
 * A style sheet that sends its attribute set operations to an attribute builder and a shared
 * factory. Adding and removing attributes go through the attributer, and the empty set comes from
 * the factory. Large sets are made by cloning through the same factory. The compression threshold
 * forces StyleContext to take the large-set path every time, so it never builds a small set.
 */
package com.lorvoria.editlive.java2.editor.bypass;

import com.lorvoria.editlive.java2.editor.attributes.builder.Attributer;
import com.lorvoria.editlive.java2.editor.attributes.builder.DefaultAttributer;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleContext;
import javax.swing.text.html.StyleSheet;

public abstract class BypassStyleSheet extends StyleSheet {
    
    private final Attributer attributer = new DefaultAttributer();
    /**
     * Static, so one factory serves every instance of this style sheet.
     */
    private final static AttributeSetFactory asf = new DefaultAttributeSetFactory();
    
    public final AttributeSet addAttributes(AttributeSet old, AttributeSet attrs) {

        return attributer.addAttributes(old, attrs);
    }

    public final AttributeSet removeAttributes(AttributeSet old, AttributeSet attrs) {
        
        return attributer.removeAttributes(old, attrs);
    }

    public final AttributeSet getEmptySet() {

        return asf.asla();
    }
    
    protected MutableAttributeSet createLargeAttributeSet(AttributeSet attr) {

        return asf.clone(attr);
    }

    protected StyleContext.SmallAttributeSet createSmallAttributeSet(AttributeSet attr) {
        
        // Throws if anything calls it; StyleContext's own paths never reach it, because no
        // attribute count is at or below the threshold below.
        throw new IllegalStateException("This should never be called.  We've modified getCompressionThreshold() to force this.");
    }

    protected int getCompressionThreshold() {

        // StyleContext makes a small set only when the attribute count is at or below this value;
        // with Integer.MIN_VALUE even an empty set, count 0, fails that test.
        return Integer.MIN_VALUE;
    }
}
