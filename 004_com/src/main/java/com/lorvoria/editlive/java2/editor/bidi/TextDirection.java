/*
 * Maps each of the two text directions to a lowercase name, an AWT component orientation and a
 * right-to-left flag, and parses names back. fold and foldF pick one of two values by direction,
 * and runDirectionAttr wraps the flag as a run-direction attribute.
 */
package com.lorvoria.editlive.java2.editor.bidi;

import com.lorvoria.editlive.java2.editor.attributes.attribute.Attr;
import com.lorvoria.collections.immutable.Optional;
import com.lorvoria.editlive.java2.editor.attributes.attribute.DefaultAttr;
import com.lorvoria.functional.closures.F;

import java.awt.ComponentOrientation;
import java.awt.font.TextAttribute;

public enum TextDirection {

	/**
	 * The third argument is a TextAttribute Boolean constant (false for left-to-right, true for
	 * right-to-left), unboxed into isRtl.
	 */
	LTR("ltr", ComponentOrientation.LEFT_TO_RIGHT, TextAttribute.RUN_DIRECTION_LTR),
	RTL("rtl", ComponentOrientation.RIGHT_TO_LEFT, TextAttribute.RUN_DIRECTION_RTL);
	
	public final String stringValue;
	public final ComponentOrientation componentOrientation;
	private final boolean isRtl;

	private TextDirection(String stringValue, ComponentOrientation componentOrientation, boolean isRtl) {
		this.stringValue = stringValue;
		this.componentOrientation = componentOrientation;
		this.isRtl = isRtl;
	}

	/**
	 * Unknown or null names fall back to LTR, so "RTL" gives RTL but "auto" gives LTR.
	 */
	public static TextDirection fromStringOrLtr(String dir) {
		return fromString(dir).someOr(LTR);	
	}

	public static <T> F<TextDirection, T> foldF(final T ltr, final T rtl) {
		return new F<TextDirection, T>() {
			public T apply(TextDirection textDirection) {
				return textDirection.fold(ltr, rtl);
			}
		};
	}

	private <T> T fold(T ltr, T rtl) {
		return this == LTR ? ltr : rtl;
	}

	/**
	 * Boxes the flag into the Boolean form that TextAttribute.RUN_DIRECTION uses.
	 */
	public Boolean runDirection() {
		return isRtl();
	}

	public boolean isRtl() {
		return isRtl;
	}

	public boolean isLtr() {
		return !isRtl;
	}

	public Attr runDirectionAttr() {
		return new DefaultAttr(TextAttribute.RUN_DIRECTION, isRtl);
	}

	/**
	 * Matching is case-insensitive, and equalsIgnoreCase returns false for null, so null yields
	 * none.
	 */
	public static Optional<TextDirection> fromString(String s) {
		return
			is(s, LTR) ? Optional.some(LTR) :
			is(s, RTL) ? Optional.some(RTL) :
				Optional.<TextDirection>none();
	}

	private static boolean is(String s, TextDirection direction) {
		return direction.stringValue.equalsIgnoreCase(s);
	}
}
