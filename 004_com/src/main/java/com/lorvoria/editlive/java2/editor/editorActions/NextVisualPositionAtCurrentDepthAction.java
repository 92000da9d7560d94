package com.lorvoria.editlive.java2.editor.editorActions;

import com.lorvoria.editlive.java2.editor.caret.ECaret;

import java.awt.event.ActionEvent;

import javax.swing.SwingConstants;
import javax.swing.text.Caret;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.TextAction;

/**
 * Performs a selection up until the end of the current element.
 * The class inherits the element type from the FIRST char of the action, thus if
 * a selection is made from a top level paragraph into a nested one, then the
 * iteration is limited to the common depth between TWO elements.
 */
public class NextVisualPositionAtCurrentDepthAction extends TextAction
{
  private final int _direction;
  private final boolean _select;
  private static final long serialVersionUID = 829973261988216701L;

  public NextVisualPositionAtCurrentDepthAction(final String name, final int direction, final boolean select)
  {
    super(name);
    _direction = direction;
    _select = select;
  }

  private void actionPerformedSelect(final ActionEvent e)
  {
    final JTextComponent comp = getTextComponent(e);
    if (comp != null) {
      final Caret c = comp.getCaret();
      if (c instanceof ECaret) {
        final ECaret caret = (ECaret)c;
        int newPos;
        // The magic depth is pinned to the current depth so this move, and the ones after it, stay
        // at that depth.
        caret.setMagicDepth(caret.getDepth());
        // we stop at the element edges along the ENTIRE min depth of the selection.
        if (_direction == SwingConstants.EAST) {
          if (caret.getDot() == caret.getMark()) {
            // stuff is collapsed!
            caret.setDot(caret.getDot(), Position.Bias.Forward);
            // A collapsed caret is anchored forward, then extended to the end of its element with
            // backward bias. This keeps it at that element's end instead of the start of the next.
            caret.moveDot(caret.getDotElement().getEndOffset(), Position.Bias.Backward);
          } else {
            newPos = caret.getElementAt(caret.getDot(), Position.Bias.Forward, caret.getDepth()).getEndOffset();
            // The bias depends on which side of the mark the new dot falls.
            if (newPos <= caret.getMark()) {
              caret.moveDot(newPos, Position.Bias.Forward);
            } else {
              caret.moveDot(newPos, Position.Bias.Backward);
            }
          }
        } else {
          if (caret.getDot() == caret.getMark()) {
            // dot - 1 picks the element that ends at the caret, not the one that starts there.
            newPos = caret.getElementAt(caret.getDot() -1, Position.Bias.Forward, caret.getDepth()).getStartOffset();
            caret.setDot(caret.getDot(), Position.Bias.Backward);
            caret.moveDot(newPos, Position.Bias.Forward);
          } else {
            newPos = caret.getElementAt(caret.getDot(), Position.Bias.Backward, caret.getDepth()).getStartOffset();
            if (newPos <= caret.getMark()) {
              caret.moveDot(newPos, Position.Bias.Forward);
            } else {
              caret.moveDot(newPos, Position.Bias.Backward);
            }
          }
        }
      }
    }
  }

  public void actionPerformed(final ActionEvent e)
  {
    if (_select) {
      actionPerformedSelect(e);
    } else {
      final JTextComponent comp = getTextComponent(e);
      if (comp != null) {
        final Caret c = comp.getCaret();
        if (c instanceof ECaret) {
          final ECaret caret = (ECaret)c;
          Element currElement;
          int newDot;
          Position.Bias newBias;


          // Without select, an existing selection only collapses to its edge in the direction of
          // travel, and that edge keeps its bias. Nothing else moves.
          if (caret.getDot() != caret.getMark()) {
            // just 'collapse' the selection to it's positions.
            caret.setMagicDepth(caret.getDepth());
            if (_direction == SwingConstants.EAST) {
              if (caret.getDot() > caret.getMark()) {
                caret.setDot(caret.getDot(), caret.getDotBias());
              } else {
                caret.setDot(caret.getMark(), caret.getMarkBias());
              }
            } else {
              if (caret.getDot() < caret.getMark()) {
                caret.setDot(caret.getDot(), caret.getDotBias());
              } else {
                caret.setDot(caret.getMark(), caret.getMarkBias());
              }
            }
            return;
          }

          currElement = caret.getDotElement();

          if (_direction == SwingConstants.EAST) {
            newDot = currElement.getEndOffset();
            // The bias faces back into the element, so the caret lands on the element's own side of
            // the boundary. A caret already at that edge takes the other bias and crosses it.
            newBias = (caret.getDot() == newDot) ? Position.Bias.Forward : Position.Bias.Backward;
          } else {
            newDot = currElement.getStartOffset();
            newBias = (caret.getDot() == newDot) ? Position.Bias.Backward : Position.Bias.Forward;
          }
          caret.setMagicDepth(caret.getDepth());
          caret.setDot(newDot, newBias);
        }
      }
    }
  }
}
