/*
 * Renders WebDAV entries as icon-plus-text labels for both list or combo cells and table cells,
 * reusing one label for every cell. Table rendering goes through the list path with a null list,
 * then overrides colours and font from the table. Icons come from the look and feel's file-view
 * icons. In folder mode items show as computers or directories; otherwise a trailing slash marks a
 * directory.
 */
package com.lorvoria.editlive.java2.webdav;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

/**
 * Icon renderer for both tables & lists
 */
public class CellIconRenderer extends JLabel implements ListCellRenderer, TableCellRenderer {
  private final boolean useFolder;
  /**
   * Border taken at construction and restored for non-indented cells, so indents never pile up as
   * the label is reused; it falls back to an empty border of the current insets.
   */
  private Border origBorder;

  public CellIconRenderer(boolean useFolder) {
    this.useFolder = useFolder;
    setOpaque(true);
    origBorder = getBorder();
    if (origBorder == null) {
      origBorder = new EmptyBorder(getInsets());
    }
  }

  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
    Object v = value;
    // A null value with no list (the table path) or an empty model yields a blank cell. In the
    // else branch, a null value therefore implies a non-empty list, so the getModel call below
    // cannot meet a null list.
    if (v == null && (list == null || list.getModel().getSize() <= 0)) {
      setText("");
      setIcon(null);
    } else {
      if (v == null && list.getModel().getSize() > 0) {
        v = list.getModel().getElementAt(0);
      }

      String s = String.valueOf(v);
      if (v instanceof ComboItem) {
        s = ((ComboItem) v).getName();
      }
      Icon icon = UIManager.getIcon("FileView.fileIcon");
      if (useFolder) {
        icon = ((v instanceof ComboItem && (((ComboItem) v).getIndent() == 0)) || index == 0) ?
            UIManager.getIcon("FileView.computerIcon") : UIManager.getIcon("FileView.directoryIcon");
      } else if (s.length() > 0 && s.charAt(s.length() - 1) == '/') {
        // Strips the slash that DAVTableModel appends to collection names, so "docs/" shows as
        // "docs" with a directory icon.
        s = s.substring(0, s.length() - 1);
        icon = UIManager.getIcon("FileView.directoryIcon");
      }
      setText(s);
      if (icon!=null) {
        setIcon(icon);
      }
    }

    if (list != null) {
      setList(list, isSelected);
    }
    // Index -1 is the combo box's closed display area, which stays unindented. The left inset is
    // depth times icon width: indent 2 with a 16-pixel icon gives 32 pixels. This replaces the
    // original left inset rather than adding to it.
    if (useFolder && v instanceof ComboItem && index >= 0) {
      int iconWidth = 16;
      if (getIcon() != null) {
        iconWidth = getIcon().getIconWidth();
      }
      Insets insets = origBorder.getBorderInsets(this);
      setBorder(new EmptyBorder(insets.top, ((ComboItem) v).getIndent() * iconWidth, insets.bottom, insets.right));
    } else {
      setBorder(origBorder);
    }

    return this;
  }

  private void setList(JList list, boolean isSelected) {
    setListForegroundAndBackground(list, isSelected);

    setEnabled(list.isEnabled());
    setFont(list.getFont());
  }

  void setListForegroundAndBackground(JList list, boolean isSelected) {
    if (isSelected) {
      setListForegroundAndBackgroundSelected(list);
    } else {
      setListForegroundAndBackgroundNotSelected(list);
    }
  }

  private void setListForegroundAndBackgroundNotSelected(JList list) {
    setBackground(list.getBackground());
    setForeground(list.getForeground());
  }

  private void setListForegroundAndBackgroundSelected(JList list) {
    setBackground(list.getSelectionBackground());
    setForeground(list.getSelectionForeground());
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    // The row acts as the list index, so in folder mode row 0 gets the computer icon.
    getListCellRendererComponent(null, value, row, isSelected, hasFocus);

    if (table != null) {
      if (isSelected) {
        setBackground(table.getSelectionBackground());
        setForeground(table.getSelectionForeground());
      } else {
        setBackground(table.getBackground());
        setForeground(table.getForeground());
      }

      setEnabled(table.isEnabled());
      setFont(table.getFont());
    }
    return this;
  }
}
