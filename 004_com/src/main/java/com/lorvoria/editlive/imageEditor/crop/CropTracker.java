package com.lorvoria.editlive.imageEditor.crop;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.image.LorvoriaImageView;
import com.lorvoria.editlive.model.ImageManager;
import com.lorvoria.editlive.view.ViewManager;
import com.lorvoria.uitoolkit.ResizingToolTip;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JTextPane;
import javax.swing.text.Element;
import javax.swing.text.View;

/**
 * Mouse listener that tracks the crop selection on the selected image.
 */
public class CropTracker extends MouseAdapter implements MouseMotionListener {

  private final static Log log = LogFactory.getLog(CropTracker.class);

  /**
   * Drag operations started by {@link #mousePressed}. The cursor shown over a resize handle
   * decides which of the resize operations is used.
   */
  public static final int SELECT = 0;
  public static final int MOVE = 1;
  public static final int RESIZE_VERTICAL = 2;
  public static final int RESIZE_HORIZONTAL = 3;
  public static final int RESIZE_BOTH = 4;

  /** How far a resize handle starts before the selection's left or top edge */
  public static final int CORNER_LENGTH = 12;
  /** On-screen hit area for the resize handles */
  public static final int HANDLE_SIZE = 20;
  /** How far a resize handle starts inside the selection's right or bottom edge */
  private static final int HANDLE_INSIDE_IMAGE_LENGTH = 8;

  JTextPane htmlPane;
  Element selectedElement;
  LorvoriaImageView selectedView;
  /**
   * Set only by mouseMoved, so during a drag it keeps the value from the last move before the
   * press.
   */
  boolean overImage;

  /** Bounding box of the current selection (under construction or selected) */
  Rectangle selection;
  /** Bounds of the currently selected image */
  Rectangle imageBounds;

  /** The current drag operation due to a {@link #mousePressed} event. */
  int dragOperation;
  /** When dragOperation is RESIZE_*, whether the top edge (rather than the bottom edge) of
   * {@link #dragStartSelection} is dragged. */
  boolean resizeFromTop;
  /** When dragOperation is RESIZE_*, whether the left edge (rather than the right edge) of
   * {@link #dragStartSelection} is dragged. */
  boolean resizeFromLeft;

  /** Point of the last mouse press */
  Point dragStart;
  /** The selection at the time of {@link #mousePressed} */
  Rectangle dragStartSelection;
  
  ResizingToolTip resizerToolTip;
  private ViewManager viewManager;
  private ImageManager imageManager;

  /**
   * Leaves every field null; the caller must set htmlPane, the managers and the tooltip before any
   * event arrives.
   */
  CropTracker() {}

  public CropTracker(JTextPane htmlPane, ViewManager viewManager, ImageManager imageManager) {
    this.htmlPane = htmlPane;
    this.viewManager = viewManager;
    this.imageManager = imageManager;
    resizerToolTip = new ResizingToolTip(htmlPane);
  }

  /**
   * Takes the selected image from the image manager and sets up the initial crop selection.
   */
  public void updateSelectedImage() {
    selectedElement = imageManager.getImageElement();
    setInitialCropSelection();
  }

  void setInitialCropSelection() {
    try {
      int imageOffset = selectedElement.getStartOffset();
      selectedView = (LorvoriaImageView) viewManager.getViewAt(
          imageOffset);
      imageBounds = viewManager.getViewAllocationAt(imageOffset).getBounds();

      // Default to a 2/3 selection in the center of the image
      selection = new Rectangle(imageBounds);
      // Shrinks each side by a sixth, keeping the middle two thirds. A 120x90 image gives an 80x60
      // selection inset by 20 and 15. Integer division rounds the inset down.
      selection.grow(selection.width / -6, selection.height / -6);

      // Any failure, such as no selected element or a view that is not an LorvoriaImageView, is
      // logged and leaves the fields as far as they were set.
      updateImageViewWithSelection(false);
    } catch (Exception e) {
      log.debug("Unable to hide resize handles during image crop", e);
    }
  }

  public void mousePressed(MouseEvent e) {

    // Ignore the event unless it's over the image
    if (!overImage) return;

    dragStart = e.getPoint();
    if (selection != null) {
      // Set up the initial drag state
      dragStartSelection = new Rectangle(selection);
      // The operation follows the cursor precedence of getCursorForPoint. setupDragState takes
      // (isLeft, isTop). The unused flag of a one-axis resize has no effect, because dragResize
      // zeroes that axis.
      switch (getCursorForPoint(dragStart)) {
        case Cursor.SW_RESIZE_CURSOR:
          setupDragState(RESIZE_BOTH, true, false);
          break;
        case Cursor.SE_RESIZE_CURSOR:
          setupDragState(RESIZE_BOTH, false, false);
          break;
        case Cursor.NW_RESIZE_CURSOR:
          setupDragState(RESIZE_BOTH, true, true);
          break;
        case Cursor.NE_RESIZE_CURSOR:
          setupDragState(RESIZE_BOTH, false, true);
          break;
        case Cursor.N_RESIZE_CURSOR:
          setupDragState(RESIZE_VERTICAL, false, true);
          break;
        case Cursor.S_RESIZE_CURSOR:
          setupDragState(RESIZE_VERTICAL, false, false);
          break;
        case Cursor.W_RESIZE_CURSOR:
          setupDragState(RESIZE_HORIZONTAL, true, false);
          break;
        case Cursor.E_RESIZE_CURSOR:
          setupDragState(RESIZE_HORIZONTAL, false, false);
          break;
        case Cursor.MOVE_CURSOR:
          dragOperation = MOVE;
          break;
        // Covers the crosshair cursor, where the point is outside the selection and every handle.
        default:
          // Not over the selection or a handle.  Just make a selection as if we had clicked with no selection.
          beginCrop();
          break;
      }
    } else {
      // If there's nothing selected but our click was over the image, this click must be initiating a crop selection
      beginCrop();
    }

    // Consumed so the text pane does not also move the caret or select text.
    e.consume();
  }

  private void setupDragState(int operation, boolean isLeft, boolean isTop) {
    dragOperation = operation;
    resizeFromLeft = isLeft;
    resizeFromTop = isTop;
  }

  private void beginCrop() {
    dragOperation = SELECT;
    // Both start as an empty rectangle at the press point, so the tooltip logic can compare
    // against the start.
    selection = new Rectangle(dragStart);
    dragStartSelection = new Rectangle(dragStart);

    int viewToModel = htmlPane.viewToModel(dragStart);
    // Taken from the view under the press point, so a drag is clipped to that image.
    imageBounds = viewManager.getViewAllocationAt(viewToModel).getBounds();
  }

  public void mouseDragged(MouseEvent e) {
    if (!overImage) return;

    Point draggedPoint = e.getPoint();

    switch (dragOperation) {
      case MOVE:
        dragMove(draggedPoint);
        break;
      case RESIZE_VERTICAL:
      case RESIZE_HORIZONTAL:
      case RESIZE_BOTH:
        dragResize(draggedPoint);
        break;
      case SELECT:
      default:
        dragSelect(draggedPoint);
        break;
    }

    // The grid shows only while dragging; mouseReleased repaints without it.
    updateImageViewWithSelection(true);
    e.consume();
  }

  void dragResize(Point draggedPoint) {
    // Deltas are measured from the press and applied to dragStartSelection on every event, so they
    // never accumulate.
    int adjustX = draggedPoint.x - dragStart.x;
    int adjustY = draggedPoint.y - dragStart.y;

    // A one-axis resize ignores the other axis, whichever edge flags were set.
    if (dragOperation == RESIZE_VERTICAL) adjustX = 0; 
    else if (dragOperation == RESIZE_HORIZONTAL) adjustY = 0;

    int newX = dragStartSelection.x;
    int newWidth = dragStartSelection.width;
    int newY = dragStartSelection.y;
    int newHeight = dragStartSelection.height;

    if (resizeFromLeft) {
      // moving the left edge; the right edge stays put
      newX += adjustX;
      newWidth -= adjustX;
    } else {
      // moving the right edge
      newWidth += adjustX;
    }

    if (resizeFromTop) {
      // moving the top edge; the bottom edge stays put
      newY += adjustY;
      newHeight -= adjustY;
    } else {
      // moving the bottom edge
      newHeight += adjustY;
    }

    // Force width and height to be 0 or greater; adjust X and Y accordingly
    if (newWidth < 0) {
      newX += newWidth;
      newWidth *= -1;
    }
    if (newHeight < 0) {
      newY += newHeight;
      newHeight *= -1;
    }

    setSelectionBoundsWithinImage(newX, newY, newWidth, newHeight);
  }

  /**
   * Only the location changes. The size stays as it was at the press, and no tooltip is shown.
   */
  void dragMove(Point draggedPoint) {
    int adjustX = draggedPoint.x - dragStart.x;
    int adjustY = draggedPoint.y - dragStart.y;

    // Don't let the selection run off the edges of the image.

    // Offset of the selection from the image's left/top edge
    int dragX = dragStartSelection.x - imageBounds.x;
    int dragY = dragStartSelection.y - imageBounds.y;

    // Limit so we never move past the right/bottom of the image
    adjustX = Math.min(adjustX, imageBounds.width - dragStartSelection.width - dragX);
    adjustY = Math.min(adjustY, imageBounds.height - dragStartSelection.height - dragY);

    // Limit so we never move to the left/top of the image
    adjustX = Math.max(adjustX, dragX * -1);
    adjustY = Math.max(adjustY, dragY * -1);

    selection.setLocation(dragStartSelection.x + adjustX, dragStartSelection.y + adjustY);
  }

  void dragSelect(Point draggedPoint) {
    // Normalised so the box is valid whichever direction the drag goes from the press point.
    int x = Math.min(dragStart.x, draggedPoint.x);
    int y = Math.min(dragStart.y, draggedPoint.y);
    int width = Math.max(dragStart.x, draggedPoint.x) - x;
    int height = Math.max(dragStart.y, draggedPoint.y) - y;

    setSelectionBoundsWithinImage(x, y, width, height);
  }

  /**
   * Sets the bounds of {@link #selection} to the given bounds, clipped to the bounds of the image,
   * and shows the size tooltip.
   *
   * @param x New x
   * @param y New y
   * @param width New width
   * @param height New height
   */
  private void setSelectionBoundsWithinImage(int x, int y, int width, int height) {
    // Intersect the given bounds with the image bounds.  This prevents the selection from
    // going off the edge of the image.
    selection.setBounds(x, y, width, height);
    // With no overlap the result is empty.
    Rectangle.intersect(imageBounds, selection, selection);

    // Place the tooltip at the edge that moved: the far edge if the near edge is unchanged
    // since the drag started, otherwise the near edge.
    int tooltipX = (selection.x == dragStartSelection.x) ? (int) selection.getMaxX() : selection.x;
    int tooltipY = (selection.y == dragStartSelection.y) ? (int) selection.getMaxY() : selection.y;
    Point tooltipPoint = new Point(tooltipX, tooltipY);
    int newWidth = selection.width;
    int newHeight = selection.height;
    // Offsets are relative to the press point, not to the previous event.
    int adjustX = tooltipX - dragStart.x;
    int adjustY = tooltipY - dragStart.y;
    resizerToolTip.showToolTip(tooltipPoint, newWidth, newHeight, adjustX, adjustY);
  }

  public void mouseReleased(MouseEvent e) {
    if (overImage) {
      updateImageViewWithSelection(false);
      e.consume();
    }
    // Hidden on every release, even one away from the image.
    resizerToolTip.hideToolTip();
  }

  public void mouseMoved(MouseEvent e) {

    Point mousePoint = e.getPoint();
    if (isEventOverSelectedImage(mousePoint)) {
      int newCursor = getCursorForPoint(mousePoint);
      // The cursor is changed only over the selected image; elsewhere it is left as it was.
      htmlPane.setCursor(Cursor.getPredefinedCursor(newCursor));
      overImage = true;
      e.consume();
    } else {
      overImage = false;
    }
  }

  private int getCursorForPoint(Point mousePoint) {
    // Set the default cursor; it will be changed below if the mouse is over a
    // resize handle or the selection
    int newCursor = Cursor.CROSSHAIR_CURSOR;

    // Order matters. Corner areas overlap the edge strips, so corners are tested first. Edges are
    // tested before the interior, so points just inside an edge resize rather than move.
    if (selection != null) {
      Rectangle resizeArea;

      resizeArea = getNorthWestResizeArea();
      if (resizeArea.contains(mousePoint)) {
        newCursor = Cursor.NW_RESIZE_CURSOR;
      } else if ((resizeArea = getNorthEastResizeArea()).contains(mousePoint)) {
        newCursor = Cursor.NE_RESIZE_CURSOR;
      } else if ((resizeArea = getSouthWestResizeArea()).contains(mousePoint)) {
        newCursor = Cursor.SW_RESIZE_CURSOR;
      } else if ((resizeArea = getSouthEastResizeArea()).contains(mousePoint)) {
        newCursor = Cursor.SE_RESIZE_CURSOR;
      } else if ((resizeArea = getNorthResizeArea()).contains(mousePoint)) {
        newCursor = Cursor.N_RESIZE_CURSOR;
      } else if ((resizeArea = getSouthResizeArea()).contains(mousePoint)) {
        newCursor = Cursor.S_RESIZE_CURSOR;
      } else if ((resizeArea = getWestResizeArea()).contains(mousePoint)) {
        newCursor = Cursor.W_RESIZE_CURSOR;
      } else if ((resizeArea = getEastResizeArea()).contains(mousePoint)) {
        newCursor = Cursor.E_RESIZE_CURSOR;
      } else if (selection.contains(mousePoint)) {
        newCursor = Cursor.MOVE_CURSOR;
      }
    }
    return newCursor;
  }

  void updateImageViewWithSelection(boolean showGrid) {
    // The selection may be null here, as clearCropState passes; selectedView must not be.
    selectedView.setCropSelection(selection, showGrid);
    // Only the image area is repainted. Handles drawn outside it would not be refreshed.
    htmlPane.repaint(imageBounds);
  }

  /**
   * A quick check to see if the mouse pointer is over the selected image
   */
  private boolean isEventOverSelectedImage(Point p) {
    int viewToModel = htmlPane.viewToModel(p);
    View allocationView = viewManager.getViewAt(viewToModel);

    // Make sure this view is for the element this image cropper is for
    Element allocatedElement = allocationView.getElement();
    // Identity comparison: only the exact element being cropped counts.
    if (allocationView instanceof LorvoriaImageView && allocatedElement == selectedElement) {
      // Cache the view
      selectedView = (LorvoriaImageView) allocationView;
      return true;
    } else {
      // Not over the selected image
      return false;
    }
  }

  public void clearCropState() {
    // Without an element there is no view to clear.
    if (selectedElement == null) return;

    // Remove the selection from the selected view
    selection = null;
    // Must run before imageBounds and selectedView are nulled, because it uses both.
    if (selectedView != null && imageBounds != null) {
      updateImageViewWithSelection(false);
    }

    // Clear the status of this object
    imageBounds = null;
    selectedElement = null;
    selectedView = null;
    resizerToolTip.hideToolTip();
  }

  /** Gets the area covered by the northwest resize handle. */
  Rectangle getNorthWestResizeArea() {
    return getCornerArea(true, true);
  }

  /** Gets the area covered by the northeast resize handle. */
  Rectangle getNorthEastResizeArea() {
    return getCornerArea(false, true);
  }

  /** Gets the area covered by the southwest resize handle. */
  Rectangle getSouthWestResizeArea() {
    return getCornerArea(true, false);
  }

  /** Gets the area covered by the southeast resize handle. */
  Rectangle getSouthEastResizeArea() {
    return getCornerArea(false, false);
  }

  /**
   * Gets the area covered by a corner resize handle.
   *
   * @param isLeft True if this is the west corner; false if this is the east corner.
   * @param isTop True if this is the north corner; false if this is the south corner.
   * @return The rectangle covered by this corner.
   */
  private Rectangle getCornerArea(boolean isLeft, boolean isTop) {
    int x = getPointBeforeOrInside(isLeft, selection.x, selection.width);
    int y = getPointBeforeOrInside(isTop, selection.y, selection.height);
    // HANDLE_SIZE equals CORNER_LENGTH plus HANDLE_INSIDE_IMAGE_LENGTH, so each handle straddles
    // its edge. With x=100, width=50 the left handle spans 88–108 and the right 142–162.
    return new Rectangle(x, y, HANDLE_SIZE, HANDLE_SIZE);
  }

  /** Gets the area covered by the north resize handle. */
  Rectangle getNorthResizeArea() {
    return getNorthOrSouthResizeArea(true);
  }

  /** Gets the area covered by the south resize handle. */
  Rectangle getSouthResizeArea() {
    return getNorthOrSouthResizeArea(false);
  }

  /** Gets the area covered by the north or south resize handle. */
  private Rectangle getNorthOrSouthResizeArea(boolean isTop) {
    int y = getPointBeforeOrInside(isTop, selection.y, selection.height);
    return new Rectangle(selection.x, y, selection.width, HANDLE_SIZE);
  }

  /** Gets the area covered by the east resize handle. */
  Rectangle getEastResizeArea() {
    return getEastOrWestResizeArea(false);
  }

  /** Gets the area covered by the west resize handle. */
  Rectangle getWestResizeArea() {
    return getEastOrWestResizeArea(true);
  }

  /** Gets the area covered by the east or west resize handle. */
  private Rectangle getEastOrWestResizeArea(boolean isLeft) {
    int x = getPointBeforeOrInside(isLeft, selection.x, selection.width);
    return new Rectangle(x, selection.y, HANDLE_SIZE, selection.height);
  }

  /**
   * Gets the coordinate where a resize handle starts along one axis.
   *
   * @param isBefore True if this is the left or top edge of the selection; false if this is the right or
   *  bottom edge of the selection.
   * @param startPoint Where the edge of the selected rectangle begins.
   * @param length The length of the selection along this axis.
   * @return The starting coordinate of this resize handle.
   */
  private int getPointBeforeOrInside(boolean isBefore, int startPoint, int length) {
    int y;
    if (isBefore) {
      y = startPoint - CORNER_LENGTH;
    } else {
      // The far handle starts 8 pixels inside the edge and extends 12 beyond it.
      y = startPoint + length - HANDLE_INSIDE_IMAGE_LENGTH;
    }
    return y;
  }

  public Element getSelectedElement() {
    return selectedElement;
  }

  public Rectangle getSelection() {
    return selection;
  }

  public Rectangle getImageBounds() {
    return imageBounds;
  }
}
