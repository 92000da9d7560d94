/*
 * Consumer applied to each element of a direction toggle. The matches flag is fixed at
 * construction and decides whether the element's dir attribute is stripped or set to the given
 * direction. Both cases go through the shared DocumentEditor.
 */
package com.lorvoria.editlive.java2.editor.actions;

import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.map.MapAttributeSet;
import com.lorvoria.functional.function.Consumer;

import java.util.Collections;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;

final class TextDirectionCallback extends Consumer {

	private boolean matches;
	private String direction;
	private TextDirectionActions actions;

	TextDirectionCallback(TextDirectionActions actions, boolean matches, String direction) {
		this.actions = actions;
		this.matches = matches;
		this.direction = direction;
	}

	@Override public final void perform(Object elementO) {
		Element element = (Element) elementO;

		// If the direction is already on this, then we need to remove it altogether.
		if (matches) {
			// The set from asla() is passed with DIR as the only attribute named for removal.
			actions.formatter.setElementAttributes(element, DefaultAttributeSetFactory.instance().asla(), Collections.singleton(HTML.Attribute.DIR));
		}
		// Otherwise set the text direction.
		else {
			final MapAttributeSet directionAttribute = new MapAttributeSet();
			directionAttribute.addAttribute(HTML.Attribute.DIR, direction);
			// An empty removal set means this call only adds or replaces dir, for example
			// dir="rtl".
			actions.formatter.setElementAttributes(element, directionAttribute, Collections.emptySet());
		}
	}
}
