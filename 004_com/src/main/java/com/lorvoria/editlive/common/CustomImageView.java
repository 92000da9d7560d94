package com.lorvoria.editlive.common;

import com.lorvoria.editlive.java2.editor.image.LorvoriaImageView;

import java.awt.Graphics;
import java.awt.Shape;
import java.net.URL;

import javax.swing.text.Element;
import javax.swing.text.View;

/**
 * Every override here only delegates to LorvoriaImageView, so behaviour stays the parent's; the class
 * just exposes those methods as public members of this type.
 */
public class CustomImageView extends LorvoriaImageView {
    public CustomImageView(Element elem) {
        super(elem);
    }

    public CustomImageView(Element elem, boolean enableResizers) {
        super(elem, enableResizers);
    }

    public URL getImageURL() {
        return super.getImageURL();
    }

    public void paint(Graphics g, Shape a) {
       super.paint(g,a);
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

    public void preferenceChanged(View child, boolean width, boolean height) {
        super.preferenceChanged(child, width, height);
    }
}
