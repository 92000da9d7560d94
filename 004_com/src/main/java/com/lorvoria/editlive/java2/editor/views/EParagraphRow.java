package com.lorvoria.editlive.java2.editor.views;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.SizeRequirements;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;

/**
 * One row of an EParagraphView. The flow strategy fills it with the views of a line; the float
 * manager widens its left and right insets to leave room for floats. A row can show the paragraph
 * mark after its last view: the line-break mark when it ends in a BR, the paragraph mark when it
 * is the last row.
 */
public class EParagraphRow extends BoxView {

    private static final Color MARK_COLOR = new Color(0x80, 0x80, 0xc0);

    private short _leftFloatInset;
    private short _rightFloatInset;
    private boolean _brRow;
    private boolean _lastRow;

    public EParagraphRow(Element element) {
        super(element, View.X_AXIS);
    }

    /**
     * The flow strategy supplies the children.
     */
    protected void loadChildren(ViewFactory f) {
    }

    public AttributeSet getAttributes() {
        View parent = getParent();
        return parent != null ? parent.getAttributes() : null;
    }

    /**
     * The row is aligned by the paragraph's alignment.
     */
    public float getAlignment(int axis) {
        if (axis == View.X_AXIS && getAttributes() != null) {
            switch (StyleConstants.getAlignment(getAttributes())) {
                case StyleConstants.ALIGN_CENTER:
                    return 0.5f;
                case StyleConstants.ALIGN_RIGHT:
                    return 1;
                default:
                    return 0;
            }
        }
        return super.getAlignment(axis);
    }

    /**
     * The row is as high as its line and its views stand on one baseline, as in a paragraph's row.
     */
    protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r) {
        return baselineRequirements(axis, r);
    }

    protected void layoutMinorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
        baselineLayout(targetSpan, axis, offsets, spans);
    }

    /**
     * A caret in a leaf view takes the full height of the row.
     */
    public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
        Rectangle row = a.getBounds();
        View v = getViewAtPosition(pos, row);
        if (v != null && !v.getElement().isLeaf()) {
            return super.modelToView(pos, a, b);
        }
        Rectangle r = super.modelToView(pos, a, b).getBounds();
        r.y = a.getBounds().y;
        r.height = a.getBounds().height;
        return r;
    }

    /**
     * The earliest start of the views in the row (floats may come first but start later).
     */
    public int getStartOffset() {
        if (getViewCount() == 0) {
            return super.getStartOffset();
        }
        int start = Integer.MAX_VALUE;
        for (int i = 0; i < getViewCount(); i++) {
            start = Math.min(start, getView(i).getStartOffset());
        }
        return start;
    }

    public int getEndOffset() {
        if (getViewCount() == 0) {
            return super.getEndOffset();
        }
        int end = 0;
        for (int i = 0; i < getViewCount(); i++) {
            end = Math.max(end, getView(i).getEndOffset());
        }
        return end;
    }

    /**
     * The child at the position, searched over all children since floats break the offset order.
     */
    protected int getViewIndexAtPosition(int pos) {
        if (pos < getStartOffset() || pos >= getEndOffset()) {
            return -1;
        }
        for (int i = getViewCount() - 1; i >= 0; i--) {
            View v = getView(i);
            if (pos >= v.getStartOffset() && pos < v.getEndOffset()) {
                return i;
            }
        }
        return -1;
    }

    public int getOffset(int axis, int childIndex) {
        return super.getOffset(axis, childIndex);
    }

    public int getSpan(int axis, int childIndex) {
        return super.getSpan(axis, childIndex);
    }

    public short getLeftInset() {
        return super.getLeftInset();
    }

    public short getRightInset() {
        return super.getRightInset();
    }

    /**
     * Clears the room left for floats.
     */
    public void resetInsets() {
        setInsets(getTopInset(), (short) (getLeftInset() - _leftFloatInset), getBottomInset(), (short) (getRightInset() - _rightFloatInset));
        _leftFloatInset = 0;
        _rightFloatInset = 0;
    }

    public void addToLeftInset(short inset) {
        _leftFloatInset += inset;
        setInsets(getTopInset(), (short) (getLeftInset() + inset), getBottomInset(), getRightInset());
    }

    public void addToRightInset(short inset) {
        _rightFloatInset += inset;
        setInsets(getTopInset(), getLeftInset(), getBottomInset(), (short) (getRightInset() + inset));
    }

    /**
     * True when the row holds views and all of them show images.
     */
    public boolean onlyContainsImageViews() {
        if (getViewCount() == 0) {
            return false;
        }
        for (int i = 0; i < getViewCount(); i++) {
            if (getView(i).getElement().getAttributes().getAttribute(StyleConstants.NameAttribute) != HTML.Tag.IMG) {
                return false;
            }
        }
        return true;
    }

    public void setBRRow(boolean showMark) {
        _brRow = showMark;
    }

    public void setLastRow(boolean showMark) {
        _lastRow = showMark;
    }

    public void paint(Graphics g, Shape allocation) {
        super.paint(g, allocation);
        if ((_brRow || _lastRow) && getViewCount() > 0) {
            Rectangle alloc = allocation.getBounds();
            int last = getViewCount() - 1;
            FontMetrics metrics = g.getFontMetrics();
            int x = alloc.x + getLeftInset() + getOffset(X_AXIS, last) + getSpan(X_AXIS, last);
            if (_brRow) {
                // the break itself takes the last place of the row
                x -= getSpan(X_AXIS, last);
            }
            Color old = g.getColor();
            g.setColor(MARK_COLOR);
            g.drawString(_brRow ? "\u21b5" : "\u00b6", x + 1, alloc.y + getTopInset() + metrics.getAscent());
            g.setColor(old);
        }
    }
}
