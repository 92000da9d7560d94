/*
 * Static helpers that change HTML tables inside a Swing HTMLDocument shown in a JTextPane:
 * inserting a table, rows, columns and cells, deleting them, reading and replacing table
 * attributes, merging a cell selection and splitting one cell. Most public methods find their
 * target by walking up the element tree from the caret to the nearest td, tr or table element, and
 * they return without change when none is found. Structural edits build HTML strings and pass them
 * to setOuterHTML, insertBeforeStart or insertAfterEnd, while attribute-only edits go through
 * EditorDocument's startEdit/finishEdit bracket or changeAttributes. After cells are added or
 * removed, adjustCellWidths2 spreads percentage widths over the table under the caret, so the
 * caret must still be inside the edited table at that point. Column positions are counted by
 * summing colspans through getColumnOffset and getColspan2.
 */
package com.lorvoria.editlive.java2.editor.table;

import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.HtmlFragmentWriter;
import com.lorvoria.editlive.java2.editor.caret.TableCaret;
import com.lorvoria.editlive.java2.editor.lengthparser.LengthValue;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

/*************************************************************
 * A collection of methods which do the actual work of doing
 * things with HTML tables.
 *************************************************************/
public class TableEditor {

  /***********************************************************************
  Stricly utility class -- no public constructor
  ***********************************************************************/
  private TableEditor() {;}

  /***********************************************************************
  Contains the logger to use for this class.
  ***********************************************************************/
  private static Log log = LogFactory.getLog("com.lorvoria.editlive.java2.editor.table.TableAction");

  /***********************************************************************
  * Inserts a table into the document.
  ***********************************************************************/
  public static void insertTable2(
    JTextPane htmlPane, HTMLDocument htmlDoc, int rows, int cols, int align,
    int border, int cell_pad, int cell_space, int width, int width_type,
    int red, int green, int blue) {
      // Builds the full table markup from the dialog values, then replaces the paragraph that
      // holds the caret with three parts: the paragraph HTML before the selection, the new table,
      // and the paragraph HTML after the selection. Negative border, padding, spacing or colour
      // values leave that attribute out.
      log.trace("enter insertTable(...)");

      // if columns or rows = 0 then do nothing
      if (cols == 0 || rows == 0)
         return;

      // colSplit holds one percentage width per column, and its entries always add up to 100.
      int[] colSplit;
      // widthSet stays false when width is -1 or width_type is 0, and then the generated cells get
      // no width attribute at all.
      boolean widthSet = false;

      //build widthSet
      if (width == -1 || width_type == 0)
        widthSet = false;
      else
        widthSet = true;

      //build colSplit
      int colWidth = Math.round(100/cols);
      // Each column first gets the rounded-down share. 100/cols is already integer division, so
      // Math.round does not change it.
      colSplit = new int[cols];
      for (int a=0; a < cols; a++) {
        colSplit[a] = colWidth;
      }
      // The points lost to integer division go one each to the leading columns. For example,
      // cols=7 gives 14 each (98 in total), so the first two columns get 15 and the sum is 100.
      if ((100 - (colWidth * cols)) > 0) {
        int i = 0;
        for (int j = (100 - (colWidth * cols)); j > 0; j--) {
          colSplit[i]++;
          i++;
        }
      }

      //build color
      Color c = null;
      // A bgcolor is produced only when all three components are non-negative. Passing -1 for any
      // one of them leaves the table without a background colour.
      if ((red >= 0) && (green >= 0) && (blue >= 0)) {
        c = new Color(red, green, blue);
      }

      //build table and table html
      String tTag = buildTableTag2(align, border, cell_pad, cell_space, width, width_type, c);
      // The table body comes from buildRowsAndCols2, and the string is then closed with its end
      // tag.
      String tTagHTML = tTag + buildRowsAndCols2(rows, cols, colSplit, widthSet);
      tTagHTML = tTagHTML + "</table>";

      //build replacement tag
      try {
        // Swing wraps loose text in an implied paragraph named "p-implied". In that case its
        // parent (for example body or a td) is used as the element to replace.
        Element para = htmlDoc.getParagraphElement(htmlPane.getCaretPosition());
        if (para.getName().equalsIgnoreCase("p-implied"))
          para = para.getParentElement();
        // The lower-cased tag name of that element is used below to find its own opening and
        // closing tags inside the serialised fragments.
        String enclosing = para.getName().toLowerCase();

        // Serialises the document from the start of the paragraph up to the selection start, so
        // any selected text is dropped from the result.
        StringWriter htmlContent = new StringWriter();
        int length = htmlPane.getSelectionStart() - para.getStartOffset();
        HtmlFragmentWriter insWriter = new HtmlFragmentWriter(htmlContent, htmlDoc, para.getStartOffset(), length);
        insWriter.write();
        String text = htmlContent.toString();

        // Keeps the text from the last opening tag of the enclosing element up to its first
        // closing tag. For "<p>Hello</p>" this gives "<p>Hello". If the tag is missing, nothing is
        // put before the table.
        if (text.toLowerCase().indexOf("<"+enclosing) >= 0)
          text = text.substring(text.toLowerCase().lastIndexOf("<"+enclosing),text.toLowerCase().indexOf("</"+enclosing));
        else
          text = "";
        // The paragraph's leading content, still open (no end tag), now comes before the table
        // markup.
        tTagHTML = text + tTagHTML;

        // Serialises from the selection end to the end of the paragraph. This is the content that
        // must reappear after the table.
        htmlContent = new StringWriter();
        length = para.getEndOffset() - htmlPane.getSelectionEnd();
        insWriter = new HtmlFragmentWriter(htmlContent, htmlDoc, htmlPane.getSelectionEnd(), length);
        insWriter.write();
        text = htmlContent.toString();
        // The text is first cut down to the body's inner content. It is then cut from just after
        // the last opening tag of the enclosing element through the end of its first closing tag,
        // giving something like " world</p>". With no body tag there is nothing to put after the
        // table.
        if (text.toLowerCase().indexOf("<body") >= 0) {
          text = text.substring(text.indexOf(">",text.toLowerCase().indexOf("<body")) + 1, text.toLowerCase().indexOf("</body"));
          if (text.toLowerCase().indexOf("<"+enclosing) >= 0)
            text = text.substring(text.indexOf(">",text.toLowerCase().lastIndexOf("<"+enclosing)) + 1, text.indexOf(">",text.indexOf("</"+enclosing)) + 1);
        } else {
          text = "";
        }

        // hackFlag chooses how the table is closed off. It is true when nothing follows the
        // selection, or when only a closing tag follows and the caret paragraph is the last child
        // of its parent.
        boolean hackFlag = false;
        Element para2 = htmlDoc.getParagraphElement(htmlPane.getCaretPosition());
        if (text.trim().equalsIgnoreCase("")) {
          hackFlag = true;
        } else
          if (text.trim().startsWith("</")) {
            if (para2 == para2.getParentElement().getElement(para2.getParentElement().getElementCount()-1))
              hackFlag = true;
          }
        String html;
        if (hackFlag) {
          // An empty paragraph after the table gives the caret somewhere to go below it.
          html = tTagHTML + "<p></p>";
        } else {
          // Otherwise the first tag of tTagHTML is added again. When a leading part was found,
          // that tag is the paragraph's opening tag, so the trailing text and its closing tag form
          // a second paragraph after the table.
          html = tTagHTML + tTagHTML.substring(0, tTagHTML.indexOf(">") + 1);
        }
        // The whole paragraph element, including any selected text, is replaced by prefix, table
        // and suffix in one setOuterHTML call.
        htmlDoc.setOuterHTML(para, html + text);
      } catch (Exception exc) {
        // Any failure during serialising or replacing is only printed. Callers get no exception.
        System.err.println("Error while inserting a table.");
        exc.printStackTrace();
      }//catch
    }//insertTable(htmlPane,htmlDoc)

    /*****************************************************************************
    * Construct rows and columns table string.
    *****************************************************************************/
    protected static String buildRowsAndCols2(int rows, int cols, int[] colSplit, boolean widthSet) {
      // Produces rows × cols empty cells. Widths come from colSplit only when widthSet is true;
      // for example rows=1, cols=2 gives "<tr><td width=50%></td><td width=50%></td></tr>". Zero
      // rows gives an empty string.
      log.trace("enter buildRowsAndCols(int rows, int cols, int[] colSplit)");

      // Markup is built by repeated string concatenation, row by row.
      String tTagHTML = new String("");
      for (int i = 1 ; i <= rows ; i++) {
        tTagHTML = tTagHTML + "<tr>";
        // c indexes colSplit. It restarts at 0 for each row and advances in step with j.
        int c = 0;
        for (int j = 0; j < cols; j++)
          if (widthSet) {
            tTagHTML = tTagHTML + "<td width=" + colSplit[c] + "%></td>";
            c++;
          } else {
            tTagHTML = tTagHTML + "<td></td>";
          }
        tTagHTML = tTagHTML + "</tr>";
      }

      return tTagHTML;
    }//buildRowsAndCols

    /*****************************************************************************
    * Construct row(s).
    *****************************************************************************/
    protected static String buildRows2(Element tr, int num) {
      // Copies the cell layout of the row tr num times. Each child that TableGrid.isCell accepts
      // becomes an empty td that keeps only a colspan above 1. Rowspan, width, content and th tags
      // are not carried over, and num=0 yields "".
      log.trace("enter buildRows(Element tr, int num)");
      StringBuffer result = new StringBuffer();
      for (int i = 0; i < num; i++) {
        result.append("<tr>");
        for (int j = 0; j < tr.getElementCount(); j++) {
          Element e = tr.getElement(j);
          // Children that are not cells are skipped, so the new row has exactly as many cells as
          // tr has.
          if (TableGrid.isCell(e)) {
            result.append("<td");
            int colspan = getColspan2(e);
            if (colspan > 1) {
              result.append(" colspan=\"");
              result.append(colspan);
              result.append("\"");
            }
            result.append("></td>");
          }
        }
        result.append("</tr>");
      }
      return result.toString();
    }

    /*****************************************************************************
    * Construct table tag.
    *****************************************************************************/
    protected static String buildTableTag2(int align, int border, int cell_pad,
    int cell_space, int width, int width_type, Color c) {
      // align 1, 2 and 3 map to left, right and center. Any other value writes no align. Attribute
      // values other than align are written unquoted.
      log.trace("enter buildTableTag(int align, int border, int cell_pad, int cell_space, int width, int width_type, Color c)");

      String tTagHTML = new String("<table ");
      switch (align) {
      case 1:
          tTagHTML = tTagHTML + "align=\"left\" ";
          break;
        case 2:
          tTagHTML = tTagHTML + "align=\"right\" ";
          break;
        case 3:
          tTagHTML = tTagHTML + "align=\"center\" ";
          break;
      }
      // Negative border, padding and spacing values leave those attributes out, while 0 is written
      // as 0.
      if (border >= 0)
        tTagHTML = tTagHTML + "border=" + border + " ";
      if (cell_pad >= 0)
        tTagHTML = tTagHTML + "cellpadding=" + cell_pad + " ";
      if (cell_space >= 0)
        tTagHTML = tTagHTML + "cellspacing=" + cell_space + " ";
      // width_type 1 is pixels, 2 is percent
      if (width_type == 1)
        tTagHTML = tTagHTML + "width=" + width + " ";
      else
        if (width_type == 2)
          tTagHTML = tTagHTML + "width=" + width + "% ";

      // Colour components are written as two-digit lower-case hex. For example Color(10,200,255)
      // gives "a", "c8", "ff", which is padded to "#0ac8ff".
      if (c != null) {
        // build hex code into string

        String r = Integer.toString(c.getRed(), 16);
        String g = Integer.toString(c.getGreen(), 16);
        String b = Integer.toString(c.getBlue(), 16);

        // Integer.toString gives a single digit for values below 16, so a leading zero keeps each
        // component at two characters.
        if (r.length() < 2)
          r = "0" + r;
        if (g.length() < 2)
          g = "0" + g;
        if (b.length() < 2)
          b = "0" + b;
        tTagHTML = tTagHTML + "bgcolor=#" + r + g + b + " ";
      }
      // The tag is always closed with ">" even when no attribute was added, giving "<table >".
      tTagHTML = tTagHTML + ">";

      return tTagHTML;
    }//buildTableTag

    /*****************************************************************************
    * Deletes a row.
    *****************************************************************************/
    public static void deleteRow(JTextPane htmlPane, HTMLDocument htmlDoc) {
      // Walks up from the character element at the caret until its parent is a tr, then removes
      // that row's whole offset range. If the caret is not inside a row, the loop stops at the
      // root and nothing happens.
      log.trace("enter delRow(JTextPane htmlPane, HTMLDocument htmlDoc)");

      Element e = htmlDoc.getCharacterElement(htmlPane.getCaretPosition());
      while ((e.getParentElement() != null) && !e.getParentElement().getName().equalsIgnoreCase("tr"))
        e = e.getParentElement();
      // The loop also ends at the root, so the parent is checked again before removing.
      if ((e.getParentElement() != null) && (e.getParentElement().getName().equalsIgnoreCase("tr"))) {
        Element tr = e.getParentElement();
        try {
          htmlDoc.remove(tr.getStartOffset(), tr.getEndOffset() - tr.getStartOffset());
        }
        catch (Exception ex) {
          // A failed removal is logged as a warning and the document stays as it was.
          log.warn("Caught exception while removing table row.",ex);
        }
      }

    }//delRow(JTextPane htmlPane, HTMLDocument htmlDoc)

    /***********************************************************************************
    * Deletes the column at the caret position.
    ***********************************************************************************/
    public static void deleteColumn(JTextPane htmlPane, HTMLDocument htmlDoc) {
      // Finds the caret cell's index among its row's children and removes the child at that same
      // index from every row that has one. The index counts children, not colspans, so spanning
      // cells shift what is treated as the same column.
      log.trace("enter delCol(JTextPane htmlPane, HTMLDocument htmlDoc)");
      Element e = htmlDoc.getCharacterElement(htmlPane.getCaretPosition());

      //postcondition: if() is true then e == the selected cell
      while ((e.getParentElement() != null) && !e.getParentElement().getName().equalsIgnoreCase("td") && !e.getParentElement().getName().equalsIgnoreCase("th"))
        e = e.getParentElement();
      // The walk also stops at the root. If no td or th encloses the caret, nothing is deleted.
      if ((e.getParentElement() == null) || !(e.getParentElement().getName().equalsIgnoreCase("td") || e.getParentElement().getName().equalsIgnoreCase("th")))
        return;

      Element td = e.getParentElement();
      Element tr = td.getParentElement();
      //find the position of this TD
      int c = 0;
      // Counts the children before the caret cell. td is known to be a child of tr, so the loop
      // ends.
      for ( ; tr.getElement(c) != td; c++)
        ;

      // A second walk from the caret, this time up to the enclosing table, because tr's parent may
      // not be checked here.
      e = htmlDoc.getCharacterElement(htmlPane.getCaretPosition());
      while ((e.getParentElement() != null) && !e.getParentElement().getName().equalsIgnoreCase("table"))
        e = e.getParentElement();

      //postcondition: if(e.getParentElement() == null) then the selected element is not in a table
      if (e.getParentElement() == null)
        return;

      Element table = e.getParentElement();
      // td2 has one slot per table child, which is enough because each row adds at most one cell.
      int i = table.getElementCount()-1;
      Element td2[] = new Element[table.getElementCount()];
      int j = 0;
      //get the cells that appear in the same column as the selected cell
      //a cell is in 'this' column if that row has a column at the current offset
      for ( ; i >= 0; i--) {
        Element tr2 = table.getElement(i);
        if (tr2.getElementCount() > c) {
          td2[j] = tr2.getElement(c);
          j++;
        }
      }
      // j now indexes the last filled slot. It is -1 when no row had a cell at that index, and
      // then the removal loop does not run.
      j--;

      // Each cell goes through removeCell, which rebuilds its row and re-spreads widths after each
      // removal.
      for (i = 0; i <= j; i++)
        removeCell(td2[i], htmlPane, htmlDoc);
    }//delCol(JTextPane htmlPane, HTMLDocument htmlDoc)

    /***********************************************************************************
    * Deletes the cell at the caret position.
    ***********************************************************************************/
    public static void deleteCell(JTextPane htmlPane, HTMLDocument htmlDoc) {
      // Unlike the other lookups, this walk tests the element itself and only matches td. A th
      // cell is therefore never found here.
      log.trace("delCell(JTextPane htmlPane, HTMLDocument htmlDoc)");

      Element e = htmlDoc.getCharacterElement(htmlPane.getCaretPosition());
      while ((e != null) && !e.getName().equalsIgnoreCase("td"))
        e = e.getParentElement();
      if (e != null)
        removeCell(e, htmlPane, htmlDoc);
    }

    /*****************************************************************************
    * Removes the given cell.
    ****************************************************************************/
    protected static void removeCell(Element e, JTextPane htmlPane, HTMLDocument htmlDoc) {
      // Rebuilds the row without the cell. It serialises the row's HTML before the cell and after
      // the cell, strips the wrapping tags, joins the parts and replaces the row with the result.
      // If both parts are empty, the cell was the whole row and the row is removed.
      int cp = htmlPane.getCaretPosition();
      if ((e.getParentElement() != null) && (e.getName().equalsIgnoreCase("td") || e.getName().equalsIgnoreCase("th"))) {
        Element tr = e.getParentElement();

        try {
          //build html before and after cell; if empty string then remove element,
          //otherwise insert new string after remove
          String replaceHTML = "";
          // Skipped when the cell starts the row, since there is nothing before it.
          if (tr.getStartOffset() != e.getStartOffset()) {
            //get td and beyond
            StringWriter headerHtml = new StringWriter();
            int length = e.getStartOffset() - tr.getStartOffset();
            HtmlFragmentWriter insWriter = new HtmlFragmentWriter(headerHtml, htmlDoc, tr.getStartOffset(), length);
            insWriter.write();
            String text;
            String fullText = headerHtml.toString();
            // Takes off the tags that enclose the row, as named by getParentNames.
            text = HtmlFragmentWriter.stripEnclosingTags(fullText, HtmlFragmentWriter.getParentNames(tr));
            // Drops the last closing tag and everything after it from the leading part.
            text = text.substring(0, text.lastIndexOf("</"));
            replaceHTML += text;
          }
          // Skipped when the cell ends the row.
          if (tr.getEndOffset() != e.getEndOffset()) {
            StringWriter footerHtml = new StringWriter();
            int length = tr.getEndOffset() - e.getEndOffset();
            HtmlFragmentWriter insWriter = new HtmlFragmentWriter(footerHtml, htmlDoc, e.getEndOffset(), length);
            insWriter.write();
            String text;
            String fullText = footerHtml.toString();
            text = HtmlFragmentWriter.stripEnclosingTags(fullText, HtmlFragmentWriter.getParentNames(tr));
            // When a leading part exists, the trailing part loses everything up to its first ">",
            // so the two parts join without a repeated tag.
            if (!replaceHTML.equals("")) {
              text = text.substring(text.indexOf(">") + 1);
            }
            replaceHTML += text;
          }

          // This reduces to the cell's start offset. For example cp=57 and cell start 50 gives 50.
          int start = cp - (cp-e.getStartOffset());
          if (replaceHTML.equalsIgnoreCase("")) {
            // No remaining content means the row is removed completely, and widths are not
            // re-spread.
            htmlDoc.remove(tr.getStartOffset(), tr.getEndOffset() - tr.getStartOffset());
          } else {
            htmlDoc.setOuterHTML(tr, replaceHTML);
            // The caret is put back at the removed cell's old start so that adjustCellWidths2
            // finds the same table.
            htmlPane.setCaretPosition(start);

            //reset cell widths if appropriate
            adjustCellWidths2(htmlPane, htmlDoc);
          }

        } catch (Exception exc) {
          // Failures are printed and not passed on, so deleteColumn keeps going with the next
          // cell.
          System.err.println("Exception thrown while removing a cell");
          exc.printStackTrace();
        }
      }
    }//delCell


    /**************************************************************************
    * Insert cell. Should go to adjustCellWidths too after inserting it.
    **************************************************************************/
    public static void insertCell(JTextPane htmlPane, HTMLDocument htmlDoc) {

      // Finds the td enclosing the caret (th is not matched), inserts an empty td right after it,
      // then re-spreads widths.
      Element e = htmlDoc.getCharacterElement(htmlPane.getCaretPosition());
      while ((e.getParentElement() != null) && !e.getParentElement().getName().equalsIgnoreCase("td"))
        e = e.getParentElement();
      if ((e.getParentElement() == null) || !(e.getParentElement().getName().equalsIgnoreCase("td")))
        return;

      Element td = e.getParentElement();
      try {
        // The new cell has no width. adjustCellWidths2 below gives it one only when the table has
        // a width attribute.
        htmlDoc.insertAfterEnd(td, "<td></td>");
      } catch (Exception ex) {
        log.error("Exception while inserting a new cell.",ex);
      }

      //call adjust cell widths here as this appropriate in this case
      adjustCellWidths2(htmlPane, htmlDoc);
    }//InsertCell


    /**
     * Resets the width of every cell in the caret's table to evenly spread percentages. The column
     * count is the largest end column of any row, measured as the last child's offset plus its
     * colspan. A cell spanning several columns gets the sum of their shares.
     */
    protected static void adjustCellWidths2(JTextPane htmlPane, HTMLDocument htmlDoc) {
      // Get the largest number of columns in a row of the table
      // Divide 100 by this number for the width of each column
      // Integer arithetic will round down, so record the discarded items
      log.trace("enter adjustCellWidths(JTextPane htmlPane, HTMLDocument htmlDoc)");

      Element e = htmlDoc.getCharacterElement(htmlPane.getCaretPosition());
      while ((e.getParentElement() != null) && !e.getParentElement().getName().equalsIgnoreCase("table"))
        e = e.getParentElement();
      if (e.getParentElement() == null)
        return;

      Element table = e.getParentElement();
      // Tables without a width attribute are left alone, so cells in auto-sized tables never get
      // percentage widths.
      if (table.getAttributes().getAttribute(HTML.Attribute.WIDTH) == null) {
        return;
      }

      int numCols = 0;

      // determine the largest number of columns
      for (int i = 0; i < table.getElementCount(); i++) {
        Element e2 = table.getElement(i);
        // Only each row's last child is measured. Its column offset plus colspan is where that row
        // ends.
        e2 = e2.getElement(e2.getElementCount() - 1);
        if (TableGrid.isCell(e2)) {
          int cols = getColumnOffset(table.getElement(i), e2)
                     + getColspan2(e2);
          if (cols > numCols)
            numCols = cols;
        }
      }

      // numCols=3 gives 33 per column. The loop below adds the remaining 1 to the first column,
      // giving 34, 33 and 33.
      int int_width = Math.round(100/numCols);
      int[] colWidth = new int[numCols];

      for (int k = 0; k < numCols; k++) {
        colWidth[k] = int_width;
      }
      // distribute the points lost in the integer division
      int i = 0;

      for (int j = (100 - (int_width * numCols)); j > 0; j--) {
        colWidth[i]++;
        i++;
      }

      // Apply the widths to all the table cells

      int cellNum = 0;
      // col2 restarts each row and moves forward by each cell's colspan. With shares 34, 33, 33, a
      // first cell with colspan 2 gets 67%.
      for (int i2 = 0; i2 < table.getElementCount(); i2++) {
        Element tr = table.getElement(i2);
        int col2 = 0;
        for (int j2 = 0; j2 < tr.getElementCount(); j2++) {
          Element td = tr.getElement(j2);
          if (TableGrid.isCell(td)) {
            int thisWidth = 0;
            for (int k2 = 0; k2 < getColspan2(td); k2++) {
              thisWidth = thisWidth + colWidth[col2];
              col2++;
            }
            EditorDocument lorvoriaHTMLDoc = (EditorDocument)htmlDoc;
            // Both the HTML and the CSS width are removed, so only the new HTML width stays in
            // effect.
            List removals = new ArrayList(2);
            removals.add(HTML.Attribute.WIDTH);
            removals.add(CSS.Attribute.WIDTH);
            SimpleAttributeSet added = new SimpleAttributeSet();
            added.addAttribute(HTML.Attribute.WIDTH, thisWidth + "%");
            // changeAttributes runs once per cell, and each call changes only that td's
            // attributes.
            lorvoriaHTMLDoc.changeAttributes(td, added, removals);
          }
        }
      }
    }//adjustCellWidths


    /*****************************************************************************
    * Insert table rows.
    *****************************************************************************/
    public static void insertRow2(JTextPane htmlPane, HTMLDocument htmlDoc, int vPos, int numRows) {
      // Inserts numRows empty rows copied from the layout of the caret's row: before it when vPos
      // is 0, after it otherwise. Widths are then re-spread.
      log.trace("enter insertRow(JTextPane htmlPane, HTMLDocument htmlDoc, int vPos, int numRows)");

      // The walk starts from the paragraph element at the caret and climbs until its parent is a
      // tr.
      Element e = htmlDoc.getParagraphElement(htmlPane.getCaretPosition());
      while ((e.getParentElement() != null) && !e.getParentElement().getName().equalsIgnoreCase("tr"))
        e = e.getParentElement();
      if ((e.getParentElement() == null) || !(e.getParentElement().getName().equalsIgnoreCase("tr")))
        return;

      Element tr = e.getParentElement();

      // buildRows2 keeps each cell's colspan, so the new rows line up with the current row's
      // columns.
      String html = buildRows2(tr, numRows);
      try {
        if (vPos == 0)
          htmlDoc.insertBeforeStart(tr, html);
        else
          htmlDoc.insertAfterEnd(tr, html);
      }
      catch (Exception exc) {
        System.err.println("Exception while inserting a new cell.");
        exc.printStackTrace();
      }

      adjustCellWidths2(htmlPane, htmlDoc);
    }//insertRow

    /**********************************************************************************
    * Insert table columns.
    **********************************************************************************/
    public static void insertColumn2(JTextPane htmlPane, HTMLDocument htmlDoc, int hPos, int numCols) {
      // Takes the caret cell's column offset, which counts colspans. In every row it inserts
      // numCols empty cells before (hPos 0) or after the cell that starts at that offset. When the
      // offset falls inside a spanning cell, or no cell starts there before the row ends, it
      // widens that cell's colspan by one instead.
      log.trace("enter insertColumn(JTextPane htmlPane, HTMLDocument htmlDoc, int hPos, int numCols)");

      Element e = htmlDoc.getCharacterElement(htmlPane.getCaretPosition());
      while ((e.getParentElement() != null) && !e.getParentElement().getName().equalsIgnoreCase("td"))
        e = e.getParentElement();

      if ((e.getParentElement() == null) || !(e.getParentElement().getName().equalsIgnoreCase("td")))
        return;

      Element td = e.getParentElement();

      // Computed before td is moved up, while it is still the caret cell.
      int columnOffset = getColumnOffset(td.getParentElement(), td);

      // Climbs to the element whose parent is the table. After this, "tr" below actually holds the
      // table.
      while (!td.getParentElement().getName().equalsIgnoreCase("table"))
        td = td.getParentElement();

      Element tr = td.getParentElement();
      Element table = tr;

      // Goes over the table's children and handles only those named tr.
      for (int i1 = 0; i1 < tr.getElementCount(); i1++) {
        Element curElement = tr.getElement(i1);
        if (curElement.getName().equalsIgnoreCase("tr")) {
          Element lastInColumn = null;
          for (int i2 = 0; i2 < curElement.getElementCount(); i2++) {
            if (TableGrid.isCell(curElement.getElement(i2))) {
              int offset = getColumnOffset(curElement, curElement.getElement(i2));

              // Example: colspans 1, 2, 1 give offsets 0, 1 and 3. A columnOffset of 1 matches the
              // second cell exactly.
              if (offset == columnOffset) {
                // a cell starts exactly at the column offset
                lastInColumn = curElement.getElement(i2);
                break;
              }
              else if (offset > columnOffset || i2 == curElement.getElementCount() - 1) {
                // the column lies inside a spanning cell, or this is the last cell: widen that cell
                if (offset > columnOffset)
                  lastInColumn = curElement.getElement(i2 - 1);
                else
                  lastInColumn = curElement.getElement(i2);
                // The colspan is written straight into the element's attribute set, bracketed by
                // startEdit/finishEdit.
                EditorDocument lorvoriaHTMLDoc = (EditorDocument) htmlDoc;
                try {
                  lorvoriaHTMLDoc.startEdit();
                  MutableAttributeSet mas = (MutableAttributeSet) lastInColumn.getAttributes();
                  mas.addAttribute(HTML.getAttributeKey("colspan"), String.valueOf(getColspan2(lastInColumn) + 1));
                } finally {
                  lorvoriaHTMLDoc.finishEdit();
                }
                // the widened cell covers the new column, so no cell is inserted in this row
                lastInColumn = null;
                break;
              }
            }
          }
          // Only rows with a cell exactly at the offset get new cells. Each new cell is an empty
          // td with no attributes.
          if (lastInColumn != null) {
            String html = "";
            for (int i = 0; i < numCols; i++)
              html = html + "<td></td>";
            try {
              if (hPos == 0)
                htmlDoc.insertBeforeStart(lastInColumn, html);
              else
                htmlDoc.insertAfterEnd(lastInColumn, html);
            } catch (Exception exc) {
              System.err.println("Exception while inserting a new col.");
              exc.printStackTrace();
            }
          }
        }
      }

      // Widths are re-spread once after all rows are done.
      adjustCellWidths2(htmlPane, htmlDoc);
    }//insertColumn

    /**********************************************************************************
    * Get all properties from a table.
    *
    * Get all attributes of the table containing the caret.
    * Place them in a Hashtable. Names and values are stored as Strings.
    **********************************************************************************/
    public static Hashtable getTableProps(JTextPane htmlPane, HTMLDocument htmlDoc) {

      // Copies the attributes of the caret's table into a Hashtable, converting keys and values to
      // strings and leaving out the element-name attribute. The table is empty when the caret is
      // not in a table.
      Hashtable props = new Hashtable(20);

      Element e = htmlDoc.getCharacterElement(htmlPane.getCaretPosition());
      while ((e.getParentElement() != null) && (!e.getParentElement().getName().equalsIgnoreCase("table")))
        e = e.getParentElement();

      if ((e.getParentElement() != null) && e.getParentElement().getName().equalsIgnoreCase("table")) {
        AttributeSet as = e.getParentElement().getAttributes();
        for (Enumeration enumeration = as.getAttributeNames(); enumeration.hasMoreElements(); ) {
          Object name = enumeration.nextElement();
          // Swing's element-name attribute prints as "name", so this skips the tag name. It would
          // also skip an HTML attribute that happens to print as "name".
          if (!name.toString().equalsIgnoreCase("name"))
            props.put(name.toString(), as.getAttribute(name).toString());
        }
      }
      else
        return props;

      // An "ephoxid" entry is never returned. When its value is "emptyborder" the border is
      // reported as "0", and for any other value the border entry is dropped.
      if (props.containsKey("ephoxid")) {
        if (props.get("ephoxid").toString().equalsIgnoreCase("emptyborder")) {
          props.remove("ephoxid");
          props.remove("border");
          props.put("border", "0");
        }
        else {
          props.remove("ephoxid");
          props.remove("border");
        }
      }
      return props;
    }

    /*********************************************************************************
    * Replaces all attributes of the table containing the caret, except its name.
    *********************************************************************************/
    public static void setTableProps(JTextPane htmlPane, HTMLDocument htmlDoc, Hashtable props) {
      // Replaces every attribute of the caret's table, except the element-name attribute, with the
      // entries of props. The change is bracketed by startEdit/finishEdit and the table is then
      // refreshed. Nothing happens when the caret is outside a table.
      log.trace("enter setTableProp(JTextPane htmlPane, HTMLDocument htmlDoc, Hashtable hNewSettings)");

      Element e = htmlDoc.getCharacterElement(htmlPane.getCaretPosition());
      while ((e.getParentElement() != null) && (!e.getParentElement().getName().equalsIgnoreCase("table")))
        e = e.getParentElement();

      if ((e.getParentElement() != null) && e.getParentElement().getName().equalsIgnoreCase("table")) {
        Element table = e.getParentElement();
        MutableAttributeSet as = (MutableAttributeSet)table.getAttributes();

        Enumeration enumeration = as.getAttributeNames();

        EditorDocument lorvoriaHTMLDoc = (EditorDocument) htmlDoc;
        lorvoriaHTMLDoc.startEdit();
        while (enumeration.hasMoreElements()) {
          Object name = enumeration.nextElement();
          if (!name.toString().equalsIgnoreCase("name"))
            as.removeAttribute(name);
        }

        enumeration = props.keys();
        while (enumeration.hasMoreElements()) {
          Object name = enumeration.nextElement();
          // Keys are added as given. Entries taken from getTableProps have String keys, not
          // HTML.Attribute keys.
          if (!name.toString().equalsIgnoreCase("name"))
            as.addAttribute(name, props.get(name));
        }

        // finishEdit must follow startEdit. The refresh after it redraws the table with its new
        // attributes.
        lorvoriaHTMLDoc.finishEdit();
        // Make sure to refresh table.
        lorvoriaHTMLDoc.refreshElement(table);
      }
    }

      // These methods handle table and cell splitting and merging.
      /*****************************************************************************
	   * Given a draggable cell selection, merges the selected cells
	   * into the first selected cell.
	   ****************************************************************************/
      public static void mergeCells(JTextPane pane, EditorDocument htmlDoc) {
         // Merges the cells of an active TableCaret selection into the first cell the selection's
         // iterator returns. The other cells are first tagged with an "eljremovecell" attribute.
         // The first cell then gets the joined bodies and the summed spans and sizes. Finally the
         // table is serialised, tagged cells and empty rows are cut from the text, and the table
         // is rewritten.
         try {
            // With any other caret this cast throws, and the catch at the end only logs it.
            TableCaret tableCaret = (TableCaret)pane.getCaret();
            if(!tableCaret.isSelectionActive())
               return;
            // Each td or th element:
            Collection selectedTDs = tableCaret.getSelectedCells();
            // The selection must not be empty. The first cell from the iterator becomes the merged
            // cell.
            Element firstTD = (Element)selectedTDs.iterator().next();
            Element firstTR = firstTD.getParentElement();
            // Iterate over cells and merge text in first cell:
            Set rows = new HashSet();
            int totalColspan = 0;
            int totalRowspan = 0;
            SimpleAttributeSet html4MarkForRemoval = new SimpleAttributeSet();
            List emptyList = new LinkedList();
            html4MarkForRemoval.addAttribute("eljremovecell", "true");
            // Width and height totals start from the first cell's own values. When
            // LengthValue.parse gives null, that size is left off the merged cell.
            LengthValue totalWidth = LengthValue.parse(firstTD.getAttributes().getAttribute(HTML.Attribute.WIDTH));
            LengthValue totalHeight = LengthValue.parse(firstTD.getAttributes().getAttribute(HTML.Attribute.HEIGHT));
            StringBuffer cellBodies = new StringBuffer();
            for(Iterator it = selectedTDs.iterator(); it.hasNext(); ) {
               Element cell = (Element)it.next();
               Element row = cell.getParentElement();
               // rows.add is true only the first time a row is seen, so each row's rowspan and
               // height are counted once. For a 2×2 selection of plain cells, totalRowspan is 2.
               if(rows.add(row)) { // Did not previously exist.
                  totalRowspan += getRowspan(cell);
                  if(cell != firstTD && totalHeight != null)
                     totalHeight.add(cell.getAttributes().getAttribute(HTML.Attribute.HEIGHT));
               }
               // Every selected cell's inner HTML, the first cell's included, is appended in
               // iteration order.
               cellBodies.append( HtmlFragmentWriter.getInnerHtml(htmlDoc, cell));
               // Only cells in the first cell's row add to colspan and width. For a 2×2 selection,
               // totalColspan is 2.
               if(row == firstTR) {
                  totalColspan += getColspan2(cell);
                  if(cell != firstTD && totalWidth != null)
                     totalWidth.add(cell.getAttributes().getAttribute(HTML.Attribute.WIDTH));
               }
               // Cells are tagged rather than removed here, so the element tree stays unchanged
               // while the collection is still being iterated.
               if(cell != firstTD)
                  htmlDoc.changeAttributes(cell, html4MarkForRemoval, emptyList);
            }
            SimpleAttributeSet spanAttrs = new SimpleAttributeSet();
            List removeNames = new LinkedList();
            removeNames.add(HTML.Attribute.COLSPAN);
            removeNames.add(HTML.Attribute.ROWSPAN);
            removeNames.add(HTML.Attribute.WIDTH);
            removeNames.add(HTML.Attribute.HEIGHT);
            spanAttrs.addAttribute(HTML.Attribute.COLSPAN, String.valueOf(totalColspan));
            spanAttrs.addAttribute(HTML.Attribute.ROWSPAN, String.valueOf(totalRowspan));
            if(totalWidth != null)
               spanAttrs.addAttribute(HTML.Attribute.WIDTH, totalWidth.toString());
            if(totalHeight != null)
               spanAttrs.addAttribute(HTML.Attribute.HEIGHT, totalHeight.toString());
            // Old span and size attributes are removed and the computed totals are set in a single
            // changeAttributes call.
            htmlDoc.changeAttributes(firstTD, spanAttrs, removeNames);
            String oldTDHtml = HtmlFragmentWriter.getElementHtml(htmlDoc, firstTD);
            // The first cell's own opening and closing tags are kept, and only its body is
            // replaced by all collected bodies.
            String openingTD = oldTDHtml.substring(0, oldTDHtml.indexOf(">") + 1);
            String closingTD = oldTDHtml.substring(oldTDHtml.lastIndexOf("<"));
            htmlDoc.setOuterHTML(firstTD, openingTD + cellBodies + closingTD);
            // Remove all cells marked for removal:
            Element table = firstTR.getParentElement();
            String tableHTML = HtmlFragmentWriter.getElementHtml(htmlDoc, table);
            StringBuffer newTableHTML = new StringBuffer(tableHTML.length());
            String searchFor = "eljremovecell=\"true\"";
            int sliceFrom = 0;
            // For each tag marker, the nearest preceding "<td" or "<th" is taken (whichever is
            // later), the text before it is copied, and copying resumes after the ">" of the next
            // matching end tag.
            for(int propIndex = tableHTML.indexOf(searchFor);
                  propIndex >= 0; propIndex = tableHTML.indexOf(searchFor, sliceFrom)) {
               // Step back to th or td:
               int tdTag = tableHTML.lastIndexOf("<td", propIndex);
               int thTag = tableHTML.lastIndexOf("<th", propIndex);
               int tagStart;
               String tagName;
               if(tdTag >= 0 && tdTag >= thTag) {
                  tagStart = tdTag;
                  tagName = "td";
               } else {
                  tagStart = thTag;
                  tagName = "th";
               }
               // Slice out the cell:
               newTableHTML.append(tableHTML.substring(sliceFrom, tagStart));
               // Move ahead to end of end tag, not beginning:
               sliceFrom = tableHTML.indexOf(">", tableHTML.indexOf("</" + tagName, tagStart)) + 1;
            }
            newTableHTML.append(tableHTML.substring(sliceFrom));
            tableHTML = newTableHTML.toString();
            // Remove all empty rows:
            newTableHTML = new StringBuffer(tableHTML.length());
            int lastCopyPosition = 0;
            // Only rows that became exactly "<tr></tr>" are dropped. Rows with whitespace or
            // attributes stay.
            for(int rowPosition = tableHTML.indexOf("<tr></tr>");
                  rowPosition >= 0; rowPosition = tableHTML.indexOf("<tr></tr>", lastCopyPosition)) {
               newTableHTML.append(tableHTML.substring(lastCopyPosition, rowPosition));
               lastCopyPosition = rowPosition + "<tr></tr>".length();
            }
            newTableHTML.append(tableHTML.substring(lastCopyPosition));
            tableHTML = newTableHTML.toString();
            // Set new table document text:
            htmlDoc.setOuterHTML(table, tableHTML);
         } catch(Exception exc) {
            log.error("Failed to merge cells.", exc);
         }
      }

      /*****************************************************************************
	   * Opens Split Cells dialog and, provided "OK" is pressed,
	   * splits the selected cell into smaller cells.
	   ****************************************************************************/
      public static void splitCells2(JTextPane htmlPane, EditorDocument htmlDoc) {
        // Asks for a cell count and direction in SplitCellsDialog and does nothing unless it is
        // confirmed. By columns, it adds cells beside the caret cell and widens other rows. By
        // rows, it adds rows and deepens rowspans. In both cases it ends by re-spreading widths.
        log.trace("enter splitCells(JTextPane htmlPane, LorvoriaHTMLDocument htmlDoc)");

         SplitCellsDialog splitCellsDialog = new SplitCellsDialog(JOptionPane.getFrameForComponent(htmlPane));
         if(! splitCellsDialog.isConfirmed())
            return;
            
         int newCells = splitCellsDialog.getCount();

         // Splite by columns:
         if(splitCellsDialog.isSplitByColumns()) {
            try {
               // The caret cell is taken as the parent of the paragraph at the caret.
               Element CellElement = htmlDoc.getParagraphElement(htmlPane.getCaretPosition()).getParentElement();
               MutableAttributeSet attribs = (MutableAttributeSet) CellElement.getAttributes();
               String rowspanStr = "";
               int rowspan = 0;
               // The new cells copy the original rowspan so they cover the same rows.
               if(attribs.getAttribute(HTML.getAttributeKey("rowspan"))!=null){
                 rowspanStr = "rowspan=" + attribs.getAttribute(HTML.getAttributeKey("rowspan"));
                 if(attribs.getAttribute(HTML.getAttributeKey("rowspan")) != null) {
                   rowspan = Integer.parseInt(attribs.getAttribute(HTML.getAttributeKey("rowspan")).toString());
                 }
               }
               String newCellHTML;
               Object width = null;
               // The width is split as evenly as possible. For example, width 50% into 3 cells
               // gives 16 with remainder 2, so the two new cells get 17% and the original keeps
               // 16%. A width that is not an integer (optionally with %) makes parseInt throw, and
               // the catch below prints it.
               if((width = attribs.getAttribute(HTML.getAttributeKey("width")))!=null) {
                 String w = width.toString().trim();
                 String perOrAbs = "";

                 if(w.endsWith("%")) {
                   perOrAbs = "%";
                   w = w.substring(0, w.length() - 1);
                 }

                 int cellWidth = Integer.parseInt(w);
                 int restWidth = cellWidth/newCells;
                 int extraWidth = cellWidth%newCells;

                 // newCells-1 cells are each inserted directly after the original, so later
                 // inserts end up nearer to it.
                 for(int a = 1; a < newCells; a++) {
                   if(extraWidth > 0) {
                     newCellHTML = "<td " + rowspanStr + " width=\"" + (restWidth+1) + perOrAbs + "\"></td>";
                     extraWidth--;
                   } else {
                     newCellHTML = "<td " + rowspanStr + " width=\"" + restWidth + perOrAbs + "\"></td>";
                   }
                   htmlDoc.insertAfterEnd(CellElement, newCellHTML);
                 }
                 // The original cell's width is changed in place, bracketed by
                 // startEdit/finishEdit.
                 htmlDoc.startEdit();
                 attribs.removeAttribute(HTML.getAttributeKey("width"));
                 if(extraWidth > 0) {
                   attribs.addAttribute(HTML.getAttributeKey("width"), (restWidth+1) + perOrAbs);
                   extraWidth--;
                 } else {
                   attribs.addAttribute(HTML.getAttributeKey("width"), restWidth+perOrAbs);
                 }
                 htmlDoc.finishEdit();
               } else {
                 for(int a = 1; a < newCells; a++) {
                   htmlDoc.insertAfterEnd(CellElement, "<td "+rowspanStr+" ></td>");
                 }
               }

               //adjust atached cells
               boolean addColspan = true;
               Object colspan1;
               HTML.Attribute colspanAtribute = HTML.getAttributeKey("colspan");
               if((colspan1 = attribs.getAttribute(colspanAtribute)) != null) {
                 int colspan2 = Integer.parseInt(attribs.getAttribute(colspanAtribute).toString());
                 if(colspan2 > 1){
                   colspan2 = colspan2 - newCells;
                   if(colspan2 <= 0){
                     newCells = (-1*colspan2) + 1;
                     colspan2 = 1;
                   } else {
                     addColspan = false;
                   }
                   htmlDoc.startEdit();
                   attribs.removeAttribute(colspanAtribute);
                   attribs.addAttribute(colspanAtribute, String.valueOf(colspan2));
                   htmlDoc.finishEdit();
                 }
               }

               Element rowElement2;
               if(addColspan){
                 rowElement2 = CellElement.getParentElement();
                 Element tableElement = rowElement2.getParentElement();
                 int offSet = getColumnOffset(rowElement2, CellElement);
                 int skip = 0;

                 // Rows covered by the cell's rowspan are skipped through "skip", which is set
                 // when the loop reaches the cell's own row. In every other row, the cell covering
                 // the column offset is widened.
                 for(int a = 0; a < tableElement.getElementCount(); a++){
                   rowElement2 = tableElement.getElement(a);
                   if(!rowElement2.equals(CellElement.getParentElement())){
                     if(skip > 0){
                       skip--;
                     } else {
                       Element cellElement2;
                       int currentOffSet = 0;
                       int b=0;
                       if(rowElement2.getElementCount() != 0){
                         cellElement2 = rowElement2.getElement(0);
                         // currentOffSet is the end column after cell b. With offset 1 and plain
                         // cells, it stops at the second cell (end 2), and that cell is widened.
                         do{
                           cellElement2 = rowElement2.getElement(b);
                           if(cellElement2.getAttributes().getAttribute(colspanAtribute) == null)
                             currentOffSet++;
                           else
                             currentOffSet = currentOffSet + Integer.parseInt(String.valueOf(cellElement2.getAttributes().getAttribute(colspanAtribute)));
                           b++;
                         } while(((currentOffSet <= offSet) && (b < rowElement2.getElementCount())));
                         if(currentOffSet >= offSet){
                           MutableAttributeSet attribs2 = (MutableAttributeSet) cellElement2.getAttributes();
                           // A cell without colspan gets newCells. A cell with colspan gets its
                           // colspan plus newCells-1.
                           int cells = newCells;
                           if(attribs2.getAttribute(colspanAtribute) != null){
                             cells = ((Integer.parseInt(attribs2.getAttribute(colspanAtribute).toString())) + (newCells - 1));
                           }
                           htmlDoc.startEdit();
                           attribs2.removeAttribute(colspanAtribute);
                           attribs2.addAttribute(colspanAtribute, String.valueOf(cells));
                           htmlDoc.finishEdit();
                         }
                       }
                     }
                   } else {
                     // Without a rowspan attribute, rowspan is 0 and skip becomes -1, so no rows
                     // are skipped.
                     skip = rowspan - 1;
                   }
                 }
               }
             } catch(Exception exc) {
               System.err.println("An error occurred while splitting cells.");
               exc.printStackTrace();
             }
          } else {
            // Splits by rows: the height is shared the same way as the width, new single-cell rows
            // are added after the cell's row, and the other cells in that row have their rowspans
            // increased.
            try {
              String newCellHTML;
              HTML.Attribute colspanAtribute = HTML.getAttributeKey("colspan");
              Element CellElement = htmlDoc.getParagraphElement(htmlPane.getCaretPosition()).getParentElement();
              Element rowElement = CellElement.getParentElement();
              Element mutRowElement = rowElement;
              MutableAttributeSet attribs = (MutableAttributeSet) CellElement.getAttributes();
              Object height = attribs.getAttribute(HTML.getAttributeKey("height"));
              String colspanStr = "";
              // Without a rowspan attribute the cell counts as spanning one row.
              int rowspan = 1;
              if(attribs.getAttribute(HTML.getAttributeKey("rowspan")) != null)
                rowspan = Integer.parseInt(attribs.getAttribute(HTML.getAttributeKey("rowspan")).toString());

              // Example: height 100 into 3 gives 33 with remainder 1. The first new row gets 34
              // and the rest keep 33.
              if(height != null) {
                String h = height.toString().trim();
                String perOrAbs = "";

                if(h.endsWith("%")) {
                  perOrAbs = "%";
                  h = h.substring(0, h.length() - 1);
                }
                int cellHeight = Integer.parseInt(h);
                int restHeight = cellHeight/newCells;
                int extraHeight = cellHeight%newCells;

                Element rowElement2;
                Element cellElement;

                // add additional rows
                rowElement2 = mutRowElement.getParentElement();
                // Finds the index b of the cell's row in its parent, then handles the rows that
                // the cell's rowspan already covers.
                for(int b = 0; b < rowElement2.getElementCount(); b++) {
                  if(rowElement2.getElement(b).equals(mutRowElement)) {
                    // rowspan2 is taken before rowspan is capped at newCells. The covered-row loop
                    // uses the uncapped count, and the new-row count below uses the capped one.
                    int rowspan2 = rowspan-1;
                    if(rowspan > newCells)
                      rowspan = newCells;

                      // loop through additional rows
                    int offSet = getColumnOffset(rowElement, CellElement);
                    for(int a2 = b+1; a2 < (b+1+rowspan2); a2++){
                      Element nextRow = rowElement2.getElement(a2);
                      cellElement = CellElement;
                      int b2=0;
                      int currentOffSet=0;
                      // Finds the cell in the covered row whose cumulative colspan first passes
                      // the column offset, in the same way as in the column split.
                      do{
                        cellElement = nextRow.getElement(b2);
                        if(cellElement.getAttributes().getAttribute(colspanAtribute) == null)
                          currentOffSet++;
                        else
                          currentOffSet = currentOffSet + Integer.parseInt(String.valueOf(cellElement.getAttributes().getAttribute(colspanAtribute)));
                        b2++;
                      } while(((currentOffSet <= offSet) && (b2 < nextRow.getElementCount())));
                      if(currentOffSet > offSet) {
                        htmlDoc.insertBeforeEnd(cellElement, "<td "+colspanStr+" height=\""+(restHeight+1)+perOrAbs+"\"></td></tr>");
                      } else if(currentOffSet == offSet){
                        htmlDoc.insertAfterEnd(cellElement, "<td "+colspanStr+" height=\""+(restHeight+1)+perOrAbs+"\"></td></tr>");
                      }
                    }
                  }
                }
                // done adding addtional row

                for(int b = 1; b < newCells-rowspan+1; b++) {
                  // newCells-rowspan new rows are added. For example, one-row cell split into 3
                  // gives 2 new rows, each placed directly after the cell's row.
                  if(extraHeight > 0) {
                    newCellHTML = "<tr><td " + colspanStr + " height=\"" + (restHeight+1) + perOrAbs + "\"></td></tr>";
                    extraHeight--;
                  } else {
                    newCellHTML = "<tr><td " + colspanStr + " height=\"" + restHeight + perOrAbs + "\"></td></tr>";
                  }
                  htmlDoc.insertAfterEnd(rowElement, newCellHTML);
                }
                // The original cell keeps the base height, plus one point if any remainder is
                // left.
                htmlDoc.startEdit();
                attribs.removeAttribute(HTML.getAttributeKey("height"));
                if(extraHeight > 0) {
                  attribs.addAttribute(HTML.getAttributeKey("height"), (restHeight+1) + perOrAbs);
                  extraHeight--;
                } else {
                  attribs.addAttribute(HTML.getAttributeKey("height"), restHeight+perOrAbs);
                }
                htmlDoc.finishEdit();
              } else {
                Element cellElement;

                // add additional rows
                Element tableElement = mutRowElement.getParentElement();
                for(int b = 0; b < tableElement.getElementCount(); b++) {
                  if(tableElement.getElement(b).equals(mutRowElement)) {
                    int rowspan2 = rowspan-1;
                    if(rowspan > newCells)
                      rowspan = newCells;

                      // loop through additional rows
                    int offSet = getColumnOffset(rowElement, CellElement);
                    for(int a = b+1; a < b+1+rowspan2; a++){
                      Element nextRow = tableElement.getElement(a);
                      cellElement = CellElement;
                      int b2=0;
                      int currentOffSet=0;
                      do{
                        cellElement = nextRow.getElement(b2);
                        if(cellElement.getAttributes().getAttribute(colspanAtribute) == null)
                          currentOffSet++;
                        else
                          currentOffSet = currentOffSet + Integer.parseInt(String.valueOf(cellElement.getAttributes().getAttribute(colspanAtribute)));
                        b2++;
                      } while(((currentOffSet <= offSet) && (b2 < nextRow.getElementCount())));
                      if(currentOffSet > offSet) {
                        htmlDoc.insertBeforeStart(cellElement, "<td "+colspanStr+" ></td></tr>");
                      } else if(currentOffSet == offSet){
                        htmlDoc.insertAfterEnd(cellElement, "<td "+colspanStr+" ></td></tr>");
                      }
                    }
                  }
                }
                // done adding addtional row

                for(int b = 1; b < newCells-rowspan+1; b++) {
                  newCellHTML = "<tr><td " + colspanStr + "></td></tr>";
                  // Without a height, the new rows hold a single empty cell each and get no
                  // height.
                  htmlDoc.insertAfterEnd(mutRowElement, newCellHTML);
                }
              }
              // A cell with a rowspan attribute loses newCells rows, kept at no less than 1.
              // newCells becomes the number of rows still to add to neighbours. For example,
              // rowspan 4 split into 2 gives rowspan 2 and newCells -1, so neighbours are left
              // alone.
              HTML.Attribute rowspanAtribute = HTML.getAttributeKey("rowspan");
              if((attribs.getAttribute(rowspanAtribute) != null)){
                int rowspan2 = Integer.parseInt(attribs.getAttribute(rowspanAtribute).toString());
                rowspan2 = rowspan2 - newCells;
                newCells = (-1 * rowspan2) + 1;
                // Reset, to be sure:
                if(rowspan2 < 1) {
                  rowspan2 = 1;
                }

                htmlDoc.startEdit();
                attribs.removeAttribute(rowspanAtribute);
                attribs.addAttribute(rowspanAtribute, String.valueOf(rowspan2));
                htmlDoc.finishEdit();
              }
              // The other cells in the caret's row get their rowspan raised (or set to newCells)
              // so they reach down over the added rows.
              if(newCells > 1){
                for(int a = 0; a < mutRowElement.getElementCount(); a++){
                  Element cellElement = mutRowElement.getElement(a);
                  if(!cellElement.equals(CellElement)){
                    MutableAttributeSet attribs2 = (MutableAttributeSet) cellElement.getAttributes();
                    int rowspan2 = newCells;
                    if(attribs2.getAttribute(rowspanAtribute) != null)
                      rowspan2 = (Integer.parseInt(attribs2.getAttribute(rowspanAtribute).toString())+newCells);
                    htmlDoc.startEdit();
                    attribs2.removeAttribute(rowspanAtribute);
                    attribs2.addAttribute(rowspanAtribute, String.valueOf(rowspan2));
                    htmlDoc.finishEdit();
                  }
                }
              }
            } catch(Exception exc) {
              System.err.println("An error occurred while splitting cells.");
              exc.printStackTrace();
            }
          }
          // Widths are re-spread after either split mode, even after a caught error.
          adjustCellWidths2(htmlPane, htmlDoc);
      }

      /**
       * Sums the colspans of the cell children before cell in row. For example, colspans 2 and 1
       * before it give 3. If cell is not a child of row, the result is the row's total colspan.
       */
      private static int getColumnOffset(Element row, Element cell) {
         int offset = 0;
         for(int i = 0; i < row.getElementCount(); i++){
            Element testCell = row.getElement(i);
            if(testCell.equals(cell))
               return offset;
            else
            if(TableGrid.isCell(testCell))
               offset += getColspan2(testCell);
         }
         return offset;
      }

      /*****************************************************************************
    * Get colspan from td; 1 if it has no "colspan" attribute.
    *****************************************************************************/
    public static int getColspan2(Element td) {
      // A missing colspan counts as 1. A value that is not an integer makes parseInt throw
      // NumberFormatException.
      log.trace("enter getColspan(Element td)");

      Object obj;
      if((obj = td.getAttributes().getAttribute(HTML.Attribute.COLSPAN)) == null)
        return 1;
      else
        return Integer.parseInt(String.valueOf(obj));
    }
      /**
       * Same as getColspan2 but for rowspan: 1 when absent, otherwise the parsed integer.
       */
      public static int getRowspan(Element td) {
         Object obj;
         if((obj = td.getAttributes().getAttribute(HTML.Attribute.ROWSPAN)) == null)
            return 1;
         else
            return Integer.parseInt(String.valueOf(obj));
      }
      /**
       * Walks up from the paragraph at the caret, including the paragraph itself, and returns true
       * at the first td or th. It returns false when the root is passed.
       */
      public static boolean isInCell(JTextPane htmlPane, HTMLDocument htmlDoc) {
         Element elem = htmlDoc.getParagraphElement(htmlPane.getCaretPosition());
         while(elem != null) {
            if(elem.getName().equalsIgnoreCase("td") ||  //$NON-NLS-1$
                  elem.getName().equalsIgnoreCase("th") )  //$NON-NLS-1$
               return true;
            elem = elem.getParentElement();
         }
         return false;
      }
      /**
       * Adds to cells every cell in the TableGrid rectangle spanned by cell1 and cell2. The row is
       * found by tag and the grid is built from its parent. A cell found on the rectangle's first
       * column that is also at column-1, or on its first row that is also at row-1, is not added.
       */
      public static void addCellsInRange(Collection cells, Element cell1, Element cell2) {
         Element tr = cell1.getParentElement();
         while(tr != null && tr.getAttributes().getAttribute(AttributeSet.NameAttribute) != HTML.Tag.TR)
            tr = tr.getParentElement();
         if(tr == null) {
            log.error("Could not find row.");  //$NON-NLS-1$
            return;
         }
         Element table = tr.getParentElement();
         TableGrid tableGrid = new TableGrid(table);
         Rectangle rect = tableGrid.getCellRect(cell1);
         rect.add(tableGrid.getCellRect(cell2));
         // rect.x and width are walked as the row range, and rect.y and height as the column
         // range. Cells are looked up with getCellAt(column, row).
         for(int row = rect.x; row < rect.x + rect.width; row++) {
            for(int column = rect.y; column < rect.y + rect.height; column++) {
               Element cell = tableGrid.getCellAt(column, row);
               // Empty grid positions give null and are skipped.
               if(cell != null)
                  if(column == rect.y && tableGrid.getCellAt(column - 1, row) == cell) ;
                  else if(row == rect.x && tableGrid.getCellAt(column, row - 1) == cell) ;
                  else
                     cells.add(cell);
            }
         }
      }
      /**
       * Finds the enclosing table by tag. It then adds the cells from the grid's first row to its
       * last row in the column taken from tableCell's rectangle, by calling addCellsInRange.
       * Nothing is added when no table encloses the cell.
       */
      public static void addCellsInColumn(Collection cells, Element tableCell) {
         Element table = tableCell;
         while(table != null && table.getAttributes().getAttribute(AttributeSet.NameAttribute) != HTML.Tag.TABLE)
            table = table.getParentElement();
         if(table != null) {
            TableGrid tableGrid = new TableGrid(table);
            Rectangle rect = tableGrid.getCellRect(tableCell);
            addCellsInRange(cells, tableGrid.getCellAt(0, rect.x), tableGrid.getCellAt(tableGrid.getRowCount() - 1, rect.x));
         }
      }
}//TableEditor
