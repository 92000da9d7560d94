package com.lorvoria.editlive.java2.editor.view;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;

/**
 * <p>A view that takes up no space and marks a placeholder in the document.</p>
 */
public class PlaceholderView extends View
{
    public PlaceholderView(Element elem)
    {
        super(elem);
    }

    /**
     * @return 0.0f
     */
    public float getPreferredSpan(int axis)
    {
        return 0.0f;
    }

    /**
     * @return 0.0f
     */
    public float getMaximumSpan(int axis)
    {
        return 0.0f;
    }

    /**
     * @return 0.0f
     */
    public float getMinimumSpan(int axis)
    {
        return 0.0f;
    }

    /**
     * Fills the allocation in red.
     */
    public void paint(Graphics g, Shape allocation)
    {
        g.setColor(Color.red);
        ((Graphics2D)g).fill(allocation);
    }

    public int viewToModel(float x, float y, Shape allocation, Position.Bias[] bias)
    {
        // Maps any point to the offset just before this element, or to 0 at the start of the document.
        return Math.max(getStartOffset() - 1, 0);
    }

    /**
     * The allocation is returned unchanged as the caret shape.
     */
    public Shape modelToView(int pos, Shape allocation, Position.Bias bias) throws BadLocationException
    {
        return allocation;
    }

    /**
     * Does not support caret positioning.
     */
    public int getNextVisualPositionFrom(int pos, Position.Bias bias, Shape a,
                                         int direction, Position.Bias[] biasRet) throws BadLocationException
    {
        return -1;
    }

}
