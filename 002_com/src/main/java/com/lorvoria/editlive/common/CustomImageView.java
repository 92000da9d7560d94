/*
 * Subclasses EditorImageView, with every overridden method and both constructors handing the same
 * arguments straight to the superclass, so its painting, sizing and image lookup match
 * EditorImageView.
 */
package com.lorvoria.editlive.common;

import com.lorvoria.editlive.java2.editor.image.EditorImageView;

import java.awt.Graphics;
import java.awt.Shape;
import java.net.URL;

import javax.swing.text.Element;
import javax.swing.text.View;

public class CustomImageView extends EditorImageView {

    public CustomImageView(Element element) {
        super(element);
    }

    /**
     * allowLoadAsynchronously is passed through unchanged; the one-argument constructor leaves
     * that choice to the superclass.
     */
    public CustomImageView(Element element, boolean allowLoadAsynchronously) {
        super(element, allowLoadAsynchronously);
    }

    public URL getImageURL() {
        return super.getImageURL();
    }

    public void paint(Graphics graphics, Shape shape) {
        super.paint(graphics, shape);
    }

    public void setPropertiesFromAttributes() {
        super.setPropertiesFromAttributes();
    }

    public float getMaximumSpan(int axis) {
        return super.getMaximumSpan(axis);
    }

    public float getMinimumSpan(int axis) {
        return super.getMinimumSpan(axis);
    }

    public float getPreferredSpan(int axis) {
        return super.getPreferredSpan(axis);
    }

    /**
     * Forwards the child view and both axis flags unchanged.
     */
    public void preferenceChanged(View view, boolean x, boolean y) {
        super.preferenceChanged(view, x, y);
    }

    
}
