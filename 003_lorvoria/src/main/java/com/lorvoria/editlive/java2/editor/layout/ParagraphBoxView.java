/*
 * Lays child views out in a horizontal box, with child views put in by other code, and takes its
 * start and end offsets from those children rather than from its element. Every x-axis span is
 * widened by the pilcrow width so the paragraph or line-break mark that paint draws at the right
 * edge has room. Horizontal alignment comes from the parent EditableParagraphView's justification,
 * and that parent's first-line indent is added to the left inset of its first box. Floated
 * FloatableView children are left out of height requirements, and right-floated ones are pushed to
 * the far end after the normal horizontal layout.
 */
package com.lorvoria.editlive.java2.editor.layout;

import com.lorvoria.editlive.java2.editor.flow.FloatableView;
import com.lorvoria.editlive.java2.editor.image.ImageView;
import com.lorvoria.editlive.util.view.ViewUtils;

import java.awt.Color;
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

public final class ParagraphBoxView extends BoxView {

    private boolean showParagraphMark;

    private boolean showLineBreakMark;

    /**
     * Starts at 10 and is overwritten on each x-axis span query. paintMarker uses whatever value
     * the last query stored.
     */
    private int markerWidth = 10;

    public ParagraphBoxView(Element element) {
        super(element, View.X_AXIS);
    }

    public final void setShowParagraphMark(boolean showParagraphMark) {
        this.showParagraphMark = showParagraphMark;
    }

    public final short getTopInset() {
        return super.getTopInset();
    }

    public final void setShowLineBreakMark(boolean showLineBreakMark) {
        this.showLineBreakMark = showLineBreakMark;
    }

    /**
     * The inset read here excludes the first-line indent, which getLeftInset adds on every read.
     * The compound assignment narrows the sum back to short, so totals above 32767 wrap.
     */
    public final void addLeftInset(short leftPadding) {
        leftPadding += super.getLeftInset();
        setInsets(getTopInset(), leftPadding, getBottomInset(), getRightInset());
    }

    /**
     * Uses super.getLeftInset so the first-line indent is not saved into the stored left inset.
     * The short sum wraps above 32767, as in addLeftInset.
     */
    public final void addRightInset(short paddingRight) {
        paddingRight += getRightInset();
        setInsets(getTopInset(), super.getLeftInset(), getBottomInset(), paddingRight);
    }

    public final void clearInsets() {
        setInsets((short) 0, (short) 0, (short) 0, (short) 0);
    }

    /**
     * The three span getters add the mark width only on the x axis; on the y axis
     * updateMarkerWidth adds 0.
     */
    public final float getMaximumSpan(int axis) {
        return super.getMaximumSpan(axis) + updateMarkerWidth(axis);
    }

    public final float getMinimumSpan(int axis) {
        return super.getMinimumSpan(axis) + updateMarkerWidth(axis);
    }

    public final float getPreferredSpan(int axis) {
        return super.getPreferredSpan(axis) + updateMarkerWidth(axis);
    }

    /**
     * Has a side effect: caches the pilcrow width in markerWidth for paintMarker, so the span
     * queries must run before painting for the mark to sit correctly.
     */
    private float updateMarkerWidth(int axis) {
        if (axis == View.X_AXIS) {
            markerWidth = ViewUtils.getPilcrowWidth(getContainer());
            return markerWidth;
        } else {
            return 0;
        }
    }

    /**
     * Left empty, so the box builds no child views from its element when it gets a parent.
     */
    protected final void loadChildren(ViewFactory f) {
    }

    public final void paint(Graphics g, Shape allocation) {
        // Children are painted first so the mark is drawn over them. The paragraph mark takes
        // priority when both flags are set.
        super.paint(g, allocation);
        if (showParagraphMark) {
            paintMarker(g, allocation, '\u00b6');
        } else if (showLineBreakMark) {
            paintMarker(g, allocation, '\u00ac');
        }
    }

    private void paintMarker(Graphics g, Shape allocation, final char paragraphSymbol) {
        Rectangle alloc = ViewUtils.toRectangle(allocation);
        g.setColor(Color.lightGray);
        // The mark is drawn markerWidth before the right edge. Example: alloc.x = 100, width 300
        // and markerWidth = 8 give x = 392 in either direction.
        int startX = alloc.x + alloc.width;
        int deltaFromEnd = markerWidth;
        int markerXPosition = startX - deltaFromEnd;

        // Using the font's maximum ascent as the baseline puts the top of the glyph level with the
        // top of the allocation.
        g.drawString(String.valueOf(paragraphSymbol), markerXPosition, alloc.y + g.getFontMetrics().getMaxAscent());
    }

    public final int getNextVisualPositionFrom(int pos, Position.Bias b, Shape a,
                                               int direction, Position.Bias[] biasRet) throws BadLocationException {
        return NextVisualPositionHelper.getNextVisualPosition(this, pos, b, a, direction, biasRet);
    }

    /**
     * Shares the parent's attributes and returns null while the box has no parent.
     */
    public final AttributeSet getAttributes() {
        View p;
        if ((p = getParent()) == null) {
            return null;
        }
        return p.getAttributes();
    }

    /**
     * Maps the parent's justification to a horizontal alignment, with justified text treated like
     * left. Other values, and the y axis, fall back to BoxView. The cast requires the parent to be
     * an EditableParagraphView.
     */
    public final float getAlignment(int axis) {
        if (axis == View.X_AXIS) {
            EditableParagraphView paragraphView = (EditableParagraphView) getParent();
            int justification = paragraphView.getJustification();
            switch (justification) {
                case StyleConstants.ALIGN_LEFT:
                    return 0;
                case StyleConstants.ALIGN_CENTER:
                    return 0.5f;
                case StyleConstants.ALIGN_RIGHT:
                    return 1.0f;
                case StyleConstants.ALIGN_JUSTIFIED:
                    return 0;
            }
        }

        return super.getAlignment(axis);
    }

    /**
     * For a leaf child, or when no child is found, the caret x comes from BoxView but y and height
     * are replaced by the whole allocation's. Example: allocation y=20, height 18 and a child
     * rectangle at y=24, height 12 give y=20, height 18.
     */
    public final Shape modelToView(int pos, Shape a, Position.Bias b)
            throws BadLocationException {
        Rectangle allocation = a.getBounds();
        View childView;
        childView = getViewAtPosition(pos, allocation);
        if (childView == null || childView.getElement().isLeaf()) {
            allocation = a.getBounds();
            int height = allocation.height;
            int y = allocation.y;
            allocation = super.modelToView(pos, a, b).getBounds();
            allocation.height = height;
            allocation.y = y;
            return allocation;
        }
        return super.modelToView(pos, a, b);
    }

    public final int viewToModel(float x, float y, Shape a, Position.Bias[] biasReturn) {
        // A box whose only child is a horizontal rule maps every point to its start offset with
        // forward bias.
        if (getViewCount() == 1 && getView(0) instanceof HorizontalRuleView) {
            biasReturn[0] = Position.Bias.Forward;
            return getStartOffset();
        }
        // An ArrayIndexOutOfBoundsException from BoxView's lookup sends the call to the
        // point-based fallback.
        try {
            return super.viewToModel(x, y, a, biasReturn);
        } catch (ArrayIndexOutOfBoundsException e) {
            return viewToModelFallback(x, y, a, biasReturn);
        }
    }

    /**
     * Asks the child under the point directly. If that also throws, it settles for the child's
     * start offset.
     */
    private int viewToModelFallback(float x, float y, Shape a, Position.Bias[] biasReturn) {
        Rectangle allocation = a.getBounds();
        View n = getViewAtPoint((int) x, (int) y, allocation);
        try {
            return n.viewToModel(x, y, a, biasReturn);
        } catch (ArrayIndexOutOfBoundsException e) {
            return n.getStartOffset();
        }
    }

    /**
     * The lowest child start offset. A box with no children returns Integer.MAX_VALUE here and 0
     * from getEndOffset, so getViewIndexAtPosition then returns -1 for every position.
     */
    public final int getStartOffset() {
        int startOffset = Integer.MAX_VALUE;
        for (int i = 0, n = getViewCount(); i < n; i++) {
            View v = getView(i);
            startOffset = Math.min(startOffset, v.getStartOffset());
        }
        return startOffset;
    }

    public final int getEndOffset() {
        int endOffset = 0;
        for (int i = 0, n = getViewCount(); i < n; i++) {
            View v = getView(i);
            endOffset = Math.max(endOffset, v.getEndOffset());
        }
        return endOffset;
    }

    public final int getOffset(int axis, int childIndex) {
        return super.getOffset(axis, childIndex);
    }

    public final int getSpan(int axis, int index) {
        return super.getSpan(axis, index);
    }

    /**
     * Floated children are placed at offset 0 with their preferred span. Every other child is
     * lined up on a shared line at targetLeadingSpan. Example: targetSpan 20 at alignment 0.5
     * gives a leading part of 10; a non-resizable child with preferred span 8 and alignment 0.5
     * gets offset 10 - 4 = 6 and span 8.
     */
    protected final void layoutMinorAxis(int targetSpan, int axis,
                                         int[] offsets, int spans[]) {
        int targetLeadingSpan = (int) (targetSpan * getAlignment(axis));
        int targetTrailingSpan = targetSpan - targetLeadingSpan;
        for (int i = 0, n = getViewCount(); i < n; i++) {
            View view;
            view = getView(i);
            if (view instanceof FloatableView &&
                    ((FloatableView) view).isFloated()) {
                offsets[i] = 0;
                spans[i] = (int) view.getPreferredSpan(axis);
            } else {
                float align = view.getAlignment(axis);
                int span = 0;
                if (view.getResizeWeight(axis) > 0) {
                    int min = (int) view.getMinimumSpan(axis);
                    int max = (int) view.getMaximumSpan(axis);
                    if (align == 0) {
                        span = Math.max(Math.min(max, targetTrailingSpan), min);
                    } else if (align == 1) {
                        span = Math.max(Math.min(max, targetLeadingSpan), min);
                    } else {
                        // The span is limited by whichever side, leading or trailing, runs out
                        // first, then clamped to the child's minimum and maximum.
                        int leadingSpan = (int) (targetLeadingSpan / align);
                        int trailingSpan = (int) (targetTrailingSpan / (1.0f - align));
                        span = Math.min(leadingSpan, trailingSpan);
                        span = Math.min(max, span);
                        span = Math.max(min, span);
                    }
                } else {
                    span = (int) view.getPreferredSpan(axis);
                }
                offsets[i] = targetLeadingSpan - (int) (span * align);
                spans[i] = span;
            }
        }
    }

    /**
     * Tracks the largest leading and trailing parts of the non-floated children. Example: one
     * child with preferred span 10 at alignment 0.5 (5 and 5) and one with 6 at alignment 1 (6 and
     * 0) give preferred 6 + 5 = 11 and alignment 6/11.
     */
    protected final SizeRequirements calculateMinorAxisRequirements(
            int axis, SizeRequirements r) {
        SizeRequirements leadingTotal = new SizeRequirements();
        SizeRequirements trailingTotal = new SizeRequirements();

        if (r == null) {
            r = new SizeRequirements();
        }
        r.alignment = 0.0f;


        for (int i = 0, n = getViewCount(); i < n; i++) {
            View view;
            view = getView(i);
            if (view instanceof FloatableView &&
                    ((FloatableView) view).isFloated()) {
                continue;
            }
            float align = view.getAlignment(axis);
            int pref = (int) view.getPreferredSpan(axis);
            int leading = (int) (align * pref);
            int trailing = pref - leading;
            leadingTotal.preferred = Math.max(leading, leadingTotal.preferred);
            trailingTotal.preferred = Math.max(trailing, trailingTotal.preferred);
            if (view.getResizeWeight(axis) > 0) {
                int min = (int) view.getMinimumSpan(axis);
                int minLeading = (int) (align * min);
                int minTrailing = min - minLeading;
                leadingTotal.minimum = Math.max(minLeading, leadingTotal.minimum);
                trailingTotal.minimum = Math.max(minTrailing, trailingTotal.minimum);
                int max = (int) view.getMaximumSpan(axis);
                int maxLeading = (int) (align * max);
                int maxTrailing = max - maxLeading;
                leadingTotal.maximum = Math.max(maxLeading, leadingTotal.maximum);
                trailingTotal.maximum = Math.max(maxTrailing, trailingTotal.maximum);
            } else {
                leadingTotal.minimum = Math.max(leading, leadingTotal.minimum);
                trailingTotal.minimum = Math.max(trailing, trailingTotal.minimum);
                leadingTotal.maximum = Math.max(leading, leadingTotal.maximum);
                trailingTotal.maximum = Math.max(trailing, trailingTotal.maximum);
            }
        }

        // Adding the parts as longs stops an int overflow, and the result is capped at
        // Integer.MAX_VALUE.
        r.preferred = (int) Math.min((long) leadingTotal.preferred + (long) trailingTotal.preferred,
                Integer.MAX_VALUE);
        if (r.preferred > 0) {
            r.alignment = (float) leadingTotal.preferred / r.preferred;
        }

        // Alignments of exactly 0 or 1 take one side directly, which avoids dividing by zero
        // below.
        if (r.alignment == 0) {
            r.minimum = trailingTotal.minimum;
            r.maximum = trailingTotal.maximum;
        } else if (r.alignment == 1) {
            r.minimum = leadingTotal.minimum;
            r.maximum = leadingTotal.maximum;
        } else {
            r.minimum = Math.max((int) (leadingTotal.minimum / r.alignment),
                    (int) (trailingTotal.minimum / (1.0f - r.alignment)));
            r.maximum = Math.min((int) (leadingTotal.maximum / r.alignment),
                    (int) (trailingTotal.maximum / (1.0f - r.alignment)));
            // Rounding can put the maximum below the minimum, so it is raised to match.
            if (r.maximum < r.minimum) {
                r.maximum = r.minimum;
            }
        }
        return r;
    }

    /**
     * Accepts only positions in [start, end). It searches from the last child backward, so where
     * child ranges overlap the later child wins.
     */
    protected final int getViewIndexAtPosition(int pos) {
        int startOffset = getStartOffset();
        int endOffset = getEndOffset();
        if (pos < startOffset || pos >= endOffset) {
            return -1;
        }
        for (int hint = getViewCount() - 1; hint >= 0; hint--) {
            View v = getView(hint);
            if (pos >= v.getStartOffset() && pos < v.getEndOffset()) {
                return hint;
            }
        }
        return -1;
    }

    /**
     * Only the parent's first child gets the first-line indent added. The cast requires the parent
     * to be an EditableParagraphView.
     */
    public final short getLeftInset() {
        int firstLineIndent = 0;
        View pView;
        if ((pView = getParent()) != null) {
            View fv = pView.getView(0);
            boolean isFirstParagraphView = (this == fv);
            if (isFirstParagraphView) {
                EditableParagraphView paragraphView = (EditableParagraphView) pView;
                firstLineIndent = paragraphView.getFirstLineIndent();
            }
        }
        return (short) (super.getLeftInset() + firstLineIndent);
    }

    /**
     * Adds the floated breadth the containing block reports at the allocation's y to the inside
     * width. This happens only when the allocation is a Rectangle.
     */
    protected final Rectangle getInsideAllocation(Shape alloc) {
        Rectangle inside = super.getInsideAllocation(alloc);
        if (alloc instanceof Rectangle) {
            Rectangle r = (Rectangle) alloc;
            float floatedBreadth = ViewUtils.findContainingBlock(this).getFloatedBreadth(r.y);
            inside.width += floatedBreadth;
        }
        return inside;
    }

    public final short getRightInset() {
        return super.getRightInset();
    }

    /**
     * After BoxView's layout, each right-floated child except index 0 is moved by the space left
     * over. Example: targetSpan 300 with spans totalling 200 moves such a child from offset 150 to
     * 250. If the spans exceed targetSpan, the shift is negative.
     */
    protected final void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
        super.layoutMajorAxis(targetSpan, axis, offsets, spans);
        int sum = 0;
        for (int i : spans) {
            sum += i;
        }
        for (int i = getViewCount() - 1; i > 0; i--) {
            View view;
            view = getView(i);
            if (view instanceof FloatableView) {
                FloatableView floatableView = (FloatableView) view;
                if (floatableView.isFloated() && !floatableView.isOnLeft()) {
                    offsets[i] = offsets[i] + (targetSpan - sum);
                }
            }
        }
    }

    /**
     * An empty box keeps BoxView's requirements. Otherwise ParagraphRules may make the maximum
     * unbounded.
     */
    protected final SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements r) {
        final SizeRequirements sizeRequirements = super.calculateMajorAxisRequirements(axis, r);
        if (getViewCount() == 0) {
            return sizeRequirements;
        }
        boolean isUnbounded = ParagraphRules.isUnbounded(this);
        if (isUnbounded) {
            sizeRequirements.maximum = Integer.MAX_VALUE;
        }
        return sizeRequirements;
    }

    /**
     * Also returns true when the box has no children.
     */
    public final boolean hasOnlyImageChildren() {
        for (int i = 0; i < getViewCount(); i++) {
            boolean notAnImage = !(getView(i) instanceof ImageView);
            if (notAnImage) {
                return false;
            }
        }
        return true;
    }

}
