/*
 * Rewrites cell widths in tables whose own width is a percentage, expressing each fixed-width cell
 * as a percentage CSS width. applyColumnWidths walks every element under the body, nested tables
 * included, and picks each table's direct TR children that have a cell without a CSS percentage
 * width. For such a row, remainingFraction gives the share of the table left after percentage
 * cells, and sumWidths adds up the fixed widths from cellWidth. Dividing that sum by the share
 * gives the table width that setCellWidths divides each fixed width by.
 */
package com.lorvoria.editlive.java2.editor.table;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.attributes.AttributeFactory;
import com.lorvoria.editlive.java2.editor.css.LengthValue;
import com.lorvoria.editlive.style.length.LengthParser;

import java.util.ArrayList;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Converts the cell widths in the rows of percentage-width tables into
 * percentage CSS widths, taking both CSS and HTML width attributes into account.
 */
public final class TableWidths {

  public static void applyColumnWidths(Element body, EditorDocument doc) {
    ElementIterator iter = new ElementIterator(body);
    while (iter.next() != null) {
      Element table = iter.current();
      if (ElementUtils.getTag(table) == HTML.Tag.TABLE) {
        LengthValue widthValue = LengthValue.parse(getCssWidth(table));
        boolean tableHasWidth = true;
        // A CSS percentage width qualifies the table; otherwise only an HTML width string ending
        // in % does.
        if (!(widthValue != null && widthValue.isPercent())) {
          Object htmlWidth = getHtmlWidth(table);
          tableHasWidth = htmlWidth instanceof String && ((String)htmlWidth).endsWith("%");
        }
        if (tableHasWidth) {
          int count = table.getElementCount();
          for (int i = 0; i < count; i++) {
            Element tr = table.getElement(i);
            if (ElementUtils.getTag(tr) == HTML.Tag.TR) {
              if (hasUnsizedChild(tr)) {
                applyTdWidths(tr, doc);
              }
            }
          }
        }
      }
    }
  }

  private static boolean hasUnsizedChild(Element tr) {
    boolean hasUnsizedChild = false;
    int colCount = tr.getElementCount();
    for (int k = 0; k < colCount && !hasUnsizedChild; k++) {
      Element td = tr.getElement(k);
      LengthValue value = LengthValue.parse(getCssWidth(td));
      // An HTML percentage width still counts as unsized here, because only the CSS width is
      // checked.
      if (value == null || !value.isPercent()) {
        hasUnsizedChild = true;
      }
    }
    return hasUnsizedChild;
  }

  private static void applyTdWidths(Element tr, EditorDocument doc) {
    ArrayList<Object> recursiveAttrs = new ArrayList<Object>();
    recursiveAttrs.add(CSS.Attribute.WIDTH);
    recursiveAttrs.add(HTML.Attribute.WIDTH);
    int colCount = tr.getElementCount();
    float remainingWidth = remainingFraction(tr);
    // When percentage cells already claim 100% or more, nothing is left to share out, so the row
    // is left alone.
    if (remainingWidth <= 0) {
      return;
    }
    double totalTdWidth = sumWidths(colCount, tr);
    // Example: cells of 30% (CSS), 140 and 70 (HTML) give a remaining fraction of 0.7 and a total
    // of 210. The table is taken as 300 wide, and the fixed cells become round(46.67) = 47% and
    // round(23.33) = 23%.
    double tableWidth = totalTdWidth / remainingWidth;
    setCellWidths(tr, doc, colCount, tableWidth, recursiveAttrs);
  }

  private static void setCellWidths(Element tr, EditorDocument doc, int colCount, double tableWidth, ArrayList<Object> recursiveAttrs) {
    for (int k = 0; k < colCount; k++) {
      Element td = tr.getElement(k);
      float cellW = cellWidth(td);
      // Percentage and unreadable cells measure 0 and are skipped, which also keeps a zero table
      // width out of the division when no cell has a fixed width.
      if (cellW > 0) {
        int per = (int)Math.round(100 * cellW / tableWidth);
        MutableAttributeSet newAttrs = AttributeFactory.AttributeCopier.create();
        newAttrs.addAttribute(CSS.Attribute.WIDTH, per + "%");
        // Both width keys are passed to setElementAttributes alongside the new CSS percentage.
        doc.setElementAttributes(td, newAttrs, recursiveAttrs);
      }
    }
  }

  private static double sumWidths(int colCount, Element tr) {
    double totalTdWidth = 0;
    for (int k = 0; k < colCount; k++) {
      Element td = tr.getElement(k);
      totalTdWidth += cellWidth(td);
    }
    return totalTdWidth;
  }

  private static float cellWidth(Element td) {
    float cellW;
    LengthValue cellWV = LengthValue.parse(getCssWidth(td));
    // A CSS width that parses decides the result; the HTML attribute is consulted only without
    // one, and a percentage from either source counts as 0.
    if (cellWV == null) {
      Object htmlWidthCell = getHtmlWidth(td);
      if (htmlWidthCell != null && htmlWidthCell instanceof String) {
        String htmlWidth = (String)htmlWidthCell;
        if(!htmlWidth.endsWith("%")) { // if it ends with %, then, we can't use that
          cellW = LengthParser.parseLength(htmlWidth);
        } else {
          cellW = 0;
        }
      } else {
        cellW = 0;
      }
    } else {
      if (!cellWV.isPercent()) { // if it is percentage, then we can't finalise it.
                                 // so we ignore it for this computation
        cellW = cellWV.getLength();
      } else {
        cellW = 0;
      }
    }
    return cellW;
  }

  private static float remainingFraction(Element tr) {
    int colCount = tr.getElementCount();
    // Get the remaining fraction of the table width
    // that is not taken up by percentage column widths.
    // 0.6 means taken up with percentage column widths of 0.4
    float remainingWidth = 1.0F;
    for (int k = 0; k < colCount; k++) {
      Element td = tr.getElement(k);
      LengthValue cellWV = LengthValue.parse(getCssWidth(td));
      if (cellWV == null) {
        Object htmlWidthCell = getHtmlWidth(td);
        if (htmlWidthCell != null && htmlWidthCell instanceof String) {
          String htmlWidth = (String)htmlWidthCell;
          if(htmlWidth.endsWith("%")) {
            // The text before % goes straight to Float.parseFloat, so a value it rejects throws
            // NumberFormatException out of applyColumnWidths.
            remainingWidth -= Float.parseFloat(htmlWidth.substring(0, htmlWidth.length() - 1)) / 100f;
          }
        }
      } else {
        if (cellWV.isPercent()) {
          remainingWidth -= cellWV.resolve(1.0F);
        }
      }
    }
    return remainingWidth;
  }

  private static Object getHtmlWidth(Element tr) {
    AttributeSet trAs = tr.getAttributes();
    Object htmlWidthCell = null;
    // isDefined looks only at the element's own attributes, whereas getAttribute in getCssWidth
    // can also find a value through the set's resolving parent.
    if (trAs.isDefined(HTML.Attribute.WIDTH)) {
      htmlWidthCell = trAs.getAttribute(HTML.Attribute.WIDTH);
    }
    return htmlWidthCell;
  }

  private static Object getCssWidth(Element tr) {
    AttributeSet trAs = tr.getAttributes();
    return trAs.getAttribute(CSS.Attribute.WIDTH);
  }

}
