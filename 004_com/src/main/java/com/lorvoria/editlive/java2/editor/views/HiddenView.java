package com.lorvoria.editlive.java2.editor.views;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;

/**
 * A view for an element that is kept in the document but not shown (image maps, areas, the
 * editor's custom tag markers): it takes no room and paints nothing.
 */
public class HiddenView extends View {

    public HiddenView(Element element) {
        super(element);
    }

    public float getPreferredSpan(int axis) {
        return 0;
    }

    public float getMaximumSpan(int axis) {
        return 0;
    }

    public void paint(Graphics g, Shape allocation) {
    }

    public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
        Rectangle alloc = a.getBounds();
        return new Rectangle(alloc.x, alloc.y, 0, alloc.height);
    }

    public int viewToModel(float x, float y, Shape a, Position.Bias[] biasReturn) {
        biasReturn[0] = Position.Bias.Forward;
        return getStartOffset();
    }
}
