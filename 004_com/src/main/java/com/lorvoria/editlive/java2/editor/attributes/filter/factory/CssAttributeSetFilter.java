package com.lorvoria.editlive.java2.editor.attributes.filter.factory;

import com.lorvoria.editlive.java2.editor.attributes.filter.core.AttributeSetFilter;
import com.lorvoria.editlive.java2.editor.attributes.filter.engine.AttributeSetMorpherFu;
import com.lorvoria.editlive.java2.editor.attributes.filter.engine.DefaultAttributeSetMorpherFu;
import com.lorvoria.editlive.java2.editor.attributes.filter.engine.Morpher;

import javax.swing.text.AttributeSet;

/**
 * Morphs AttributeSet k's and v's of StyleConstants into Css k's and v's
 * by the javax.swing.text.html.CSS class.
 */
public final class CssAttributeSetFilter implements AttributeSetFilter {
    
	/**
	 * Attributes without a StyleConstants key, and keys CSS cannot map, pass through unchanged;
	 * see CssMorpher.
	 */
	final AttributeSetMorpherFu fu = new DefaultAttributeSetMorpherFu();
    
    final Morpher morpher = new CssMorpher();
    
	public AttributeSet filter(final AttributeSet a) {		
        return fu.morph(a, morpher);
	}    
}
