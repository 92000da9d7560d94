/*
 * Moves the caret one visual step in a compass direction, or extends the selection that way, and
 * then corrects where it lands around table ancestors, sections, lists and floated blocks.
 * actionPerformed asks the text UI for the next visual position. findVisibleTarget steps past
 * positions the caret must skip. For plain moves, adjustForTempParagraph may snap the result to
 * the edge of an enclosing ancestor. Snapping goes through startOf and endOf, which ask the shared
 * OperationDocumentModifier to insert a temporary paragraph there. That modifier is flagged as
 * adjusting for the whole move, and a selected element may be released once the caret has moved.
 */
package com.lorvoria.editlive.java2.editor.actions;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.core.data.Values;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.editable.ContentEditable;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.EditorStyleSheet;
import com.lorvoria.editlive.java2.editor.OperationDocumentModifier;
import com.lorvoria.editlive.java2.editor.caret.EditorCaret;
import com.lorvoria.editlive.java2.editor.lists.ListUtils;
import com.lorvoria.editlive.java2.editor.html.style.sets.AttributeSetImpl;
import com.lorvoria.editlive.javainternals.SystemProperties;
import com.lorvoria.editlive.model.html.SectionTag;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.ui.threading.Dispatcher;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.SwingConstants;
import javax.swing.plaf.TextUI;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.TextAction;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * isForward only covers EAST and SOUTH, and isBackward only covers WEST and NORTH, so any other
 * direction value takes neither directional branch below.
 */
public class CaretMoveAction extends TextAction {
    private static final Log LOG = LogFactory.getLog(CaretMoveAction.class);

    /**
     * When true, moveDot keeps the selection mark and adjustForTempParagraph is not run.
     */
    private final boolean extendSelection;
    private final int direction;
    /**
     * Shared modifier that supplies the selected element, carries the adjusting flag and performs
     * temporary paragraph insertions.
     */
    private final OperationDocumentModifier caretController;

    public CaretMoveAction(String name, boolean extendSelection, int direction, OperationDocumentModifier caretController) {
        super(name);
        this.caretController = caretController;
        this.extendSelection = extendSelection;
        this.direction = direction;
    }

    public void actionPerformed(ActionEvent e) {
        EditorPane target = (EditorPane)getTextComponent(e);

        if(target != null) {
            EditorCaret caret = target.getEditorCaret();
            int oldDot = caret.getDot();
            caret.setMagicDepth(Integer.MAX_VALUE);
            // Outside a CONTENT element the keystroke is first used to push the caret depth to its
            // maximum; if that changes the depth, the key press ends there and the dot does not
            // move.
            if(caret.getDotElement().getAttributes().getAttribute(AttributeSet.NameAttribute) != HTML.Tag.CONTENT){
                int oldDepth = caret.getDepth();
                caret.setDepth(Integer.MAX_VALUE);
                if (caret.getDepth() != oldDepth) {
                    return;
                }
            }

            // Read before moving so that vertical moves keep their horizontal coordinate; if it is
            // null on a NORTH or SOUTH move, it is taken from the old dot's view rectangle.
            Point magicCaretPosition = caret.getMagicCaretPosition();
            try {
                Element selectedDiv = caretController.getSelectedElement();
                // Kept set for the whole move and cleared in the finally block, so the flag is
                // reset even when a BadLocationException escapes.
                caretController.setAdjusting(true);

                TextUI ui = target.getUI();
                // One-element out parameter that getNextVisualPositionFrom fills with the bias of
                // the new position; if it stays null, Forward is used.
                Position.Bias[] bias = new Position.Bias[1];
                Position.Bias biasRet = caret.getDotBias();

                int nextPosition = ui.getNextVisualPositionFrom
                (target, oldDot, biasRet, direction, bias);

                if (magicCaretPosition == null &&
                        (direction == SwingConstants.NORTH || direction == SwingConstants.SOUTH)) {
                    Rectangle r = ui.modelToView(target, oldDot, biasRet);
                    magicCaretPosition = new Point(r.x, r.y);
                }

                nextPosition = findVisibleTarget(target, caret, bias, ui, biasRet, nextPosition);

                if (!extendSelection) {
                    // oldDot is passed so the adjustment can compare the paragraphs and table
                    // ancestors before and after the move.
                    nextPosition = adjustForTempParagraph(target, nextPosition, oldDot);
                }

                if (bias[0] == null) {
                    bias[0] = Position.Bias.Forward;
                }
                if (extendSelection) {
                    caret.moveDot(nextPosition, bias[0]);
                } else {
                    caret.setDot(nextPosition, bias[0]);
                }
                // Re-applied after the dot changes, so that repeated up or down presses keep the
                // column captured before the first move.
                if (magicCaretPosition != null &&
                        (direction == SwingConstants.NORTH || direction == SwingConstants.SOUTH)) {
                    target.getCaret().setMagicCaretPosition(magicCaretPosition);
                }

                // The selected element is released on backward moves, and on forward moves unless
                // it ends exactly where body ends; it is kept when it is empty, or when it is a
                // direct child of body and the caret stayed at body's start offset.
                if (selectedDiv != null && (isBackward() || isForward() && !isLastInBody(selectedDiv))) {
                    Element body = ElementUtils.getAncestorWithTag(HTML.Tag.BODY, selectedDiv);
                    if (!(selectedDiv.getParentElement() == body
                            && oldDot == body.getStartOffset()
                            && oldDot == caret.getDot())
                            && selectedDiv.getStartOffset() != selectedDiv.getEndOffset()) {

                        caretController.releaseElement(selectedDiv);
                    }
                }
            }
            catch(BadLocationException ble) {
                // A failure before setDot leaves the caret at its old position, and only a debug
                // entry is logged.
                LOG.debug("Failed to determine next visual position.", ble);
            } finally {
                caretController.setAdjusting(false);
            }
        }
    }

    private int findVisibleTarget(EditorPane target,
                                  EditorCaret caret,
                                  Position.Bias[] bias,
                                  TextUI ui,
                                  Position.Bias biasRet,
                                  int nextPosition) throws BadLocationException {
        // Keeps stepping in the same direction while the caret reports the position as one to
        // skip; the break at the unchanged position stops an endless loop at the document's edge.
        while (caret.shouldSkip(nextPosition)) {
            int lastPosition = nextPosition;
            nextPosition = ui.getNextVisualPositionFrom(target, nextPosition, biasRet, direction, bias);
            // Stop once the position no longer advances
            if (lastPosition == nextPosition) {
                break;
            }
        }
        return nextPosition;
    }

    /**
     * Returns the possibly snapped offset; any exception inside is logged and the value of pos
     * reached so far is kept, and a changed result is also queued for a later caret update.
     */
    private int adjustForTempParagraph(final EditorPane target, int nextPos, int oldDot) {
        int pos = nextPos;

        // With the system property off, the position from the UI is used unchanged.
        if (!SystemProperties.getUseTempParagraphForDivs()) {
            return pos;
        }

        try {
            EditorDocument doc = target.getEditorDocument();
            Element old = doc.getParagraphElement(oldDot);
            Element n = doc.getParagraphElement(pos);
            Element oldAncestor = ElementUtils.getTableAncestor(old);
            Element newAncestor = ElementUtils.getTableAncestor(n);

            // When this is true, every adjustment is skipped; it also holds when both table
            // ancestors are null and the caret moved, since null equals null.
            boolean crossesCellBoundary =
                    (oldAncestor == newAncestor && oldDot != pos) ||
                            (SectionTag.isSection(oldAncestor) && isFloated(doc, oldAncestor)) ||
                            (oldAncestor != null && newAncestor != null &&
                                    (ListUtils.isList(ElementUtils.getCommonParent(oldAncestor, newAncestor)) ||
                                            ContentEditable
                                                    .getContentEditableValue(ElementUtils.getCommonParent(oldAncestor, newAncestor).getAttributes()).containsAttribute(Values.of(Values.DEFAULT_FLOAT))));

            if (!crossesCellBoundary) {
                // Moving between two different, non-empty paragraphs that are siblings or one
                // level apart needs no correction.
                if (areAdjacentEnough(old, n) && hasLength(old) && hasLength(n)) {
                    if (old != n) {
                        return pos;
                    }
                }
                // A paragraph spanning one offset or less counts as empty, so leaving an empty
                // paragraph while nothing is selected also keeps the UI's position.
                if (areAdjacentEnough(old, n) && (!hasLength(old) && caretController.getSelectedElement() == null) && old != n) {
                    return pos;
                }
                // If the new ancestor, or any table ancestor above it, is a sibling of the old
                // one, the caret stops at the old ancestor's start or end instead of jumping into
                // the neighbour.
                if (haveRelatedAncestorCells(oldAncestor, newAncestor)) {
                    if (isBackward()) {
                        return startOf(oldAncestor);
                    } else {
                        return endOf(oldAncestor);
                    }
                }
                if (oldAncestor != null && isOffsetOutside(oldAncestor, pos) && ElementUtils.getTableAncestor(oldAncestor.getParentElement()) != null) {
                    if (isBackward()) {
                        return adjustToSection(oldAncestor, newAncestor, pos);
                    } else {
                        return snapToEnd(oldAncestor, pos);
                    }
                }

                // If the step lands on a table or section three levels down inside the old
                // ancestor, the caret goes to that block's far edge: its end when moving backward,
                // its start when moving forward.
                if (oldAncestor != null && oldDot != pos) {
                    Element dotAncestor = childAt(oldAncestor, oldDot);
                    Element posAncestor = childAt(oldAncestor, pos);
                    if (dotAncestor != posAncestor &&
                            !isOffsetOutside(oldAncestor, pos) && (ElementUtils.getTag(deepestChildAt(oldAncestor, pos)) == HTML.Tag.TABLE ||
                                                                   SectionTag.isSection(ElementUtils.getTag(deepestChildAt(oldAncestor, pos))))) {
                        Element destAncestor = deepestChildAt(oldAncestor, pos);
                        if (isBackward()) {
                        return endOf(destAncestor);
                        } else {
                        return startOf(destAncestor);
                        }
                    }
                }

                // Walk up through any cells skipped over between the old
                // and the new position.
                boolean skippedOver = false;
                // Set to -1 when the new position has no table ancestor, and to 1 when only the
                // old one has none; otherwise it is the difference of nesting depths below the
                // common parent, so old at depth 1 and new at depth 3 gives 2.
                int cellToCellDistance;
                if (newAncestor == null) {
                    cellToCellDistance = -1;
                } else if (oldAncestor == null) {
                    cellToCellDistance = 1;
                } else {
                    Element commonAnc = ElementUtils.getCommonParent(oldAncestor, newAncestor);
                    cellToCellDistance = Math.abs(ElementUtils.getDepthBetween(commonAnc, oldAncestor) -
                                                  ElementUtils.getDepthBetween(commonAnc, newAncestor));
                }

                if (cellToCellDistance > 0) {
                    Element skippedCellAt;
                    // newAncestor is non-null here because a positive distance excludes that case;
                    // walking upward, newAncestor ends as the highest skipped ancestor that still
                    // has its own table ancestor other than oldAncestor.
                    for (skippedCellAt = ElementUtils.getTableAncestor(newAncestor.getParentElement());
                         skippedCellAt != null && skippedCellAt != oldAncestor;
                         skippedCellAt = ElementUtils.getTableAncestor(skippedCellAt.getParentElement())) {
                        skippedOver = true;
                        Element tableAnc = ElementUtils.getTableAncestor(skippedCellAt.getParentElement());
                        if (tableAnc != null && tableAnc != oldAncestor) {
                            newAncestor = skippedCellAt;
                        }
                    }
                    if (skippedOver) {
                        // Clearing oldAncestor routes the code below into the branch that snaps to
                        // the edge of the skipped ancestor.
                        oldAncestor = null;
                    }
                }

                Element ancestor = ElementUtils.getAncestorTableOrBody(old);

                if (oldAncestor == null) {
                    if (skippedOver && newAncestor != null) {
                        if (isBackward()) {
                            pos = endOf(newAncestor);
                        } else if (isForward()) {
                            pos = startOf(newAncestor);
                        }
                    } else if (isBackward() && ElementUtils.getPreviousSibling(old).getStartOffset() == ancestor.getStartOffset()
                            && ElementUtils.isImpliedHR(ElementUtils.getPreviousSibling(old))) {
                        pos = startOf(ElementUtils.getPreviousSibling(old));
                    }


                } else {
                    if (isBackward()) {
                        // Moving backward to or past the old ancestor's start, or out of an
                        // ancestor that begins its container, snaps to its start when no earlier
                        // paragraph precedes it.
                        if (pos <= oldAncestor.getStartOffset() ||
                                oldAncestor.getStartOffset() == ancestor.getStartOffset()) {
                            pos = adjustToSection(oldAncestor, newAncestor, pos);
                        } else {
                            // Otherwise the preceding sibling is checked, and the same snap is
                            // made when that sibling floats left or right.
                            Element div = oldAncestor.getParentElement().getElement(ElementUtils.getIndexInParent(oldAncestor) - 1);
                            if (isFloated(doc, div)) {
                                pos = adjustToSection(oldAncestor, newAncestor, pos);
                            }
                        }
                    } else if (isForward()) {
                        int oldAncestorEndOffset = oldAncestor.getEndOffset();
                        // Forward mirror: snap to the end when the move leaves the old ancestor,
                        // or when that ancestor ends its container at equal depth.
                        if (pos >= oldAncestorEndOffset
                                || oldAncestorEndOffset == ancestor.getEndOffset() && cellToCellDistance == 0) {
                            pos = snapToEnd(oldAncestor, pos);
                        }
                    }
                }

            }
        } catch (Exception e) {
            LOG.error("Unable to insert temporary paragraph", e);
        }
        if (nextPos != pos) {
            final int adjustedPosition = pos;
            // Queues a second setCaretPosition to the same offset through Dispatcher, in addition
            // to the setDot made in actionPerformed.
            Dispatcher.post(new Runnable() {
                public void run() {
                    target.setCaretPosition(adjustedPosition);
                }
            });
        }
        return pos;
    }

    private boolean haveRelatedAncestorCells(Element oldAncestor, Element newAncestor) {
        if (oldAncestor != null) {
            for (Element cell = newAncestor; cell != null; cell = ElementUtils.getTableAncestor(cell.getParentElement())) {
                if (ElementUtils.areSiblings(oldAncestor, cell)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isForward() {
        return (direction == SwingConstants.EAST ||
                    direction == SwingConstants.SOUTH);
    }

    private boolean isBackward() {
        return (direction == SwingConstants.WEST ||
                    direction == SwingConstants.NORTH);
    }

    /**
     * Depths are counted from the common parent; siblings give 1 and 1, and one element nested one
     * level deeper gives 2 and 1, or 1 and 2.
     */
    private static boolean areAdjacentEnough(Element base1, Element base2) {
        Element commonAnc = ElementUtils.getCommonParent(base1, base2);
        int i = ElementUtils.getDepthBetween(commonAnc, base1);
        int j = ElementUtils.getDepthBetween(commonAnc, base2);
        return i == 1 && j == 1 || i == 2 && j == 1 || i == 1 && j == 2;
    }

    private static boolean hasLength(Element base) {
        // The length must exceed one because a paragraph holding only its trailing newline spans
        // exactly one offset.
        final int i = base.getEndOffset() - base.getStartOffset();
        return i > 1;
    }

    private static Element deepestChildAt(Element oldAncestor, int pos) {
        // Descends exactly three levels, each time choosing the child that contains pos.
        return childAt(childAt(childAt(oldAncestor, pos), pos), pos);
    }

    private static Element childAt(Element div, int pos) {
        return div.getElement(div.getElementIndex(pos));
    }

    private static boolean isLastInBody(Element element) {
        Element parent = element.getParentElement();
        return ElementUtils.getTag(parent) == HTML.Tag.BODY && parent.getEndOffset() == element.getEndOffset();
    }

    private static boolean isOffsetOutside(Element oldAncestor, int pos) {
        // Treats the ancestor as the half-open range from its start to its end, so pos equal to
        // the end offset counts as outside.
        return !(pos >= oldAncestor.getStartOffset() && oldAncestor.getEndOffset() > pos);
    }

    private static boolean isFloated(EditorDocument doc, Element div) {
        Object value = ((EditorStyleSheet)doc.getStyleSheet())
                .getResolvedAttributes(div).getAttribute(CSS.Attribute.FLOAT);
        // Only the resolved CSS float values left and right count; a null or any other value gives
        // false.
        return "left".equals(value) || "right".equals(value);
    }

    private int adjustToSection(Element oldAncestor, Element newAncestor, int pos) throws BadLocationException {
        // Only applies when the new position is not directly nested in oldAncestor; then, if no
        // paragraph comes before oldAncestor in its parent, the caret goes to its start.
        if (newAncestor == null || oldAncestor != ElementUtils.getTableAncestor(newAncestor.getParentElement())) {
            int index = ElementUtils.getIndexInParent(oldAncestor);
            if (ElementUtils.noPreviousP(oldAncestor.getParentElement(), index)) {
                return startOf(oldAncestor);
            }
        }
        return pos;
    }

    private int snapToEnd(Element oldAncestor, int pos) throws BadLocationException {
        int index = ElementUtils.getIndexInParent(oldAncestor);
        // Mirror of adjustToSection: with no paragraph after oldAncestor in its parent, the caret
        // goes to the ancestor's end.
        if (ElementUtils.noSubsequentP(oldAncestor.getParentElement(), index)) {
            return endOf(oldAncestor);
        }
        return pos;
    }

    private int startOf(Element oldAncestor) throws BadLocationException {
        int nextPosition = oldAncestor.getStartOffset();
        //Try jumping a level up if the start offset is unavailable
        if (!notifyOffset(oldAncestor, nextPosition)) {
            Element destinationElement = ElementUtils.getPreviousSibling(oldAncestor);
            if (destinationElement == null) {
                destinationElement = oldAncestor.getParentElement();
            }
            nextPosition = destinationElement.getStartOffset();
        }
        return nextPosition;
    }

    private int endOf(Element oldAncestor) throws BadLocationException {
        int nextPosition = oldAncestor.getEndOffset();
        // The insertion result is ignored, so the end offset is returned either way.
        notifyOffset(oldAncestor, nextPosition);
        return nextPosition;
    }

    private boolean notifyOffset(Element oldAncestor, int nextPosition) throws BadLocationException {
        boolean adjusted;
        Element destinationAncestor = oldAncestor.getParentElement();
        // Sections get a temporary paragraph only while the system property is on; any other
        // element always gets one at the offset, inside its parent, and the return value reports
        // whether an insertion was requested.
        if (!SectionTag.isSection(oldAncestor) || SystemProperties.getUseTempParagraphForDivs()) {
            caretController.insertTemporaryParagraph(nextPosition, destinationAncestor);
            adjusted = true;
        } else {
            adjusted = false;
        }
        return adjusted;
    }

    static {
        new AttributeSetImpl().addAttribute(StyleConstants.NameAttribute,HTML.Tag.IMPLIED);
    }

}
