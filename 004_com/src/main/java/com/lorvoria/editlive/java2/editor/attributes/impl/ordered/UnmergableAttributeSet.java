/*
 * Behaves exactly like OrderedAttributeSet; only its distinct type sets it apart.
 */
package com.lorvoria.editlive.java2.editor.attributes.impl.ordered;

public final class UnmergableAttributeSet extends OrderedAttributeSet {
}
