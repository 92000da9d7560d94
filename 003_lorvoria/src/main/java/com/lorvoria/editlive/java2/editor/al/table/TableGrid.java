/*
 * Maps an HTML table element onto a row-by-column grid of cell elements, placing each cell in
 * every slot its rowspan and colspan cover, and edits or serializes the table through that grid.
 * The constructor fills the CellStore and the per-row colspan lists in spans. The display size in
 * rows and columns grows as setCell writes slots further out, and getRowSpanCells and
 * getColumnSpanCells each add one row or one column. Row insertion, removal, merging and pasting
 * first open new slots with those two methods, then fill the slots with cells built under the
 * document's lock through CreateBranchTask. buildHtml walks the grid to write the table back out
 * as HTML.
 */
package com.lorvoria.editlive.java2.editor.al.table;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.fn.func.Action;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.EditorHtmlWriter;
import com.lorvoria.editlive.java2.editor.html.attributes.AttributeCopier;
import com.lorvoria.editlive.java2.editor.html.style.sets.AttributeSetImpl;
import com.lorvoria.editlive.java2.editor.contentmodel.CustomHtmlTag;
import com.lorvoria.editlive.java2.editor.table2.TableOperations;
import com.lorvoria.editlive.model.table.LorvoriaTableModel;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class TableGrid implements LorvoriaTableModel
{
  private static final Log log = LogFactory.getLog(TableGrid.class);
  private final Element root;
  private final CellStore grid;
  /**
   * Display rows and columns: setCell only ever raises them, to one past the highest index
   * written, and getRowSpanCells and getColumnSpanCells add one each.
   */
  private int rows;
  
  /**
   * Number of columns (i.e. display columns).
   */
  private int columns;
  
  /**
   * A list of rows containing cell colspans. Indices are (row, col). This
   * attempts to cache cell spans.
   */
  private List<List<Integer>> spans = new ArrayList<List<Integer>>();
  
  public TableGrid(Element root)
  {
    grid = new CellStore(root);
    this.root = root;
    // real is the grid row the next child of root starts on, while d indexes the children
    // themselves.
    int real = 0, d;
    for (d = 0; d < root.getElementCount(); d++)
    {
      Element e;
      if (ElementUtils.isATableRow(e = root.getElement(d)))
      {
        grid.setRowElement(d, true);
        countCells(e);
        grid.addRow(d);
        // rspan starts at 1 and only takes the minimum with each rowspan, so it never exceeds 1.
        // col is a column cursor that stays put between cells and moves only past filled slots.
        int rspan = 1, col = 0;
        List<Integer> cspans = new ArrayList<Integer>();
        int rr;
        int cc;
        for (cc = 0; cc < e.getElementCount(); cc++)
        {
          Element c = e.getElement(cc);
          int colspan = TableOperations.getCellAttribute(c, HTML.Attribute.COLSPAN);
          int rowspan = TableOperations.getCellAttribute(c, HTML.Attribute.ROWSPAN);
          // Each cell adds its colspan followed by colspan - 1 zeros, so a row [2,0,1] holds a
          // two-column cell and then a one-column cell.
          cspans.add(colspan);
          for (int k = 1; k < colspan; k++) 
           cspans.add(0);
          rspan = Math.min(rowspan, rspan);
          for (rr = 0; rr < rowspan; rr++)
          {
            for (int ci = 0; ci < colspan; ci++)
            {
              // Slots taken by a rowspan from an earlier row, or by the previous cell, push the
              // cursor right. Example: A with rowspan 2 sits at (0,0) and (1,0), so on the next
              // row the first cell C finds (1,0) filled and lands at (1,1).
              while (isFilled(real + rr, col + ci)) 
                col++;
              setCell(c, real + rr, col + ci);
            }
          }
        }
        real += rspan;
        spans.add(cspans);
      }
      else
      {
        // not a row
        grid.setRowElement(d, false);
        // A child that is not a row takes column 0 of a grid row of its own.
        setCell(e, real, 0);
        real++;
      }
    }

  }
  
  /**
   * Reads through grid.getElementAt, while getCell, isFilled and get go through grid.getCellAt.
   */
  @Override
  public Element getElement(int row, int col)
  {
    return grid.getElementAt(row, col);
  }
  
  /**
   * Counts the children of r that isDataCell accepts.
   */
  private static int countCells(Element r)
  {
    int ret;
    ret = 0;
    int cc;
    for (cc = 0; cc < r.getElementCount(); cc++)
    {
      Element e = r.getElement(cc);
      if (isDataCell(e)) 
      {
        ret++;
      }
    }
    return ret;
  }
  
  /**
   * Returns the colspans of the cells found in the given range of columns on
   * each row, stepping over each cell by its span.
   * @param idx the column position to start from
   * @param limit the number of columns to cover from <code>idx</code>
   * @return the spans in the given range of columns, row by row
   */
  public final List<Integer> getSpansAt(int idx, int limit)
  {
    List<Integer> vect = new ArrayList<Integer>();

    for (int r = 0; r < spans.size(); r++)
    {
      int val;
      // k steps by each cell's colspan, so slots inside a wider cell are skipped. Example: row
      // [2,0,1] with idx 0 and limit 3 yields 2, then 1.
      for (int k = 0; k < limit; k += val)
      {
        val = spans.get(r).get(k + idx);
        vect.add(val);
      }
    }
    return vect;
  }
  
  /**
   * Splits the columns into the narrowest groups that no cell crosses and returns each group's
   * width, working from spans. An empty spans gives an empty list.
   */
  public final List<Integer> getColumnWidths()
  {
    List<Integer> ret = new ArrayList<Integer>();
    if (spans.isEmpty()) return ret;
    int cols = spans.get(0).size();
    int w = 0;
    int n = 0;
    while (w < cols && n < cols)
    {
      w = 0;
      for (int i = 0; i < spans.size(); i++)
      {
        List<Integer> spans2 = spans.get(i);
        if (n < spans2.size())
        {
          int cw = spans2.get(n);
          int d;
          // For the group starting at n, each row's cells from n are summed until they reach the
          // widest width w seen so far. A row that overshoots w raises w, and i = -1 rescans every
          // row at the new width.
          for (d = n + 1; cw < w && d < spans2.size(); d++)
          {
            cw += spans2.get(d);
          }
          if (cw > w)
          {
            w = cw;
            i = -1;
          }
        }
      }
      // Example: for rows [2,0,1] and [1,1,1], at n = 0 the first row sets w to 2 and the second
      // sums 1 + 1 to match, giving a group of 2. At n = 2 both rows give 1, so the result is
      // [2,1].
      n += w;
      ret.add(w);
    }
    return ret;
  }

  
  /**
   * Returns the getColumnWidths groups from the first one ending past colstart through the first
   * one ending past colend. Example: widths [2,1,2] with colstart 1 and colend 2 give [2,1]. The
   * first group ends at 2 > 1; the second ends at 3, which passes colend and stops the loop.
   */
  public final List<Integer> getColumnsBeyond(int colstart, int colend)
  {
    List<Integer> cs = getColumnWidths();
    List<Integer> ret = new ArrayList<Integer>();
    int n = 0;
    for (int i = 0; i < cs.size(); i++)
    {
      n += cs.get(i);
      if (n > colstart) ret.add(cs.get(i));
      if (n > colend) break;
    }
    return ret;
  }
  
  /**
   * Accepts an element as a cell unless its tag is the eljcustomtag custom tag or CAPTION. An
   * IMPLIED element is rejected only when it has at least two children and the first carries that
   * custom tag.
   */
  public static boolean isDataCell(Element e)
  {
    HTML.Tag b;
    if ((b = ElementUtils.getTag(e)) == HTML.Tag.IMPLIED)
    {
      // an implied element starting with a custom tag is not a cell
      if (e.getElementCount() >= 2 && (ElementUtils.getTag(e.getElement(0)) 
                                       == CustomHtmlTag.of("eljcustomtag"))) 
        return false;
      else return true;
    }
    else
    if (b != CustomHtmlTag.of("eljcustomtag") && b != HTML.Tag.CAPTION)
      return true;
    else return false;
  }
  
  private List<Point> getRowSpanCells(int s)
  {
    /**
     * Grows the grid by one row after row s and returns, for each column,
     * the position that still needs a new cell.
     */
    List<Point> ret = new ArrayList<Point>(getDisplayColumns());
    grid.beginRowSpan(s);
    rows++;
    for (int c = 0; c < getDisplayColumns(); c++)
    {
      Element e;
      e = getElement(s + 2, c);
      Element f = getElement(s, c);
      // A cell found at both s and s + 2 spans across the new row. It is written into s + 1 as
      // well, then the last row it occupies in column c is cleared and returned as the slot to
      // fill.
      if (e != null && e == f)
      {
        setCell(e, s + 1, c);
        int rr = s + 2;
        while (getElement(rr, c) == e) rr++;
        rr--;
        // Points here hold the row in x and the column in y, unlike the Rectangle returned by
        // find.
        ret.add(new Point(rr, c));
        setCell(null, rr, c);
      }
      else
      {
        ret.add(new Point(s + 1, c));
      }
    }
    return ret;
  }
  
  /**
   * Returns one slot per display row, in row order, for the new cell that the added column needs.
   */
  private List<Point> getColumnSpanCells(int t)
  {
    /**
     * Create a list of colspan cells.
     */
    List<Point> ret = new ArrayList<Point>();
    columns++;
    for (int r = 0; r < getDisplayRows(); r++)
    {
      int cc = getDisplayColumns();
      grid.prepareSpan(t, r);
      int u = t + 2;
      int v = t;
      // While the cell at column v also occupies column u, grid.shiftCell(r, u, u - 1) is applied
      // and the run walks on. The returned slot is column u - 1 after the run ends, which is t + 1
      // when the cell at t does not reach t + 2.
      while (u < cc && grid.getSpanElement(r, v) == grid.getSpanElement(r, u))
      {
        grid.shiftCell(r, u, u - 1);
        u++;
        v++;
      }
      u--;
      ret.add(new Point(r,u));
    }
    return ret;
  }
  
  /**
   * Dumps one line per display row with tab-separated slots: a blank for an empty slot, F for a
   * cell without an ID attribute, otherwise the cell's ID.
   */
  @Override
  public String toString()
  {
    Element e;
    String ids;
    StringBuilder sb = new StringBuilder();
    for (int r = 0; r < getDisplayRows(); r++)
    {
      for (int c = 0; c < getDisplayColumns(); c++)
      {
        if ((e = getElement(r, c)) == null) sb.append(" \t|");
        else 
        {
          AttributeSet as = e.getAttributes();
          ids = (String) as.getAttribute(HTML.Attribute.ID);
          if (ids == null) sb.append("F\t|");
          else 
          {
            sb.append(ids);
            sb.append("\t|");
          }
        }
      }
      sb.append('\n');
    }
    return sb.toString();
  }
  
  /**
   * Writes out the table with only the given cells; all other cells are left
   * out.
   * @param toCopy the Collection of cells which should be copied
   * @return the text
   * @throws IOException
   * @throws BadLocationException
   */
  public final String toHtmlExcluding(Collection<Element> toCopy) 
    throws IOException, BadLocationException
  { 
    // Null slots also land in the set, and buildHtml skips them anyway.
    Set<Element> excl = new HashSet<Element>();
    for (int r = 0; r < getDisplayRows(); r++)
    {
      for (int c = 0; c < getDisplayColumns(); c++)
      {
        Element e = getElement(r, c);
        if (!toCopy.contains(e)) excl.add(e);
      }
    }
    return buildHtml(excl);
  }
  
  public final String toHtml() throws IOException, BadLocationException
  {
    // An empty exclusion set makes buildHtml write every cell.
    Set<Element> excl = new HashSet<Element>();
    return buildHtml(excl);
  }
  
  /**
   * Generates the HTML representation of this table. 
   * @param excl the cells to leave out; each cell written is added to it
   * @return the HTML for the table, from root down to all cells. 
   * @throws IOException
   * @throws BadLocationException
   */
  private String buildHtml(Set<Element> excl) 
    throws IOException, BadLocationException
  {
    Element e = root;
    StringBuffer sb = new StringBuffer();
    appendStartTag(sb, e);
    for (int r = 0; r < getDisplayRows(); r++)
    {
      // Grid rows that came from a table row are written cell by cell. Other grid rows hold one
      // child of root in column 0, which is serialized whole.
      if (grid.isRowStart(r))
      {
        Element row = null;
        for (int c = 0; c < getDisplayColumns(); c++)
        {
          Element cell = getElement(r, c);
          if (cell != null && !excl.contains(cell)) 
          {
            // The row start tag comes from the first cell written on this grid row: its TR
            // ancestor, or failing that an IMPLIED one. A row with no cell written produces no row
            // tags.
            if (row == null) 
            {
              row = 
              ElementUtils.getAncestorWithTag(HTML.Tag.TR, cell);
              if (row == null)
              {
                row = ElementUtils.getAncestorWithTag(HTML.Tag.IMPLIED, cell);
              }
              if (row != null)
              {
                appendStartTag(sb, row);
              }
            }
            // Adding the cell to excl makes a spanning cell print once, because its other slots,
            // on this row or later rows, are then skipped.
            excl.add(cell);
            if (cell.getElementCount() == 0) 
            {
              // always need to write something out
              String attrsToString = EditorHtmlWriter.attributesToString(cell.getAttributes(), (XMLConfig) null);
              if (attrsToString.isEmpty())
                sb.append("<td></td>");
              else
              {
                sb.append("<td");
                sb.append(attrsToString);
                sb.append("></td>");
              }
            }
            else appendCellHtml(sb, cell);
            cell.getParentElement();
          }
        }
        if (row != null)
        {
          appendEndTag(sb, row);
        }
      }
      else
      {
        Element cell = getCell(r, 0);
        appendCellHtml(sb, cell);
      }
    }
    int rr = getDisplayRows();
    if (rr > 0 && grid.isRowStart(rr - 1))
    {
      Element cell = getElement(getDisplayRows() - 1, 0);
      Element row = cell == null ? null : ElementUtils.getAncestorWithTag(HTML.Tag.TR, cell);
      if (row != null && row.getElementCount() == 0)
      {
        for (rr = getDisplayRows() - 1; 
             rr > 0 && row != null && row.getElementCount() == 0;
             rr--)
        {
          cell = getElement(rr - 1, 0);
          row = cell == null ? null : ElementUtils.getAncestorWithTag(HTML.Tag.TR, cell);
        }
      }
    }
    
    appendEndTag(sb, e);
    return sb.toString();
  }
  
  /**
   * Serializes the whole cell element, children included, via EditorHtmlWriter. The cast requires
   * the cell to belong to an HTMLDocument.
   */
  private static void appendCellHtml(StringBuffer sb, Element cell) throws IOException, BadLocationException
  {
    String op = EditorHtmlWriter.serializeElement((HTMLDocument) cell.getDocument(), cell);
    sb.append(op);
  }
  
  /**
   * Writes an open tag with its attributes.
   * <p>
   * @param sb the buffer to add the tag to
   * @param e the tag to write an open tag for
   */
  private static void appendStartTag(StringBuffer sb, Element e)
  {
    if (e == null) return;
    sb.append('<');
    sb.append(ElementUtils.getTag(e));
    sb.append(EditorHtmlWriter.attributesToString(e.getAttributes(), (XMLConfig) null));
    sb.append('>');
  }
  
  /**
   * Counterpart of appendStartTag; a null element writes nothing.
   */
  private static void appendEndTag(StringBuffer sb, Element e)
  {
    if (e == null) return;
    sb.append("</");
    sb.append(ElementUtils.getTag(e));
    sb.append('>');
  }

  public final Element getRootElement()
  {
    return root;
  }
  
  /**
   * Inserts each row of other below row in this grid, in order, filling the new slots with other's
   * cells. If other is wider, this grid gains columns at its right edge.
   */
  public final void mergeRowsFrom(TableGrid other, int row)
  {
    TableGrid mine = this;
    TableGrid yours = other;
    for (int u0 = 0; u0 < yours.getDisplayRows(); u0++)
    {
      if (yours.grid.isRowStart(u0))
      {
        List<Point> rowSpansHere = mine.getRowSpanCells(row);
        // fill the new row from the other grid's row
        int t0 = 0;
        // r0 is the row above the new row m0. row then advances, so the next row of other lands
        // below the one just added.
        int r0 = row;
        int m0 = row + 1;
        row++;
        for (Point p : rowSpansHere)
        {
          mine.assignCell(yours, t0, u0, p);
          // copyWidth copies WIDTH from its first argument to its second, so each new cell takes
          // the width of the cell above it.
          copyWidth(mine.getElement(r0, p.y), mine.getElement(p.x, p.y));
          t0++;
        }
        // widen this grid for the other grid's extra columns
        while (t0 < yours.getDisplayColumns())
        {
          // Each extra column of other adds a column after the last one. In the new row m0 the
          // slot gets other's cell; every other row gets a fresh empty cell created under the
          // parent of that cell.
          List<Point> colSpans = mine.getColumnSpanCells(mine.getDisplayColumns() - 1);
          // fill in column spans with this element
          Element e1 = yours.getElement(u0, t0);
          for (Point p : colSpans)
          {
            if (p.x == m0)
            {
              mine.setCell(e1, p.x, p.y);
              copyWidth(mine.getElement(r0, p.y), mine.getElement(p.x, p.y));
            }
            else
            {
              Element c1 = createCell(e1.getParentElement());
              mine.setCell(c1, p.x, p.y);
            }
          }
          t0++;
        }
      }
    }
  }
  
  /**
   * Inserts each column of other to the right of column col, one after another, and adds rows at
   * the bottom if other is taller. Heights are copied from cells in the original column r0 onto
   * the new cells.
   */
  public final void mergeColumnsFrom(TableGrid other, int col)
  {
    TableGrid mine = this;
    TableGrid yours = other;
    int r0 = col;
    for (int u0 = 0; u0 < yours.getDisplayColumns(); u0++)
    {
      List<Point> colSpans = mine.getColumnSpanCells(col + u0);
      int m0 = r0 + u0 + 1;
      int t0 = 0;
      for (Point p : colSpans)
      {
        mine.assignCell(yours, u0, t0, p);
        copyHeight(mine.getElement(p.x, r0), mine.getElement(p.x, p.y));
        t0++;
      }
      while (t0 < yours.getDisplayRows())
      {
        List<Point> rowSpans = mine.getRowSpanCells(mine.getDisplayRows() - 1);
        // fill in row spans with this element
        Element e1 = yours.getElement(t0, u0);
        for (Point p : rowSpans)
        {
          // m0 = col + u0 + 1 is the column receiving other's cells in added rows. The other slots
          // of an added row get empty cells.
          if (p.y == m0) 
          {
            mine.setCell(e1, p.x, p.y);
          }
          else
          {
            Element c1 = createCell(e1.getParentElement());
            mine.setCell(c1, p.x, p.y);
          }
          copyHeight(mine.getElement(p.x, r0), mine.getElement(p.x, p.y));
        }
        t0++;
      }
    }
  }
  
  /**
   * Puts other's cell at row t0, column u0 into slot p of this grid. When other has no cell there,
   * a new empty TD is created under the row element of p's row, or under root when that row has no
   * cells yet. Returns p unchanged.
   */
  private Point assignCell(TableGrid yours, int u0, int t0, Point p)
  {
    Element row = null;
    Element cell;
    if ((cell = yours.getElement(t0, u0)) == null)
    {
      row = findParentRow(p);
      if (row == null) row = root;
      Element c1 = createCell(row);
      setCell(c1, p.x, p.y);
    }
    else 
    {
      setCell(cell, p.x, p.y);
    }
    return p;
  }

  /**
   * Pastes clip's cells over this grid starting from the selected cell chosen below. It overwrites
   * slot by slot and adds empty cells when the paste runs past the bottom or right edge.
   */
  public final void pasteSelection(TableGrid clip, Collection<Element> sel)
  {
    TableGrid mine = this, yours = clip;
    Rectangle start = null, end;
    for (Element sc : sel)
    {
      end = mine.find(sc);
      if (start == null)
      {
        start = end;
        continue;
      }
      // find returns x as column and y as row, and start is replaced by any selected cell lying
      // further left or higher. An empty sel leaves start null and throws; a selected cell that is
      // not in the grid makes find throw IllegalArgumentException.
      if (end.x < start.x || end.y < start.y) start = end;
    }
    if (start == null) throw new IllegalStateException("Unable to find any selected cells.");
    // put is the same Rectangle as start and is moved as the cursor. row holds the starting
    // column, which is restored at the end of each clip row.
    Rectangle put = start;
    int row = start.x;
    // set each in list to element in yours
    for (int y = 0; y < yours.getDisplayRows(); y++)
    {
      for (int x = 0; x < yours.getDisplayColumns(); x++)
      {
        Element cellAtYours = yours.getElement(y,x);
        Element cellAtThis = mine.getElement(put.y, put.x);
        // only decrement non nulls
        if (cellAtThis != null)
        {
          // Each overwritten slot takes one off the existing cell's ROWSPAN and COLSPAN.
          // decrementSpan leaves a missing or non-numeric value alone.
          decrementSpan(cellAtThis, HTML.Attribute.ROWSPAN);
          decrementSpan(cellAtThis, HTML.Attribute.COLSPAN);
        }
        // Overflow is tested before setCell, because setCell raises the display size.
        boolean rowOverflow = put.y >= mine.getDisplayRows();
        boolean colOverflow = put.x >= mine.getDisplayColumns();
        mine.setCell(cellAtYours, put.y, put.x);
        // The overwritten cell's height and width move onto the pasted cell. They are removed from
        // the pasted cell if the old cell had none, and nothing happens when either cell is null.
        copyHeight(cellAtThis, cellAtYours);
        copyWidth(cellAtThis, cellAtYours);
        if (rowOverflow)
        {
          // A paste below the last row fills the rest of that new row with empty cells. Their
          // parent is the pasted cell's parent, or root when the clip slot was empty; the column
          // case below works the same way.
          for (int c = 0; c < mine.getDisplayColumns(); c++)
          {
            if (c == put.x) continue;
            Element parentRow = cellAtYours != null ? cellAtYours.getParentElement() : root;
            mine.setCell(createCell(parentRow), put.y, c);
          }
        }
        if (colOverflow)
        {
          for (int r = 0; r < mine.getDisplayRows(); r++)
          {
            if (r == put.y) continue;
            Element parentRow = cellAtYours != null ? cellAtYours.getParentElement() : root;
            Element tgt = createCell(parentRow);
            mine.setCell(tgt, r, put.x);
          }
        }
        put.x++;
      }
      put.y++;
      put.x = row;
    }
  }

  /**
   * Adds a row after row and fills each slot with a new cell modelled on the cell at row in the
   * same column.
   */
  public final void insertRow(int row)
  {
    List<Point> rowSpans = getRowSpanCells(row);
    fillRows(row, rowSpans, 0);
  }

  /**
   * Fills each slot in rowSpans with a new cell whose model is the cell at row + beh in the slot's
   * column.
   */
  private void fillRows(int row, List<Point> rowSpans, int beh)
  {
    for (Iterator<Point> i = rowSpans.iterator(); i.hasNext(); )
    {
      Point p = i.next();
      Element tr = findParentRow(p);
      // When the slot's row holds no cells yet, a new TR is made under root, copying background
      // colour, text alignment and class from the row of the cell at row + beh, column 0. Once a
      // cell is set, later slots in that row find this TR.
      if (tr == null)
      {
        // find parent row of cell
        Element th;
        th = grid.getSpanElement(row + beh, 0);
        th = th.getParentElement();
        tr = createRow(root, th.getAttributes(), (EditorDocument) root.getDocument());
      }
      Element c0 = getElement(row + beh, p.y);
      // A model with COLSPAN k yields one cell that keeps COLSPAN, so the next k - 1 slots are
      // skipped; for example, COLSPAN 3 skips two.
      if (c0 != null && c0.getAttributes().isDefined(HTML.Attribute.COLSPAN))
      {
        int k = Integer.parseInt((String) c0.getAttributes().getAttribute(HTML.Attribute.COLSPAN));
        for (int n = 0; n < k - 1; n++) i.next();
      }
      // An empty slot, or a model that isDataCell rejects, gives a bare TD.
      Element cell = c0 != null && isDataCell(c0) ? createCell(tr, c0) : createCell(tr);
      setCell(cell, p.x, p.y);
    }
  }

  /**
   * Returns the parent of the first non-null element on p's row, scanning columns from 0, or null
   * when the row has none.
   */
  private Element findParentRow(Point p)
  {
    Element tr = null;
    for (int s = 0; tr == null && s <= getDisplayColumns(); s++)
    {
      Element c = getElement(p.x, s);
      if (c != null)
        tr = c.getParentElement();
    }
    return tr;
  }
  
  public final Element getCell(int row, int col)
  {
    return grid.getCellAt(row, col);
  }
  
  /**
   * Writing null to a slot still counts towards the display size.
   */
  private void setCell(Element cell, int row, int col)
  {
    grid.setElementAt(row, col, cell);
    rows = Math.max(row + 1, rows);
    columns = Math.max(col + 1, columns);
  }

  /**
   * After grid.removeRow(row), each column is checked for a cell occupying both row - 1 and row +
   * 1. Such a cell is written into row, and its topmost slot in that column is cleared and becomes
   * the slot to refill; otherwise row itself is refilled. fillRows then models the new cells on
   * row + 1.
   */
  public final void removeRow(int row)
  {
    TableGrid t = this;
    List<Point> rowSpans = new ArrayList<Point>(t.getDisplayColumns());
    t.grid.removeRow(row);
    t.rows++;
    for (int c = 0; c < t.getDisplayColumns(); c++)
    {
      Element above, e;
      above = t.getElement(row - 1, c);
      e = t.getElement(row + 1, c);
      if (above != null && above == e)
      {
        t.setCell(above, row, c);
        int rr = row;
        while (rr >= 0 && t.getElement(rr, c) == above) rr--;
        rr++;
        rowSpans.add(new Point(rr, c));
        t.setCell(null, rr, c);
      }
      else
      {
        rowSpans.add(new Point(row, c));
      }
    }
    fillRows(row, rowSpans, 1);
  }
  
  /**
   * Lowers a numeric span attribute by one, for example "3" to "2", writing the new string inside
   * the document's runAction. A missing attribute is left alone, and a non-numeric one is only
   * logged at debug level.
   */
  private static void decrementSpan(final Element e, Object key)
  {
    AttributeSet as = e.getAttributes();
    Object val = as.getAttribute(key);
    if (val == null) return;
    String v = val.toString();
    try
    {
      Integer i = Integer.parseInt(v);
      i -= 1;
      final String newValue = String.valueOf(i);
      final Object attribute = key;
      ((EditorDocument) e.getDocument()).runAction(new Action()
      {
        @Override
        public final void perform()
        {
          MutableAttributeSet mas = (MutableAttributeSet) e.getAttributes();
          mas.addAttribute(attribute, newValue);
        }
      });
    }
    catch (NumberFormatException ex)
    {
      log.debug("Invalid span.", ex);
    }
  }
  
  /**
   * Despite the parameter names, copies WIDTH from toS onto fromT; copyHeight does the same for
   * HEIGHT.
   */
  private static void copyWidth(Element toS, Element fromT)
  { 
    copyAttribute(toS, fromT, HTML.Attribute.WIDTH); 
  }
  
  private static void copyHeight(Element toS, Element fromT)
  { 
    copyAttribute(toS, fromT, HTML.Attribute.HEIGHT); 
  }
  
  /**
   * Makes target's value for attribute match the value source defines locally: it is set when
   * source defines it and removed otherwise, inside the target document's runAction. A null source
   * or target does nothing.
   */
  private static void copyAttribute(final Element source, 
                                    final Element target, final Object attribute)
  {
    if (source == null || target == null) return;
    EditorDocument document = (EditorDocument) target.getDocument();
    
    document.runAction(new Action()
    {
      @Override
      public final void perform()
      {
        AttributeSet as = source.getAttributes();
        Object value = as.isDefined(attribute) ? as.getAttribute(attribute) : null;
        MutableAttributeSet mas = (MutableAttributeSet) target.getAttributes();
        if (value == null)
        {
          mas.removeAttribute(attribute);
        }
        else
        {
          mas.addAttribute(attribute, value);
        }
      }
    });
  }
  
  /**
   * Builds a TR under parent carrying background-color, text-align and class, each only if st
   * defines it locally.
   */
  private static Element createRow(Element parent, AttributeSet st,
                                   EditorDocument document)
  {
    final AttributeSetImpl sa = new AttributeSetImpl();
    sa.addAttribute(AttributeSet.NameAttribute, HTML.Tag.TR);
    copyDefinedAttribute(st, sa, CSS.Attribute.BACKGROUND_COLOR);
    copyDefinedAttribute(st, sa, CSS.Attribute.TEXT_ALIGN);
    copyDefinedAttribute(st, sa, HTML.Attribute.CLASS);
    return createElement(parent, sa, document);
  }
  
  private static Element createCell(Element parent)
  {
    final AttributeSetImpl sa = new AttributeSetImpl();
    sa.addAttribute(AttributeSet.NameAttribute, HTML.Tag.TD);
    return createElement(parent, sa, (EditorDocument) parent.getDocument());
  }
  
  /**
   * Copies model's attributes minus ROWSPAN, ID and headers and forces the tag to TD, so the new
   * cell keeps COLSPAN and styling.
   */
  private static Element createCell(Element parent, Element model)
  {
    MutableAttributeSet sa = AttributeCopier.copyOf(model.getAttributes());
    sa.removeAttribute(HTML.Attribute.ROWSPAN);
    MutableAttributeSet sb = AttributeCopier.copyOf(sa);
    sb.addAttribute(AttributeSet.NameAttribute, HTML.Tag.TD);
    sb.removeAttribute(HTML.Attribute.ID);
    sb.removeAttribute("headers");
    return createElement(parent, sb, (EditorDocument) parent.getDocument());
  }
  
  /**
   * The element is created inside runLocked through CreateBranchTask, which calls
   * createBranchElement with parent and a.
   */
  private static Element createElement(final Element parent, 
                                final MutableAttributeSet a, 
                                final EditorDocument document)
  {
    return document.runLocked(new CreateBranchTask(document, parent, a));
  }

  private static void copyDefinedAttribute(AttributeSet st, MutableAttributeSet sa, Object key)
  {
    if (st.isDefined(key))
    {
      sa.addAttribute(key, st.getAttribute(key));
    }
  }

  /**
   * A slot is filled when getCell returns non-null. The constructor uses this to skip slots taken
   * by earlier spans.
   */
  @Override
  public boolean isFilled(int row, int col)
  {
    if (getCell(row, col) == null) return false;
    else return true;
  }

  /**
   * Counts filled slots over the display rows and columns.
   */
  @Override
  public int getCellCount()
  {
    int num = 0;
    for (int row = 0; row < this.rows; row++)
    {
      for (int col = 0; col < this.columns; col++)
      {
        if (isFilled(row, col))
        {
          num++;
        }
      }
    }
    return num;
  }

  @Override
  public Collection<Element> getAllCells()
  {
    // rows + columns is only the starting capacity. The list gets one entry per filled slot, in
    // row-major order.
    Collection<Element> list = new ArrayList<Element>(this.rows + this.columns);
    for (int row = 0; row < this.rows; row++)
    {
      for (int col = 0; col < this.columns; col++)
      {
        if (isFilled(row, col))
        {
          list.add(getCell(row, col));
        }
      }
    }
    return list;
  }

  /**
   * Returns e's first slot in row-major order, with x as column and y as row, and its colspan and
   * rowspan as width and height. Throws IllegalArgumentException when e occupies no slot.
   */
  @Override
  public Rectangle find(Element e)
  {
    for (int r = 0; r < getDisplayRows(); r++)
    {
      for (int c = 0; c < getDisplayColumns(); c++)
      {
        Element e1 = getElement(r, c);
        if (e1 == e) 
          return new Rectangle(c, r,
              TableOperations.getCellAttribute(e, HTML.Attribute.COLSPAN),
              TableOperations.getCellAttribute(e, HTML.Attribute.ROWSPAN));
      }
    }
    throw new IllegalArgumentException("Could not find cell.");
  }

  @Override
  public int getDisplayColumns()
  {
    return columns;
  }

  @Override
  public int getDisplayRows()
  {
    return rows;
  }

  /**
   * Same lookup as getCell, exposed through the model interface.
   */
  @Override
  public Object get(int r, int c)
  {
    return getCell(r, c);
  }
}
