package com.lorvoria.editlive.util.gui;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.api.impl.DefaultViewInfo;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.table.model.ViewTableModel;
import com.lorvoria.editlive.java2.editor.ui.toolbar.combobox.LorvoriaActionComboBoxModel;
import com.lorvoria.editlive.java2.editor.views.BodyBlockView;
import com.lorvoria.editlive.java2.editor.views.BoxViewImplementation;
import com.lorvoria.editlive.java2.editor.views.DivView;
import com.lorvoria.editlive.java2.editor.views.EBlockView;
import com.lorvoria.editlive.java2.editor.views.EParagraphRow;
import com.lorvoria.editlive.java2.editor.views.EParagraphView;
import com.lorvoria.editlive.java2.editor.views.FloatManager;
import com.lorvoria.editlive.java2.editor.views.FloatableView;
import com.lorvoria.editlive.java2.editor.views.Resizer;
import com.lorvoria.editlive.java2.editor.views.ViewWithInsideAllocation;
import com.lorvoria.editlive.java2.editor.views.table.ECellView;
import com.lorvoria.editlive.util.core.CSSUtils;
import com.lorvoria.editlive.view.ViewInfo;
import com.lorvoria.collections.immutable.Optional;
import com.lorvoria.functional.closures.F;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.JTextPane;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.text.AttributeSet;
import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Util methods for Views.
 */
public class ViewUtils {

  static final Log log = LogFactory.getLog(ViewUtils.class);

  /**
   * Floats in the 0 to 1 range used by View alignment. ALIGN_UNDEFINED lies outside that range so
   * it can never be mistaken for a real alignment.
   */
  public static final float ALIGN_LEFT = 0f;
  public static final float ALIGN_RIGHT = 1f;
  public static final float ALIGN_CENTER = 0.5f;
  public static final float ALIGN_UNDEFINED = -1f;

  public static final int ALIGN_TEXT_LEFT = 0;
  public static final int ALIGN_TEXT_RIGHT = StyleConstants.ALIGN_RIGHT;
  public static final int ALIGN_TEXT_CENTER = StyleConstants.ALIGN_CENTER;
  public static final int ALIGN_TEXT_JUSTIFIED = StyleConstants.ALIGN_JUSTIFIED;
  public static final int ALIGN_TEXT_UNDEFINED = -1;
  public static final char PARAGRAPH_CHAR = (char)182;

  public static final List<?> REMOVE_WIDTH_ATTRIBUTES = Arrays.asList(new Object[] {HTML.Attribute.WIDTH, CSS.Attribute.WIDTH});
  public static final List<?> REMOVE_HEIGHT_ATTRIBUTES = Arrays.asList(new Object[] {HTML.Attribute.HEIGHT, CSS.Attribute.HEIGHT});

  /**
   * Scratch rectangle shared by every instance and reused by the hit tests below. Each use
   * overwrites all four fields, so no value survives a nested call. The recursive calls receive
   * _tempRect.x and _tempRect.y by value before the callee overwrites them.
   */
  private static final Rectangle _tempRect = new Rectangle(); // shared scratch rectangle


  public void setSizeOfPopup(BasicComboPopup popup, LorvoriaActionComboBoxModel fontsAndStylesComboModel) {
    // An empty model leaves the size untouched, and the loop never calls getElementAt(0).
    if (fontsAndStylesComboModel.getSize() == 0) return; // Don't even bother if there are no items, popup size 0 x 0 pixels is sufficient

    Dimension size = popup.getPreferredSize();
    int requiredHeight = 0;
    int currentActionItem=0;
    // Adds item heights until they reach the preferred height or the items run out. With a
    // preferred height of 200 and five plain items, the total is 205 and the height stays 200.
    // With three plain items, the total is 123 and the popup shrinks to 123.
    while(requiredHeight<size.height)
    {
      // Heading items are sized from their font, other items have a fixed height
      Action action = (Action)fontsAndStylesComboModel.getElementAt(currentActionItem);
      Object headerValue = action.getValue("IS_STYLE_HEADING");
      // Compared by identity, so only the shared Boolean.TRUE instance marks a heading.
      if(headerValue==Boolean.TRUE)
      {
        Font font = (Font)action.getValue("fontface");
        FontMetrics fontMetrics= Toolkit.getDefaultToolkit().getFontMetrics(font);
        // A heading is its font height plus 2*3 plus 2. A 15 pixel font gives 23.
        requiredHeight+=fontMetrics.getHeight()+2*3+2;
      }
      else
      {
        requiredHeight+=41;
      }
      currentActionItem++;
      if(currentActionItem==fontsAndStylesComboModel.getSize())
        break;
    }
    // Only ever shrinks the popup, never enlarges it.
    size.height = Math.min(size.height, requiredHeight);
    popup.setPreferredSize(size);
  }

  public void paintSelection(View view,  Graphics g, Rectangle alloc, Resizer resizer) {
    if (view.getContainer() instanceof JTextComponent) {
      JTextComponent tc = (JTextComponent) view.getContainer();
      // only paint selection it this view is within the selection.    Javadoc seems to indicate that start and end bounds will only be different for
      // views other than leaf views.
      if (tc.getSelectionStart() <= view.getStartOffset() && tc.getSelectionEnd() >= view.getEndOffset()) {
        if (resizer == null) {
          Color sc = tc.getSelectionColor();
          // An alpha of 100 out of 255 lets the content show through the selection colour.
          sc = new Color(sc.getRed(), sc.getGreen(), sc.getBlue(), 100);
          g.setColor(sc);
          g.fillRect(alloc.x, alloc.y, alloc.width, alloc.height);
        } else {
          resizer.paintResizeHandles(g);
          // add this item to the dirty stuff so that resize handles will be painted properly.
          ((ECaret)tc.getCaret()).addShapeToDamage(alloc);
        }
      }
    }
  }

  /**
   * Determines if a view shouldn't wrap or not.
   * @param view the view to check
   * @return true if the <code>view</code> shouldn't wrap to a new line.
   */
  public boolean hasNoWrap(View view) {
    AttributeSet attributes = view.getAttributes();
    Object whitespace = attributes.getAttribute(CSS.Attribute.WHITE_SPACE);
    // Only the exact lowercase value "nowrap" counts, compared with equals on the stored
    // attribute.
    return "nowrap".equals(whitespace);
  }


  /**
   * Get the offset of the specified view in the parent's view hierarchy.
   * @param view the view offset to check.
   * @return int the offset inside this view of the <code>view</code>
   */
  public int getOffsetInParent(View view) {
    View parent = view.getParent();
    if (parent != null) {
      int listOffset = -1;
      for (int i = 0; i < parent.getViewCount(); i++) {
        // Compared by identity. The result is -1 both when the view has no parent and when it is
        // not found among the children.
        if (parent.getView(i) == view) {
          listOffset = i;
          break;
        }
      }
      return listOffset;
    }
    return -1;
  }

  /**
   * Finds the offset of the "child" in the given "parents" view tree.  Note, will only work if the "child" view is actually
   * in the parent's view tree and somewhere under the "parent".
   * eg:
   * body
   *  table1
   *  table2
   *    tr1
   *         td1
   *           p1
   *             some text
   *
   *  getOffsetInAncestor(table2, p1)
   *     p1 parentHierarchy: tr, table2, body.   tr and table are skipped cause they aren't the parent
   *     then return index of parentHierarchyUpTree in table2 views. which would be 0
   * @param parent the parent to check against
   * @param child the child view to check.
   * @return the offset within the parent of the ancestor of the child that is a direct child of the parent.
   */
  public int getOffsetInAncestor(View parent, View child) {
    // travese up child's parent view hierarchy until we are at the parent.
    View parentHierarchyUpTree = child;
    // Stops at the node whose parent is the given parent. If child is already a direct child, it
    // is returned unchanged. The child must lie under parent, otherwise the walk climbs to null.
    while (parentHierarchyUpTree != null && parentHierarchyUpTree.getParent() != parent) {
      parentHierarchyUpTree = parentHierarchyUpTree.getParent();
    }

    return new ViewUtils().getOffsetInParent(parentHierarchyUpTree);
  }

  /**
   * Returns true if the view is a floated view and it is being displayed floated.
   */
  public boolean isFloatedView(View view) {
    return view instanceof FloatableView && ((FloatableView)view).isFloated();
  }

  public FloatManager getFloatManagerForChildContext(View view) {
    // If the caller is a floated View then they are asking for the child floatManager context (if there is one).
    if (view instanceof DivView && ((FloatableView)view).isFloated() && view.getViewCount() > 0) {
      view = view.getView(0);
    }
    return new ViewUtils().getFloatManagerForContext(view);
  }


  /**
   * Gets the FloatManager for the given view by checking the view tree for the context of the given view and then returning the associated floatmanager.
   * The views in the parent chain are checked starting from the view's parent and finishing at the first body view or floated block view.
   * @param view the view to get the floatmanager from.
   * @return the floatmanager that applies to the given view, or null if no body view or floated block view is found among the ancestors
   */
  public FloatManager getFloatManagerForContext(View view) {
    // If the view is the bodyBlock view.  Then return it's floatManager
    if (view instanceof BodyBlockView) {
      return ((EBlockView)view).getFloatManager();
    } else {
      // There should always be a parent somewhere up the tree that is a BodyBlockView and has a floatmanager.
      View checkingView = view.getParent();

      // Both instanceof tests fail for null. A null ancestor therefore enters the loop body and
      // ends the walk there.
      while (!(checkingView instanceof BodyBlockView) &&   // Didn't find body view.
              !(checkingView instanceof EBlockView && new ViewUtils().isFloatedView(checkingView))) // didn't find floated view
      {
        if (checkingView == null) {
          log.debug("parent view of " + checkingView + " is null");
          return null;
        }
        checkingView = checkingView.getParent();
      }
      // The loop exits only on a BodyBlockView or a floated EBlockView. The cast relies on
      // BodyBlockView being an EBlockView, as the cast at the top of the method also does.
      return ((EBlockView)checkingView).getFloatManager();
    }
  }

  public View getFloatingAncestor(View view) {
    View parent = view.getParent();
    // Starts at the parent and gives null when no floated ancestor exists.
    while (parent != null && !new ViewUtils().isFloatedView(parent)) {
      parent = parent.getParent();
    }
    return parent;
  }

  public boolean isXPosInView(int x, Rectangle alloc, float width, FloatableView floatView, boolean checkLeft) {
    // For a left float, x must lie within width of the left edge: alloc.x 10 and width 50 accept x
    // up to 60. For a right float, x must lie within width of the right edge: alloc.x 10,
    // alloc.width 300 and width 50 accept x from 260.
    return checkLeft
            ? floatView.isOnLeft() && alloc.x + width >= x
            : !floatView.isOnLeft() && alloc.x + alloc.width - width <= x;
  }

  /**
   * Checks whether the element at the requested position (at the caret's depth) is the given element,
   * without recursing into child views.
   * @return null if the element at the position is not the given element, otherwise a one pixel wide
   * rectangle taken from the given allocation, placed at its right edge if the position is the end offset.
   */
  public Shape modelToViewHelper(ECaret caret, int pos, Shape a, Position.Bias b,
                                 Element element, int endOffset) {
    int depth = caret.getDepth();
    if (caret.getElementAt(pos, b, depth) == element) {
      // the element at the depth we want to test is the same as our element.
      Rectangle r = this.convertToRectangle(a);

      // Check on the position requested we were only expected to be correct at the last location in our element.
      if (pos == endOffset) {
        // Moves the caret to the right edge of the allocation. For example, x 100 and width 40
        // become x 139 and width 1. The mutation lands on the caller's shape when a is a
        // Rectangle.
        r.x += r.width - 1;
        r.width = 1;
        return r;
      } else {
        r.width = 1;
        return r;
      }
    }
    return null;
  }

  /**
   * Parses the view tree starting at <code>divView</code>
   * and searches for a div at the given point <code>(x, y)</code>
   * @param divView the root div to start from
   * @param x point to find divs at
   * @param y point to find the divs at.
   * @param viewX x location of the root div
   * @param viewY y location of the root div
   * @return true if a div is at <code>(x, y)</code> , false otherwise
   */
  public boolean isChildDivsAtPoint(DivView divView, int x, int y, int viewX, int viewY) {
    for (int  i=0; i<divView.getViewCount(); i++) {
      // Get each child view and check if it's a div and if it contains the the point (where the mouse was clicked).
      View v = divView.getView(i);
      if (v instanceof DivView) {
        DivView childDiv = (DivView)v;
        // Child offsets and spans are relative to the parent div. Adding viewX and viewY gives the
        // coordinates that x and y are compared in.
        _tempRect.x = viewX+ divView.getOffset(0, i);
        _tempRect.y = viewY + divView.getOffset(1, i);
        _tempRect.width = divView.getSpan(0, i);
        _tempRect.height = divView.getSpan(1, i);
        if (_tempRect.contains(x, y)) {
          return true;
        } else {
          // A child div that misses the point is still searched, because its own nested divs and
          // floated images are checked too.
          if (new ViewUtils().isChildDivsAtPoint(childDiv, x, y, _tempRect.x, _tempRect.y)) {
            return true;
          }
        }
      } else if (v instanceof EParagraphView) {
        EParagraphView peparaView = (EParagraphView)v;
        int vx = viewX + divView.getOffset(0, i);
        int vy = viewY + divView.getOffset(1, i);
        if (new ViewUtils().isPointInFloatingImage(x, y, peparaView, vx, vy)) {
          return true;
        }
      }
    }
    return false;
  }

  public boolean isPointInFloatingImage(int x, int y, EParagraphView peparaView, int viewX, int viewY) {
    for (int j=0; j<peparaView.getViewCount(); j++) {
      // Get each row and check if one of its floated children contains the point (where the mouse was clicked).
      int vpvx = viewX+ peparaView.getOffset(0, j);
      int vpvy = viewY + peparaView.getOffset(1, j);

      // Every child of a paragraph view is taken to be an EParagraphRow.
      EParagraphRow row = ((EParagraphRow)peparaView.getView(j));
      for (int k=0; k<row.getViewCount(); k++) {
        View v2 = row.getView(k);

        if (new ViewUtils().isFloatedView(v2)) {
          _tempRect.x = vpvx + row.getOffset(0, k);
          _tempRect.y = vpvy + row.getOffset(1, k);
          _tempRect.width = row.getSpan(0, k);
          _tempRect.height = row.getSpan(1, k);
          if (_tempRect.contains(x, y)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  public boolean isChildDivsIntersectRectangle(DivView divView, Rectangle rectangle, int viewX, int viewY) {
    for (int i=0;i<divView.getViewCount(); i++) {
      // Get each child view and check if it's a div and if it intersects the rectangle.
      View v = divView.getView(i);
      if (v instanceof DivView) {
        DivView childDiv = (DivView)v;
        _tempRect.x = viewX+ divView.getOffset(0, i);
        _tempRect.y = viewY + divView.getOffset(1, i);
        _tempRect.width = divView.getSpan(0, i);
        _tempRect.height = divView.getSpan(1, i);
        if (rectangle.intersects(_tempRect)) {
          return true;
        } else {
          // Recurses only when the child div itself misses the rectangle. The first hit ends the
          // search.
          if (new ViewUtils().isChildDivsIntersectRectangle(childDiv, rectangle, _tempRect.x, _tempRect.y)) {
            return true;
          }
        }
      }
    }
    return false;
  }


  public int getParentOffsetInBody(View view, int axis) {
    int wholeOffSet = 0;
    while (view.getParent() != null) {
      View parentView =  view.getParent();
      // Offsets are relative to each parent, so summing them up the tree gives the position from
      // the root. Parents that are neither paragraphs nor blocks add nothing, but the walk
      // continues through them.
      if (parentView instanceof EParagraphView) {
        wholeOffSet += ((EParagraphView)parentView).getOffset(axis, new ViewUtils().getOffsetInParent(view));
      }
      else if (parentView instanceof EBlockView) {
        wholeOffSet += ((BoxViewImplementation)parentView).getOffset(axis, new ViewUtils().getOffsetInParent(view));
      }
      view = parentView;
    }
    return wholeOffSet;
  }

  public int getParagraphCharWidth(Container container) {
    return container.getFontMetrics(container.getFont()).charWidth(PARAGRAPH_CHAR);
  }

  /**
   * Retrieves the imediate block box (floated block or body) that is the parent of view
   */
  public View getFloatManagerBlockParent(View view) {
    View parent = view;
    if (parent != null) {
      parent = parent.getParent();
    }
    // The walk starts at the parent, so the given view is never returned itself. It gives null
    // when no floated div or body is above.
    while (parent != null && !(parent instanceof DivView && ((FloatableView)parent).isFloated()) && !(parent instanceof BodyBlockView)) {
      parent = parent.getParent();
    }
    return parent;
  }

  /**
   * Invalidates all subsequent sibling views to <code>v</code>.
   * @param v the view whose subsequent siblings are invalidated
   * @param heightChanged nothing is invalidated unless this is true
   */
  public void notifySubsequentSiblingsOfChange(View v, boolean heightChanged) {
    // Ensure that any subsequent elements that may have been bumpted down are taken into
    // account in the views.  In the example below  p2 no longer fits on p1 altered line
    //     V                 V  this element has to be invalidated.
    // <p>some long text</p><p>more text</p>
    if (heightChanged) {
      View parent = v.getParent();
      if (parent != null) {
        // With the direct parent this is the index of v itself. Only siblings after it are
        // invalidated.
        int offset = new ViewUtils().getOffsetInAncestor(parent, v);
        if (offset != -1) {
          int viewCount = parent.getViewCount();
          for (int i=offset+1; i<viewCount; i++) {
            new ViewUtils().invalidateView(parent.getView(i));
          }
        }
      }
    }
  }

  /**
   * Recursively invalidates the layout for this view and all of its child views.
   * @param v the view to invalidate layout for.
   */
  public void invalidateView(View v) {
    // Only BoxView subtrees are invalidated. A non-box view stops the recursion, and its children
    // are left untouched.
    if (v instanceof BoxView) {
      BoxView bv = (BoxView)v;
      bv.layoutChanged(BoxView.X_AXIS);
      bv.layoutChanged(BoxView.Y_AXIS);
      for (int i=0; i<v.getViewCount(); i++) {
        new ViewUtils().invalidateView(v.getView(i));
      }
    }
  }

  /**
   * Gets the allocation of the nearest EBlockView which contains the start of the given view's element,
   * walking down from the root view of the view's container.
   * @param rootView the view to get the nearest EBlockView ancestor's allocation for
   * @return the nearest EBlockView ancestor's Shape, or null if the container is not a text pane.
   */
  public Shape getNearestEBlockAncestorsAllocation(View rootView) {
    int pos = rootView.getElement().getStartOffset();
    Container container = rootView.getContainer();
    if (container instanceof HTMLPane || container instanceof JTextPane) {
      View root;
      Shape currAllocation;
      if (container instanceof HTMLPane) {
        HTMLPane htmlPane = (HTMLPane)container;
        root = htmlPane.getUI().getRootView(htmlPane);
        currAllocation = htmlPane.getVisibleEditorRect();
      } else {
        JTextPane htmlPane = (JTextPane)container;
        root = htmlPane.getUI().getRootView(htmlPane);
        currAllocation = new Rectangle();  // final fall back to an empty rectangle.
      }
      Shape lastEblockAlloc = currAllocation;
      // Walk down the view hierarchy.
      int childIndex;
      // Descends through the child containing pos until it reaches a leaf. The allocation kept is
      // the one chosen inside the deepest EBlockView on that path. With no EBlockView on the path,
      // it stays the visible editor rect, or an empty rectangle for a plain JTextPane.
      while (root != null && root.getViewCount() > 0) {
        // Find the child view the postion is in, then take it's allocation.
        childIndex = root.getViewIndex(pos, Position.Bias.Forward);// Bias doesn't matter here was forced to a value
        // A negative index means no child holds pos, so the deepest allocation found so far is
        // kept.
        if (childIndex >= 0) {
          currAllocation = root.getChildAllocation(childIndex, currAllocation);
          // Check to find the nearest EBlockView
          if (root instanceof EBlockView) { // we want to grab the root view too.
            lastEblockAlloc = currAllocation;
          }
          root = root.getView(childIndex);
        } else {
          break;
        }
      }
      return lastEblockAlloc;
    }
    return null;
  }

  /**
   * Determines if a e<code>element</code> has a clear attribute set.
   * @param attributeSet the attributes of the element to check fo a clear attribute
   * @return 0 for none clear, 1 for both, 2 for right and 3 for left
   */
  public int getClearAttribute(AttributeSet attributeSet) {
    Object o = attributeSet.getAttribute(CSS.Attribute.CLEAR);
    if (o != null) {
      // Matched case-sensitively. Any other value gives 0.
      if (o.equals("both"))  {
        return 1;
      } else if (o.equals("right"))  {
        return 2;
      } else if (o.equals("left")) {
        return 3;
      }
    }
    return 0;
  }


  /**
   * This method checks if the view will fit on a line if floated.   This should be checked before
   * trying to float a view. A view that isn't floated is regarded as fitting.
   * @param v the view to see if it will fit (if it was to be floated in theory).
   * @return true if the view will fit if floated, otherwise false.
   */
  public boolean doesViewFitWhenFloated(View v) {
    if (new ViewUtils().isFloatedView(v)) {
      // check if there is enough space around the float.
      FloatManager floatManager = new ViewUtils().getFloatManagerForContext(v);
      // Get the width of itself.
      float cssWidth = CSSUtils.getCssWidth(v);
      // Get the space that is available for this view (if margins and padding are less then the floats width etc..)
      float availableSpan = floatManager.getAvailableSpanOfView(v);

      // It only fits if there is a non-negative available span at least as wide as the view.
      return !(availableSpan < 0 || availableSpan < cssWidth);
    }
    // Views that are not floated always count as fitting.
    return true;
  }

  /**
   * Calculates the correct alignment for a view.
   * @return the x alignment value for the view (as a float between 0 and 1, 0.5 is center
   * see setAlignmentX javadoc for more details).
   */
  public float calculateAlignment(View v) {
    float xAlign = ALIGN_LEFT;
    Element element = v.getElement();
    Element parent = element.getParentElement();
    // An element without a parent stays left aligned.
    if (parent != null) {
      // If the HTML align is set on the parent its margins will have more weight that if dir is set on the parent.
      float alignFromHtmlAlignSetting = new ViewUtils().getAlignmentFromHTMLAlignSetting(parent);
      // An align attribute on the parent takes precedence over its dir attribute.
      if (alignFromHtmlAlignSetting != ALIGN_UNDEFINED) {
        xAlign = alignFromHtmlAlignSetting;
      } else {
        float alignForDirSetting = new ViewUtils().getAlignmentForDirSetting(parent);
        if (alignForDirSetting != ALIGN_UNDEFINED) {
          xAlign = alignForDirSetting;
        }
      }
    }
    return xAlign;
  }

  /**
   * @return ALIGN_LEFT or ALIGN_RIGHT based on the parents dir setting (or ALIGN_UNDEFINED if there was no dir).
   * @param parent the parent element to get the dir alignment for
   */
  public float getAlignmentForDirSetting(Element parent) {
    return new ViewUtils().getAlignmentForDirSetting(new ViewUtils().getDirForElement(parent));
  }

  /**
   * Gets the alignment (ALIGN_LEFT, ALIGN_RIGHT, ALIGN_UNDEFINED) given a dir
   */
  public float getAlignmentForDirSetting(String dir) {
     return new ViewUtils().getAlignOrJustificationForDirSetting(dir, ALIGN_LEFT, ALIGN_RIGHT, ALIGN_UNDEFINED);
  }

  /**
   * @return ALIGN_TEXT_LEFT or ALIGN_TEXT_RIGHT based on the parents dir setting (or ALIGN_TEXT_UNDEFINED if there was no dir).
   * @param parent the parent to get the dir justification for.
   */
  public int getJustificationForDirSetting(Element parent) {
    return new ViewUtils().getJustificationForDirSetting(new ViewUtils().getDirForElement(parent));
  }

  /**
   * Gets the alignment (ALIGN_TEXT_LEFT, ALIGN_TEXT_RIGHT, ALIGN_TEXT_UNDEFINED) given a dir
   */
  public int getJustificationForDirSetting(String dir) {
    // The int constants are widened to float and narrowed back. This is exact for these small
    // values.
    return (int)new ViewUtils().getAlignOrJustificationForDirSetting(dir, ALIGN_TEXT_LEFT, ALIGN_TEXT_RIGHT, ALIGN_TEXT_UNDEFINED);
  }

  public float getAlignmentFromHTMLAlignSetting(Element elem) {
    // The attribute must be a String or absent. Absent gives ALIGN_UNDEFINED, because
    // equalsIgnoreCase(null) is false.
    String align = (String)elem.getAttributes().getAttribute(HTML.Attribute.ALIGN);
    return new ViewUtils().getAlignmentFromHTMLAlignSetting(align);
  }

  public float getAlignmentFromHTMLAlignSetting(String align) {
    if ("right".equalsIgnoreCase(align)) {
      return ALIGN_RIGHT;
    } else if ("left".equalsIgnoreCase(align)) {
      return ALIGN_LEFT;
    } else if ("center".equalsIgnoreCase(align)) {
      return ALIGN_CENTER;
    }
    return ALIGN_UNDEFINED;
  }

  /**
   *
   * @param dir the dir to check
   * @param leftValue the value to return for left alignment
   * @param rightValue the value to return for right alignment
   * @param undefinedValue the value to return if there is no dir value set.
   * @return the alignment value or undefined for the given dir.
   */
  public float getAlignOrJustificationForDirSetting(String dir, float leftValue, float rightValue, float undefinedValue) {
    // Matched case-insensitively. A null or any other value gives undefinedValue.
    if ("ltr".equalsIgnoreCase(dir)) {
      return leftValue;
    } else if ("rtl".equalsIgnoreCase(dir)) {
      return rightValue;
    }
    return undefinedValue;
  }

  /**
   *
   * @param parent the element to get the dir value from
   * @return the direction value for <code>parent</code> or null if not set
   */
  public String getDirForElement(Element parent) {
    return (String)parent.getAttributes().getAttribute(HTML.Attribute.DIR);
  }

  /**
   * Get the index of <code>view</code> in <code>viewInWhichToFindView</code>
   * or -1 if the <code>view</code> is not in <code>viewInWhichToFindView</code>
   * @param view the view to get find if it exists
   * @param viewInWhichToFindView the view in which to find out if the <code>view</code> exists.
   */
  public int getViewIndex(View view, View viewInWhichToFindView) {
    int viewCount = viewInWhichToFindView.getViewCount();
    for (int i=0; i<viewCount; i++) {
      View tmpView = viewInWhichToFindView.getView(i);
      if (tmpView == view) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Gets the view info for the view that renders <code>element</code> for the given pane.
   * @param element the element to get the view info for
   * @param htmlPane the pane to which the <code>element</code> belongs
   * @return the view info for the element
   */
  public ViewInfo getViewInfoForElement(Element element, HTMLPane htmlPane) {
    // Get the allocation of the editor pane (every alloc works out from this rect)
    // Then the view heierachy of the pane is recurssed until we find a view which's element is the one given.
    View root = htmlPane.getUI().getRootView(htmlPane);
    Shape currAlloc = htmlPane.getVisibleEditorRect();
    return getViewInfoForElement(element, root, currAlloc);
  }

  /**
   * Gets the view info for the view that renders <code>element</code> for the given view <code>r</code>.
   * @param element the element to get the view info for
   * @param r the root view to start at
   * @param a the current allocation (should be the a which is passed to r on it's paint method)
   * @return the view info for the element
   */
  public ViewInfo getViewInfoForElement(Element element, View r, Shape a) {
    View root = r;
    int pos = element.getStartOffset();
    Shape currAlloc = a;
    // Walk down the view hierarchy.
    int childIndex;
    while (root != null) {
      // Check if the root view has any child views.
      if (root.getViewCount() <= 0) {
        return null;
      } else {
        // Find the child view the position is in, then take it's allocation.
        childIndex = root.getViewIndex(pos, Position.Bias.Forward); // Bias doesn't matter here was forced to a value
        if (childIndex >= 0) {
          currAlloc = root.getChildAllocation(childIndex, currAlloc);
          // Check if the child's element is the one given, if it is then we are pointing to the view representing the element.
          View child = root.getView(childIndex);
          // Compared by identity. The first view on the downward path that renders the element
          // wins, which is the outermost one.
          if (child.getElement() == element) {
            return createViewInfo(currAlloc, child);
          }
          root = child;
        } else {
          return null;
        }
      }
    }
    return null;
  }

  ViewInfo createViewInfo(Shape currAlloc, View view) {
    // The allocation is copied into new rectangles, so the returned info never shares the caller's
    // shape.
    Rectangle alloc = new Rectangle(currAlloc.getBounds());
    Rectangle insideAlloc = null;
    if (view instanceof ViewWithInsideAllocation) {
      ViewWithInsideAllocation insideAllocView = (ViewWithInsideAllocation)view;
      insideAlloc = new Rectangle(insideAllocView.getInsideAllocation(currAlloc));
    }
    return new DefaultViewInfo(view, alloc, insideAlloc);
  }

  public int getViewIndexInParent(View view) {
    // The view must have a parent, because the search runs over the parent's children.
    return getViewIndex(view, view.getParent());
  }

   public ECellView getCellView(ViewTableModel model, int row, int col)
   {
     View view = model.get(row, col);
     // A cell that is not an ECellView gives null.
     if (view instanceof ECellView)
     {
       return (ECellView)view;
     }
     return null;
   }

  /**
   * @param a the shape to convert
   * @return the shape itself if it is a Rectangle, otherwise its bounds, or null if <code>a</code> is null
   */
  public Rectangle convertToRectangle(Shape a) {
    // A Rectangle argument is returned as the same instance, not a copy. Callers that change the
    // result, such as modelToViewHelper, therefore change the caller's shape.
    Rectangle r = a != null ? a instanceof Rectangle ? (Rectangle) a : a.getBounds() : null;
    return r;
  }

  /**
   * The view, or its nearest ancestor, that is of the given type.
   */
  public static <T> Optional<T> getSelfOrNearestParentOfType(Class<T> type, View view) {
    for (View v = view; v != null; v = v.getParent()) {
      if (type.isInstance(v)) {
        return Optional.some(type.cast(v));
      }
    }
    return Optional.none();
  }

  /**
   * The height the view would like.
   */
  public static float getPreferredYSpan(View view) {
    return view.getPreferredSpan(View.Y_AXIS);
  }

  public static int getStartOffset(EParagraphView view) {
    return view.getStartOffset();
  }

  /**
   * True for a view that has left the view tree.
   */
  public static final F<View, Boolean> hasNoParent = new F<View, Boolean>() {
    public Boolean apply(View view) {
      return Boolean.valueOf(view.getParent() == null);
    }
  };
}
