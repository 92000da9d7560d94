/*
 * Paints buttons with a rounded outline and, while pressed or selected, a vertical two-colour
 * gradient fill. BasicButtonUI then draws the label and icon on top.
 */
package com.lorvoria.editlive.plugins.autoSave;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;

public class RoundedCornersButtonUI extends BasicButtonUI {

    static final double CURVE = 7d;

    Shape getBorderShape(Component component) {
        // One pixel is taken off the width and height so the stroke from draw stays inside the
        // component; CURVE gives both arc sizes.
        return new RoundRectangle2D.Double(0, 0, component.getWidth() - 1, component.getHeight() - 1, CURVE, CURVE);
    }

    public void paint(Graphics g, JComponent c) {
        Graphics2D graphics2d = (Graphics2D) g;
        Shape shape = getBorderShape(c);

        //gradient fill, depending on the state of the button
        ButtonModel buttonModel = ((AbstractButton) c).getModel();


        // Pressed counts only while the model is also armed, so moving the pointer off a held
        // button stops the fill.
        boolean isPressed = buttonModel.isArmed() && buttonModel.isPressed();
        boolean isSelected = buttonModel.isSelected();

        if (isPressed || isSelected) {
            // The gradient runs from y 0 to the component height, inside the same rounded shape as
            // the outline.
            graphics2d.setPaint(new GradientPaint(0, 0, new Color(0xADC9E5), 1, c.getHeight(), new Color(0xDDEFFF)));
            graphics2d.fill(shape);
        }

        //anti-aliased outline
        graphics2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics2d.setColor(new Color(0x6A7CB6));
        graphics2d.draw(shape);
        // Antialiasing is set off after the outline, so the label painted next does not inherit
        // the on setting.
        graphics2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

        // Called last so the text and icon are drawn above the fill and the outline.
        superPaint(g, c);
    }

    void superPaint(Graphics g, JComponent c) {
        super.paint(g, c);
    }
}
