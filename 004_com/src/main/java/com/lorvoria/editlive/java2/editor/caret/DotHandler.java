package com.lorvoria.editlive.java2.editor.caret;

import java.awt.Point;

import javax.swing.text.Element;
import javax.swing.text.Position;

/**
 * What the mouse listener asks of the caret: where the dot and mark are, moving them, the element
 * depth the caret works at, and selecting a whole element.
 */
public interface DotHandler {

    int getDot();

    int getMark();

    void setDot(int dot, Position.Bias dotBias);

    void moveDot(int dot, Position.Bias dotBias);

    int getDepth();

    void setDepth(int depth);

    void setMagicDepth(int magicDepth);

    /**
     * The element at the position, no deeper than depth.
     */
    Element getElementAt(int pos, Position.Bias bias, int depth);

    void selectElement(Element el);

    /**
     * Whether the point is on the caret.
     */
    boolean contains(Point pt);
}
