/*
 * Picks one of two kinds of cell by value type. Integer values get one of three heading panels
 * that are built once in the constructor. Any other value is cast to Date and drawn in a new panel
 * holding the document icon and a readable date. The heading panels are reused on every call, so
 * their border and background are reset on each render to match the selection state, and plain
 * rows alternate their background by index parity unless selected.
 */
package com.lorvoria.editlive.plugins.autoSave;

import com.lorvoria.date.DateUtils;
import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.uitoolkit.JComponentFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;

/**
 * <code>ListCellRenderer</code> for the autosave list.  Renders heading cells and the dates of the autosaves.
 *
 * @see javax.swing.JList
 */
class AutoSaveListCellRenderer implements ListCellRenderer {
  /**
   * Holds the three heading panels in creation order; a heading lookup scans it for the panel
   * whose name matches the cell value.
   */
  List headingPanels = new ArrayList();
  JPanel headingFiveMinsPanel;
  JPanel headingHourPanel;
  JPanel headingDayPanel;
  /**
   * Reassigned by each createHeadingPanel call; all three calls build the same border, and heading
   * renders reuse the last one.
   */
  private MatteBorder headingOuterBorder;
  
  private final Translator translator = new Translator(AutoSave.class);

  public AutoSaveListCellRenderer() {
    // initialise the heading panels (see initialiseHeadingPanels())
    initialiseHeadingPanels();

  }

  private void initialiseHeadingPanels() {
    headingFiveMinsPanel = createHeadingPanel(AutoSaveListModel.HEADING_FIVE_MINS, translator.getString(7));
    headingHourPanel = createHeadingPanel(AutoSaveListModel.HEADING_HOUR, translator.getString(8));
    headingDayPanel = createHeadingPanel(AutoSaveListModel.HEADING_DAY, translator.getString(9));
  }


  /**
   * Create a heading panel for a time unit.
   *
   * @param name      the name of the time unit that this heading panel represents
   * @param unitLabel the text shown in the heading
   * @return a JPanel that can be used as a heading in the autosave list dialog
   */
  JPanel createHeadingPanel(Integer name, String unitLabel) {
    final JPanel panel = new JPanel();
    headingPanels.add(panel);
    // The name is the heading's Integer as a string, which
    // getListCellRendererComponentForHeadingCell compares with value.toString().
    panel.setName(name.toString());
    panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
    JComponentFactory.setComponentOrientation(panel);
    panel.setBackground(Color.WHITE);
    final Color labelBorderColor = new Color(93, 159, 201);
    // A 2-pixel line along the bottom edge only, in the same colour as the label text.
    headingOuterBorder = new MatteBorder(0, 0, 2, 0, labelBorderColor);

    panel.setBorder(new CompoundBorder(headingOuterBorder, new LineBorder(new Color(248, 248, 248))));
    final String value = "<html><body><b>" + unitLabel + "</b></body></html>";
    JLabel label = new JLabel(value);
    label.setForeground(labelBorderColor);
    panel.setForeground(labelBorderColor);
    label.setPreferredSize(panel.getPreferredSize());
    label.setAlignmentY(JPanel.BOTTOM_ALIGNMENT);

    panel.add(Box.createHorizontalStrut(8));
    panel.add(label);
    return panel;
  }

  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
    final boolean isHeadingCell = value instanceof Integer;
    if (isHeadingCell) {
      return getListCellRendererComponentForHeadingCell(value, isSelected);
    }
    else {
      return getListCellRendererComponentForNormalCell(list, value, index, isSelected);
    }
  }

  Component getListCellRendererComponentForNormalCell(JList list, Object value, int index, boolean isSelected) {
    JPanel panel = new JPanel();
    // Lay the icon and date out from the leading edge.
    panel.setLayout(new FlowLayout(FlowLayout.LEADING));
    JComponentFactory.setComponentOrientation(panel);
    JLabel icon = new JLabel(AutoSaveDialog.DOCUMENT_ICON);
    panel.add(icon);
    // Every value that is not an Integer reaches this cast, so non-heading entries must be Dates.
    String readableDate = DateUtils.getReadableDate((Date) value);
    JLabel date = new JLabel(" " + readableDate);
    // The height is taken while the panel holds only the icon, so the date label is as tall as the
    // icon row.
    date.setPreferredSize(new Dimension(date.getPreferredSize().width, panel.getPreferredSize().height));
    panel.add(date);
    // Selected rows take their colours from the list, overriding the stripe.
    if (isSelected) {
      Color selectionBackground = list.getSelectionBackground();
      panel.setBackground(selectionBackground);
      panel.setBorder(BorderFactory.createLineBorder(selectionBackground));
      date.setForeground(list.getSelectionForeground());
    }
    else if (index % 2 == 0) {
      panel.setBackground(new Color(250, 250, 250));
      panel.setBorder(BorderFactory.createLineBorder(new Color(240, 240, 240)));
    }
    else {
      panel.setBackground(Color.WHITE);
      panel.setBorder(BorderFactory.createLineBorder(Color.WHITE));
    }
    return panel;
  }

  Component getListCellRendererComponentForHeadingCell(Object value, boolean isSelected) {
    for (Object headingPanel1 : headingPanels) {
      JPanel panel = (JPanel) headingPanel1;
      final boolean isPanelRepresentedByCurrentValue = panel.getName().equals(value.toString());
      if (isPanelRepresentedByCurrentValue) {
        // Selected headings get a grey fill and a matching inner line; unselected ones return to
        // the white look they were built with.
        if (isSelected) {
          panel.setBorder(new CompoundBorder(headingOuterBorder, new LineBorder(new Color(240, 240, 240))));
          panel.setBackground(new Color(240, 240, 240));
        }
        else {
          panel.setBorder(new CompoundBorder(headingOuterBorder, new LineBorder(new Color(248, 248, 248))));
          panel.setBackground(Color.WHITE);
        }
        return panel;
      }

    }
    // Returned for an Integer that matches none of the three heading names.
    return new JPanel();
  }
}
