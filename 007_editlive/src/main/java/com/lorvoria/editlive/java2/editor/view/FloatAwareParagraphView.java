package com.lorvoria.editlive.java2.editor.view;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.SizeRequirements;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.FlowView;
import javax.swing.text.Position;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.ParagraphView;
import javax.swing.text.html.StyleSheet;

import com.lorvoria.editlive.java2.editor.lengthparser.LengthValue;

public class FloatAwareParagraphView extends ParagraphView {

  public FloatAwareParagraphView(Element elem) {
    super(elem);
    // Layout goes through FloatFlowStrategy, and the float getters cast strategy to it, so
    // strategy must keep that type.
    strategy = new FloatFlowStrategy();
    this.element = elem;
    floats = new BorderPainter(elem, this);
  }

  public float getAlignment(int axis) {
    if (axis == X_AXIS) {
      return 0;
    }
    return super.getAlignment(axis);
  }

  public void setPropertiesFromAttributes() {
    super.setPropertiesFromAttributes();
    // The superclass constructor calls this method while floats is still null, so the float and
    // margin work runs only once construction is done.
    if (floats != null) {
      floats.parseAttributes();
      HTMLDocument htmlDoc = (HTMLDocument)element.getDocument();
      Style style = htmlDoc.getStyleSheet().getRule("p");
      float marginTop = 0;
      float marginLeft = 0;
      float marginBottom = 0;
      float marginRight = 0;

      // An implied paragraph in the body gets the margins of the style sheet's 'p' rule. The
      // MARGIN shorthand is read first so that each single side read after it can override it.
      if (style != null && element.getAttributes().getAttribute(AttributeSet.NameAttribute) == HTML.Tag.IMPLIED) {
        // This is an implied paragraph.
        // Adjust the insets based on the margin for the 'p' attribute.
        // Only do this for a root paragraph, not inside a table for example.
        if (element.getParentElement().getAttributes().getAttribute(AttributeSet.NameAttribute) == HTML.Tag.BODY) {

          String whiteSpace = (String)element.getAttributes().getAttribute(CSS.Attribute.WHITE_SPACE);
          if (whiteSpace == null || !whiteSpace.equals("pre")) {

            LengthValue lv = LengthValue.parse(
              style.getAttribute(CSS.Attribute.MARGIN)
            );

            if (lv != null) {
              marginTop = lv.getValue();
              marginLeft = lv.getValue();
              marginRight = lv.getValue();
              marginBottom = lv.getValue();
            }

            lv = LengthValue.parse(
              style.getAttribute(CSS.Attribute.MARGIN_TOP)
            );
            if (lv != null) {
              marginTop = lv.getValue();
            }

            lv = LengthValue.parse(
              style.getAttribute(CSS.Attribute.MARGIN_LEFT)
            );
            if (lv != null) {
              marginLeft = lv.getValue();
            }

            lv = LengthValue.parse(
              style.getAttribute(CSS.Attribute.MARGIN_BOTTOM)
            );
            if (lv != null) {
              marginBottom = lv.getValue();
            }

            lv = LengthValue.parse(
              style.getAttribute(CSS.Attribute.MARGIN_RIGHT)
            );
            if (lv != null) {
              marginRight = lv.getValue();
            }

          }
        }

        // use a BoxPainter rather than writing custom code - it can take care of it!
        StyleSheet.BoxPainter boxPainter = htmlDoc.getStyleSheet().getBoxPainter(
          htmlDoc.getStyleSheet().getViewAttributes(this)
        );

        // Fractions are cut off by the short cast, so a 10.6 margin plus an inset of 2 gives 12.
        setInsets(
          (short)(marginTop + boxPainter.getInset(TOP, this)),
          (short)(marginLeft + boxPainter.getInset(LEFT, this)),
          (short)(marginBottom + boxPainter.getInset(BOTTOM, this)),
          (short)(marginRight + boxPainter.getInset(RIGHT, this))
        );

      }
    }

    Element parentElement = getElement().getParentElement();
    Object parentTagName = parentElement.getAttributes().getAttribute(AttributeSet.NameAttribute);
    // A paragraph in a table cell with no alignment of its own takes the align attribute of the
    // nearest enclosing TR. The loop leaves tableRow null when there is none.
    if ((parentTagName == HTML.Tag.TD || parentTagName == HTML.Tag.TH) &&
      ((Integer)getAttributes().getAttribute(StyleConstants.Alignment)) == null)
    {
      // See if the row specified a justification.
      Element tableRow;
      for (tableRow = getElement();
        tableRow != null && tableRow.getAttributes().getAttribute(AttributeSet.NameAttribute) != HTML.Tag.TR;
        tableRow = tableRow.getParentElement()
        ) {
      }
      if (tableRow != null) {
        AttributeSet as = tableRow.getAttributes();
        if (as.isDefined(HTML.Attribute.ALIGN)) {
          // The match is case-sensitive. Values other than these four leave the justification as
          // it was.
          String align = (as.getAttribute(HTML.Attribute.ALIGN)).toString();
          if (align.equals("left")) {
            setJustification(StyleConstants.ALIGN_LEFT);
          } else if (align.equals("right")) {
            setJustification(StyleConstants.ALIGN_RIGHT);
          } else if (align.equals("center")) {
            setJustification(StyleConstants.ALIGN_CENTER);
          } else if (align.equals("justify")) {
            setJustification(StyleConstants.ALIGN_JUSTIFIED);
          }
        }
      }
    }
  }

  public void paint(Graphics g, Shape allocation) {
    super.paint(g, allocation);

    Rectangle alloc = (allocation instanceof Rectangle) ? (Rectangle)allocation
                                                        : allocation.getBounds();
    Rectangle clip = g.getClipBounds();
    // Rows holding floats may reach past this paragraph's allocation. When the clip extends below
    // the paragraph, those rows are painted again so the overhang is drawn.
    if ((getLeftFloatHeight() > 0 || getRightFloatHeight() > 0) && clip.y + clip.height > alloc.y + alloc.height ) {
      int n = getViewCount();
      int x = alloc.x + getLeftInset();
      int y = alloc.y + getTopInset();
      for (int i = 0; i < n; i++) {
        if (getFloatHeight(i, 0) > 0 || getFloatHeight(i, 1) > 0) {
          tempRect.x = x + getOffset(X_AXIS, i);
          tempRect.y = y + getOffset(Y_AXIS, i);
          tempRect.width = getSpan(X_AXIS, i);
          tempRect.height = getSpan(Y_AXIS, i);
          paintChild(g, tempRect, i);
        }
      }
    }
    // The border painter is drawn after the children so it lies on top of them.
    floats.paint(g, allocation);
  }

  protected View createRow() {
    return new FloatRowView(this, getElement());
  }

  /**
   * Subtracts the row's own insets, which include the first-line indent on row 0. For example, a
   * layoutSpan of 500 with a left inset of 20 gives 480.
   */
  public int getFlowSpan(int index) {
    int inset = 0;
    View row = getView(index);
    if (row instanceof FloatRowView) {
      FloatRowView rowView = (FloatRowView) row;
      inset = rowView.getLeftInset() + rowView.getRightInset();
    }
    return layoutSpan - inset;
  }

  public int getFlowStart(int index) {
    int start = (int)getTabBase();
    View row = getView(index);
    short inset = 0;
    if (row instanceof FloatRowView) {
      inset = ((FloatRowView) row).getLeftInset();
    }
    return start + inset;
  }

  /**
   * floatExtents is indexed as [row][side][0 = width, 1 = height], with side 0 for left and 1 for
   * right. Rows past the array report 0.
   */
  public int getFloatWidth(int index, int side) {
    if (floatExtents.length > index) {
      return floatExtents[index][side][0];
    }
    return 0;
  }

  public int getFloatHeight(int index, int side) {
    if (floatExtents.length > index) {
      return floatExtents[index][side][1];
    }
    return 0;
  }

  public float getLeftFloatHeight() {
    return ((FloatFlowStrategy)strategy).getLeftFloatHeight();
  }

  public float getRightFloatHeight() {
    return ((FloatFlowStrategy)strategy).getRightFloatHeight();
  }

  public float getLeftFloatWidth() {
    return ((FloatFlowStrategy)strategy).getLeftFloatWidth();
  }

  public float getRightFloatWidth() {
    return ((FloatFlowStrategy)strategy).getRightFloatWidth();
  }

  protected void setJustification(int j) {
    // Kept here because FloatRowView reads this copy to align its rows.
    justification = j;
    super.setJustification(j);
  }

  public void preferenceChanged(View v, boolean width, boolean height) {
    super.preferenceChanged(v, width, height);
    // Floats carried into the next sibling depend on this paragraph's height, so a height change
    // makes that sibling lay itself out again.
    if (height) {
      View parent = getParent();
      if (parent != null) {
        int index = -1;
        for (int i = 0; i<parent.getViewCount(); i++) {
          View child = parent.getView(i);
          if (child == this) {
            index = i;
            break;
          }
        }
        if (index >= 0) {
          int nextIndex = index + 1;
          if (parent.getViewCount() > nextIndex) {
            parent.getView(nextIndex).preferenceChanged(null, true, true);
          }
        }
      }
    }
  }

  public boolean flipEastAndWestAtEnds(int position, Position.Bias bias) {
    return super.flipEastAndWestAtEnds(position, bias);
  }

  protected void setLineSpacing(float ls) {
    lineSpacing = ls;
    super.setLineSpacing(ls);
  }

  /**
   * Rows beside a left float are offset by its width. The float's height is used up by each row's
   * preferred height. With a float 40 high and rows 15 high, rows 0 to 2 are shifted and row 3
   * starts at 0 again.
   */
  protected void layoutMinorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
    int n = getViewCount();
    int top  = 0;
    float floatSpan = 0;
    for (int i = 0; i < n; i++) {
      View v = getView(i);
      // Rows beside a left float are shifted by the float's width while the float's height lasts.
      top += getFloatWidth(i, 0);
      floatSpan = Math.max(floatSpan, getFloatHeight(i, 0));
      int min = (int) v.getMinimumSpan(axis);
      int pref = (int) v.getMaximumSpan(axis);
      if (pref < targetSpan) {
        // can't make the child this wide, align it
        offsets[i] = top + (int)((targetSpan - pref) * v.getAlignment(axis));
        spans[i] = pref;
      } else {
        offsets[i] = top;
        spans[i] = Math.max(min, targetSpan);
      }
      if (floatSpan > 0) {
        floatSpan -= v.getPreferredSpan(Y_AXIS);
        if (floatSpan <= 0) {
          // the float ends beside this row
          top = 0;
        }
      }
    }
  }

  /**
   * Records a float of the given extents beside the given row. A row index
   * of -1 carries floats over from the previous paragraph.
   */
  public void addFloat(int rowIndex, float horizontalExtent, float verticalExtent, boolean toTheLeft) {
    // Slots are shifted by one so that rowIndex -1, a float carried over, uses slot 0. The width
    // goes to the following row, because the row being filled has already made room for it. The
    // height stays with the row itself.
    if (rowIndex + 1 >= floatExtents.length) {
      ensureFloatCapacity(rowIndex + 1);
    }
    int n = (toTheLeft) ? 0 : 1;
    floatExtents[rowIndex + 1][n][0] += (int) horizontalExtent;
    if (rowIndex < 0) {
      rowIndex = 0;
    }
    // Widths add up, while heights keep the larger value, rounded up. addFloat(2, 30.5f, 40.2f,
    // true) adds 30 to [3][0][0] and raises [2][0][1] to at least 41.
    floatExtents[rowIndex][n][1] = (int) Math.ceil(Math.max(verticalExtent, floatExtents[rowIndex][n][1]));
  }

  public void clearFloats() {
    // Entries are zeroed but the array keeps its size.
    for (int i = 0; i < floatExtents.length; i++) {
      floatExtents[i][0][0] = 0;
      floatExtents[i][0][1] = 0;
      floatExtents[i][1][0] = 0;
      floatExtents[i][1][1] = 0;
    }
  }

  private void ensureFloatCapacity(int index) {
    // Grows to at least index + 1, doubling where that is larger. A length of 5 with index 7 grows
    // to 10.
    int newFloatCapacity = Math.max(index + 1, floatExtents.length * 2);
    int[][][] newFloatExtents = new int[newFloatCapacity][2][2];
    System.arraycopy(floatExtents, 0, newFloatExtents, 0, floatExtents.length);
    floatExtents = newFloatExtents;
  }

  /**
   * Its state carries from row to row during one layout pass and is reset at the start of each
   * pass. After layout it holds the float space left over for the following paragraph.
   */
  public static class FloatFlowStrategy extends FlowStrategy {
   /** current allocation of space by floated row views (left margin) */
    private int leftFloatWidth = 0;
    /** current allocation of space by floated row views (right margin) */
    private int rightFloatWidth = 0;
    /** remaining spaning extent of floated row views (left margin). */
    private float leftFloatHeight = 0;
    /** remaining spaning extent of floated row views (right margin). */
    private float rightFloatHeight = 0;

    /**
     * Fills the given row with views until it is considered full. The strategy
     * tries to give each child it's preferred span in the axis direction, if
     * possible, before wrapping. Floating {@link Collapsible} views are placed
     * at the left or right edge of the row and reduce the span left for the
     * other children.
     * 
     * @param fv
     *            the flow view that holds the row
     * @param rowIndex
     *            the child index of the row within the parent view.
     * @param pos
     *            the current position within the children to continue layout
     *            with.
     * @return the position to start the next row with (i.e. one past the last
     *         child layed into this row).
     */
    protected int layoutRow(FlowView fv, int rowIndex, int pos) {

      View row = fv.getView(rowIndex);
      // remaining spaning extent of floated views
      if (fv instanceof FloatAwareParagraphView) {
        FloatAwareParagraphView floatParagraph = (FloatAwareParagraphView)fv;
        // Widths recorded for this row are added to those still in force. Heights take the larger
        // of the recorded and remaining values.
        leftFloatWidth += floatParagraph.getFloatWidth(rowIndex, 0);
        rightFloatWidth += floatParagraph.getFloatWidth(rowIndex, 1);
        leftFloatHeight = Math.max(floatParagraph.getFloatHeight(rowIndex, 0), leftFloatHeight);
        rightFloatHeight = Math.max(floatParagraph.getFloatHeight(rowIndex, 1), rightFloatHeight);
        // A float whose height was used up by an earlier row no longer takes any width.
        if (leftFloatHeight <= 0) leftFloatWidth = 0;
        if (rightFloatHeight <= 0) rightFloatWidth = 0;
      }

      // Text starts after the left floats, and the span shrinks by the floats on both sides.
      int x = fv.getFlowStart(rowIndex) + leftFloatWidth;
      int spanLeft = fv.getFlowSpan(rowIndex) - leftFloatWidth - rightFloatWidth;
      // adjustRow receives this span. Right floats placed in this row reduce it, but left floats
      // do not.
      int availSpan = spanLeft;
      int rowStart = x;
      int end = fv.getEndOffset();
      int flowAxis = fv.getFlowAxis();
      boolean forcedBreak = false;

      // floated children to append at the end of the row
      List floatedChildren = new LinkedList();

      while (pos < end && spanLeft > 0) {
        View v = createView(fv, pos, spanLeft, rowIndex);
        if (v == null) break;

        int chunkSpan = (int) v.getPreferredSpan(flowAxis);

        /* We do not want movable floats to wrap */
        if (v instanceof Collapsible && fv instanceof FloatAwareParagraphView) {

          FloatAwareParagraphView floatParagraph = (FloatAwareParagraphView)fv;
          Collapsible collapsible = (Collapsible) v;

          // A view whose canGrow() is true is treated as a float and never broken. canShrink()
          // chooses the left side when true and the right side when false.
          if (collapsible.canGrow()) {
            float yExtent = v.getPreferredSpan(Y_AXIS);
            floatParagraph.addFloat(rowIndex, chunkSpan, yExtent, collapsible.canShrink());
            if (collapsible.canShrink()) {
              // Left floats are placed ahead of the text already in the row. Right floats are held
              // back and appended after the loop, so they stay the trailing children that
              // FloatRowView moves to the right edge.
              row.insert(0, v);
              x += chunkSpan;
              // available span remains unchanged 
              spanLeft -= chunkSpan;
              leftFloatHeight = Math.max(leftFloatHeight, yExtent);
            } else {
              floatedChildren.add(v);
              availSpan -= chunkSpan;
              spanLeft -= chunkSpan;
              rightFloatHeight = Math.max(rightFloatHeight, yExtent);
            }
            pos = v.getEndOffset();
            continue;

          }

        }

        int chunkWeight = v.getBreakWeight(flowAxis, pos, spanLeft);
        // A forced break splits the view only when the row already has children. As the row's
        // first child it is kept whole. Either way the row ends here.
        if (chunkWeight >= ForcedBreakWeight) {
          if (row.getViewCount() > 0) {
            v = v.breakView(flowAxis, pos, x, spanLeft);
            if (v != null) {
              chunkSpan = (int) v.getPreferredSpan(flowAxis);
            } else {
              chunkSpan = 0;
            }
          }
          forcedBreak = true;
        }
        spanLeft -= chunkSpan;
        x += chunkSpan;
        if (v != null) {
          row.append(v);
          pos = v.getEndOffset();
        }
        if (forcedBreak) break;
      }

      if (spanLeft < 0) {

        // row is too long, adjust the span of children that
        // are resizable if we can.

        adjustRow(fv, rowIndex, availSpan, rowStart);

      } else if (row.getViewCount() == 0 && floatedChildren.size() == 0) {

        // Nothing fit into the row and no floated children are waiting,
        // so add the view at its full span.

        row.append(createView(fv, pos, Integer.MAX_VALUE, rowIndex));

      }

      // append the floated views at the end of the row
      for (Iterator it = floatedChildren.iterator(); it.hasNext(); ) {
        View v = (View)it.next();
        row.append(v); 
      }

      // check if the end remaining "float span" decrements to zero..
      float rowSpan = row.getPreferredSpan(Y_AXIS);
      // Each row's height uses up the remaining float height. Once it reaches zero the float's
      // width is released, so with a float 50 high and rows 20 high, the fourth row gets the full
      // span.
      if (leftFloatHeight > 0) {
        leftFloatHeight -= rowSpan;
        if (leftFloatHeight <= 0) {
          leftFloatWidth = 0;
        }
      }
      if (rightFloatHeight > 0) {
        rightFloatHeight -= rowSpan;
        if (rightFloatHeight <= 0) {
          rightFloatWidth = 0;
        }
      }

      return row.getEndOffset();
    }

    /**
     * Layout the FlowView. This is called by the FlowView.
     * 
     * @param fv
     *            the FlowView to layout
     */
    public void layout(FlowView fv) {

      // Floats from the previous layout are dropped. Floats that reach past the end of the
      // preceding sibling paragraph are taken over as row -1.
      if (fv instanceof FloatAwareParagraphView) {
        ((FloatAwareParagraphView)fv).clearFloats();
        View parent = fv.getParent();
        int index = -1;
        for (int i = 0; i<parent.getViewCount(); i++) {
          View child = parent.getView(i);
          if (child == fv) {
            index = i;
            break;
          }
        }
        if (index > 0) {
          View previousView = parent.getView(index - 1);
          /** Fetch any floats that extend beyond the end of a previous paragraph. */
          if (previousView instanceof FloatAwareParagraphView) {
            FloatAwareParagraphView floatPara = (FloatAwareParagraphView)previousView;

            ((FloatAwareParagraphView)fv).addFloat(-1, floatPara.getLeftFloatWidth(), floatPara.getLeftFloatHeight(), true);
            ((FloatAwareParagraphView)fv).addFloat(-1, floatPara.getRightFloatWidth(), floatPara.getRightFloatHeight(), false);
          }
        }
      }
      // Per-row state must start empty before super.layout calls layoutRow for each row.
      leftFloatWidth = 0;
      leftFloatHeight = 0;
      rightFloatWidth = 0;
      rightFloatHeight = 0;
      super.layout(fv);
      if (fv instanceof FloatAwareParagraphView) {
        FloatAwareParagraphView floatPara = (FloatAwareParagraphView)fv;
        // Floats added in the last row store their width in slot nl, which no row reads. That
        // width is folded into the leftover here for the next paragraph.
        int nl = floatPara.getViewCount();
        leftFloatWidth += floatPara.getFloatWidth(nl, 0);
        rightFloatWidth += floatPara.getFloatWidth(nl, 1);
      }
      // Leftover width counts only while some float height remains.
      if (leftFloatHeight <= 0) leftFloatWidth = 0;
      if (rightFloatHeight <= 0) rightFloatWidth = 0;
    }

    public int getLeftFloatWidth() {
      return leftFloatWidth;
    }

    public int getRightFloatWidth() {
      return rightFloatWidth;
    }

    public float getLeftFloatHeight() {
      return leftFloatHeight;
    }

    public float getRightFloatHeight() {
      return rightFloatHeight;
    }
  }

  /**
   * A row of a {@link FloatAwareParagraphView}. Floating children are placed
   * at the edges of the row.
   */
  protected static class FloatRowView extends BoxView {

    private final FloatAwareParagraphView paragraph;

    /**
     * Constructs a row of the given paragraph.
     * 
     * @param paragraph
     *            the paragraph this row belongs to
     * @param elem
     *            The element this view is providing a view for
     */
    public FloatRowView(final FloatAwareParagraphView paragraph, final Element elem) {
      super(elem, View.X_AXIS);
      this.paragraph = paragraph;
    }

    /**
     * {@inheritDoc}
     */
    protected void loadChildren(ViewFactory f) {
    }

    /**
     * {@inheritDoc}
     */
    public AttributeSet getAttributes() {
      View p = getParent();
      return (p != null) ? p.getAttributes() : null;
    }

    /**
     * {@inheritDoc}
     */
    public float getAlignment(int axis) {
      // Justification values not listed here, and the Y axis, fall through to the superclass
      // alignment.
      switch (axis) {
      case View.X_AXIS:
        // align the row according to the paragraph's justification
        switch (paragraph.justification) {
        case StyleConstants.ALIGN_LEFT:
        case StyleConstants.ALIGN_JUSTIFIED:
          return 0;
        case StyleConstants.ALIGN_CENTER:
          return 0.5f;
        case StyleConstants.ALIGN_RIGHT:
          return 1;
        default:
          break;
        }
      default:
        return super.getAlignment(axis);
      }
    }

    /**
     * {@inheritDoc}
     * Positions in leaf views take the full height of the row.
     */
    public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
      // For leaf views the caret takes the row's full height and top edge.
      Rectangle alloc = a.getBounds();
      View v = getViewAtPosition(pos, alloc);
      if ((v != null) && (!v.getElement().isLeaf())) {
        // Don't adjust the height if the view represents a branch.
        return super.modelToView(pos, a, b);
      }
      alloc = a.getBounds();
      int height = alloc.height;
      int y = alloc.y;
      alloc = super.modelToView(pos, a, b).getBounds();
      alloc.height = height;
      alloc.y = y;

      return alloc;
    }

    /**
     * {@inheritDoc}
     */
    public int getStartOffset() {

      // Left floats are inserted at index 0 and may start later than the text, so the earliest
      // offset is searched over all children. An empty row gives Integer.MAX_VALUE.
      int rowStartOffset = Integer.MAX_VALUE;

      int numChildren = getViewCount();
      for (int i = 0; i < numChildren; i++) {
        View rowChild = getView(i);
        rowStartOffset = Math.min(rowStartOffset, rowChild.getStartOffset());
      }

      return rowStartOffset;

    }

    /**
     * {@inheritDoc}
     */
    public int getEndOffset() {

      // An empty row gives 0.
      int rowEndOffset = 0;

      int numChildren = getViewCount();
      for (int i = 0; i < numChildren; i++) {
        View rowChild = getView(i);
        rowEndOffset = Math.max(rowEndOffset, rowChild.getEndOffset());
      }

      return rowEndOffset;

    }

    /**
     * {@inheritDoc}
     * Floating children are placed at the start with their preferred span;
     * the other children are aligned along the minor axis.
     */
    protected void layoutMinorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {

      // Floats sit at the top with their preferred span. Every other child is sized so its
      // alignment point meets the row's. For a target of 20 at alignment 0.75, a child aligned at
      // 0.5 gets min(15 / 0.5, 5 / 0.5) = 10 and is placed at offset 10.
      int leadingSpan = (int)(targetSpan * getAlignment(axis));
      int trailingSpan = targetSpan - leadingSpan;

      int numChildren = getViewCount();
      for (int i = 0; i < numChildren; i++) {

        View rowChild = getView(i);
        if (rowChild instanceof Collapsible && ((Collapsible)rowChild).canGrow())
        {
          offsets[i] = 0;
          spans[i] = (int) rowChild.getPreferredSpan(axis);
          continue;
        }

        float childAlignment = rowChild.getAlignment(axis);

        int calculatedSpan;

        // Some views may not be resizable, so they must be laid out
        if (rowChild.getResizeWeight(axis) > 0) {

          int minimumSpan = (int) rowChild.getMinimumSpan(axis);
          int maximumSpan = (int) rowChild.getMaximumSpan(axis);

          if (childAlignment == 0.0f) {
            calculatedSpan = Math.max( 
              Math.min(maximumSpan, trailingSpan), minimumSpan);
          } else if (childAlignment == 1.0f) {
            calculatedSpan = Math.max( 
              Math.min(maximumSpan, leadingSpan), minimumSpan);
          } else {
            // Alignments of 0 and 1 are handled above, so neither divisor is zero here.
            calculatedSpan = Math.max( 
              Math.min(maximumSpan, (int)Math.min(leadingSpan / childAlignment, trailingSpan / (1.0f - childAlignment))), minimumSpan);         
          }
        } else {
          // Nonresizable view
          calculatedSpan = (int) rowChild.getPreferredSpan(axis);
        }
        offsets[i] = leadingSpan - (int)(calculatedSpan * childAlignment);
        spans[i] = calculatedSpan;

      }

    }

    /**
     * Determines the minor axis requirements for this row. Floating children
     * are not considered.
     * @param axis
     *   the minor axis
     * @param requirements
     *   the input request, will be filled with output result. If
     *   <code>null</code>, new instance will be allocated.
     * 
     * @return the requirements for this box along the <code>axis</code> direction.
     */

    protected SizeRequirements calculateMinorAxisRequirements(int axis,
        SizeRequirements requirements) {

      // minimum collects the largest part above each child's alignment point, and maximum the
      // largest part below it. Floats are left out, so they do not make the row taller.
      SizeRequirements minimum = new SizeRequirements();
      SizeRequirements maximum = new SizeRequirements();

      if (requirements == null) {
        requirements = new SizeRequirements();
      }

      requirements.alignment = 0.0f;

      int numChildren = getViewCount();

      for (int i = 0; i < numChildren; i++) {

        View rowChild = getView(i);

        if (rowChild instanceof Collapsible && ((Collapsible)rowChild).canGrow())
          continue;

        float childAlignment = rowChild.getAlignment(axis);

        int preferredSpan = (int) rowChild.getPreferredSpan(axis);
        int leadingPreferredSpan = (int)(preferredSpan * childAlignment);
        int trailingPreferredSpan = preferredSpan - leadingPreferredSpan;

        minimum.preferred = Math.max(leadingPreferredSpan, minimum.preferred);
        maximum.preferred = Math.max(trailingPreferredSpan, maximum.preferred);

        // Some views may not be resizable, so they must be laid out
        if (rowChild.getResizeWeight(axis) > 0) {
          int minSpan = (int) rowChild.getMinimumSpan(axis);
          int leadingSpan = (int)(minSpan * childAlignment);
          int trailingSpan = minSpan - leadingSpan;
          minimum.minimum = Math.max(leadingSpan, minimum.minimum);
          maximum.minimum = Math.max(trailingSpan, maximum.minimum);

          int maxSpan = (int) rowChild.getMaximumSpan(axis);
          leadingSpan = (int)(maxSpan * childAlignment);
          trailingSpan = maxSpan - leadingSpan;
          minimum.maximum = Math.max(leadingSpan, minimum.maximum);
          maximum.maximum = Math.max(trailingSpan, maximum.maximum);
        } else {
          // Nonresizable view
          minimum.minimum = Math.max(leadingPreferredSpan, minimum.minimum);
          maximum.minimum = Math.max(trailingPreferredSpan, maximum.minimum);
          minimum.maximum = Math.max(leadingPreferredSpan, minimum.maximum);
          maximum.maximum = Math.max(trailingPreferredSpan, maximum.maximum);
        }
      }

      // Summed in long and capped at Integer.MAX_VALUE. Children of span 10 at 0.8 and span 20 at
      // 0.5 give a preferred 8 + 10 = 18, wait, 10 + 10 = 20, with alignment 0.5.
      requirements.preferred = (int) Math.min(
        (long)minimum.preferred + (long)maximum.preferred, Integer.MAX_VALUE);

      if (requirements.preferred > 0) {
        requirements.alignment = (float)minimum.preferred / requirements.preferred;
      }

      if (requirements.alignment == 0.0f) {

        requirements.minimum = maximum.minimum;
        requirements.maximum = maximum.maximum;

      } else if (requirements.alignment == 1.0f) {

        requirements.minimum = minimum.minimum;
        requirements.maximum = minimum.maximum;

      } else {

        // The leading and trailing limits are scaled back to a full span, so the alignment point
        // stays in place.
        requirements.minimum = Math.max(
          (int)(minimum.minimum / requirements.alignment), (int)(maximum.minimum / (1.0f - requirements.alignment)));

        requirements.maximum = Math.min( 
          (int)(minimum.maximum / requirements.alignment), (int)(maximum.maximum / (1.0f - requirements.alignment)));

      }

      return requirements;

    }

    /**
     * Returns the view index at the specified position.
     * 
     * @param position
     *            the offset
     * 
     * @return the view index at the specified position.
     */
    protected int getViewIndexAtPosition(int position) {
      // Children are not in offset order because left floats are inserted first. The scan
      // therefore checks each child and ignores offsets outside the row's range.
      if (position < getStartOffset() || position >= getEndOffset()) {
        return -1;
      }
      for (int x = getViewCount() - 1; x >= 0; x--) {
        View v = getView(x);
        if (position >= v.getStartOffset() && position < v.getEndOffset()) {
          return x;
        }
      }
      return -1;
    }

    /**
     * Returns the left inset, to which the size of the first row's indent is
     * added.
     * 
     * @return the left inset with the indent added.
     */
    protected short getLeftInset() {

      int adjustedLeftInset = 0;

      View parent;
      if ((parent = getParent()) != null) {
        // Only the first row adds the paragraph's first-line indent. A negative indent reduces the
        // inset.
        if (this == parent.getView(0)) { // is this the first row?
          adjustedLeftInset = paragraph.firstLineIndent;
        }
      }

      return (short) (super.getLeftInset() + adjustedLeftInset);

    }

    protected short getRightInset() {

      return super.getRightInset();

    }

    protected short getBottomInset() {

      return super.getBottomInset();

    }

    /**
     * {@inheritDoc}
     */
    protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
      super.layoutMajorAxis(targetSpan, axis, offsets, spans);
      /** check if we have to allocate some space for collapsed fields... */
      int rightAdjust = targetSpan;
      // Trailing right floats, those with canGrow() true and canShrink() false, are moved to the
      // right edge working backwards from the last child. The scan stops at the first other child,
      // and index 0 is never moved. With a target of 400 and spans 50 and 30, the last child goes
      // to 370 and the one before it to 320.
      for (int i = getViewCount() - 1; i > 0; i--) {
        View rowChild = getView(i);
        if (!(rowChild instanceof Collapsible)) break;
        Collapsible collapsed = (Collapsible) rowChild;
        if (!collapsed.canGrow() ||  collapsed.canShrink()) break;
        rightAdjust -= spans[i];
        // align on the right edge and insert a floater as if it was a regular view..
        offsets[i] = rightAdjust;
      }
    }

    /**
     * {@inheritDoc}
     */
    protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements sr) {
      SizeRequirements result = super.calculateMajorAxisRequirements(axis, sr); 
      /** check if we have to allocate some space for collapsed fields... */
      if (getViewCount() > 0 && getView(getViewCount() - 1) instanceof Collapsible) {
        Collapsible last = (Collapsible)getView(getViewCount() - 1);
        if (last.canGrow() &&  ! last.canShrink()) {
          result.maximum = Integer.MAX_VALUE;
        }
      }
      return result;
    }

  }

  private Element element;
  protected int justification;
  protected float lineSpacing;
  private BorderPainter floats;
  private Rectangle tempRect = new Rectangle();
  private int[][][] floatExtents = new int[5][2][2]; // w, h
}
