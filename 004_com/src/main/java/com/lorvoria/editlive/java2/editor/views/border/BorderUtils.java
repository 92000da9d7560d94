package com.lorvoria.editlive.java2.editor.views.border;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.css.LorvoriaCSSAttributes;

import java.awt.Insets;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.CSS;

/**
 * Helper functions for resolving margins and padding from view attributes.
 */
public class BorderUtils extends BorderAttributes {

    /**
     * Sentinel used by the width parser when a value is not set. Every resolver below turns it
     * into 0.
     */
    public static final int UNKOWN_BORDER_WIDTH = -1;

    /**
     * Extract the margins from the view attributes.
     * 
     * @param viewAttr the attributes of the view
     * @param margin the outputted values
     */
	public static void updateMargins(Insets margin, AttributeSet viewAttr) {
		// Margins have no start/end fallback. An unset side is 0.
		margin.top = resolveAttribute(viewAttr, CSS.Attribute.MARGIN_TOP);
		margin.right = resolveAttribute(viewAttr, CSS.Attribute.MARGIN_RIGHT);
		margin.bottom = resolveAttribute(viewAttr, CSS.Attribute.MARGIN_BOTTOM);
		margin.left = resolveAttribute(viewAttr, CSS.Attribute.MARGIN_LEFT);
	}

    /**
     * Updates the padding based on values stored in attributes. Note that
     * "start" and "end" padding are used as fallbacks when the left or right
     * padding is not set (ie. end padding supplies the left padding for RTL
     * elements).
     * 
     * @param viewAttr the attributes of the view
     * @param padding the outputted values
     * @param element the element used to determine the text direction
     */
	public static void updatePadding(Insets padding, AttributeSet viewAttr,
			Element element) {

		// Text direction picks which logical padding fills in for a missing physical one.
		boolean isRTL = ElementUtils.isRTL(element);

		padding.top = resolveAttribute(viewAttr, CSS.Attribute.PADDING_TOP);
		// Right padding falls back to start padding for RTL elements and to end padding for LTR
		// elements.
		padding.right = resolveHorizontalPadding(viewAttr, isRTL,
				CSS.Attribute.PADDING_RIGHT,
				LorvoriaCSSAttributes.PADDING_START,
				LorvoriaCSSAttributes.PADDING_END);
		padding.bottom = resolveAttribute(viewAttr, CSS.Attribute.PADDING_BOTTOM);
		// Left padding falls back to end padding for RTL elements and to start padding for LTR
		// elements. An explicit left value always wins.
		padding.left = resolveHorizontalPadding(viewAttr, isRTL,
				CSS.Attribute.PADDING_LEFT, LorvoriaCSSAttributes.PADDING_END,
				LorvoriaCSSAttributes.PADDING_START);
	}

	/**
	 * Resolves the attribute to an integer value. If no value is set then 0 is
	 * returned.
	 * 
	 * @param viewAttr The attribute set.
	 * @param attribute The attribute being resolved.
	 * @return The attributes integer value.
	 */
	static int resolveAttribute(final AttributeSet viewAttr,
			final CSS.Attribute attribute) {
		// Example: an unset margin-top yields -1 from getWidth, so 0 is returned.
		int val = BorderUtils.getWidth(viewAttr.getAttribute(attribute));
		if (val == UNKOWN_BORDER_WIDTH) { // When the border width is unknown.
			val = 0;
		}
		return val;
	}

	/**
	 * Resolves the horizontal padding attributes. If the left/right padding is
	 * unknown the start/end value is resolved on top of the left/right.
	 * 
	 * @param viewAttr The attribute set.
	 * @param isRTL Indicates if the text being checked is Right to left text.
	 * @param paddingAttribute The normal padding value without specifying a
	 *            direction.
	 * @param rtlPaddingAttribute The padding used for RTL text.
	 * @param ltrPaddingAttribute The padding used for LTR text.
	 * @return The width of the padding (if no padding can be found 0 is
	 *         returned).
	 */
	static int resolveHorizontalPadding(final AttributeSet viewAttr,
			final boolean isRTL, final CSS.Attribute paddingAttribute,
			final CSS.Attribute rtlPaddingAttribute,
			final CSS.Attribute ltrPaddingAttribute) {

		// The physical property is read first. The logical one is consulted only when the physical
		// one is unknown, and if both are unknown the result is 0.
		int val = BorderUtils.getWidth(viewAttr.getAttribute(paddingAttribute));
		if (val == UNKOWN_BORDER_WIDTH) { // When the border width is unknown.
			val = BorderUtils.getWidth(viewAttr.getAttribute(getValueForRTL(
					isRTL, rtlPaddingAttribute, ltrPaddingAttribute)));
			if (val == UNKOWN_BORDER_WIDTH) { // When the border width is
												// unknown.
				val = 0;
			}
		}
		return val;
	}

	/**
	 * Returns the RTL attribute or the LTR attribute depending on the value of
	 * isRTL.
	 * 
	 * @param isRTL Indicates if the text being checked is Right to left text.
	 * @param rtlValue The attribute to return when RTL
	 * @param ltrValue The attribute to return when not RTL
	 * @return Either the rtl attribute is returned or the ltr value.
	 */
	static CSS.Attribute getValueForRTL(final boolean isRTL,
			final CSS.Attribute rtlValue, final CSS.Attribute ltrValue) {
		return isRTL ? rtlValue : ltrValue;
	}
}
