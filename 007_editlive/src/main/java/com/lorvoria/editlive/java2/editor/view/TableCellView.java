/*
 * Lays out and paints one table cell, turning the cell's cellspacing, cellpadding and vertical
 * alignment attributes into insets, child offsets and extra height. updateInsets gives the outer
 * edges the full spacing and inner edges half, passes that margin to a TableBorderView, and uses
 * the border insets it reports as this view's insets. calculateMajorAxisRequirements stores in
 * extraSpace the float height left over after the last child, and layoutMajorAxis subtracts that
 * same value before shifting children for alignment, so layout depends on the last requirements
 * pass. Painting repaints paragraphs that hold floats, then the border, then a selection outline
 * when a TableCaret has this cell selected.
 */
package com.lorvoria.editlive.java2.editor.view;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.caret.TableCaret;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;

import javax.swing.JTextPane;
import javax.swing.SizeRequirements;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * TableCellView is the View which represents a &lt;td&gt;
 * element within a HTML table.
 */
public class TableCellView
    extends BorderedBlockView
{
  private Element element2;

  /**
   * Stays -1 until setCellIndex is called; updateInsets compares it with 0 and with the last
   * column index, so -1 counts as an inner column.
   */
  private int cellIndex = -1;

  private int rowIndex = -1;
  /**
   * Receives the margin from updateInsets and reports the border insets used as this view's
   * insets; it also paints the border.
   */
  private BorderPainter insetHelper; 

  /**
   * Set to the grandparent when that is a TableView, otherwise null; with null, updateInsets keeps
   * full spacing on right, top and bottom.
   */
  private TableView table = null;
  int cellSpacing = 0;
  int cellPadding = 0;
  /**
   * Height of floats extending past the last child, added in calculateMajorAxisRequirements and
   * taken back off in layoutMajorAxis.
   */
  private float extraSpace = 0;
  private int verticalAlign = CENTER;

  /**
   * Reused by paint for each float-bearing child's area.
   */
  private Rectangle tempRect = new Rectangle();

  /**
   * Creates a new instance of TableCellView. 
   * @param element The element which this view receives.
   * @param axis The major axis of this view.
   */
  public TableCellView (EditorCommandHandler command, Element element, int axis)
  {
    super (element, axis);
    element2 = element;
    insetHelper = new TableBorderView (command, element2, this);
  }

  /**
   * Initialise any style attributes.
   */
  public void setPropertiesFromAttributes()
  {
    super.setPropertiesFromAttributes();
    insetHelper.parseAttributes();

    if ((this.getParent() != null) &&
        (this.getParent().getParent() instanceof TableView))
    {
      table = (TableView) this.getParent().getParent();
    }
    else
    {
      table = null;
    }

    // Reset to 0 each pass, so a missing or unparsable attribute means no spacing; cellPadding has
    // no such reset and keeps its previous value in that case.
    cellSpacing = 0;
    Object cellSpacingAtt =
        element2.getAttributes().getAttribute (HTML.Attribute.CELLSPACING);
    if (cellSpacingAtt != null)
    {
      try
      {
        // Parsed as a float and truncated, so "4.7" gives 4.
        cellSpacing = (int) Float.parseFloat (cellSpacingAtt.toString());
      }
      catch (NumberFormatException ex) {}
    }

    Object cellPaddingAtt =
        element2.getAttributes().getAttribute (HTML.Attribute.CELLPADDING);
    if (cellPaddingAtt != null)
    {
      try
      {
        cellPadding = (int) Float.parseFloat (cellPaddingAtt.toString());
      }
      catch (NumberFormatException ex) {}
    }

    // Alignment is taken from the CSS vertical-align first, then the cell's valign, then the
    // valign of the parent element.
    String cellVAlign =
        (String) getElement().getAttributes().
            getAttribute(CSS.Attribute.VERTICAL_ALIGN);
    if (cellVAlign == null)
    {
      cellVAlign =
        (String) getElement().getAttributes().
            getAttribute(HTML.Attribute.VALIGN);
    }
    if (cellVAlign == null)
    {
      cellVAlign =
        (String) getElement().getParentElement().getAttributes().
            getAttribute(HTML.Attribute.VALIGN);
    }
    // Only "top" and "bottom" change the alignment; "middle", unknown values and no value all give
    // CENTER.
    if ((cellVAlign != null) && (!cellVAlign.equalsIgnoreCase ("middle")))
    {
      if (cellVAlign.equalsIgnoreCase ("bottom"))
        verticalAlign = BOTTOM;
      else if (cellVAlign.equalsIgnoreCase ("top"))
        verticalAlign = TOP;
      else
        verticalAlign = CENTER;
    }
    else
    {
      verticalAlign = CENTER;
    }

    // Runs last because it needs the table and cellSpacing found above.
    updateInsets();
  }

  /**
   * Re-reads border attributes and asks for relayout on both axes.
   */
  public void refresh()
  {
    insetHelper.parseAttributes();
    super.preferenceChanged (null, true, true);
  }

  public void setCellIndex (int index)
  {
    cellIndex = index;
  }

  public int getCellIndex()
  {
    return cellIndex;
  }

  public void setRowIndex (int index)
  {
    rowIndex = index;
  }

  protected void layoutMajorAxis (int targetSpan,
                                  int axis,
                                  int[] offsets,
                                  int[] spans)
  {
    int totalSpan, tsp;
    // Example: targetSpan 110 with extraSpace 10 gives totalSpan 100; if children total 60, CENTER
    // moves each child down 20, BOTTOM 40, TOP 0, and no shift happens when children fill or
    // overflow the span.
    totalSpan = (int) (targetSpan - extraSpace);
    super.layoutMajorAxis (totalSpan, axis, offsets, spans);
    tsp = 0;
    int len = spans.length;
    for (int i = 0; i < len; i++)
      tsp += spans[i];

    int gap = 0;
    if (tsp < totalSpan)
    {
      if (verticalAlign == CENTER)
        gap = (totalSpan - tsp) / 2;
      else if (verticalAlign == BOTTOM)
        gap = totalSpan - tsp;
    }

    if (gap != 0)
    {
      for (int i = 0; i < len; i++)
        offsets[i] += gap;
    }
  }

  /**
   * Fetch the requirements for the given axis, making room for floated
   * content of the child paragraphs.
   * @see javax.swing.text.BoxView#calculateMajorAxisRequirements(int,
   *      javax.swing.SizeRequirements)
   */
  protected SizeRequirements calculateMajorAxisRequirements (int axis,
      SizeRequirements r)
  {
    // Insets are refreshed first so the superclass totals include current margins and borders.
    updateInsets();
    SizeRequirements req = super.calculateMajorAxisRequirements (axis, r);
    float leftHeight = 0;
    float rightHeight = 0;
    int rightWidth = 0;
    int leftWidth = 0;
    // Each child's height uses up float height still pending from earlier paragraphs; e.g. a left
    // float 50 high followed by a 30-high child leaves 20, and a side whose height reaches 0 has
    // its width reset.
    for (int i = 0; i < getViewCount(); i++)
    {
      View view = getView (i);
      float height = view.getPreferredSpan (axis);
      leftHeight = Math.max (0, leftHeight - height);
      rightHeight = Math.max (0, rightHeight - height);
      if (leftHeight == 0)
        leftWidth = 0;
      if (rightHeight == 0)
        rightWidth = 0;
      if (view instanceof FloatAwareParagraphView)
      {
        FloatAwareParagraphView v = (FloatAwareParagraphView) view;
        leftHeight = Math.max (leftHeight, v.getLeftFloatHeight());
        leftWidth += v.getLeftFloatWidth();
        rightHeight = Math.max (rightHeight, v.getRightFloatHeight());
        rightWidth += v.getRightFloatWidth();
      }
    }
    extraSpace = 0;
    // Only one side is added: left if it has width and is taller than right, otherwise right if it
    // has width; with no floats extraSpace stays 0.
    if ((leftWidth > 0) && (leftHeight > rightHeight))
    {
      extraSpace = leftHeight;
      req.minimum += leftHeight;
      req.preferred += leftHeight;
    }
    else if (rightWidth > 0)
    {
      extraSpace = rightHeight;
      req.minimum += rightHeight;
      req.preferred += rightHeight;    	
    }

    // An unbounded maximum lets the cell stretch to its row's height.
    req.maximum = Integer.MAX_VALUE;
    return req;
  }

  protected SizeRequirements calculateMinorAxisRequirements (int axis,
      SizeRequirements r)
  {
    updateInsets();
    SizeRequirements req = super.calculateMinorAxisRequirements (axis, r);

    // Adds 2 pixels to preferred and maximum width, leaving the minimum unchanged.
    req.preferred += 2;
    req.maximum += 2;
    return req;
  }

  protected void updateInsets()
  {
    // Example with cellSpacing 6: the first cell gets left 6, a middle cell left 3 and right 3,
    // and the last column right 6; top and bottom halve unless the row is the first or last.
    int leftInset = cellSpacing;
    int rightInset = leftInset;
    int topInset = leftInset;
    int bottomInset = leftInset;
    if (getCellIndex() != 0)
    {
      leftInset /= 2;
    }
    if (table != null &&
             table.getColumns() != null &&
             getCellIndex() < table.getColumns().length - 1)
    {
      rightInset /= 2;
    }

    if (table != null &&
        table.getRowView (0) != this.getParent())
    {
      topInset /= 2;
    }
    if (table != null &&
             table.getRowView (table.getRowCount() - 1) != this.getParent())
    {
      bottomInset /= 2;
    }

    final Insets parentInsets = new Insets (topInset, leftInset,
                                            bottomInset, rightInset);

    // The margin must be set before parseAttributes so the insets read back include it; they are
    // then narrowed to short for setInsets.
    insetHelper.setMargin (parentInsets);

    insetHelper.parseAttributes();
    Insets insets = insetHelper.getBorderInsets();

    this.setInsets ((short) insets.top, (short) insets.left,
                    (short) insets.bottom, (short) insets.right);
  }

  public void paint (Graphics g, Shape allocation)
  {
    super.paint (g, allocation);
    Rectangle alloc = (allocation instanceof Rectangle)
                      ? (Rectangle) allocation : allocation.getBounds();

    // Children with left or right floats are painted again at their layout position, but only when
    // their bottom edge lies above the clip's bottom.
    int n = getViewCount();
    int x = alloc.x + getLeftInset();
    int y = alloc.y + getTopInset();

    Rectangle clip = g.getClipBounds();

    for (int i = 0; i < n; i++)
    {
      View v = getView (i);
      if (v instanceof FloatAwareParagraphView)
      {
        FloatAwareParagraphView fv = (FloatAwareParagraphView) v;

        if (fv.getLeftFloatHeight() > 0 ||
            fv.getRightFloatHeight() > 0)
        {
          tempRect.x = x + getOffset (X_AXIS, i);
          tempRect.y = y + getOffset (Y_AXIS, i);
          tempRect.width = getSpan (X_AXIS, i);
          tempRect.height = getSpan (Y_AXIS, i);
          int maxPaintY = tempRect.y + tempRect.height;
          if (maxPaintY < clip.y + clip.height)
          {
            paintChild (g, tempRect, i);
          }
        }
      }
    }
    // The border is drawn over the children.
    insetHelper.paint (g, allocation);

    // A selected cell gets a 3-pixel outline in the caret color around its whole allocation, and
    // the previous stroke is restored.
    if ( ( (JTextPane) getContainer()).getCaret() instanceof TableCaret)
    {
      if ( ( (TableCaret) ( (JTextPane) getContainer()).
            getCaret()).isCellSelected (element2))
      {
        Graphics2D g2d = (Graphics2D) g;
        Stroke origStroke = g2d.getStroke();
        g2d.setStroke (new java.awt.BasicStroke (3.0f) );
        g2d.setColor ( ( (JTextPane) getContainer()).getCaretColor());
        g2d.draw (allocation);
        g2d.setStroke (origStroke);
      }
    }
  }

  /**
   * Return Resizable
   * @param axis
   * @return Resizable
   */
  public int getResizeWeight (int axis)
  {
    // Returns View.Y_AXIS, whose value 1 is a nonzero weight, so the cell is resizable on
    // whichever axis is asked.
    return View.Y_AXIS;
  }

  /**
   * Return the next arrowkey position given the direction.
   * @param position
   * @param b
   * @param allocation
   * @param direction
   * @param biasRet
   */
  public int getNextVisualPositionFrom (int position,
                                        Position.Bias b,
                                        Shape allocation,
                                        int direction,
                                        Position.Bias[] biasRet
                                        ) throws BadLocationException
  {
    // Arrow-key movement is delegated to ViewPositionFinder.
    return ViewPositionFinder.nextVisualPosition (this, position, b, allocation,
        direction, biasRet);
  }
}
