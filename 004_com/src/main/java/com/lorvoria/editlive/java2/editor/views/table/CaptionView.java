package com.lorvoria.editlive.java2.editor.views.table;

import com.lorvoria.editlive.java2.editor.views.EParagraphView;

import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;

public class CaptionView extends EParagraphView {
    boolean _testingMode;

    public CaptionView(Element el) {
        super(el);
    }

    public short getTopInset() {
        return super.getTopInset();
    }

    public short getBottomInset() {
        return super.getBottomInset();
    }


    public float getPreferredSpan(int axis) {
        return increaseVerticalSpan(axis, super.getPreferredSpan(axis));
    }

    public float getMinimumSpan(int axis) {
        return increaseVerticalSpan(axis, super.getMinimumSpan(axis));
    }

    /**
     * Adds a little extra height, plus the parent table's top inset, along the vertical axis.
     *
     * @param min the span to increase.
     */
    float increaseVerticalSpan(int axis, float min) {
        // For example, a preferred height of 20 with a table top inset of 4 gives 20 + 2 + 4 = 26.
        if (axis == Y_AXIS) {
            min += 2;
            // The parent must be an ETableView or null; any other parent view makes this cast
            // throw.
            ETableView parent = (ETableView) getParent();
            if (parent != null) min += parent.getTopInset();
        }
        return min;
    }

    /**
     * Keyboard navigation never moves into the caption, so -1 is returned for every direction.
     */

    public int getNextVisualPositionFrom(int pos, Position.Bias b, Shape a, int direction, Position.Bias[] biasRet) throws BadLocationException {
        return -1;
    }
}
