/*
 * Builds a JTable that renders every cell value as HTML inside a line-wrapping text area and grows
 * each row to fit its tallest cell. The table subclass refits row heights whenever the model
 * changes or a column is resized, so wrapped text follows the data and the column widths.
 */
package com.lorvoria.swing.layout;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.components.ComponentFactory;
import com.lorvoria.editlive.common.EditLiveUtils;
import com.lorvoria.swing.tooltip.TooltipTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.io.IOException;
import java.util.Enumeration;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

public class TableFactory {

	private static final Log LOG = LogFactory.getLog(TableFactory.class);

	private TableFactory() {}

	public static JTable createTable(TableModel model) {
		JTable table = new TooltipTable() {
			public final void tableChanged(TableModelEvent e) {
				super.tableChanged(e);
				// The refit comes after super, so the row count and cell values already reflect
				// the change.
				fitRowHeights(this);
			}

			public final void columnMarginChanged(ChangeEvent e) {
				super.columnMarginChanged(e);
				fitRowHeights(this);
			}
		};
		table.setBorder(new LineBorder(new Color(0xF0F0F0)));
		table.setShowGrid(true);
		table.setShowHorizontalLines(true);

		// setModel creates the columns from the model, so the renderer loop below has columns to
		// find; its change event measures rows before the HTML renderer is installed.
		table.setModel(model);

		TableCellRenderer renderer = new TableCellRenderer() {
			public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				// String.valueOf turns a null value into the text "null".
				JTextArea area = createHtmlTextArea(String.valueOf(value));
				// Gives the area the column's width and a very tall height, so line wrapping and
				// its preferred height are measured against the real column width.
				area.setSize(table.getColumnModel().getColumn(column).getWidth(), Short.MAX_VALUE);
				return area;
			}
		};

		Enumeration columns = table.getColumnModel().getColumns();
		while (columns.hasMoreElements()) {
			TableColumn column = (TableColumn) columns.nextElement();
			column.setCellRenderer(renderer);
		}

		// Refits once the HTML renderer is on every column, because the heights set during
		// setModel were measured with the earlier renderers.
		fitRowHeights(table);
		return table;
	}

	private static JTextArea createHtmlTextArea(String html) {
		JTextArea textArea = ComponentFactory.createTextArea();
		textArea.setLineWrap(true);

		HTMLDocument document = (HTMLDocument) new HTMLEditorKit().createDefaultDocument();
		Element root = EditLiveUtils.getRootElement(document);
		try {
			document.setInnerHTML(root, html);
		} catch (BadLocationException ble) {
			// On a load failure the error is only logged at debug level, and the document is still
			// attached with whatever content it holds.
			LOG.debug("Error loading content into JTextArea", ble);
		} catch (IOException ioe) {
			LOG.debug("Error loading content into JTextArea", ioe);
		}

		textArea.setDocument(document);

		return textArea;
	}

	// Sizes each row to the tallest preferred height among its rendered cells.
	private static void fitRowHeights(JTable table) {
		for (int i = 0; i < table.getRowCount(); i++) {
			final int row = i;
			final JTable t = table;
			final int columnCount = table.getColumnCount();
			// A table with no columns keeps its row heights.
			if (columnCount > 0) {
				int rowHeight = 0;
				for (int j = 0; j < columnCount; j++) {
					final TableCellRenderer renderer = t.getColumnModel().getColumn(j).getCellRenderer();
					if (renderer != null) {
						final Component comp = t.prepareRenderer(renderer, row, j);
						final Dimension size = comp.getPreferredSize();
						comp.setSize(comp.getWidth(), size.height);
						// The preferred size is read again after resizing, because a wrapping text
						// area can report a different height once its size is set.
						rowHeight = Math.max(rowHeight, comp.getPreferredSize().height);
					}
				}
				// A row with no measured height keeps its current height; JTable.setRowHeight
				// rejects heights of zero or less.
				if (rowHeight > 0) {
					t.setRowHeight(row, rowHeight);
				}
			}
		}
	}
}
