package com.lorvoria.editlive.java2.editor.views.table;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.css.LorvoriaCSSAttributes;
import com.lorvoria.editlive.java2.editor.views.border.BorderPainter;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Table-specific border painter
 *
 */
public class TableBorderPainter extends BorderPainter {

  private static final int GRID_WIDTH = 1;
  private static final Color GRID_COLOR = Color.gray;
  private static final int GRID_STYLE = 3;

  protected static final int TABLE = 0;
  protected static final int ROW = 1;
  protected static final int CELL = 2;
  /**
   * Stays -1 until update finds a table, row or cell tag. Other tags leave the previous value.
   */
  protected int elType = -1;

  private final EditorCommandHandler _edCommand;

  public TableBorderPainter(EditorCommandHandler edCommand, Element e, View v) {
    super(e, v);
    _edCommand = edCommand;
  }

  public void update() {
    super.update();
    AttributeSet attr = _element.getAttributes();
    HTML.Tag name = (HTML.Tag)attr.getAttribute(AttributeSet.NameAttribute);
    if (name == HTML.Tag.TABLE) {
      elType = TABLE;
    } else if (name == HTML.Tag.TR) {
      elType = ROW;
    } else if (ElementUtils.isATableCell(name)) {
        elType = CELL;
    }

    // This must run before the BORDER check. Setting width 0 fails the -1 test there and the
    // positive test below, so such a cell gets no default style or colour.
    updateCellIfTableBorderIsNone();

    // Only fills in a width when none was assigned and the element has a BORDER attribute.
    if ((borderWidth == -1) && (attr.getAttribute(HTML.Attribute.BORDER) != null)) {
      borderWidth = 1;
      //Start with default if we havn't assigned a width

      //the BORDER attribute is applied to the TABLE element
      if (elType == TABLE) {
        try {
          // Non-numeric values keep the default of 1, so border="thick" gives 1 and border="2"
          // gives 2. A non-String value throws ClassCastException.
          borderWidth = Integer.parseInt((String)attr.getAttribute(HTML.Attribute.BORDER));
        }
        catch (NumberFormatException e) {}
      } else if (elType == CELL) {
        Insets margin = getMargin();
        margin.top = 0;
        margin.right = 0;
        margin.left = 0;
        margin.bottom = 0;
        int tableBorder = 0;
        Object border = attr.getAttribute(HTML.Attribute.BORDER);
        if (border != null) {
          try {
            tableBorder = Integer.parseInt((String)border);
          } catch (NumberFormatException e) {}
        }
        Object cellSpacing = attr.getAttribute(HTML.Attribute.CELLSPACING);
        if (cellSpacing != null) {
          try {
            int width = Integer.parseInt((String)cellSpacing);
            // Cellspacing replaces the width only when it is positive or the border is 0. So
            // border="1" cellspacing="0" keeps 1, while border="0" cellspacing="0" gives 0.
            if (width > 0 || tableBorder == 0) {
              borderWidth = width;
            }
          } catch (NumberFormatException e) {}
        }
      }

    }

    // Default style and colours are applied only to a visible, positive-width border.
    if (borderWidth > 0) {
      if (borderStyle == -1) {
        switch (elType) {
          case TABLE:
            //We want this border surrounding the whole table
            borderStyle = 9;
            break;
          case ROW:
            borderStyle = 6;
            break;
          case CELL:
            borderStyle = 9;
            break;
        }
      }

      if (borderColor == null) {
        borderColor = Color.gray;
        // Tables get brighter top and left edges, and rows and cells get brighter right and bottom
        // edges. This happens only when no border colour was set.
        if (topColor == null && elType == TABLE) {
          topColor = borderColor.brighter();
        }
        if (rightColor == null && elType != TABLE) {
          rightColor = borderColor.brighter();
        }
        if (bottomColor == null && elType != TABLE) {
          bottomColor = borderColor.brighter();
        }
        if (leftColor == null && elType == TABLE) {
          leftColor = borderColor.brighter();
        }
      }
    }

    // Gridlines are skipped only for a table that collapses its borders
    if (_edCommand != null && _edCommand.getGridlines() && (elType != TABLE || !isBorderCollapsed(getViewAttributes()))) {
      //If there is no style info for this, explicitly set the defaults
      if (borderWidth <= 0) {
        // Gridlines fill in only what is still unset, so styled borders keep their own values.
        borderWidth = GRID_WIDTH;
      }
      if (borderColor == null) {
        borderColor = GRID_COLOR;
      }
      if (borderStyle <= 0) {
        borderStyle = GRID_STYLE;
      }

      //If any of the sides have no width, use the grid defaults
      if (leftWidth <= 0) {
        // Any side with no width gets the full grid width, colour and style. This overrides
        // whatever colour and style that side had.
        leftStyle = GRID_STYLE;
        leftWidth = GRID_WIDTH;
        leftColor = GRID_COLOR;
      }
      if (rightWidth <= 0) {
        rightWidth = GRID_WIDTH;
        rightColor = GRID_COLOR;
        rightStyle = GRID_STYLE;
      }
      if (topWidth <= 0) {
        topWidth = GRID_WIDTH;
        topColor = GRID_COLOR;
        topStyle = GRID_STYLE;
      }
      if (bottomWidth <= 0) {
        bottomWidth = GRID_WIDTH;
        bottomColor = GRID_COLOR;
        bottomStyle = GRID_STYLE;
      }
    }

  }

  void updateCellIfTableBorderIsNone() {
    if (elType == CELL) {
      if (tableBorderStyleIsNone()) {
        this.borderWidth = 0;
      }
    }
  }

  /**
   * Here we are checking if we have the element with {@link HTML.Tag#TD} or
   * {@link HTML.Tag#TH} and we are checking if the table that ancestor TR belongs
   * to has border style none.
   *
   * If so, it indicates that we don't need to add any borders on the cell itself
   * and tabels border styles will handle that.
   */
  private boolean tableBorderStyleIsNone() {
    // This assumes the parent is the row and the grandparent is the table. A missing parent means
    // the table style is not treated as none.
    final View row = _view.getParent();
    if (row == null) {
      return false;
    }
    final View table = row.getParent();
    if (table == null) {
      return false;
    }
    final AttributeSet tableAttributes = table.getAttributes();

    // String.valueOf turns a missing attribute into "null", which never equals "none".
    final String borderValue = String.valueOf(tableAttributes.getAttribute(CSS.Attribute.BORDER));
    final String borderStyleValue = String.valueOf(tableAttributes.getAttribute(CSS.Attribute.BORDER_STYLE));

    return "none".equalsIgnoreCase(borderStyleValue) || "none".equalsIgnoreCase(borderValue);
  }

  private boolean isBorderCollapsed(AttributeSet attr) {
    // Matches only when the value equals the String "collapse".
    return "collapse".equals(attr.getAttribute(LorvoriaCSSAttributes.BORDER_COLLAPSE));
  }

  void setBorderStyle(int style) {
    borderStyle = style;
  }

  int getBorderStyle() {
    return borderStyle;
  }


  Color getBorderColor() {
  	return borderColor;
  }

  Color getTopColor() {
  	return topColor;
  }

  Color getLeftColor() {
  	return leftColor;
  }

  Color getBottomColor() {
  	return bottomColor;
  }

  Color getRightColor() {
  	return rightColor;
  }
  void setBorderColor(Color color) {
    borderColor = color;
  }

  void setBorderWidth(int width) {
    borderWidth = width;
  }

  void setTopWidth(int width) {
    topWidth = width;
  }

} // Class TABLEBORDERPAINTER
