/*
 * Copies into a new MutableAttributeSet only those attributes of a given set whose keys a
 * UnaryPredicate accepts. filter gets its result set from the factory's empty method and reads the
 * source's pairs as Attr objects through the contents helper. It then hands each pair to add,
 * which tests the key and copies the value as it stands when the key passes.
 */
package com.lorvoria.editlive.java2.editor.attributes.filter.engine;

import com.lorvoria.editlive.java2.editor.attributes.attribute.Attr;
import com.lorvoria.editlive.java2.editor.attributes.contents.AttributeSetContents;
import com.lorvoria.editlive.java2.editor.attributes.contents.DefaultAttributeSetContents;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

public final class DefaultAttributeSetFilterFu implements AttributeSetFilterFu {

    //each fu has its own factory
    private final AttributeSetFactory asf = new DefaultAttributeSetFactory();
    
    private final AttributeSetContents asc = new DefaultAttributeSetContents();

    public AttributeSet filter(final AttributeSet original, final UnaryPredicate up) {
        final MutableAttributeSet result = asf.empty(original);
        final Attr[] attributes = asc.deep(original);
        
    	for (int i = 0; i < attributes.length; i++) {
    		final Attr attr = attributes[i];
    		
    		add(result, attr, up);
    	}
        
        return result;
    }
    
    private void add(final MutableAttributeSet result, final Attr attr, final UnaryPredicate up) {
			Object k = attr.k();
			// Only the key is tested, and a rejected key drops the whole pair. A predicate that
			// accepts nothing leaves the result exactly as the factory made it.
			if (!up.accept(k)) {
				return;
			}
			Object v = attr.v();

			result.addAttribute(k, v);
		}
}
