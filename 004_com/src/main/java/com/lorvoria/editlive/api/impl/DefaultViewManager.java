/*
 * Answers view-geometry questions for an HTMLPane. Position, point, view and element lookups go
 * straight to the pane, while element info and a view's index in its parent go through a ViewUtils
 * helper. The pane is fixed at construction; the helper is either supplied or a fresh default.
 */
package com.lorvoria.editlive.api.impl;

import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.util.gui.ViewUtils;
import com.lorvoria.editlive.view.ViewInfo;
import com.lorvoria.editlive.view.ViewManager;

import java.awt.Point;
import java.awt.Shape;

import javax.swing.text.Element;
import javax.swing.text.View;

public final class DefaultViewManager implements ViewManager {

	private final HTMLPane htmlPane;
	/**
	 * This default is replaced when the two-argument constructor supplies a helper, so getViewInfo
	 * and getViewIndexInParent use whichever helper was given.
	 */
	private ViewUtils viewUtils = new ViewUtils();
	
	public DefaultViewManager(HTMLPane htmlPane, ViewUtils viewUtils) {
		this.htmlPane = htmlPane;
		this.viewUtils = viewUtils;
	}
	
	public DefaultViewManager(HTMLPane htmlPane) {
		this.htmlPane = htmlPane;
	}

	public View getViewAt(int pos) {
		return htmlPane.getViewAt(pos);
	}

	public View getViewAtPoint(Point p) {
		return htmlPane.getViewAtPoint(p);
	}

	public Shape getViewAllocationAt(int pos) {
		return htmlPane.getViewAllocationAt(pos);
	}

	public Shape getViewAllocationFor(View view) {
		return htmlPane.getViewAllocationFor(view);
	}

	public Shape getViewAllocationFor(Element element) {
		return htmlPane.getViewAllocationFor(element);
	}

	public ViewInfo getViewInfo(Element element) {
		// The pane is passed along so the helper resolves the element against this pane's views.
		return viewUtils.getViewInfoForElement(element, htmlPane);
	}

	public int getViewIndexInParent(View view) {
		return viewUtils.getViewIndexInParent(view);
	}
}
