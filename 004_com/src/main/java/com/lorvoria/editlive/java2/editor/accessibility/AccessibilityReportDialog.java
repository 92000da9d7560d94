package com.lorvoria.editlive.java2.editor.accessibility;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.languages.Languages;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.Position;

/**
 * Dialog that displays the accessibility report as a filterable table, with details of the selected entry.
 */
public class AccessibilityReportDialog extends JDialog {

    private static final Log log = LogFactory.getLog(AccessibilityReportDialog.class);

    EditorCommandHandler _edCommand;

    /**
     * JTable instance to render accessibility errors
     */
    private JTable _resultsTable;

    /**
     * Accessibility errors table model
     */
    private AccessibilityErrorTableModel _model;

    /**
     * List which contains accessibility errors information
     */
    private List _errors;

    /**
     * JCheckBoxes for errors filtering
     */
    private JCheckBox _showErrors;
    private JCheckBox _showWarnings;
    private JCheckBox _showManual;
    private JCheckBox _showWCAG1;
    private JCheckBox _showWCAG2;
    private JCheckBox _showSection508;

    /**
     * Labels to render details information
     */
    private JLabel _typeLabel;
    private JLabel _standard;
    private JLabel _checkName;
    private JLabel _priority;
    JLabel _link;

    /**
     * JTextPane instance to render details description.
     */
    private JTextPane _description;

    public AccessibilityReportDialog(EditorCommandHandler edCommand, Frame parent, List errors) {
        super(parent, Languages.getString(1306), false);
        _edCommand = edCommand;
        _errors = errors;
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        initGUI();
    }

    private void initGUI() {

        // Prepare listener for the JCheckBoxes.
        ActionListener filterChangeListener = new FilterChangeListener();

        // Prepare labels and check boxes for filtering.
        JLabel errorLevelLabel = new JLabel(Languages.getString(1396)), guidlinesLabel = new JLabel(Languages.getString(1397));
        _showWCAG1 = new JCheckBox(Languages.getString(1307), true);
        _showWCAG2 = new JCheckBox(Languages.getString(1308), true);
        _showSection508 = new JCheckBox(Languages.getString(1309), true);
        _showWCAG1.addActionListener(filterChangeListener);
        _showWCAG2.addActionListener(filterChangeListener);
        _showSection508.addActionListener(filterChangeListener);
        _showErrors = new JCheckBox(Languages.getString(1318), true);
        _showWarnings = new JCheckBox(Languages.getString(1319), true);
        _showManual = new JCheckBox(Languages.getString(1320), false);
        _showErrors.addActionListener(filterChangeListener);
        _showWarnings.addActionListener(filterChangeListener);
        _showManual.addActionListener(filterChangeListener);

        // Prepare panel for displaying the details information.
        JPanel detailPanel = createDetailPanel();

        // Prepare JTable which will display the error details and set selection listener to render information about each selected record.
        _model = new AccessibilityErrorTableModel(_errors);
        // Tables shorter than the viewport are stretched by ExpandingViewport, so the column lines
        // drawn by this class and the click-below-rows handling cover the whole visible area.
        _resultsTable = new AlternatingRowJTable(_model);
        _resultsTable.setColumnSelectionAllowed(false);
        _resultsTable.setCellSelectionEnabled(false);
        _resultsTable.setRowSelectionAllowed(true);
        _resultsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _resultsTable.setShowHorizontalLines(false);
        _resultsTable.setShowVerticalLines(true);
        _resultsTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        _resultsTable.getSelectionModel().addListSelectionListener(new DetailUpdater());

        //Make the 1st column (icon) small
        TableColumnModel colModel = _resultsTable.getColumnModel();
        // The first column holds only the type icon, so it is pinned at 21 pixels.
        TableColumn column = colModel.getColumn(0);
        column.setMaxWidth(21);
        column.setMinWidth(21);
        column.setPreferredWidth(21);

        //Fix all columns but the last at their preferred width so they cannot be resized by the user.
        for (int i = 0; i < colModel.getColumnCount() - 1; i++) {
            column = colModel.getColumn(i);
            column.setMinWidth(column.getPreferredWidth());
            column.setMaxWidth(column.getPreferredWidth());
        }

        //Prevent the user from reordering or resizing the columns of the table.
        _resultsTable.getTableHeader().setReorderingAllowed(false);
        _resultsTable.getTableHeader().setResizingAllowed(false);

        //Enable the sort of the table by mouse listener
        _resultsTable.getTableHeader().addMouseListener(new SortListener(this));
        // The visible table height is ten rows. For example, a row height of 16 gives a 160 pixel
        // viewport.
        _resultsTable.setPreferredScrollableViewportSize(new Dimension(_resultsTable.getPreferredScrollableViewportSize().width, _resultsTable.getRowHeight() * 10));

        //Prepare scroll pane to show JTable.
        JScrollPane resultsScroll = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        resultsScroll.setViewport(new ExpandingViewport());
        resultsScroll.setViewportView(_resultsTable);

        // Now place components on the GUI.
        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets.top = 6;
        gbc.insets.left = 20;
        gbc.insets.bottom = 6;
        gbc.insets.right = 4;
        getContentPane().add(errorLevelLabel, gbc);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 0;
        getContentPane().add(_showErrors, gbc);
        getContentPane().add(_showWarnings, gbc);
        // REMAINDER ends the first row after _showManual. gridwidth must be reset to 1 so the next
        // label starts a new row with normal width.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets.right = 20;
        getContentPane().add(_showManual, gbc);
        gbc.gridwidth = 1;

        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.top = 0;
        gbc.insets.left = 20;
        gbc.insets.bottom = 12;
        gbc.insets.right = 4;
        getContentPane().add(guidlinesLabel, gbc);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 0;
        getContentPane().add(_showSection508, gbc);
        getContentPane().add(_showWCAG1, gbc);
        // gridwidth is not reset after this. Each following component therefore fills a whole row
        // of its own.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets.right = 20;
        getContentPane().add(_showWCAG2, gbc);

        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets.left = 20;
        gbc.insets.bottom = 0;
        getContentPane().add(resultsScroll, gbc);

        gbc.gridheight = GridBagConstraints.REMAINDER;
        gbc.weighty = 0;
        gbc.insets.top = 8;
        gbc.insets.bottom = 20;
        getContentPane().add(detailPanel, gbc);

        //now actually set the filters and pack
        retrieveSettingsFromRegistry();
        updateFilters();

        //size the dialog to fit its contents.
        pack();
    }

    /**
     * Creates and configures panel for displaying the details information.
     *
     * @return information panel instance
     */
    private JPanel createDetailPanel() {
        JPanel detailPanel = new JPanel();
        // A single space rather than empty text keeps each label at a non-zero height, so the
        // layout does not collapse before anything is selected.
        _typeLabel = new JLabel(" ");
        _standard = new JLabel(" ");
        _checkName = new JLabel(" ");
        _priority = new JLabel(" ");
        _link = new JLabel(" ");
        _link.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // The text starts with "<html>" only when DetailUpdater has set a link. The URL is
                // everything after the last '>', which closes the anchor tag. For example,
                // "<html><body><a href=\"\">abc" yields "abc".
                if (_link.getText().startsWith("<html>")) {
                    String url = _link.getText();
                    url = url.substring(url.lastIndexOf('>') + 1);
                    _edCommand.broadcastEvent(new TextEvent(this, 234, url, -1));
                }
            }
        });
        _description = new JTextPane();
        _description.setEditable(false);

        JLabel referenceLabel = new JLabel(Languages.getString(1398));
        JScrollPane descriptionScroll = new JScrollPane(_description, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        // The width of 1 leaves the panel's width to the other rows. The height of 100 is both
        // preferred and minimum, so the description stays visible when the dialog shrinks.
        Dimension size = new Dimension(1, 100);
        descriptionScroll.setPreferredSize(size);
        descriptionScroll.setMinimumSize(size);

        detailPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets.right = 4;
        detailPanel.add(_typeLabel, gbc);
        detailPanel.add(_standard, gbc);
        detailPanel.add(_checkName, gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        detailPanel.add(_priority, gbc);
        gbc.gridwidth = 1;
        detailPanel.add(referenceLabel, gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets.top = 6;
        gbc.insets.bottom = 6;
        gbc.insets.right = 0;
        detailPanel.add(_link, gbc);

        gbc.gridheight = GridBagConstraints.RELATIVE;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.insets.top = 0;
        gbc.insets.bottom = 0;
        detailPanel.add(descriptionScroll, gbc);
        return detailPanel;
    }

    /**
     * Replaces the source list and reapplies the current checkbox filters. The table model is kept
     * and receives the new filtered list.
     */
    public void setErrors(List errors) {
        _errors = errors;
        updateFilters();
    }

    private void retrieveSettingsFromRegistry() {
        try {
            // The key is the OS user name followed by "reportDialogOptions". The value is the
            // decimal string of the same bit mask that updateFilters builds.
            String value = EditorCommandHandler.getRegistry().getProperty(System.getProperty("user.name") + "reportDialogOptions");

            // With no saved value, the constructor defaults stay: errors, warnings and all
            // standards on, manual checks off.
            if (value == null || value.equals("")) return;

            try {
                // Bits 1, 2 and 4 are the error levels and bits 8, 0x10 and 0x20 are the
                // standards, matching updateFilters.
                int iValue = Integer.parseInt(value);
                _showErrors.setSelected((iValue & 1) != 0);
                _showWarnings.setSelected((iValue & 2) != 0);
                _showManual.setSelected((iValue & 4) != 0);
                _showWCAG1.setSelected((iValue & 8) != 0);
                _showWCAG2.setSelected((iValue & 0x10) != 0);
                _showSection508.setSelected((iValue & 0x20) != 0);
            } catch (NumberFormatException e) {
                log.error("Invalid registry settings for accessibility report toggles.", e);
            }
        } catch (Exception e) {
            log.error("Failed to restore dialog state.", e);
        }
    }

    /**
     * Updates model's data in order to reflect changes selected in JCheckBoxes.
     */
    protected void updateFilters() {

        // This method works out which items we want to show, and then calls setData on the model.
        // Two criteria feed into the decision: if the type of the error is enabled, and
        // if the standard the error belongs to is enabled.

        List filteredData = new ArrayList();
        // One mask holds both groups. For example, only Errors and the second WCAG box checked
        // gives 1 | 0x10 = 17, which is also the string stored.
        int enabled = 0;

        if (_showErrors.isSelected()) enabled |= 1;
        if (_showWarnings.isSelected()) enabled |= 2;
        if (_showManual.isSelected()) enabled |= 4;
        if (_showWCAG1.isSelected()) enabled |= 8;
        if (_showWCAG2.isSelected()) enabled |= 0x10;
        if (_showSection508.isSelected()) enabled |= 0x20;

        try {
            // This is written on every filter change, including the initial call from initGUI.
            EditorCommandHandler.getRegistry().addProperty(System.getProperty("user.name") + "reportDialogOptions", String.valueOf(enabled));
        } catch (Exception e) {
            log.error("Failed to write dialog state to registry.", e);
        }

        Iterator i = _errors.iterator();

        while (i.hasNext()) {
            AccessibilityError error = (AccessibilityError) i.next();
            // An error is shown only if its type shares a bit with the enabled levels and its
            // standard shares a bit with the enabled standards. This separates the two groups only
            // while types stay within bits 1-4 and standards within 8-0x20. An empty source list
            // gives an empty table.
            if ( ((error.getErrorType() & enabled) > 0) && ((error.getStandard() & enabled) > 0) ) {
                filteredData.add(error);
            }
        }

        _model.setData(filteredData);
    }

    /**
     * The AlternatingRowJTable class allows us to paint column grid lines through the empty area below the rows of the table.
     */
    static class AlternatingRowJTable extends JTable {

        public AlternatingRowJTable(TableModel model) {
            super(model);
            // Clicking below the last row clears the selection.
            addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    int row = rowAtPoint(e.getPoint());
                    // rowAtPoint returns -1 below the last row.
                    if (row == -1) clearSelection();
                }
            });
        }


        /**
         * This method paints special line to point the columns in the report table through the rows that has no information.
         */
        public void paintComponent(Graphics g) {
            super.paintComponent(g);
            Dimension s = getSize();
            int rh = getRowHeight();
            int n = getRowCount();
            // The height taken up by the rows, assuming every row has the same height. For
            // example, 3 rows of 16 pixels end at y = 48, and the column lines are drawn from
            // there to the bottom.
            int th = n * rh;
            if (th < s.height) {
                g.setColor(getGridColor());
                TableColumnModel cm = getColumnModel();
                n = cm.getColumnCount();
                int y = th;
                int x = 0;
                for (int i = 0; i < n; i++) {
                    TableColumn col = cm.getColumn(i);
                    x += col.getWidth();
                    // x is the right edge of the column, so x - 1 keeps the line inside the
                    // column, in line with the grid lines above it.
                    g.drawLine(x - 1, y, x - 1, s.height);
                }
            }
        }
    }

    /**
     * Shows the details of the selected error and moves the editor cursor to its position.
     */
    private class DetailUpdater implements ListSelectionListener {

        public void valueChanged(ListSelectionEvent e) {
            int row = _resultsTable.getSelectedRow();
            AccessibilityError error = null;
            // The row is checked against the model because the selection can briefly point past
            // the end after setData shrinks the data.
            if (row >= 0 && row < _model.getRowCount()) error = _model.getErrorForRow(row);
            if (error != null) {
                _typeLabel.setIcon(error.getErrorTypeIcon());
                _typeLabel.setText(error.getErrorTypeText());
                if (error.getLinkURL() != null) {
                    _link.setText("<html><body><a href=\"\">" + error.getLinkURL());
                    _link.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                } else {
                    _link.setText(" ");
                    _link.setCursor(Cursor.getDefaultCursor());
                }
                _standard.setText(error.getStandardName());
                _priority.setText(error.getPriorityText());
                _description.setText(error.getDescription());
                _checkName.setText(error.getCheckName());
                Position pos = error.getPosition();
                if (pos != null) {
                    // Sent only when the error has a position. Errors without one just update the
                    // detail fields.
                    _edCommand.broadcastEvent(new TextEvent(this, 284, pos, -1));
                }
            } else {
                _typeLabel.setIcon(null);
                _typeLabel.setText(" ");
                _link.setText(" ");
                _link.setCursor(Cursor.getDefaultCursor());
                _standard.setText(" ");
                _priority.setText(" ");
                _description.setText(" ");
                _checkName.setText(" ");
            }
        }
    }

    /**
     * This class specializes in reacting to clicking on the tableheader, it works out which column to sort the table by,
     * then calls the appropriate method on the model.
     */
    private static class SortListener extends MouseAdapter {
        private final AccessibilityReportDialog dialog;

        private SortListener(AccessibilityReportDialog dialog) {
            this.dialog = dialog;
        }

        public void mouseClicked(MouseEvent e) {
            // getColumnIndexAtX returns -1 for a point right of all columns. That value is passed
            // to sort unchanged.
            int colIndex = dialog._resultsTable.getColumnModel().getColumnIndexAtX(e.getX());
            ((AccessibilityErrorTableModel) dialog._resultsTable.getModel()).sort(colIndex);
        }
    }

    /**
     * ExpandingViewport ensures that the scrollable area of the viewport is always at least as tall as the viewport.
     */
    private static class ExpandingViewport extends JViewport {

        // Expand the view size to always be atleast the height of the viewport.
        public void setViewSize(Dimension newSize) {
            Dimension s = getSize();
            // Only the height is raised. The width is passed through, so horizontal scrolling
            // still follows the table width.
            if (newSize.height < s.height) newSize = new Dimension(newSize.width, s.height);
            super.setViewSize(newSize);
        }
    }

    private class FilterChangeListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            updateFilters();
        }

    }
}
