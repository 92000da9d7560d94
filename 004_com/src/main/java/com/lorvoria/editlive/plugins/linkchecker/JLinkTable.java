/*
 * Shows checked links in a table with URL, status and ignore columns, located by LinkTableModel's
 * column indices. Each column gets a preferred width and a translated header. Only the status
 * column gets StatusIconRenderer, which turns a Link status integer into a blank cell or an
 * approve or discard icon.
 */
package com.lorvoria.editlive.plugins.linkchecker;

import com.lorvoria.editlive.plugins.Translator;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class JLinkTable extends JTable
{
  /**
   * Both icons are loaded once, when the class is initialized, as resources next to
   * LinkCheckerDialog.
   */
  public static final ImageIcon VALID_ICON = new ImageIcon(LinkCheckerDialog.class.getResource("approve_16.png"));
  public static final ImageIcon INVALID_ICON = new ImageIcon(LinkCheckerDialog.class.getResource("discard_16.png"));
  private final Translator translator;

  public JLinkTable(TableModel tm)
  {
    super(tm);
    translator = new Translator(LinkCheckerDialog.class);
    setTableProperties();
  }

  private void setTableProperties()
  {
    setColumnProperties(275, this.getColumnModel().getColumn(LinkTableModel.URL), false, " " + translator.getString(1417));
    setColumnProperties(35, this.getColumnModel().getColumn(LinkTableModel.STATUS), true, " " + translator.getString(13));
    // The ignore column has a blank header and keeps the default renderer.
    setColumnProperties(35, this.getColumnModel().getColumn(LinkTableModel.IGNORE), false, "  ");
  }

  private void setColumnProperties(int width, TableColumn tableColumn, boolean isIconColumn, String headerValue)
  {
    if (isIconColumn)
    {
      tableColumn.setCellRenderer(new StatusIconRenderer());
    }
    tableColumn.setPreferredWidth(width);
    tableColumn.setHeaderValue(headerValue);
  }

  /**
   * Makes a new JLabel on every call. The cell value must be an Integer, or the cast throws.
   * NOT_CHECKED shows no icon and VALID shows VALID_ICON; INVALID, IGNORE and any other value fall
   * to default and show INVALID_ICON.
   */
  class StatusIconRenderer implements TableCellRenderer
  {
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
      JLabel label;
      switch (((Integer) value).intValue())
      {
        case Link.NOT_CHECKED:
          label = new JLabel();
          break;
        case Link.VALID:
          label = new JLabel(VALID_ICON);
          break;
        default:
          label = new JLabel(INVALID_ICON);
      }

      // JLabel is transparent by default, so it must be made opaque for the selection colours to
      // show. The colours come from the enclosing JLinkTable, not the table parameter.
      label.setOpaque(true);
      if (isSelected)
      {
        label.setBackground(getSelectionBackground());
      }
      else
      {
        label.setBackground(getBackground());
      }

      return label;
    }
  }
}
