package com.lorvoria.editlive.java2.editor.layout;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.grid.TableRowView;
import com.lorvoria.editlive.java2.editor.image.ImageView;
import com.lorvoria.editlive.util.view.ViewUtils;
import com.lorvoria.editlive.java2.editor.views.AView;

import java.awt.Shape;

import javax.swing.SwingConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

/**
 * Caret movement shared by container views. Floated and dimension-holder children are stepped
 * over, and -1 means no position remains in this view in that direction.
 */
public final class NextVisualPositionHelper {
    public static int getNextVisualPosition(View v, int pos, Position.Bias b, Shape a,
                                            int direction, Position.Bias[] biasRet) throws BadLocationException {
        int nextVisualPosition;
        boolean parentFlipEastAndWestAtEnds;
        boolean toTheRight;
        Shape childAllocation;
        int currentPosition;
        int selectedChildIndex;
        View selectedChildView;
        // SOUTH counts as forward like EAST; NORTH and WEST count as backward.
        toTheRight = direction == SwingConstants.EAST || direction == SwingConstants.SOUTH;
        // Repeats only while a child returns the same position with a different bias.
        while (true) {
            currentPosition = pos;
            // if pos is -1, then nextVisualPositionFrom(FORWARD) -> 0th offset, nextVisualPositionFrom(BACKWARD) -> length-1 offset
            if (pos == -1) {
                int currentViewIndex = toTheRight ? 0 : (v.getViewCount() - 1);
                selectedChildIndex = skipFloatedViews(v, currentViewIndex, toTheRight);
            } else {
                // A backward bias at pos > 0 means the caret trails the previous character, so the
                // child holding pos - 1 is used.
                boolean atAnEndOfLine = b == Position.Bias.Backward && pos > 0;
                int currentViewIndex = v.getViewIndex(atAnEndOfLine ? pos - 1 : pos, Position.Bias.Forward);
                selectedChildIndex = skipFloatedViews(v, currentViewIndex, toTheRight);
                if (!atAnEndOfLine && v instanceof ParagraphBoxView) {
                    ParagraphBoxView paragraphBoxView = (ParagraphBoxView) v;
                    boolean onLastLeafInView = paragraphBoxView.getEndOffset() - 1 == pos;
                    // On the paragraph box's last offset while moving forward, the search steps
                    // into the child that follows it.
                    if (onLastLeafInView && toTheRight) {
                        currentPosition++;
                        currentViewIndex = v.getViewIndex(currentPosition, b);
                        selectedChildIndex = skipFloatedViews(v, currentViewIndex, true);
                    }
                }
            }
            if (selectedChildIndex == -1 ||
                    // there are no child views remaining after this in that direction
                    selectedChildIndex == v.getViewCount()) {
                return -1;
            }
            selectedChildView = v.getView(selectedChildIndex);
            childAllocation = v.getChildAllocation(selectedChildIndex, a);
            nextVisualPosition = selectedChildView.getNextVisualPositionFrom(currentPosition, b, childAllocation, direction, biasRet);
            if (nextVisualPosition != currentPosition || biasRet[0] == b) {
                break;
            }
            // the child only changed the bias, so retry from the same position with the new bias
            b = biasRet[0];
            a = childAllocation;
            pos = currentPosition;
        }
        // Siblings are searched in the movement direction unless the paragraph asks for east and
        // west to be swapped at its ends.
        parentFlipEastAndWestAtEnds = toTheRight;

        boolean useParent;
        boolean isLeftOrRight = direction == SwingConstants.EAST || direction == SwingConstants.WEST;
        boolean isParagraphView = v instanceof EditableParagraphView;
        if (isLeftOrRight && isParagraphView) {
            EditableParagraphView paragraphView = (EditableParagraphView) v;
            useParent = paragraphView.flipEastAndWestAtEnds(currentPosition, b);
            if (useParent) {
                parentFlipEastAndWestAtEnds = !parentFlipEastAndWestAtEnds;
            }
        }
        // In a table row, vertical moves take the child's result as is, even -1, without trying
        // sibling cells.
        if (v instanceof TableRowView &&
                (direction == SwingConstants.NORTH || direction == SwingConstants.SOUTH)) {
            return nextVisualPosition;
        }
        // Each sibling is entered from its edge with pos -1 until one yields a position.
        while (nextVisualPosition == -1) {
            if (parentFlipEastAndWestAtEnds) {
                selectedChildIndex++;
            } else {
                selectedChildIndex--;
            }
            selectedChildIndex = skipFloatedViews(v, selectedChildIndex, parentFlipEastAndWestAtEnds);
            if ((selectedChildIndex < 0) || (selectedChildIndex >= v.getViewCount())) {
                // When a floated view runs out of children, the caret stays where it was instead
                // of reporting -1.
                if (ViewUtils.isFloated2(v)) {
                    return currentPosition;
                } else {
                    return -1;
                }
            }
            selectedChildView = v.getView(selectedChildIndex);
            if (ViewUtils.isFloated2(selectedChildView)) {
                continue;
            }
            final boolean isImpliedRule = ElementUtils.isImpliedHR(selectedChildView.getElement());
            if (isImpliedRule) {
                continue;
            }
            nextVisualPosition = selectedChildView.getNextVisualPositionFrom(-1, b, childAllocation, direction, biasRet);
            // Leaving from the view's end offset steps back one position, unless the last child is
            // a BR.
            if ((v instanceof AView) || (v instanceof ParagraphBoxView)) {
                useParent = v.getEndOffset() == currentPosition;
                if (useParent) {
                    boolean endsWithBreak = false;
                    int count = v.getViewCount();
                    if (count > 0) {
                        View lastChild = v.getView(count - 1);
                        final Element lastElement = lastChild.getElement();
                        final HTML.Tag tag = ElementUtils.getTag(lastElement);
                        endsWithBreak = tag == HTML.Tag.BR;
                    }
                    if (!endsWithBreak) {
                        nextVisualPosition--;
                    }
                }
            }
        }
        return nextVisualPosition;

    }

    /**
     * Returns the first index at or past the given one, in the given direction, that is not
     * skipped. It may return -1 or the view count. Dimension holders are always skipped;
     * right-floated images only when moving backward.
     */
    private static int skipFloatedViews(View view, int selectedChildIndex, boolean toTheRight) {
        while (selectedChildIndex >= 0 && selectedChildIndex < view.getViewCount()) {
            View newSelectedChildView = view.getView(selectedChildIndex);
            boolean skipChoice = false;
            if (newSelectedChildView instanceof DimensionHolder) {
                skipChoice = true;
            } else if (!toTheRight && newSelectedChildView instanceof ImageView) {
                ImageView imageView = (ImageView) newSelectedChildView;
                boolean isFloated = imageView.isFloated();
                skipChoice = isFloated && !imageView.isOnLeft();
            }
            if (!skipChoice) {
                break;
            }
            if (toTheRight) {
                selectedChildIndex++;
            } else {
                selectedChildIndex--;
            }
        }
        return selectedChildIndex;
    }

}
