/*
 * Answers layout questions about the rendered editor, turning offsets, points, views and elements
 * into views, allocation shapes and view info by forwarding to an EditorPane or to ViewGeometry
 * helpers. It also exposes a view's literal CSS attributes through a read-only string wrapper.
 */
package com.lorvoria.editlive.api.adapter;

import com.lorvoria.editlive.java2.editor.attributes.css.literal.LiteralAttributes;
import com.lorvoria.editlive.render.pane.EditorPane;
import com.lorvoria.editlive.util.ui.ViewGeometry;
import com.lorvoria.editlive.view.LiteralAttributeSet;
import com.lorvoria.editlive.view.ViewInfo;
import com.lorvoria.editlive.view.ViewManager;
import com.lorvoria.reflect.TypeCasts;

import java.awt.Point;
import java.awt.Shape;

import javax.swing.text.Element;
import javax.swing.text.View;

public class ViewManagerImpl implements ViewManager {
    
    private final EditorPane layout;

    public ViewManagerImpl(EditorPane layout) {
        this.layout = layout;
    }

    public View getViewAt(int offset) {
        return layout.viewAt(offset);
    }

    public View getViewAtPoint(Point p) {
        return layout.viewAtPoint(p);
    }

    public Shape getViewAllocationAt(int offset) {
        return layout.allocationAt(offset);
    }

    public Shape getViewAllocationFor(View view) {
        return layout.allocationFor(view);
    }

    public Shape getViewAllocationFor(Element element) {
        return layout.allocationFor(element);
    }

    public ViewInfo getViewInfo(Element element) {
        return ViewGeometry.viewInfoFor(element, layout);
    }
    
    public int getViewIndexInParent(View view) {
        return ViewGeometry.indexInParent(view);
    }
    
    public LiteralAttributeSet getLiteralAttributeSet(View view) {
        // Only views whose attribute set is a LiteralAttributes are supported; any other view
        // makes getOrDie fail with the given message instead of producing an empty set.
        LiteralAttributes attributes = TypeCasts.optionalCast(view.getAttributes(),
                                                          LiteralAttributes.class).getOrDie("This is only supported for Lorvoria Views");
        return new ViewAttributeSet(attributes);

    }
    
}
