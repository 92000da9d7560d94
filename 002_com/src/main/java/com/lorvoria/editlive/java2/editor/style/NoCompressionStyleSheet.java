package com.lorvoria.editlive.java2.editor.style;

import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.adapters.ListAttributeSetAdapter;
import com.lorvoria.editlive.java2.editor.attributes.filter.AttributeCopier;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleContext;
import javax.swing.text.html.StyleSheet;

/**
 * A StyleSheet that never compresses attribute sets: every attribute set is created as a large
 * attribute set.
 */
public abstract class NoCompressionStyleSheet extends StyleSheet {

    /**
     * An old set that is a ListAttributeSetAdapter is changed in place and returned. Any other old
     * set is copied first and left untouched.
     */
    @Override
    public final AttributeSet addAttributes(final AttributeSet old, AttributeSet atts) {
        // Work on a copy of the incoming attributes.
        atts = AttributeCopier.copy(atts);
        if (old instanceof ListAttributeSetAdapter) {
            final MutableAttributeSet oldMas = (MutableAttributeSet) old;
            oldMas.addAttributes(atts);
            return oldMas;
        } else {
            final MutableAttributeSet oldMas = DefaultAttributeSetFactory.instance().clone(old);
            oldMas.addAttributes(atts);
            return oldMas;
        }
    }

    /**
     * Removes a set of attributes from the old set, or from a copy of it when it is not a
     * ListAttributeSetAdapter.
     *
     * @param old  the old attribute set
     * @param attr the set of attributes to remove.
     * @return set of attributes
     */
    @Override
    public final AttributeSet removeAttributes(final AttributeSet old, AttributeSet attr) {
        // Work on a copy of the incoming attributes.
        attr = AttributeCopier.copy(attr);
        // This mirrors addAttributes. An adapter is changed in place and other sets are copied, so
        // callers must use the returned set.
        if (old instanceof ListAttributeSetAdapter) {
            final MutableAttributeSet oldMas = (MutableAttributeSet) old;
            oldMas.removeAttributes(attr);
            return oldMas;
        } else {
            final MutableAttributeSet oldMas = DefaultAttributeSetFactory.instance().clone(old);
            oldMas.removeAttributes(attr);
            return oldMas;
        }
    }

    /**
     * A new default set is returned on every call instead of a shared empty set.
     */
    @Override
    public final AttributeSet getEmptySet() {
        return DefaultAttributeSetFactory.instance().asla();
    }

    @Override
    protected MutableAttributeSet createLargeAttributeSet(final AttributeSet a) {
        return DefaultAttributeSetFactory.instance().clone(a);
    }

    @Override
    protected StyleContext.SmallAttributeSet createSmallAttributeSet(AttributeSet a) {
        throw new IllegalStateException("This should never be called.  We've modified getCompressionThreshold() to force this.");
    }

    @Override
    protected int getCompressionThreshold() {
        // Every set size is at least Integer.MIN_VALUE, so StyleContext always takes the large-set
        // path and createSmallAttributeSet is never reached.
        return Integer.MIN_VALUE;
    }
}
