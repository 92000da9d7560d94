/*
 * Turns mouse input on the text component into caret moves through DotHandler and CaretController.
 * A left press stops dot movement and pins the depth while the caret is placed, then restores the
 * old depth if nothing set one. A press with another button or a popup trigger leaves the caret
 * alone when the point is on an accepted element or inside the selection. A press that arrives
 * already consumed is replayed on release. Dragging moves the dot, a double click asks listeners
 * before selecting a word, and a triple click selects the line. setTextComponent must be called
 * before events arrive.
 */
package com.lorvoria.editlive.java2.editor.caret;

import com.lorvoria.editlive.api.adapter.TextComponentActions;
import com.lorvoria.editlive.common.EditLiveUtils;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.events.TextEventBroadcaster;
import com.lorvoria.editlive.java2.editor.htmlparse.CustomTag;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.editlive.util.core.PlatformVersions;
import com.lorvoria.version.platform.PlatformInfo;

import java.awt.ComponentOrientation;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public final class CaretMouseHandler implements MouseListener, MouseMotionListener {
   private DotHandler dotHandler;
   private CaretController controller;

   private JTextComponent textComponent;
   /**
    * Set when a press reaches the caret-placing step already consumed; mouseReleased then places
    * the caret if the released button is the left one.
    */
   private boolean consumedPress;
   private final TextEventBroadcaster eventBroadcaster;
   private final PlatformInfo version;

   public CaretMouseHandler(DotHandler dotHandler, CaretController controller, TextEventBroadcaster eventBroadcaster, PlatformInfo version) {
      this.dotHandler = dotHandler;
      this.controller = controller;
      this.eventBroadcaster = eventBroadcaster;
      this.version = version;
   }

   public final void setTextComponent(JTextComponent textComponent) {
      this.textComponent = textComponent;
   }

   @Override
   public final void mouseClicked(MouseEvent pE) {
      // A click that something else already consumed is left to it.
      if (pE.isConsumed())
         return;

      int count = pE.getClickCount();
      if (SwingUtilities.isLeftMouseButton(pE)) {
         if (count == 2) {
            // Let the listeners handle the double click (event 237) before selecting the word
            final TextEvent askTextEvent = new TextEvent(this, 237, null, dotHandler.getDot());
            eventBroadcaster.broadcastEvent(askTextEvent);
            if (!askTextEvent.isHandled()) {
               final TextComponentActions textComponentActions = new TextComponentActions(textComponent);
               textComponentActions.selectWordAtCursor();
            }
         } else if (pE.getClickCount() == 3) {
            // Three clicks select the line; a fourth or later click matches neither branch and
            // does nothing.
            final TextComponentActions textComponentActions = new TextComponentActions(textComponent);
            textComponentActions.selectLineAtCursor();
         }
      }
   }

   @Override
   public final void mousePressed(MouseEvent pE) {
      // Saved before the left-button branch overwrites the depth, so the old value can be put back
      // at the end of the press.
      int tempDepth = dotHandler.getDepth();
      // Don't do anything on Mac if control is down
      if (!pE.isConsumed() && SwingUtilities.isLeftMouseButton(pE) && !(PlatformVersions.isMac(version) && pE.isControlDown())) {
         controller.stopDotMovement();
         // Keep the depth until the mouse is released
         dotHandler.setMagicDepth(Integer.MAX_VALUE);
         // Integer.MAX_VALUE marks the depth as not yet set; the check at the end of mousePressed
         // uses it to see whether placing the caret chose a depth.
         dotHandler.setDepth(Integer.MAX_VALUE);
      }

      // Other buttons and popup triggers leave the caret alone on an accepted element or inside the selection
      boolean expandSelection = false;
      if (!SwingUtilities.isLeftMouseButton(pE) || pE.isPopupTrigger()) {
         int position = modelOffsetAt(pE.getPoint());
         Element element = EditLiveUtils.resolveElement(dotHandler.getElementAt(position, Position.Bias.Forward, Integer.MAX_VALUE));

         if (controller.acceptsElement(element) || inSelection(position)) {
            expandSelection = true;
         }
      }

      if (!expandSelection) {
         if (!pE.isConsumed()) {
            consumedPress = false;
            placeCaret(pE);
         } else
            consumedPress = true;
      }

      // Restore the previous depth if no depth was set while handling the press
      if (dotHandler.getDepth() == Integer.MAX_VALUE) {
         dotHandler.setDepth(tempDepth);
      }
   }

   @Override
   public final void mouseReleased(MouseEvent pE) {
      // Replays a left press that was consumed before this handler saw it, so the caret still
      // moves for that click.
      if (!pE.isConsumed() && consumedPress && SwingUtilities.isLeftMouseButton(pE)) {
         placeCaret(pE);
      }
   }

   @Override
   public final void mouseEntered(MouseEvent pE) {
   }

   @Override
   public final void mouseExited(MouseEvent pE) {
   }

   private boolean inSelection(int pModelPosition) {
      int start = Math.min(dotHandler.getDot(), dotHandler.getMark());
      int stop = Math.max(dotHandler.getDot(), dotHandler.getMark());
      // The range is half-open: with dot 3 and mark 7, offsets 3 to 6 are inside and 7 is not; an
      // empty selection contains nothing.
      return (pModelPosition >= start && pModelPosition < stop);
   }

   @Override
   public final void mouseDragged(MouseEvent pE) {
      if (!pE.isConsumed() && SwingUtilities.isLeftMouseButton(pE)) {
         final int position = modelOffsetAt(pE.getPoint());
         // A negative offset means the view found no model position for the point, and the drag
         // step is skipped.
         if (position >= 0) {
            controller.moveDot(position);
            if (!controller.isDepthSet()) {
               moveDotTo(pE);
            }
         }
      }
   }

   @Override
   public final void mouseMoved(MouseEvent pE) {
   }

   private int modelOffsetAt(Point pPt) {
      // The bias array is only there because the call needs one; the bias it fills in is not used.
      return textComponent.getUI().viewToModel(textComponent, pPt, new Position.Bias[1]);
   }

   private void placeCaret(MouseEvent pE) {
      // Shift extends the selection
      if ((pE.getModifiers() & InputEvent.SHIFT_MASK) != 0
          && dotHandler.getDot() != -1) {
         moveDotTo(pE);
      } else {
         Point pt = new Point(pE.getX(), pE.getY());
         // With no selection, a click that falls on the caret itself does nothing; while a
         // selection exists, any click re-places the caret.
         if (!dotHandler.contains(pt) || dotHandler.getDot() != dotHandler.getMark()) {
            Position.Bias[] biasRet = new Position.Bias[1];
            int position;
            // Only place the caret at a valid model position
            if ((position = modelOffsetAndBias(pt, biasRet)) >= 0) {
               Element element = null;
               if (textComponent.getDocument() instanceof HTMLDocument) {
                  HTMLDocument doc = (HTMLDocument) textComponent.getDocument();
                  element = doc.getCharacterElement(position);
                  boolean elementOK = false;
                  if (element != null) {
                     // Only left-to-right components get this shift, e.g. a click at offset 10
                     // that is the parent's start offset, with backward bias, becomes offset 9
                     // with forward bias.
                     if (textComponent.getComponentOrientation() == ComponentOrientation.LEFT_TO_RIGHT &&
                         position == element.getParentElement().getStartOffset() && biasRet[0] == Position.Bias.Backward) {
                        // At the start of the parent with a backward bias, use the previous position with a forward bias
                        position--;
                        biasRet[0] = Position.Bias.Forward;
                        element = doc.getCharacterElement(position);
                     }
                     // If it is not a custom tag, check the element before the position
                     elementOK = CustomTag.isCustomTag((HTML.Tag) element.getAttributes().getAttribute(AttributeSet.NameAttribute));
                     if (!elementOK) {
                        // Otherwise the character element one offset back, the one ending at the
                        // click, is used when it is selectable.
                        element = doc.getCharacterElement(position - 1);
                        if (element != null) {
                           elementOK = EditLiveUtils.isSelectableElement(element);
                        }
                     }
                  }
                  // Neither check passed, so the caret is placed below as a plain dot.
                  if (!elementOK) {
                     element = null;
                  }
               }

               // Select the whole element when the click is inside its bounds, except at the end of an image
               if (element != null && ((EditorPane) textComponent).elementBounds(position).contains(pt) &&
                   (!(EditLiveUtils.getTag(element) == HTML.Tag.IMG && position == element.getEndOffset()))) {
                  // Otherwise the plain dot is set with the bias the view returned.
                  dotHandler.selectElement(element);
               } else {
                  dotHandler.setDot(position, biasRet[0]);
               }
            }
         }
      }
      // Focus is requested after every placement attempt, even when the point gave no valid
      // position, if the component is enabled and allows focus requests.
      if (textComponent != null && textComponent.isEnabled() && textComponent.isRequestFocusEnabled()) {
         textComponent.requestFocus();
      }
   }

   private void moveDotTo(MouseEvent pE) {
      Point pt = new Point(pE.getX(), pE.getY());
      Position.Bias[] biasRet = new Position.Bias[1];
      int position;
      if ((position = modelOffsetAndBias(pt, biasRet)) >= 0) {
         // Only the dot moves, so the mark stays put; Shift-clicks and drags both end here to
         // extend or shrink the selection.
         dotHandler.moveDot(position, biasRet[0]);
      }
   }

   /**
    * Returns the model offset for the point, defaulting the bias to forward when the UI leaves it unset.
    */
   private int modelOffsetAndBias(Point pPt, Position.Bias[] biasRet) {
      int position = textComponent.getUI().viewToModel(textComponent, pPt, biasRet);
      if (biasRet[0] == null) {
         biasRet[0] = Position.Bias.Forward;
      }
      return position;
   }
}
