/*
 * Accepts attributes named src or type, ignoring case; the converter negates it so that a source
 * child keeps only its other attributes.
 */
package com.lorvoria.editlive.java2.editor.embed;

import com.lorvoria.editlive.model.tree.Attribute;

import javax.swing.text.html.HTML;

/**
 * Matches src and type attributes only
 */
final class SourceOrTypeAttributeFilter implements com.lorvoria.functional.function.Function<Attribute, Boolean> {
	public Boolean apply(Attribute attribute) {
		// Compares against the HTML constants' names.
		return attribute.name.equalsIgnoreCase(HTML.Attribute.SRC.toString())
				|| attribute.name.equalsIgnoreCase(HTML.Attribute.TYPE.toString());
	}
}
