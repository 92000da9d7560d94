/*
 * Subtype of MapAttributeSet that AttributeSetFactory recognises by its class.
 */
package com.lorvoria.editlive.java2.editor.attributes.map;

public final class EmptyAttributeSet extends MapAttributeSet {
}
