/*
 * Reduces an AttributeSet to the attributes whose keys are HTML.Tag objects. filter first passes
 * the input through a LeafElementUnwrapper. It then runs DefaultAttributeSetFilterFu over the
 * result with a TagsOnlyUnaryPredicate, which drops every other key.
 */
package com.lorvoria.editlive.java2.editor.attributes.filter.factory;

import com.lorvoria.editlive.java2.editor.attributes.filter.core.AttributeSetFilter;
import com.lorvoria.editlive.java2.editor.attributes.filter.engine.AttributeSetFilterFu;
import com.lorvoria.editlive.java2.editor.attributes.filter.engine.DefaultAttributeSetFilterFu;
import com.lorvoria.editlive.java2.editor.attributes.filter.engine.UnaryPredicate;
import com.lorvoria.editlive.java2.editor.attributes.sunhack.DefaultLeafElementUnwrapper;
import com.lorvoria.editlive.java2.editor.attributes.sunhack.LeafElementUnwrapper;

import javax.swing.text.AttributeSet;

public final class TagsOnlyAttributeSetFilter implements AttributeSetFilter {
    
    final UnaryPredicate predicate = new TagsOnlyUnaryPredicate();
    
	final AttributeSetFilterFu fu = new DefaultAttributeSetFilterFu();
    
    /**
     * Unwraps the leaf elements of Sun's html reader before filtering.
     * @see DefaultLeafElementUnwrapper
     */
    private final LeafElementUnwrapper sununwrap = new DefaultLeafElementUnwrapper();
    
	public AttributeSet filter(final AttributeSet u) {
        // The tag test runs on the keys of the unwrapped set, not on those of the input u.
        final AttributeSet a = sununwrap.unwrap(u);
		return fu.filter(a, predicate);
	}
}
