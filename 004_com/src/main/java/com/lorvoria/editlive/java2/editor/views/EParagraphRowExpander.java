/*
 * Decides whether a paragraph row needs a full line by scanning the parent view's direct children
 * for a floated FloatableView on the trailing side: a right float for left-to-right text, a left
 * float for right-to-left text.
 */
package com.lorvoria.editlive.java2.editor.views;

import com.lorvoria.editlive.common.ElementUtils;

import javax.swing.text.View;

/**
 * Determines whether the row of a paragraph needs to be expanded due to floats.
 */
public class EParagraphRowExpander {

	/**
	 * Left unassigned, so it holds zero, which differs from both float directions and never
	 * matches a request.
	 */
	private int FLOAT_NONE;
	private final int FLOAT_LEFT = 1;
	private final int FLOAT_RIGHT = 2;
	private final View parent;

	public EParagraphRowExpander(View parent) {
		this.parent = parent;
	}

	public boolean viewNeedsFullLine() {
		boolean rtl = ElementUtils.isRTL(parent.getElement());
		return rtl ? containsLeftFloat() : containsRightFloat();
	}

	private boolean containsLeftFloat() {
		return containsFloat(FLOAT_LEFT);
	}

	private boolean containsRightFloat() {
		return containsFloat(FLOAT_RIGHT);
	}

	/**
	 * Stops at the first child whose direction matches; a parent with no children yields false.
	 */
	private boolean containsFloat(int requiredDirection) {
		for (int i = 0; i < parent.getViewCount(); i++) {
			View v = parent.getView(i);
			if (getFloatDirection(v) == requiredDirection) return true;
		}
		return false;
	}

	private int getFloatDirection(View v) {
		if (!(v instanceof FloatableView)) {
			return FLOAT_NONE;
		}
		final FloatableView fv = (FloatableView) v;
		if (!fv.isFloated()) {
			return FLOAT_NONE;
		}
		return fv.isOnLeft() ? FLOAT_LEFT : FLOAT_RIGHT;
	}
}
