/*
 * Lets the user resize the element behind a Swing text view by dragging handles drawn around the
 * view's allocation. setBounds lays out eight handle rectangles from the allocation, and
 * paintResizeHandles fills those the allow flags permit. setParent registers this object as a
 * mouse and motion listener at the front of the owning HTMLPane's listener lists. On hover or
 * press, checkInDragArea hit-tests the handles to set the direction flags and cursor, and a press
 * also snapshots the start point and bounds. Each drag event then computes a new size, writes it
 * into the element's width and height attributes through the pane's DocumentModifier and updates a
 * size tooltip until release.
 */
package com.lorvoria.editlive.java2.editor.views;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorEventBroadcaster;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.util.gui.ViewUtils;
import com.lorvoria.uitoolkit.ResizingToolTip;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * One object serves as both mouse and motion listener, so hover, press, drag and release state for
 * a single element live in the fields below.
 */
public class Resizer extends MouseAdapter implements MouseMotionListener {

  private static final Log log = LogFactory.getLog(Resizer.class);
  /**
   * Side length in pixels of each square handle, and the thickness of edge handles when
   * _resizeEntireEdge stretches them along a whole side.
   */
  private static final int HANDLE_SIZE = 8;

  protected final AttributeSetFactory asf = new DefaultAttributeSetFactory();

  View _view;
  private final EditorEventBroadcaster broadcaster;

  protected final Element _el;

  /**
   * Non-null only from a press on a handle until release; mouseDragged resizes only while it is
   * set.
   */
  private Point _startDragPoint;
  /**
   * Copy of _bounds taken at press time, so each drag offset is measured from the original size
   * rather than adding up across drag events.
   */
  private final Rectangle _startDragBounds = new Rectangle();
  /**
   * True when the last hit test found the pointer over a handle that the allow flags permit.
   */
  private boolean _inDragArea;

  private final Rectangle _bounds = new Rectangle();

  /**
   * Edge handles: either centred on their side or spanning the whole side, depending on
   * _resizeEntireEdge.
   */
  private final Rectangle _northBox = new Rectangle();
  private final Rectangle _eastBox = new Rectangle();
  private final Rectangle _southBox = new Rectangle();
  private final Rectangle _westBox = new Rectangle();

  /**
   * Corner handles, painted and hit-tested only when both axes may be resized.
   */
  private final Rectangle _neBox = new Rectangle();
  private final Rectangle _nwBox = new Rectangle();
  private final Rectangle _seBox = new Rectangle();
  private final Rectangle _swBox = new Rectangle();


  HTMLPane _container;
  public DocumentModifier _modifier;
  /**
   * Direction flags written by checkInDragArea; at most one of north/south and one of east/west is
   * set at a time.
   */
  boolean _resizeNorth;
  boolean _resizeEast;
  boolean _resizeSouth;
  boolean _resizeWest;
  /**
   * The two allow flags gate painting, hit-testing and which attributes updateElement writes.
   */
  protected boolean _allowResizeNorthSouth = true;
  protected boolean _allowResizeEastWest = true;
  protected boolean _resizeEntireEdge;
  ResizingToolTip _resizerToolTip;

  private final ViewUtils viewUtils = new ViewUtils();

  public Resizer(View view, EditorEventBroadcaster broadcaster) {
    _view = view;
    this.broadcaster = broadcaster;
    _el = _view.getElement();
  }

  /**
   * Draw handles for the allowed resize directions.
   * @param g The <code>Graphics</code> to paint onto.
   */
  public void paintResizeHandles(Graphics g) {
    Graphics2D g2 = ((Graphics2D) g);
    g2.setColor(Color.black);
    if (_allowResizeNorthSouth) {
      g2.fill(_northBox);
      g2.fill(_southBox);
    }
    if (_allowResizeEastWest) {
      g2.fill(_eastBox);
      g2.fill(_westBox);
    }
    // Corners need both axes, matching the conditions used in checkInDragArea.
    if (_allowResizeEastWest && _allowResizeNorthSouth) {
      g2.fill(_seBox);
      g2.fill(_swBox);
      g2.fill(_nwBox);
      g2.fill(_neBox);
    }
  }

  /**
   * Set the Bounds available for this.
   * @param shape The Shape defining the bounds.
   */
  public void setBounds(Shape shape) {
    // Rectangle.equals only matches another Rectangle2D with identical geometry, so any other
    // Shape always recomputes the handles.
    if (_bounds.equals(shape)) {
      return;
    }
    Rectangle rect = viewUtils.convertToRectangle(shape);
    // These are the bounds of the selectable area.
    _bounds.x = rect.x;
    _bounds.y = rect.y;
    _bounds.width = rect.width;
    _bounds.height = rect.height;

    // These are the bounds of the drawn handle/s.
    int xPos, xWidth, yPos, yHeight;
    // Centred handles example: x 10, width 100 gives xPos = 10 + (100 - 8) / 2 = 56, so the north
    // handle covers x 56 to 64.
    if (_resizeEntireEdge) {
      xPos = _bounds.x;
      xWidth = _bounds.width;
      yPos = _bounds.y;
      yHeight = _bounds.height;
    } else {
      xPos = _bounds.x + (_bounds.width - HANDLE_SIZE) / 2;
      xWidth = HANDLE_SIZE;
      yPos = _bounds.y + (_bounds.height - HANDLE_SIZE) / 2;
      yHeight = HANDLE_SIZE;
    }
    // Right and bottom handles sit inside the bounds: x 10, width 100 gives rightX 102, so the
    // east handle spans 102 to 110.
    final int rightX = _bounds.x + _bounds.width - HANDLE_SIZE;
    final int bottomY = _bounds.y + _bounds.height - HANDLE_SIZE;

    _northBox.x = xPos;
    _northBox.y = _bounds.y;
    _northBox.width = xWidth;
    _northBox.height = HANDLE_SIZE;

    _eastBox.x = rightX;
    _eastBox.y = yPos;
    _eastBox.width = HANDLE_SIZE;
    _eastBox.height = yHeight;

    _southBox.x = xPos;
    _southBox.y = bottomY;
    _southBox.width = xWidth;
    _southBox.height = HANDLE_SIZE;

    _westBox.x = _bounds.x;
    _westBox.y = yPos;
    _westBox.width = HANDLE_SIZE;
    _westBox.height = yHeight;

    _neBox.x = rightX;
    _neBox.y = _bounds.y;
    _neBox.width = HANDLE_SIZE;
    _neBox.height = HANDLE_SIZE;

    _nwBox.x = _bounds.x;
    _nwBox.y = _bounds.y;
    _nwBox.width = HANDLE_SIZE;
    _nwBox.height = HANDLE_SIZE;

    _seBox.x = rightX;
    _seBox.y = bottomY;
    _seBox.width = HANDLE_SIZE;
    _seBox.height = HANDLE_SIZE;

    _swBox.x = _bounds.x;
    _swBox.y = bottomY;
    _swBox.width = HANDLE_SIZE;
    _swBox.height = HANDLE_SIZE;
  }

  /**
   * Set the parent, attaching the mouse listeners to its container.
   * @param parent The View that is my parent.
   */
  public void setParent(View parent) {
    // A null parent detaches only if the element is no longer in its parent (index -1); otherwise
    // the listeners stay registered.
    if (parent == null) {
      if (_container != null) {
        Element element = _view.getElement();
        int iip = ElementUtils.getIndexInParent(element);
        if (iip == -1) {
          // We are being detached, if _view are removed, this is a resizer
          // stopping.
          _resizerToolTip.hideToolTip();
          _container.removeMouseMotionListener(this);
          _container.removeMouseListener(this);
          _container = null;
          _modifier = null;
        }
      }
    } else {
      // The container must be an HTMLPane, because the cast below needs it.
      JTextComponent newContainer = (JTextComponent) parent.getContainer();
      if (newContainer != null && newContainer != _container) {
        if (_container != null) {
          _container.removeMouseMotionListener(this);
          _container.removeMouseListener(this);
        }
        _container = (HTMLPane) newContainer;
        // Registering at the start lets this listener see events before the pane's other listeners
        // and consume them while over a handle.
        _container.addMouseListenerAtStart(this);
        _container.addMouseMotionListenerAtStart(this);
        _modifier = _container.getDocumentModifier();

        // The tooltip is created once, bound to the first container, and reused after that.
        if (_resizerToolTip == null) {
          _resizerToolTip = new ResizingToolTip(_container);
        }
      }
    }
  }

  /**
   * We can figure out whether we are in a resize box. Doing so means we are to
   * change to a resize Cursor and we can perform the required resize on
   * mousePressed continuous dragging.
   * @param e The event.
   */
  @Override
  public void mouseDragged(MouseEvent e) {
    if (e.isConsumed()) {
      return;
    }
    // The view has moved to another container. Both listeners are removed here.
    if (_view.getContainer() != _container) // My view's been replaced (e.g. undo
    // or a style rerender) so I'm dead but I
    // don't know it yet.
    {
      _container.removeMouseMotionListener(this);
      _container.removeMouseListener(this);
      return;
    }
    // North and west offsets are inverted so that dragging outward grows the size: a press at y
    // 200 dragged up to y 180 gives offsetHeight 20.
    if (_inDragArea && _startDragPoint != null) {
      e.consume();
      Point p = e.getPoint();
      int offsetHeight = 0;
      if (_resizeNorth) {
        offsetHeight = _startDragPoint.y - p.y;
      } else if (_resizeSouth) {
        offsetHeight = p.y - _startDragPoint.y;
      }
      int offsetWidth = 0;
      if (_resizeEast) {
        offsetWidth = p.x - _startDragPoint.x;
      } else if (_resizeWest) {
        offsetWidth = _startDragPoint.x - p.x;
      }
      // Sizes are clamped to at least one pixel, however far the drag goes past the opposite edge.
      int newWidth = Math.max(1, _startDragBounds.width + offsetWidth);
      int newHeight = Math.max(1, _startDragBounds.height + offsetHeight);

      if (e.isShiftDown() == false) // Keep proportions unless shift is held.
      {
        // Corner drags scale both axes by the larger ratio; edge drags and shift-held drags skip
        // this. Example: start 100x50, raw 130x55 gives ratios 1.3 and 1.1, so the scale is 1.3
        // and the result is 130x65.
        if ((_resizeNorth || _resizeSouth) && (_resizeEast || _resizeWest)) // We're dragging a corner, scale evenly.
        {
          final double percentX = (double) newWidth / (double) _startDragBounds.width;
          final double percentY = (double) newHeight / (double) _startDragBounds.height;
          final double scale = Math.max(percentX, percentY);
          newWidth = (int) Math.round(_startDragBounds.width * scale);
          newHeight = (int) Math.round(_startDragBounds.height * scale);
        }
      }
      // Attributes are written on every drag event, so the document changes live as the mouse
      // moves.
      updateElement(newWidth, newHeight);
      // Deltas shown in the tooltip are relative to the size at press time, not to the previous
      // drag event.
      final int deltaWidth = newWidth - _startDragBounds.width;
      final int deltaHeight = newHeight - _startDragBounds.height;
      _resizerToolTip.showToolTip(p, newWidth, newHeight, deltaWidth, deltaHeight);
    }
  }

  /**
   * Collects removals and additions for the allowed axes and applies them in a single
   * setElementAttributes call. For IMG elements it broadcasts numbered events before and after the
   * change.
   */
  protected void updateElement(int newWidth, int newHeight) {
    final boolean inImage = ElementUtils.getTag(_el) == HTML.Tag.IMG;
    List remove = new ArrayList();
    MutableAttributeSet add = asf.ordered();
    if (inImage) {
      broadcaster.broadcastSimpleEvent(232);
      broadcaster.broadcastSimpleEvent(199);
    }

    // Width is gathered before height. For each axis, both the HTML and CSS forms are queued for
    // removal before one form is added.
    resizeEastWestIfAllowed(newWidth, remove, add);
    resizeNorthSouthIfAllowed(newHeight, remove, add);

    _modifier.setElementAttributes(_el, add, remove);

    if (inImage) {
      broadcaster.broadcastEvent(new TextEvent(this, 345, _el, -1));
      broadcaster.broadcastSimpleEvent(233);
    }
  }

  protected void resizeNorthSouthIfAllowed(int newHeight, List remove, MutableAttributeSet add) {
    if (_allowResizeNorthSouth) {
      remove.addAll(getHeightRemoveList());

      MutableAttributeSet heightAddList = getHeightAddList(newHeight);
      add.addAttributes(heightAddList);
    }
  }

  /**
   * Uses this resizer's element, so the attribute form follows its tag.
   */
  public MutableAttributeSet getHeightAddList(int newHeight) {
    return getHeightAddList(_el, newHeight);
  }

  protected void resizeEastWestIfAllowed(int newWidth, List remove, MutableAttributeSet add) {
    if (_allowResizeEastWest) {
      remove.addAll(getWidthRemoveList());

      MutableAttributeSet widthAddList = getWidthAddList(newWidth);
      add.addAttributes(widthAddList);
    }
  }

  public MutableAttributeSet getWidthAddList(int newWidth) {
    return getWidthAddList(_el, newWidth);
  }

  /**
   * We can figure out whether we are in a resize box. All we do here is decide
   * if we contain _view.
   * @param e The event.
   */
  @Override
  public void mouseMoved(MouseEvent e) {
    if (e.isConsumed()) {
      return;
    }
    if (_view.getContainer() != _container) // My view's been replaced (e.g. undo
    // or a style rerender) so I'm dead but I
    // don't know it yet.
    {
      _container.removeMouseMotionListener(this);
      _container.removeMouseListener(this);
      return;
    }
    // checkInDragArea resets the flags before deciding; the event is consumed only over a handle,
    // so other listeners still get ordinary moves.
    checkInDragArea(e);
    if (_inDragArea) {
      e.consume();
    }
  }

  private void checkInDragArea(MouseEvent e) {
    // While the document is disabled, no hit test runs and the flags keep their earlier values.
    if (!_container.getLorvoriaDocument().isEnabled()) {
      return;
    }

    Point p = e.getPoint();
    _resizeNorth = false;
    _resizeEast = false;
    _resizeSouth = false;
    _resizeWest = false;

    _inDragArea = false;
    // First match wins. With _resizeEntireEdge the edge boxes cover the corners, so the north,
    // east and south tests claim those points before any corner test is reached.
    if (_bounds != null && _bounds.contains(p)) {
      int cursor = -1;
      if (_allowResizeNorthSouth && _northBox.contains(p)) {
        cursor = Cursor.N_RESIZE_CURSOR;
        _resizeNorth = true;
      } else if (_allowResizeEastWest && _allowResizeNorthSouth && _neBox.contains(p)) {
        cursor = Cursor.NE_RESIZE_CURSOR;
        _resizeNorth = true;
        _resizeEast = true;
      } else if (_allowResizeEastWest && _eastBox.contains(p)) {
        cursor = Cursor.E_RESIZE_CURSOR;
        _resizeEast = true;
      } else if (_allowResizeEastWest && _allowResizeNorthSouth && _seBox.contains(p)) {
        cursor = Cursor.SE_RESIZE_CURSOR;
        _resizeEast = true;
        _resizeSouth = true;
      } else if (_allowResizeNorthSouth && _southBox.contains(p)) {
        cursor = Cursor.S_RESIZE_CURSOR;
        _resizeSouth = true;
      } else if (_allowResizeEastWest && _allowResizeNorthSouth && _swBox.contains(p)) {
        cursor = Cursor.SW_RESIZE_CURSOR;
        _resizeWest = true;
        _resizeSouth = true;
      } else if (_allowResizeEastWest && _westBox.contains(p)) {
        cursor = Cursor.W_RESIZE_CURSOR;
        _resizeWest = true;
      } else if (_allowResizeEastWest && _allowResizeNorthSouth && _nwBox.contains(p)) {
        _resizeNorth = true;
        _resizeWest = true;
        cursor = Cursor.NW_RESIZE_CURSOR;
      }
      // The cursor is set only when a handle is hit; this method does not reset it otherwise.
      if (cursor != -1) {
        _container.setCursor(Cursor.getPredefinedCursor(cursor));
        _inDragArea = true;
      }
    }
  }

  /**
   * We can figure out whether we are in a resize box. Doing so means we are to
   * change to a resize Cursor and we can perform the required resize on
   * mousePressed continuous dragging.
   * @param e The event.
   */
  @Override
  public void mousePressed(MouseEvent e) {
    if (e.isConsumed()) {
      return;
    }
    // The hit test runs again on press, so a press without a prior move still starts a drag.
    checkInDragArea(e);
    if (_inDragArea) {
      // The start point and a copy of the bounds fix the reference size for the whole drag.
      _startDragPoint = e.getPoint();
      _startDragBounds.x = _bounds.x;
      _startDragBounds.y = _bounds.y;
      _startDragBounds.width = _bounds.width;
      _startDragBounds.height = _bounds.height;
      e.consume();
    }
  }

  /**
   * We can figure out whether we are in a resize box. Doing so means we are to
   * change to a resize Cursor and we can perform the required resize on
   * mousePressed continuous dragging.
   * @param e The event.
   */
  @Override
  public void mouseReleased(MouseEvent e) {
    if (e.isConsumed()) {
      return;
    }
    // Every unconsumed release hides the tooltip and ends the drag, whether or not a drag was
    // under way.
    _resizerToolTip.hideToolTip();
    _startDragPoint = null;
  }

  public void setAllowResizeEastWest(boolean allowResizeEastWest) {
    _allowResizeEastWest = allowResizeEastWest;
  }

  public void setAllowResizeNorthSouth(boolean allowResizeNorthSouth) {
    _allowResizeNorthSouth = allowResizeNorthSouth;
  }

  public void setResizeEntireEdge(boolean resizeEntireEdge) {
    _resizeEntireEdge = resizeEntireEdge;
  }

  public boolean isAllowResizeNorthSouth() {
    return _allowResizeNorthSouth;
  }

  public boolean isAllowResizeEastWest() {
    return _allowResizeEastWest;
  }

  /**
   * Both the HTML and CSS width keys are listed, so whichever form the element carries is cleared
   * before one is re-added.
   */
  public List getWidthRemoveList() {
    LinkedList widthList = new LinkedList();
    widthList.add(HTML.Attribute.WIDTH);
    widthList.add(CSS.Attribute.WIDTH);
    return widthList;
  }

  public List getHeightRemoveList() {
    LinkedList heightList = new LinkedList();
    heightList.add(HTML.Attribute.HEIGHT);
    heightList.add(CSS.Attribute.HEIGHT);
    return heightList;
  }

  /**
   * A DIV gets a CSS width with a px suffix, and any other tag gets a bare HTML width attribute.
   * For example, 120 becomes "120px" on a DIV and "120" otherwise.
   */
  MutableAttributeSet getWidthAddList(Element el, int newWidth) {
    String value = String.valueOf(newWidth);
    Object width;
    if (ElementUtils.getTag(el) == HTML.Tag.DIV) {
      width = CSS.Attribute.WIDTH;
      value = value + "px";
    } else {
      width = HTML.Attribute.WIDTH;
    }

    return createAttributeSet(width, value);
  }

  MutableAttributeSet getHeightAddList(Element el, int newHeight) {
    String value = String.valueOf(newHeight);
    Object height;
    if (ElementUtils.getTag(el) == HTML.Tag.DIV) {
      height = CSS.Attribute.HEIGHT;
      value = value + "px";
    } else {
      height = HTML.Attribute.HEIGHT;
    }
    return createAttributeSet(height, value);
  }

  private MutableAttributeSet createAttributeSet(Object attributeName, String value) {
    MutableAttributeSet add = asf.ordered();
    add.addAttribute(attributeName, value);
    return add;
  }

}
