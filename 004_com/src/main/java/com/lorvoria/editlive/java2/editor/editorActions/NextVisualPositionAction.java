/*
 * Moves the caret one visual step in a fixed compass direction and, for plain (non-selecting)
 * moves, may insert a temporary empty paragraph so the caret can land beside a div or table it
 * leaves, enters or skips. actionPerformed first tries to push the caret deeper; if that changes
 * nothing, updateCaret asks the TextUI for the next position, passes it through
 * modifyDocumentFromNavigationIfRequired, then sets or extends the dot. The shared document
 * modifier tracks the last temporary paragraph; after the move, an earlier one is removed unless
 * it should stay. Each insertion that shifts the dot schedules a later layout refresh of the view
 * at the new dot.
 */
package com.lorvoria.editlive.java2.editor.editorActions;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifierImpl;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.LorvoriaStyleSheet;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.impl.view.ViewAttributeSet;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.lists.ListActions;
import com.lorvoria.editlive.util.core.VersionUtils;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.plaf.TextUI;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.TextAction;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Function for handling making use of temporary paragraphs when moving the caret
 * around in divs.
 * Before navigation, we check how deep inside a div tag the caret is.  If the
 * caret is not at the top level of the div, we do the following:
 * 1) get the direction of movement
 * 2) if the caret is not at (end | start).  then we just perfrom the same action
 * as the default
 * 3) if the caret is at (end | start), we insert a paragraph element (either before
 * or after the caret, as dictated by direction) if the caret's depth is 
 * (not equal to || max depth of div) or (no element exists in the direction of movement).
 * Afterwards, we send a preference changed message to the component to ensure that it's
 * layout is rendered properly.
 */
public class NextVisualPositionAction extends TextAction
{
  private static final AttributeSetFactory attributeSetFactory = new DefaultAttributeSetFactory();
  private static final Log log = LogFactory.getLog(NextVisualPositionAction.class);
  /**
   * System property name read by getSystemProperty: absent, blank or any value other than "false"
   * (case ignored) turns temporary paragraphs on; "false" turns all insertion off.
   */
  public static final String USE_TEMP_PARAGRAPHS_FOR_DIVS = "useTemporaryParagraphs";
  private static final long serialVersionUID = -6865874911696392478L;

  static {
    final MutableAttributeSet _toImplied = attributeSetFactory.ordered();
    _toImplied.addAttribute(StyleConstants.NameAttribute, HTML.Tag.IMPLIED);
  }

  /**
   * True extends the selection with moveDot and never edits the document; false collapses the
   * caret with setDot and allows temporary paragraph insertion.
   */
  private final boolean select;
  /**
   * A SwingConstants value; NORTH and WEST count as backwards, SOUTH and EAST as forwards, and any
   * other value is neither.
   */
  private final int _direction;
  /**
   * Inserts and removes temporary paragraphs and remembers the last one inserted; shared with the
   * caller, so its state outlives this action.
   */
  private final DocumentModifierImpl _documentModifier;

  public NextVisualPositionAction(final String nm, final boolean select, final int direction, final DocumentModifierImpl documentModifier)
  {
    super(nm);
    _documentModifier = documentModifier;
    this.select = select;
    _direction = direction;
  }

  public void actionPerformed(final ActionEvent e)
  {
    // getTextComponent yields null when no text component is found; otherwise the cast requires an
    // HTMLPane.
    final HTMLPane target = (HTMLPane)getTextComponent(e);
    if (target != null) {

      // maximize depth to get a 'correct' depth from the caret!
      final ECaret caret = target.getECaret();
      final int dot = caret.getDot();
      // With the magic depth at its maximum, a non-content dot element gets a chance to descend;
      // if setDepth actually changes the depth, that descent is the whole keystroke and the caret
      // does not move.
      caret.setMagicDepth(Integer.MAX_VALUE);
      if (caret.getDotElement().getAttributes().getAttribute(AttributeSet.NameAttribute) != HTML.Tag.CONTENT) {
        final int origDepth = caret.getDepth();
        caret.setDepth(Integer.MAX_VALUE);
        if (caret.getDepth() != origDepth) {
          return;
        }
      }

      // Captured before moving so vertical moves can write it back after the dot changes and keep
      // the same horizontal column.
      final Point magicPosition = caret.getMagicCaretPosition();

      try {
        // Read before the move, so the paragraph checked for removal below is the one left by an
        // earlier move rather than any inserted now.
        final Element lastTemporaryParagraph = _documentModifier.getLastTemporaryParagraph();
        // The flag stays set through updateCaret, including the getLastTemporaryParagraph call in
        // elementIsEmptyAndNotTemporary, and the finally block clears it even when an exception
        // escapes.
        _documentModifier.ignoreRequestForLastTemporaryParagraph(true);
        // One-slot out-parameter that getNextVisualPositionFrom fills with the bias of the new
        // position.
        final Position.Bias[] bias = new Position.Bias[1];
        // The current dot is passed both as the start and as oldDot, so later checks compare the
        // new dot against where the caret began.
        updateCaret(target, caret, dot, dot, bias, magicPosition);

        if (lastTemporaryParagraph != null && notTemporaryParagraphAtEndOfBody(lastTemporaryParagraph)) {
          final Element body = ElementUtils.getAncestorWithTag(HTML.Tag.BODY, lastTemporaryParagraph);
          // keep the paragraph if it sits directly in the body and the caret stayed at the start of the body
          if (lastTemporaryParagraph.getParentElement() == body && dot == body.getStartOffset() && dot == caret.getDot()) {
            // Returning here still runs the finally block, so the ignore flag is cleared.
            return;
          }
          // A zero-length paragraph is left alone; only one that spans text is removed and
          // forgotten.
          if (lastTemporaryParagraph.getStartOffset() != lastTemporaryParagraph.getEndOffset()) {
            _documentModifier.removeElementAndForgetLastTemporaryParagraphRemovingIt(lastTemporaryParagraph);
          }
        }
      } catch (final BadLocationException ex) {
        // The failure is only logged at debug level; the caret keeps whatever position it had
        // reached.
        log.debug("Failed to determine next visual position.", ex);
      } finally {
        _documentModifier.ignoreRequestForLastTemporaryParagraph(false);
      }
    }
  }

  /**
   * True when the paragraph's parent is not the body, or when it is but the paragraph ends before
   * the body does; only a paragraph ending exactly at the body's end gives false.
   */
  private boolean notTemporaryParagraphAtEndOfBody(final Element lastTemporaryParagraph)
  {
    final Element parent = lastTemporaryParagraph.getParentElement();
    return ElementUtils.getTag(parent) != HTML.Tag.BODY ||
            parent.getEndOffset() != lastTemporaryParagraph.getEndOffset();
  }

  private void updateCaret(final HTMLPane target, final ECaret caret, final int d, final int oldDot, final Position.Bias[] bias, final Point mp)
          throws BadLocationException
  {
    final TextUI ui = target.getUI();
    final Position.Bias dotBias = caret.getDotBias();
    Point magicPosition = mp;
    int dot = d;
    // A vertical move with no stored column computes one from the current dot, so repeated up/down
    // presses keep the same x.
    if (noMagicPositionAndMovingNorthOrSouth(magicPosition)) {
      magicPosition = getMagicPosition(target, dot, ui, dotBias);
    }
    // The UI picks the next offset for _direction and writes the chosen bias into bias[0].
    dot = ui.getNextVisualPositionFrom(target, dot, dotBias, _direction, bias);
    if (!select) {
      // Selection moves skip document changes entirely; only plain moves may insert a paragraph
      // and shift the dot.
      dot = modifyDocumentFromNavigationIfRequired(target, caret, dot, oldDot);
    }
    updateCaretLocation(caret, dot, bias);
    // Done after the caret is placed, so the stored column is the one in force after the dot
    // changes.
    setMagicPositionIfRequired(target, magicPosition);
  }

  private Point getMagicPosition(final HTMLPane target, final int dot, final TextUI ui, final Position.Bias dotBias)
          throws BadLocationException
  {
    final Rectangle r = ui.modelToView(target, dot, dotBias);
    // Only the top-left corner of the caret rectangle is kept as the magic position.
    return new Point(r.x, r.y);
  }

  private void setMagicPositionIfRequired(final HTMLPane target, final Point magicPosition)
  {
    if (magicPositionAndMovingNorthOrSouth(magicPosition)) {
      target.getCaret().setMagicCaretPosition(magicPosition);
    }
  }

  private boolean noMagicPositionAndMovingNorthOrSouth(final Point magicPosition)
  {
    return magicPosition == null && (_direction == SwingConstants.NORTH || _direction == SwingConstants.SOUTH);
  }

  private boolean magicPositionAndMovingNorthOrSouth(final Point magicPosition)
  {
    return magicPosition != null && (_direction == SwingConstants.NORTH || _direction == SwingConstants.SOUTH);
  }

  private void updateCaretLocation(final ECaret caret, final int dot, final Position.Bias[] bias)
  {
    if (bias[0] == null) {
      // The UI may leave the bias unset; Forward is used then.
      bias[0] = Position.Bias.Forward;
    }

    if (select) {
      // moveDot keeps the mark and so extends the selection; setDot collapses it at the new dot.
      caret.moveDot(dot, bias[0]);
    } else {
      caret.setDot(dot, bias[0]);
    }
  }

  /**
   * Runs ordered checks on the blocks around the old and new dots; each early return keeps the
   * UI's dot, and the first branch that inserts a paragraph returns that paragraph's offset
   * instead. Any exception is logged and the dot reached so far is returned.
   */
  private int modifyDocumentFromNavigationIfRequired(final HTMLPane target, final ECaret caret, final int d, final int oldDot)
  {
    int dot = d;
    if (!usingTempParagraphForDivs()) {
      return dot;
    }
    // Kept to tell whether a paragraph was inserted, which triggers the deferred layout refresh.
    final int dotBeforeModify = dot;
    try {
      final LorvoriaHTMLDocument document = target.getLorvoriaDocument();
      Element startParagraphElement = document.getParagraphElement(oldDot);
      final Element endParagraphElement = document.getParagraphElement(dot);
      // Nearest enclosing div or table of each paragraph; null when the paragraph sits in neither.
      Element originElement = ElementUtils.getAncestorDivOrTable(startParagraphElement);
      Element destinationElement = ElementUtils.getAncestorDivOrTable(endParagraphElement);

      // Covers moves within one block, origins that are floated divs, and blocks whose common
      // parent is a list.
      if (noNeedToModifyDot(originElement, destinationElement, dot, oldDot, document)) {
        return dot;
      }

      if (startAndEndParagraphsBothHaveContentAndAreDifferentElements(startParagraphElement, endParagraphElement)) {
        return dot;
      }

      // Leaving an empty, non-temporary paragraph for a neighbouring one needs no new paragraph,
      // since the empty one already gives the caret a place to stand.
      if (elementsAreAtSameDepthOrOneApart(startParagraphElement, endParagraphElement) &&
              elementIsEmptyAndNotTemporary(startParagraphElement) &&
              startParagraphElement != endParagraphElement) {
        return dot;
      }

      // Backwards inserts before the origin block and forwards after it, so the caret stops
      // between the two adjacent blocks.
      if (movingOutOfBlockIntoAdjacentBlock(originElement, destinationElement)) {
        return isDirectionBackwards() ? insertTemporaryPBefore(originElement) : insertTemporaryPAfter(originElement);
      }

      if (movingOutOfBlockWithBlockAncestor(originElement, dot)) {
        return isDirectionBackwards()
                ? maybeInsertEmptyParaBefore(originElement, destinationElement, caret, dot, document)
                : maybeInsertEmptyParaAfter(originElement, caret, dot, document);
      }

      // Applies when the origin is a table and the dot lands in a different row whose first cell
      // starts with a table or div; the paragraph goes before that block going forwards and after
      // it going backwards.
      if (movingOutOfIntoNextTableRowWithNestedBlock(originElement, oldDot, dot)) {
        final Element tableOrDivInNextRow = getFirstCellChildInNextRow(originElement, dot);
        return isDirectionBackwards() ? insertTemporaryPAfter(tableOrDivInNextRow) : insertTemporaryPBefore(tableOrDivInNextRow);
      }

      // if the destination is nested inside further blocks below the origin, forget the origin.
      boolean clearOrigin = false;
      // getDepthDifference gives -1 with no destination block and 1 with no origin block;
      // otherwise it is the absolute difference of their depths below their common parent.
      final int depthDifference = getDepthDifference(originElement, destinationElement);
      if (depthDifference >= 1) {
        // we now need to find the outermost block below the origin that contains the destination.
        Element temp = ElementUtils.getAncestorDivOrTable(destinationElement.getParentElement());
        // Climbs from the block enclosing the destination toward the origin; any step sets
        // clearOrigin, and destinationElement becomes a block whose own enclosing block is not the
        // origin. With a null origin the walk runs to the top of the tree.
        while (temp != null && temp != originElement) {
          clearOrigin = true;
          final Element parent = ElementUtils.getAncestorDivOrTable(temp.getParentElement());
          if (parent != null && parent != originElement) {
            destinationElement = temp;
          }
          temp = parent;
        }
        if (clearOrigin) {
          originElement = null;
        }
      }

      // Used to detect an origin block that starts or ends flush with its enclosing table or body,
      // where there is no room to place the caret.
      final Element enclosingTableOrBody = ElementUtils.getAncestorTableOrBody(startParagraphElement);

      if (originElement != null) {
        if (isDirectionBackwards()) {
          // Backwards: the dot has left the origin through its start, or the origin starts at the
          // very start of its table or body.
          if (dot <= originElement.getStartOffset() || originElement.getStartOffset() == enclosingTableOrBody.getStartOffset()) {
            dot = maybeInsertEmptyParaBefore(originElement, destinationElement, caret, dot, document);
          } else {
            // Otherwise the caret stayed inside; a floated div just before the origin also gets a
            // paragraph, since the caret cannot stand beside it.
            final Element previous = originElement.getParentElement().getElement(ElementUtils.getIndexInParent(originElement) - 1);
            if (isFloatedDiv(document, previous)) {
              dot = maybeInsertEmptyParaBefore(originElement, destinationElement, caret, dot, document);
            }
          }
        } else if (isDirectionForwards()) {
          final int endOffset = originElement.getEndOffset();
          // Forwards mirror of the case above, but the flush-end case applies only when origin and
          // destination are at the same depth.
          if (dot >= endOffset || (endOffset == enclosingTableOrBody.getEndOffset() && depthDifference == 0)) {
            // When VersionUtils reports Java 4 and the origin reaches the document's end, an empty
            // paragraph is first inserted there; the element tree changes, so the origin is looked
            // up again from oldDot.
            if (VersionUtils.isJava4() && endOffset >= originElement.getDocument().getLength()) {
              _documentModifier.insertHtml(endOffset, "<p></p>");
              dot = endOffset;
              startParagraphElement = document.getParagraphElement(oldDot);
              originElement = ElementUtils.getAncestorDivOrTable(startParagraphElement);
              if (originElement == null) {
                return dot;
              }
            }
            dot = maybeInsertEmptyParaAfter(originElement, caret, dot, document);
          }
        }
      } else {
        // The destination lies in nested blocks below the origin: backwards puts the paragraph
        // after the destination block and forwards before it, at the edge the caret enters from.
        if (clearOrigin && destinationElement != null) {
          if (isDirectionBackwards()) {
            dot = insertTemporaryPAfter(destinationElement);
          } else if (isDirectionForwards()) {
            dot = insertTemporaryPBefore(destinationElement);
          }
        } else {
          if (isDirectionBackwards()) {
            // Backwards with no origin block: an implied HR that opens the table or body gets a
            // paragraph before it so the caret can reach the top.
            final Element previousParagraph = ElementUtils.getPreviousSibling(startParagraphElement);
            if (previousParagraph.getStartOffset() == enclosingTableOrBody.getStartOffset() && ElementUtils.isImpliedHR(previousParagraph)) {
              dot = insertTemporaryPBefore(previousParagraph);
            }
          }
        }
      }
    } catch (final Exception ble) {
      // Catches every exception so a failed insertion never interrupts navigation.
      log.error("Unable to insert temporary paragraph", ble);
    }
    if (dotBeforeModify != dot) {
      final int newDot = dot;
      // Deferred so it runs after the caret move and insertion finish; newDot is a final copy for
      // the inner class.
      SwingUtilities.invokeLater(new Runnable() {
        public void run()
        {
          final View changed = target.getViewAt(newDot);
          changed.preferenceChanged(changed, true, true);
        }
      });
    }
    return dot;
  }

  private boolean usingTempParagraphForDivs()
  {
    // Defaults to true when the property is unset or blank.
    return getSystemProperty(USE_TEMP_PARAGRAPHS_FOR_DIVS, true);
  }

  private boolean isDirectionBackwards()
  {
    return _direction == SwingConstants.NORTH || _direction == SwingConstants.WEST;
  }

  public boolean isDirectionForwards()
  {
    return _direction == SwingConstants.SOUTH || _direction == SwingConstants.EAST;
  }

  private boolean elementIsEmptyAndNotTemporary(final Element element)
  {
    // Empty means hasContent is false; the modifier must also report no current temporary
    // paragraph.
    return !hasContent(element) &&
            _documentModifier.getLastTemporaryParagraph() == null;
  }

  private boolean startAndEndParagraphsBothHaveContentAndAreDifferentElements(final Element startParagraphElement, final Element endParagraphElement)
  {
    return elementsAreAtSameDepthOrOneApart(startParagraphElement, endParagraphElement) &&
            hasContent(startParagraphElement) && hasContent(endParagraphElement) &&
            startParagraphElement != endParagraphElement;
  }

  private boolean elementsAreAtSameDepthOrOneApart(final Element startParagraphElement, final Element endParagraphElement)
  {
    final Element commonParent = ElementUtils.getCommonParent(startParagraphElement, endParagraphElement);
    final int startDepth = ElementUtils.getDepthBetween(commonParent, startParagraphElement);
    final int endDepth = ElementUtils.getDepthBetween(commonParent, endParagraphElement);
    // Depth 1 is a direct child of the common parent; e.g. a paragraph in the body and one in a
    // div in the body give depths 1 and 2 and match, while 1 and 3 do not.
    return (startDepth == 1 && endDepth == 1)
            || (startDepth == 2 && endDepth == 1)
            || (startDepth == 1 && endDepth == 2);
  }

  private boolean hasContent(final Element paragraphElement)
  {
    // An element's range includes its trailing newline, so an empty paragraph spans 1 and one with
    // a single character spans 2.
    return paragraphElement.getEndOffset() - paragraphElement.getStartOffset() > 1;
  }

  private boolean movingOutOfIntoNextTableRowWithNestedBlock(final Element originElement, final int oldDot, final int dot)
  {

    if (originElement == null || dot == oldDot) {
      return false;
    }

    // Same child of the origin before and after, e.g. the same row of a table, means no row
    // change.
    if (getChildAtIndex(originElement, oldDot) == getChildAtIndex(originElement, dot)) {
      return false;
    }

    if (movingIntoElement(originElement, dot)) {
      final Element firstCellChildInNextRow = getFirstCellChildInNextRow(originElement, dot);
      final HTML.Tag tag = ElementUtils.getTag(firstCellChildInNextRow);
      return tag == HTML.Tag.TABLE || tag == HTML.Tag.DIV;
    } else {
      return false;
    }
  }

  private Element getFirstCellChildInNextRow(final Element element, final int dot)
  {
    // Descends three levels at dot, which fits a table: row, cell, then the cell's child.
    final Element nextRow = getChildAtIndex(element, dot);
    final Element cellInNextRow = getChildAtIndex(nextRow, dot);
    return getChildAtIndex(cellInNextRow, dot);
  }

  private Element getChildAtIndex(final Element element, final int dot)
  {
    // Picks the child whose range contains dot.
    return element.getElement(element.getElementIndex(dot));
  }

  private boolean movingOutOfBlockWithBlockAncestor(final Element originElement, final int dot)
  {
    return originElement != null && movingOutOfElement(originElement, dot) && ElementUtils.getAncestorDivOrTable(originElement.getParentElement()) != null;
  }

  private boolean movingOutOfElement(final Element originElement, final int dot)
  {
    // The end offset is exclusive, so a dot equal to getEndOffset counts as outside.
    return dot < originElement.getStartOffset() || originElement.getEndOffset() <= dot;
  }

  private boolean movingIntoElement(final Element element, final int dot)
  {
    return !movingOutOfElement(element, dot);
  }

  private boolean movingOutOfBlockIntoAdjacentBlock(final Element originElement, final Element de)
  {
    if (originElement == null) {
      return false;
    }
    Element destinationElement = de;
    // Climbs the destination's enclosing blocks until one is adjacent to the origin or the top is
    // reached.
    while (destinationElement != null) {
      if (ElementUtils.areAdjacentElements(originElement, destinationElement)) {
        return true;
      } else {
        destinationElement = ElementUtils.getAncestorDivOrTable(destinationElement.getParentElement());
      }
    }
    return false;
  }

  private boolean noNeedToModifyDot(final Element originElement, final Element destinationElement, final int dot, final int oldDot, final LorvoriaHTMLDocument document)
  {
    // Also true when both blocks are null and the dot moved.
    if (originElement == destinationElement && dot != oldDot) {
      return true;
    }

    if (ElementUtils.getTag(originElement) == HTML.Tag.DIV && isFloatedDiv(document, originElement)) {
      return true;
    }

    if (originElement != null && destinationElement != null) {
      final Element commonDivParent = ElementUtils.getCommonParent(originElement, destinationElement);
      if (ListActions.isListElement(commonDivParent)) {
        return true;
      }
    }
    return false;
  }

  private boolean isFloatedDiv(final LorvoriaHTMLDocument document, final Element originElement)
  {
    final ViewAttributeSet styledAttributes = ((LorvoriaStyleSheet)document.getStyleSheet()).getStyleAttributesFor(originElement);
    final Object floatValue = styledAttributes.getAttribute(CSS.Attribute.FLOAT);
    // Only a computed CSS float of "left" or "right" counts; none or other values give false.
    return "left".equals(floatValue) || "right".equals(floatValue);
  }

  private int getDepthDifference(final Element originElement, final Element destinationElement)
  {
    if (destinationElement == null) return -1;
    if (originElement == null) return 1;
    final Element commonParent = ElementUtils.getCommonParent(originElement, destinationElement);
    // E.g. origin one level and destination three levels below their common parent gives 2.
    final int oDepth = ElementUtils.getDepthBetween(commonParent, originElement);
    final int mDepth = ElementUtils.getDepthBetween(commonParent, destinationElement);
    return Math.abs(oDepth - mDepth);
  }

  private int maybeInsertEmptyParaBefore(final Element originElement, final Element destinationElement, final ECaret caret, final int dot, final LorvoriaHTMLDocument document)
          throws Exception
  {
    // A destination whose nearest enclosing block is the origin itself needs no paragraph before
    // the origin.
    if (destinationElement != null && originElement == ElementUtils.getAncestorDivOrTable(destinationElement.getParentElement())) {
      return dot;
    }
    if (noPreviousP(originElement)) {
      // Inserted only when ElementUtils reports no paragraph before the origin among its siblings.
      return insertTemporaryPBefore(originElement);
    }
    return dot;
  }

  private boolean noPreviousP(final Element start)
  {
    final int index = ElementUtils.getIndexInParent(start);
    return ElementUtils.noPreviousP(start.getParentElement(), index);
  }

  private int maybeInsertEmptyParaAfter(final Element originElement, final ECaret caret, final int dot, final LorvoriaHTMLDocument document)
          throws Exception
  {
    // Inserted only when ElementUtils reports no paragraph after the origin among its siblings.
    if (noSubsequentP(originElement)) {
      return insertTemporaryPAfter(originElement);
    }
    return dot;
  }

  private boolean noSubsequentP(final Element start)
  {
    final int index = ElementUtils.getIndexInParent(start);
    return ElementUtils.noSubsequentP(start.getParentElement(), index);
  }

  private int insertTemporaryPBefore(final Element start)
          throws Exception
  {
    final int startOffset = start.getStartOffset();
    final boolean insertedP = insertTemporaryP(start, startOffset);
    // When no paragraph is inserted, the dot moves to the start of the previous sibling, or of the
    // parent when there is none.
    if (!insertedP) {
      final Element prev = getPreviousElement(start);
      return prev.getStartOffset();
    }
    return startOffset;
  }

  private Element getPreviousElement(final Element start)
  {
    final Element prevSibling = ElementUtils.getPreviousSibling(start);
    return prevSibling != null ? prevSibling : start.getParentElement();
  }

  private int insertTemporaryPAfter(final Element start)
          throws Exception
  {
    final int endOffset = start.getEndOffset();
    // The end offset is returned whether or not insertTemporaryP inserted anything.
    insertTemporaryP(start, endOffset);
    return endOffset;
  }

  private boolean insertTemporaryP(final Element start, final int offset)
          throws BadLocationException
  {
    final Element parentElement = start.getParentElement();
    // Refuses only for a div with temporary paragraphs switched off.
    if (ElementUtils.getTag(start) == HTML.Tag.DIV && !usingTempParagraphForDivs()) return false;
    // The paragraph goes into start's parent at offset, making it a sibling of start.
    _documentModifier.insertTemporaryParagraph(offset, parentElement);
    return true;
  }

  private boolean getSystemProperty(final String property, final boolean defaultValue)
  {
    final String value = System.getProperty(property);
    // E.g. "FALSE" gives false, "no" gives true and "  " gives the default.
    return value == null || value.trim().length() <= 0 ? defaultValue : !"false".equalsIgnoreCase(value);
  }
}
