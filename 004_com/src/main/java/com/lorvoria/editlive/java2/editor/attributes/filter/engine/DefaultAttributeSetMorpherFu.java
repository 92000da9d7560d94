/*
 * Builds a new MutableAttributeSet in which each attribute of a source set is replaced by whatever
 * pair a Morpher returns for it. The public morph gets its result from the factory's empty method
 * and reads the source's pairs as Attr objects. The private overloads then pass each pair through
 * the Morpher and add the returned key and value to the result.
 */
package com.lorvoria.editlive.java2.editor.attributes.filter.engine;

import com.lorvoria.editlive.java2.editor.attributes.attribute.Attr;
import com.lorvoria.editlive.java2.editor.attributes.contents.AttributeSetContents;
import com.lorvoria.editlive.java2.editor.attributes.contents.DefaultAttributeSetContents;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

public final class DefaultAttributeSetMorpherFu implements AttributeSetMorpherFu {
	private final AttributeSetFactory asf = new DefaultAttributeSetFactory();

	private final AttributeSetContents contents = new DefaultAttributeSetContents();

	public AttributeSet morph(final AttributeSet a, final Morpher f) {
		final MutableAttributeSet result = asf.empty(a);

		final Attr[] attributes = contents.deep(a);

		morph(result, attributes, f);

		return result;
	}

	private void morph(final MutableAttributeSet result,
			final Attr[] attributes, final Morpher f) {
		for (int i = 0; i < attributes.length; i++) {
			final Attr attr = attributes[i];

			final Attr remap = morph(attr, f);

			result.addAttribute(remap.k(), remap.v());
		}
	}
    
    private Attr morph(final Attr attr, final Morpher f) {
        // The Morpher must return an Attr, because any other object fails this cast with a
        // ClassCastException.
        return (Attr) f.morph(attr);
    }
}
