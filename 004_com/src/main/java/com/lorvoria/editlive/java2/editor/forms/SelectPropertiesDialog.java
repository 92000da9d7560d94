package com.lorvoria.editlive.java2.editor.forms;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.WholeNumberDocument;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.gui.DialogLayoutUtils;
import com.lorvoria.editlive.util.gui.DialogSettingsUtils;
import com.lorvoria.editlive.util.gui.UIUtils;
import com.lorvoria.uitoolkit.JComponentFactory;
import com.lorvoria.uitoolkit.dialog.OkCancelDialogHelper;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.Box;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.MutableComboBoxModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.Option;

/**
 * A dialog to allow users to edit the properties of an HTML SELECT element.
 *
 */
public class SelectPropertiesDialog extends JDialog implements ListSelectionListener {
    /**
     * A label for the name text field.
     */
    private final JLabel lblName = new JLabel(Languages.getString(1267));

    /**
     * The HTML NAME attribute.
     */
    private final JTextField jtextName = JComponentFactory.createTextField();

    /**
     * A label for the size text field.
     */
    private final JLabel lblSize = new JLabel(Languages.getString(72));

    /**
     * The HTML SIZE attribute.
     */
    private final JTextField jtextSize = JComponentFactory.createTextField();

    /**
     * A label for the tab index text field.
     */
    private final JLabel lblTabIndex = new JLabel(Languages.getString(1277));

    /**
     * The HTML TABINDEX attribute.
     */
    private final JTextField jtextTabIndex = JComponentFactory.createTextField();

    /**
     * A label for the allow multiple check box.
     */
    private final JLabel lblMulti = new JLabel(Languages.getString(1288));

    /**
     * The HTML MULTIPLE attribute.
     */
    private final JCheckBox jcheckMulti = new JCheckBox();

    /**
     * The OPTION elements.
     */
    private final JTable jtableOptions = new JTable();

    private final JScrollPane jscrollOptions = new JScrollPane(jtableOptions);

    /**
     * A button to add options.
     */
    private final JButton btnAdd = new JButton(Languages.getString(1052) + "...");

    /**
     * A button to remove options.
     */
    private final JButton btnRemove = new JButton(Languages.getString(844));

    /**
     * A button to move options up in the list.
     */
    private final JButton btnUp = new JButton(Languages.getString(837));

    /**
     * A button to move options down in the list.
     */
    private final JButton btnDown = new JButton(Languages.getString(838));

    /**
     * A document for numbers only.
     */
    private final WholeNumberDocument wholeNumberDocument1 = new WholeNumberDocument();

    /**
     * A document for numbers only.
     */
    private final WholeNumberDocument wholeNumberDocument2 = new WholeNumberDocument();

    /**
     * The settings for the select
     */
    private Map _settings;

    /**
     * The log for this class.
     */
    private static final Log log = LogFactory.getLog(SelectPropertiesDialog.class);

    /**
     * The abstract factory for creating attribute sets.
     */
    private final AttributeSetFactory asf = new DefaultAttributeSetFactory();

    private final OkCancelDialogHelper helper = new OkCancelDialogHelper(this);

    /**
     * Create a new dialog with the full setting model.
     * @param owner The owning component
     * @param settings The model representing the SELECT
     */
    public SelectPropertiesDialog(Frame owner, Map settings) {
        super(owner, Languages.getString(1287));
        init(settings);
    }

    /**
     * Create the dialog and enable its components.
     * @param settings The model representing the SELECT
     */
    private void init(Map settings) {
        _settings = settings;

        setResizable(false);
        setModal(true);

        // A height of 0 leaves the list's height to the four button rows it spans.
        jscrollOptions.setPreferredSize(new Dimension(300, 0));

        // Each numeric field gets its own document.
        jtextTabIndex.setDocument(wholeNumberDocument1);
        jtextSize.setDocument(wholeNumberDocument2);

        // First, set up the table.
        jtableOptions.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jtableOptions.setCellSelectionEnabled(true);
        // With column selection off, a click selects the whole row.
        jtableOptions.setColumnSelectionAllowed(false);

        // Add listeners.
        btnRemove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Editing is stopped first so the pending edit is written to its own row before
                // rows are removed or moved.
                if (jtableOptions.isEditing()) {
                    jtableOptions.getCellEditor().stopCellEditing();
                }

                // Captured before removal because the selection is gone once the row is removed.
                int index = jtableOptions.getSelectedRow();
                ((DefaultTableModel) jtableOptions.getModel()).removeRow(jtableOptions.getSelectedRow());

                // Keeps the selection at the same position, or on the new last row. Example: 3
                // rows with row 2 removed gives min(2, 1) = 1. An emptied table gives -1, and
                // nothing is selected.
                index = Math.min(index, jtableOptions.getRowCount() - 1);
                if (index >= 0) {
                    jtableOptions.changeSelection(index, 0, false, false);
                }
            }
        });
        // The buttons start disabled; valueChanged enables them once a row is selected.
        btnRemove.setEnabled(false);

        btnUp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (jtableOptions.isEditing()) {
                    jtableOptions.getCellEditor().stopCellEditing();
                }
                // Move Up.
                ((DefaultTableModel) jtableOptions.getModel()).moveRow(jtableOptions.getSelectedRow(), jtableOptions.getSelectedRow(), jtableOptions.getSelectedRow() - 1);
                // moveRow does not move the selection, so the selected row still holds the old
                // index and is shifted by one to follow the moved option. valueChanged disables Up
                // on row 0, so the index never goes below 0.
                jtableOptions.changeSelection(jtableOptions.getSelectedRow() - 1, jtableOptions.getSelectedColumn(), false, false);
            }
        });
        btnUp.setEnabled(false);

        btnDown.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (jtableOptions.isEditing()) {
                    jtableOptions.getCellEditor().stopCellEditing();
                }
                // Move Down.
                ((DefaultTableModel) jtableOptions.getModel()).moveRow(jtableOptions.getSelectedRow(), jtableOptions.getSelectedRow(), jtableOptions.getSelectedRow() + 1);
                // Same as Up; Down is disabled on the last row, so the target index stays within
                // the table.
                jtableOptions.changeSelection(jtableOptions.getSelectedRow() + 1, jtableOptions.getSelectedColumn(), false, false);
            }
        });
        btnDown.setEnabled(false);

        // Add a new empty option.
        btnAdd.addActionListener(new ActionListener() {
            // This factory belongs to the listener and shadows the dialog's asf field.
            private final AttributeSetFactory asf = new DefaultAttributeSetFactory();

            public void actionPerformed(ActionEvent e) {
                if (jtableOptions.isEditing()) {
                    jtableOptions.getCellEditor().stopCellEditing();
                }

                // Add to table.
                Option o = new Option(asf.ordered());
                // Columns are the Option, its selected flag and its value string, in the same
                // order getTableModel uses.
                o.setLabel("");
                Vector v = new Vector(3);
                v.add(o);
                v.add(Boolean.valueOf(false));
                v.add("");
                ((DefaultTableModel) jtableOptions.getModel()).addRow(v);

                // Selecting the new last row fires valueChanged, which enables Remove and the move
                // buttons to match.
                jtableOptions.changeSelection(jtableOptions.getRowCount() - 1, 0, false, false);

            }
        });

        jcheckMulti.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Check if more than one item is currently selected.
                // If so, then uncheck all.
                if (!jcheckMulti.isSelected()) {
                    SelectDialogTableModel model = (SelectDialogTableModel) jtableOptions.getModel();

                    if (jtableOptions.isEditing()) {
                        jtableOptions.getCellEditor().stopCellEditing();
                    }

                    // Count currently selected items.
                    int selectedCount = 0;
                    for (int i = 0; i < model.getRowCount(); i++) {
                        boolean selected = ((Boolean) model.getValueAt(i, 1)).booleanValue();
                        if (selected) selectedCount++;
                    }

                    // Check if more than one currently selected.
                    if (selectedCount > 1) {
                        for (int i = 0; i < model.getRowCount(); i++) {
                            model.setValueAt(Boolean.FALSE, i, 1);
                        }
                    }
                }
            }
        });

        // Lay out the multi checkbox.
        JPanel panelMulti = new JPanel();
        panelMulti.setLayout(new FlowLayout(FlowLayout.LEADING, 0, 0));
        panelMulti.add(lblMulti);
        panelMulti.add(Box.createHorizontalStrut(8));
        panelMulti.add(jcheckMulti);

        jtextSize.setColumns(3);
        jtextTabIndex.setColumns(3);
        jtextName.setColumns(3);

        // Layout.
        Container contentPane = getContentPane();
        contentPane.setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();

        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.insets.top = 14;
        gbc.insets.left = 20;
        contentPane.add(lblName, gbc);

        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 8;
        gbc.insets.right = 20;

        contentPane.add(jtextName, gbc);

        // The list spans the label and field columns and four rows, one for each button to its
        // right.
        gbc.gridwidth = 2;
        gbc.gridheight = 4;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets.top = 8;
        gbc.insets.left = 20;
        contentPane.add(jscrollOptions, gbc);

        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 8;
        contentPane.add(btnAdd, gbc);
        contentPane.add(btnRemove, gbc);
        contentPane.add(btnUp, gbc);
        contentPane.add(btnDown, gbc);

        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.left = 20;
        gbc.insets.right = 0;
        contentPane.add(lblSize, gbc);

        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets.left = 8;
        gbc.insets.right = 20;

        contentPane.add(jtextSize, gbc);

        gbc.gridwidth = 1;
        gbc.insets.left = 20;
        gbc.insets.right = 0;

        contentPane.add(lblTabIndex, gbc);

        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets.left = 8;
        gbc.insets.right = 20;

        contentPane.add(jtextTabIndex, gbc);

        gbc.insets.left = 20;
        contentPane.add(panelMulti, gbc);
        DialogLayoutUtils.layoutOkCancelPanel(gbc, contentPane, helper.createButtonPanel());

        // Packing happens before applySettings, so the loaded text and options do not affect the
        // dialog size.
        UIUtils.setModalPackAndPosition(this);

        applySettings(settings);
    }

    /**
     * Apply the settings to the fields.  There are no checks done to ensure correctness of values.
     * @param settings The settings to apply to the dialog
     */
    private void applySettings(Map settings) {
        if (settings.containsKey(HTML.Attribute.NAME)) {
            jtextName.setText(settings.get(HTML.Attribute.NAME).toString());
        }

        if (settings.containsKey(HTML.Attribute.SIZE)) {
            jtextSize.setText(settings.get(HTML.Attribute.SIZE).toString());
        }

        // Only the presence of the key checks the box; its value is not read.
        if (settings.containsKey(HTML.Attribute.MULTIPLE)) {
            jcheckMulti.setSelected(true);
        }

        // TABINDEX uses the plain string key; getSettings writes back under the same key.
        if (settings.containsKey("tabindex")) {
            jtextTabIndex.setText(settings.get("tabindex").toString());
        }

        // The settings must hold a ListModel of Option elements under ModelAttribute; the table is
        // built from it.
        jtableOptions.setModel(getTableModel((ListModel) settings.get(StyleConstants.ModelAttribute)));

        // Manually set the custom editor for the option column.
        SelectPropertiesCellEditor editor = new SelectPropertiesCellEditor();
        // The row and column arguments only serve to get a component for measuring; its preferred
        // height sets the height of every row.
        Component comp = editor.getTableCellEditorComponent(jtableOptions, new Option(asf.ordered()), false, 1, 1);

        // Set the row heights.
        jtableOptions.setRowHeight(comp.getPreferredSize().height);

        // Set the editor.
        jtableOptions.setDefaultEditor(Option[].class.getComponentType(), editor);

        // Assume the default editor is a DefaultCellEditor and start editing on a single click.
        DefaultCellEditor def = (DefaultCellEditor) jtableOptions.getDefaultEditor(Object[].class.getComponentType());
        def.setClickCountToStart(1);

        jtableOptions.getSelectionModel().addListSelectionListener(this);
    }

    /**
     * Returns the settings, updated from the dialog fields.
     * @return The settings map of the SELECT
     */
    public Map getSettings() {
        // Fields are written into the map passed to the constructor, and that same map is
        // returned.
        DialogSettingsUtils.getNameFromField(jtextName, _settings);

        // Add to the settings.
        DialogSettingsUtils.getSizeFromField(jtextSize, _settings);

        // Handle MULTIPLE.
        if (jcheckMulti.isSelected()) {
            _settings.put(HTML.Attribute.MULTIPLE, "");
        }
        else {
            // Unchecked MULTIPLE leaves the key in the map, mapped to null, rather than removing
            // it.
            _settings.put(HTML.Attribute.MULTIPLE, null);
        }

        // Handle TABINDEX.
        if (jtextTabIndex.getText().length() == 0) {
            // An empty field maps tabindex to null; any other text is stored as typed.
            _settings.put("tabindex", null);
        }
        else {
            _settings.put("tabindex", jtextTabIndex.getText());
        }

        // Now handle ModelAttribute.
        SelectDialogTableModel model = ((SelectDialogTableModel) jtableOptions.getModel());

        // If in edit mode, then stop edit mode.  The data is stored
        // into the model when leaving edit mode.
        if (jtableOptions.isEditing()) {
            jtableOptions.getCellEditor().stopCellEditing();
        }

        // Size will be used to determine the underlying data model.
        int size = 1;
        if (jtextSize.getText().length() != 0) {
            try {
                // Very long digit strings overflow int and fail here. Example: "99999999999"
                // leaves size at 1.
                size = Integer.parseInt(jtextSize.getText());
            }
            catch (NumberFormatException e) {
                log.debug("Invalid size.  Defaulting to 1.");
            }
        }

        // Use the size and multi to determine which SelectionModel is utilized.
        AbstractListModel newModel = null;
        // A combo model is used only for single selection with size 0 or 1. Example: size "2" or
        // MULTIPLE checked gives a list model.
        if (!jcheckMulti.isSelected() && size <= 1) {
            newModel = createOptionComboBoxModel();
        }
        else {
            newModel = createOptionListModel();
        }
        _settings.put(StyleConstants.ModelAttribute, newModel);
        // This is the same object as newModel.
        Object htmlModel = _settings.get(StyleConstants.ModelAttribute);

        // Handle option, html model and selections if present.
        for (int i = 0; i < model.getRowCount(); i++) {
            Option o = ((Option) model.getValueAt(i, 0));
            MutableAttributeSet set = asf.clone(o.getAttributes());

            // Check the selection value.
            boolean selected = ((Boolean) model.getValueAt(i, 1)).booleanValue();
            if (selected) {
                set.addAttribute(HTML.Attribute.SELECTED, "selected");
            }
            else {
                set.removeAttribute(HTML.Attribute.SELECTED);
            }

            // Check the value.
            String value = model.getValueAt(i, 2).toString();
            // A blank value removes VALUE rather than writing an empty one, matching
            // getTableModel, which shows "" when VALUE is absent.
            if (value.equalsIgnoreCase("")) {
                set.removeAttribute(HTML.Attribute.VALUE);
            }
            else {
                set.addAttribute(HTML.Attribute.VALUE, value);
            }

            // Create a new option with this info.
            String label = o.getLabel();
            // The Option constructor takes only the attributes, so the label is copied across by
            // hand.
            o = new Option(set);
            o.setLabel(label);

            // Rows are added in table order, so row i is element i of the new model and
            // addSelectionInterval(i, i) marks this option. The cast requires the list model to
            // also be a ListSelectionModel.
            if (_settings.get(StyleConstants.ModelAttribute) instanceof DefaultListModel) {
                ((DefaultListModel) htmlModel).addElement(o);
                if (o.isSelected()) {
                    ((ListSelectionModel) htmlModel).addSelectionInterval(i, i);
                }
            }
            else if (_settings.get(StyleConstants.ModelAttribute) instanceof DefaultComboBoxModel) {
                ((MutableComboBoxModel) htmlModel).addElement(o);
                // A combo model keeps one selected item, so when several rows are marked the last
                // one wins.
                if (o.isSelected()) {
                    ((ComboBoxModel) htmlModel).setSelectedItem(o);
                }
            }
            else {
                // Only reached if the stored model matches neither instanceof test; the option is
                // then not added.
                log.error("Unable to add OPTION to SELECT model.");
            }
        }

        return _settings;
    }

    /**
     * Create the standard combo box model.
     * @return The created combo box model
     */
    private AbstractListModel createOptionComboBoxModel() {
        DefaultComboBoxModel newModel = null;
        try {
            // OptionComboBoxModel is package-private in javax.swing.text.html, so it can only be
            // built by reflection with setAccessible. On any failure a plain DefaultComboBoxModel is
            // used instead.
            Class c = Class.forName("javax.swing.text.html.OptionComboBoxModel");
            Constructor con = c.getDeclaredConstructor();
            con.setAccessible(true);
            newModel = (DefaultComboBoxModel) con.newInstance();
        }
        catch (Exception e) {
            e.printStackTrace();
            newModel = new DefaultComboBoxModel();
        }
        return newModel;
    }

    /**
     * Create the standard list model.
     * @return Returns the created list model.
     */
    private AbstractListModel createOptionListModel() {
        return new LorvoriaOptionListModel();
    }

    /**
     * Get the swing model representing the list model
     * @param list The Swing list model
     * @return A "new" table model, derived from the List model
     */
    private TableModel getTableModel(ListModel list) {
        Vector colNames = new Vector(3);
        colNames.add("Choice");
        colNames.add("Selected");
        colNames.add("Value");

        Vector data = new Vector(list.getSize());

        Vector v;

        for (int i = 0; i < list.getSize(); i++) {
            v = new Vector(1);
            Option o = (Option) list.getElementAt(i);
            v.add(o);
            v.add(Boolean.valueOf(o.isSelected()));

            // Option.getValue falls back to the label when VALUE is absent, so the attribute
            // itself is checked; otherwise every label would show up as a value.
            if (o.getAttributes().getAttribute(HTML.Attribute.VALUE) != null) {
                v.add(o.getValue());
            }
            else {
                v.add("");
            }

            data.add(v);
        }

        return new SelectDialogTableModel(data, colNames, jcheckMulti);
    }

    /**
     * @see ListSelectionListener#valueChanged
     */
    public void valueChanged(ListSelectionEvent e) {
        // Remove needs a selected row, Up is off on the first row and Down on the last, so with a
        // single row only Remove is enabled. This keeps the move handlers within bounds.
        int selectedRow = jtableOptions.getSelectedRow();

        if (selectedRow == -1) {
            btnRemove.setEnabled(false);
            btnUp.setEnabled(false);
            btnDown.setEnabled(false);
        }
        else {
            btnRemove.setEnabled(true);

            if (selectedRow == 0) {
                btnUp.setEnabled(false);
            }
            else {
                btnUp.setEnabled(true);
            }

            if (selectedRow == jtableOptions.getRowCount() - 1) {
                btnDown.setEnabled(false);
            }
            else {
                btnDown.setEnabled(true);
            }
        }
    }

    public boolean isOk() {
        return helper.isOk();
    }
}
