/*
 * Edits the attributes of an HTML SELECT form element: its name, size, tab index, multiple flag
 * and its list of OPTION entries. The constructor lays out the fields and copies in values from
 * the given attribute map. It also turns the ListModel of Option objects stored under
 * StyleConstants.ModelAttribute into a three-column table of choice, selected flag and value,
 * which the buttons add to, remove from and reorder. The table's selection listener enables or
 * disables those buttons. getValues writes the edited fields back into the same map and replaces
 * the option model with a new list or combo box model built from the table rows.
 */
package com.lorvoria.editlive.java2.editor.dialog2;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.components.ComponentFactory;
import com.lorvoria.dialog.OkCancelDialog;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.forms.LorvoriaOptionListModel;
import com.lorvoria.editlive.java2.editor.html.style.sets.AttributeSetImpl;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.view.DialogLayout;
import com.lorvoria.editlive.util.view.FieldBinding;
import com.lorvoria.editlive.util.view.NumericDocument;
import com.lorvoria.editlive.util.view.SwingUtil;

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
import java.util.Collections;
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

public class SelectDialog extends JDialog implements DialogValues, ListSelectionListener {

    private final JLabel nameLabel = ComponentFactory.createLabel(Languages.getString(1267));
    private final JTextField nameField = ComponentFactory.createTextField();

    // Settings.
    private final JLabel sizeLabel = ComponentFactory.createLabel(Languages.getString(72));
    private final JTextField sizeField = ComponentFactory.createTextField();
    private final JLabel tabIndexLabel = ComponentFactory.createLabel(Languages.getString(1277));
    private final JTextField tabIndexField = ComponentFactory.createTextField();
    private final JLabel multipleLabel = ComponentFactory.createLabel(Languages.getString(1288));
    private final JCheckBox multipleCheckBox = ComponentFactory.createCheckBox();

    // Choices.
    private final JTable optionsTable = ComponentFactory.createTable();
    private final JScrollPane optionsScrollPane = new JScrollPane(optionsTable);

    // Options
    private final JButton addButton = ComponentFactory.createButton(Languages.getString(1052) + "...");
    private final JButton removeButton = ComponentFactory.createButton(Languages.getString(844));
    private final JButton moveUpButton = ComponentFactory.createButton(Languages.getString(837));
    private final JButton moveDownButton = ComponentFactory.createButton(Languages.getString(838));

    // Documents.
    private final NumericDocument tabIndexDocument = new NumericDocument();
    private final NumericDocument sizeDocument = new NumericDocument();

    /**
     * The caller's map, held by reference: getValues writes its results straight into it, so the
     * caller sees the changes even though getValues returns an unmodifiable view.
     */
    private Map<Object, Object> attributes;

    private static final Log LOG = LogFactory.getLog(SelectDialog.class);

    /**
     * Helper object which handles standard 'ok', 'cancel' DialogStatus
     */
    private final OkCancelDialog dialogHelper = new OkCancelDialog(this);

    /**
     * initialValues must hold a ListModel of Option objects under StyleConstants.ModelAttribute,
     * because buildTableModel reads its size and casts each element; the name, size, multiple and
     * tabindex keys are optional.
     */
    public SelectDialog(Frame parent, Map<Object, Object> initialValues) {
        super(parent, Languages.getString(1287));

        // Initialize the guts of the dialog.
        final SelectDialog dialog = this;
        attributes = initialValues;
        dialog.setResizable(false);
        SwingUtil.setApplicationModal(dialog);
        // Fixes the list's preferred width at 300; the zero height leaves its height to the grid
        // rows it spans beside the four buttons.
        dialog.optionsScrollPane.setPreferredSize(new Dimension(300, 0));
        dialog.tabIndexField.setDocument(tabIndexDocument);
        dialog.sizeField.setDocument(sizeDocument);
        // Single-cell, row-only selection keeps getSelectedRow pointing at one row, which is all
        // the option buttons act on.
        dialog.optionsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        dialog.optionsTable.setCellSelectionEnabled(true);
        dialog.optionsTable.setColumnSelectionAllowed(false);

        // Hook in some behaviours for options buttons.
        removeButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                // Ends any open cell edit first so the typed text reaches the model before the row
                // is removed; each table-changing action below does the same.
                if (dialog.optionsTable.isEditing()) {
                    dialog.optionsTable.getCellEditor().stopCellEditing();
                }
                final int selectRow = dialog.optionsTable.getSelectedRow();
                ((DefaultTableModel) dialog.optionsTable.getModel())
                        .removeRow(dialog.optionsTable.getSelectedRow());
                // Keeps the selection at the same index, or the new last row if the removed row
                // was last: removing row 4 of 5 leaves rows 0 to 3, so min(4, 3) selects row 3.
                // Removing the only row gives -1, and nothing is selected.
                final int newSelect = Math.min(selectRow, dialog.optionsTable.getRowCount()
                        - 1);
                if (newSelect >= 0) {
                    dialog.optionsTable.changeSelection(newSelect, 0, false, false);
                }
            }
        });
        // The option buttons start disabled; valueChanged enables them once a row is selected.
        removeButton.setEnabled(false);

        moveUpButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                if (dialog.optionsTable.isEditing()) {
                    dialog.optionsTable.getCellEditor().stopCellEditing();
                }
                ((DefaultTableModel) dialog.optionsTable.getModel()).moveRow(
                        dialog.optionsTable.getSelectedRow(),
                        dialog.optionsTable.getSelectedRow(),
                        dialog.optionsTable.getSelectedRow() - 1);
                // moveRow(i, i, i - 1) moves only row i up one place, and the selection then moves
                // to i - 1 so it stays on the moved option. valueChanged disables this button on
                // row 0 and with no selection, so i - 1 is never negative.
                dialog.optionsTable.changeSelection(dialog.optionsTable.getSelectedRow() - 1,
                        dialog.optionsTable.getSelectedColumn(),
                        false, false);
            }
        });
        moveUpButton.setEnabled(false);

        moveDownButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                if (dialog.optionsTable.isEditing()) {
                    dialog.optionsTable.getCellEditor().stopCellEditing();
                }
                ((DefaultTableModel) dialog.optionsTable.getModel()).moveRow(
                        dialog.optionsTable.getSelectedRow(),
                        dialog.optionsTable.getSelectedRow(),
                        dialog.optionsTable.getSelectedRow() + 1);
                // Mirror of move up; valueChanged disables this button on the last row, so i + 1
                // always stays within the table.
                dialog.optionsTable.changeSelection(dialog.optionsTable.getSelectedRow() + 1,
                        dialog.optionsTable.getSelectedColumn(),
                        false, false);
            }
        });
        moveDownButton.setEnabled(false);

        // Hook in some behaviours for options buttons.
        addButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                if (dialog.optionsTable.isEditing()) {
                    dialog.optionsTable.getCellEditor().stopCellEditing();
                }

                // A new choice starts with an empty attribute set and an empty label, so it has no
                // value, and getValues keeps it unselected unless its flag is ticked.
                final Option newMember = new Option(new AttributeSetImpl());
                newMember.setLabel("");

                // The cells follow the three columns built in buildTableModel: the Option itself,
                // its selected flag and its value text.
                final Vector newRow = new Vector(3);
                newRow.add(newMember);
                newRow.add(Boolean.valueOf(false));
                newRow.add("");
                ((DefaultTableModel) dialog.optionsTable.getModel()).addRow(newRow);

                // Selects the appended last row so it can be edited or moved right away.
                final int newSelect = dialog.optionsTable.getRowCount() - 1;
                dialog.optionsTable.changeSelection(newSelect, 0, false, false);
            }
        });

        // Hook in a listener to the multiple checkbox.
        multipleCheckBox.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                // Only unchecking matters: a single-choice select cannot keep several options
                // selected. For example, with three rows of which two are ticked, all flags are
                // cleared. With one ticked row it is kept. Column 1 must hold non-null Booleans,
                // since each is unboxed.
                if (!multipleCheckBox.isSelected()) {
                    final OptionTableModel model = (OptionTableModel)optionsTable.getModel();
                    if (optionsTable.isEditing()) {
                        optionsTable.getCellEditor().stopCellEditing();
                    }
                    int nbSelectedBefore = 0;
                    for (int rowIdx = 0; rowIdx < model.getRowCount(); rowIdx++) {
                        if ((Boolean)model.getValueAt(rowIdx, 1)) {
                            nbSelectedBefore++;
                        }
                    }
                    if (nbSelectedBefore > 1){
                        for (int rowIdx = 0; rowIdx < model.getRowCount(); rowIdx++) {
                            model.setValueAt(Boolean.FALSE, rowIdx, 1);
                        }
                    }
                }
            }
        });

        // Build a panel for checkbox and label data to sit in.
        final JPanel multipleData = new JPanel();
        multipleData.setLayout(new FlowLayout(FlowLayout.LEADING, 0, 0));
        multipleData.add(multipleLabel);
        multipleData.add(Box.createHorizontalStrut(8));
        multipleData.add(multipleCheckBox);

        sizeField.setColumns(3);
        tabIndexField.setColumns(3);
        nameField.setColumns(3);

        // Do the grid thang.
        final Container c = dialog.getContentPane();
        c.setLayout(new GridBagLayout());
        final GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.LINE_START;

        // Name.
        gbc.insets.top = 14;
        gbc.insets.left = 20;
        c.add(nameLabel, gbc);
        // REMAINDER ends the grid row, so the name field fills the rest of the first row.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 8;
        gbc.insets.right = 20;
        c.add(nameField, gbc);

        // Choices.
        gbc.gridwidth = 2;
        gbc.gridheight = 4;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets.top = 8;
        gbc.insets.left = 20;
        c.add(optionsScrollPane, gbc);

        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 8;
        c.add(addButton, gbc);
        c.add(removeButton, gbc);
        c.add(moveUpButton, gbc);
        c.add(moveDownButton, gbc);

        // Settings.
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.left = 20;
        gbc.insets.right = 0;
        c.add(sizeLabel, gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets.left = 8;
        gbc.insets.right = 20;
        c.add(sizeField, gbc);

        gbc.gridwidth = 1;
        gbc.insets.left = 20;
        gbc.insets.right = 0;
        c.add(tabIndexLabel, gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets.left = 8;
        gbc.insets.right = 20;
        c.add(tabIndexField, gbc);

        gbc.insets.left = 20;
        c.add(multipleData, gbc);

        // Dialog buttons.
        DialogLayout.addFullRow(gbc, c, dialogHelper.createPanel());

        // Size and position the dialog.
        SwingUtil.prepareModalDialog(dialog);

        // Populate the values.
        if (initialValues.containsKey(HTML.Attribute.NAME)) {
            nameField.setText(initialValues.get(HTML.Attribute.NAME).toString());
        }
        if (initialValues.containsKey(HTML.Attribute.SIZE)) {
            sizeField.setText(initialValues.get(HTML.Attribute.SIZE).toString());
        }
        // Only the presence of the MULTIPLE key is checked; its value is ignored.
        if (initialValues.containsKey(HTML.Attribute.MULTIPLE)) {
            multipleCheckBox.setSelected(true);
        }
        // tabindex is looked up by plain string key, and getValues stores it under the same key.
        if (initialValues.containsKey("tabindex")) {
            tabIndexField.setText(initialValues.get("tabindex").toString());
        }

        // Populate table of option values.
        final ListModel optionModel = (ListModel) initialValues.get(StyleConstants.ModelAttribute);
        // The table model is replaced here, after the layout, so rows come from the option model
        // in initialValues.
        dialog.optionsTable.setModel(buildTableModel(optionModel));
        // Builds an editor component for a throwaway Option only to measure it, so that every row
        // is tall enough for the custom editor.
        final OptionCellEditor cellEditor = new OptionCellEditor();
        final Component editorComponent = cellEditor.getTableCellEditorComponent(
                dialog.optionsTable, new Option(new AttributeSetImpl()), false, 1, 1);
        dialog.optionsTable.setRowHeight(editorComponent.getPreferredSize().height);
        // Option cells use the custom editor; the other columns keep the default editor, changed
        // to start editing on a single click.
        dialog.optionsTable.setDefaultEditor(Option.class, cellEditor);
        ((DefaultCellEditor) dialog.optionsTable.getDefaultEditor(Object.class))
                .setClickCountToStart(1);

        // Registered last, once the table model is set, so valueChanged drives the button states
        // from then on.
        dialog.optionsTable.getSelectionModel().addListSelectionListener(dialog);
    }

    /**
     * Obtain the map containing results.
     *
     * @return The atributes map.
     */
    @Override
    public final Map<Object, Object> getValues() {
        FieldBinding.storeName(nameField, attributes);
        FieldBinding.storeSize(sizeField, attributes);
        // MULTIPLE is stored as an empty string when checked and as a null value when unchecked,
        // so the key is always present after this call.
        if (multipleCheckBox.isSelected()) {
            attributes.put(HTML.Attribute.MULTIPLE, "");
        } else {
            attributes.put(HTML.Attribute.MULTIPLE, null);
        }
        FieldBinding.storeValue(attributes, "tabindex", tabIndexField);

        final OptionTableModel optionsModel = (OptionTableModel) optionsTable.getModel();

        // Commits any open cell edit so the loop below reads the latest cell values.
        if (optionsTable.isEditing()) {
            optionsTable.getCellEditor().stopCellEditing();
        }

        // Size defaults to 1 when the field is empty or unparsable: "3" gives 3, while "" or a
        // number too large for an int gives 1.
        int size = 1;
        final String sizeValue = sizeField.getText();
        if (!sizeValue.isEmpty()) {
            try {
                size = Integer.parseInt(sizeValue);
            } catch (NumberFormatException nfe) {
                LOG.debug("Invalid size.  Defaulting to 1.");
            }
        }

        final ListModel newOptionDataModel = createOptionDataModel(size);

        // The new empty model replaces the old one in the map before any rows are added; the type
        // checks below read it back from the map.
        attributes.put(StyleConstants.ModelAttribute, newOptionDataModel);
        for (int rowIdx = 0; rowIdx < optionsModel.getRowCount(); rowIdx++) {
            final Option origOpt = (Option) optionsModel.getValueAt(rowIdx, 0);
            final MutableAttributeSet newOpt = DefaultAttributeSetFactory.instance().clone(origOpt.getAttributes());

            // Parse and set whether the option is selected.
            if ((Boolean) optionsModel.getValueAt(rowIdx, 1)) {
                // Option's constructor reads the SELECTED attribute, so this decides what
                // newOption.isSelected returns below.
                newOpt.addAttribute(HTML.Attribute.SELECTED, "selected");
            } else {
                newOpt.removeAttribute(HTML.Attribute.SELECTED);
            }

            // Parse and set the value for the option.
            final String value = optionsModel.getValueAt(rowIdx, 2).toString();
            // An empty value removes the attribute, which makes Option.getValue fall back to the
            // label.
            if ("".equalsIgnoreCase(value)) {
                newOpt.removeAttribute(HTML.Attribute.VALUE);
            } else {
                newOpt.addAttribute(HTML.Attribute.VALUE, value);
            }

            final Option newOption = new Option(newOpt);
            newOption.setLabel(origOpt.getLabel());

            // The list branch treats the model as both a DefaultListModel and a
            // ListSelectionModel, and uses rowIdx as the index because elements are added in row
            // order. In the combo branch each selected row replaces the previous one, so the last
            // ticked row wins. If neither type matches, for example when the reflective creation
            // returned null, the option is logged and not added.
            if (attributes.get(StyleConstants.ModelAttribute) instanceof DefaultListModel) {
                ((DefaultListModel)newOptionDataModel).addElement(newOption);
                if (newOption.isSelected()){
                    ((ListSelectionModel)newOptionDataModel).addSelectionInterval(rowIdx, rowIdx);
                }
            } else if (attributes.get(StyleConstants.ModelAttribute) instanceof DefaultComboBoxModel) {
                ((MutableComboBoxModel)newOptionDataModel).addElement(newOption);
                if (newOption.isSelected()){
                    ((ComboBoxModel)newOptionDataModel).setSelectedItem(newOption);
                }
            } else {
                LOG.error("Unable to add OPTION to SELECT model.");
            }

        }

        // The view wraps the same map that was already changed above.
        return Collections.unmodifiableMap(attributes);
    }

    /**
     * OptionComboBoxModel is not public in javax.swing.text.html, so it is reached by reflection
     * with setAccessible. On any failure the error is logged and null is returned.
     */
    private static AbstractListModel createOptionDataModel() {
        AbstractListModel newOptionDataModel = null;
        try {
            final Class c = Class.forName("javax.swing.text.html.OptionComboBoxModel");
            final Constructor ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            newOptionDataModel = (DefaultComboBoxModel) ctor.newInstance();
        } catch (Exception e) {
            LOG.error("Unable to create ComboBoxModel for option element", e);
        }
        return newOptionDataModel;
    }

    /**
     * A multiple select, or any size above 1, gets a list model; otherwise a combo box model. For
     * example, size 3 unchecked gives a list, and size 1 unchecked gives a combo box.
     */
    private ListModel createOptionDataModel(int size) {
        if (multipleCheckBox.isSelected() || size > 1) {
           return new LorvoriaOptionListModel();
        }

        return createOptionDataModel();
    }

    private TableModel buildTableModel(ListModel optionsList) {
        final Vector headers = new Vector(3);
        headers.add("Choice");
        headers.add("Selected");
        headers.add("Value");

        // Each row is [Option, selected flag, value text], the layout the add button and getValues
        // also expect.
        final Vector data = new Vector(optionsList.getSize());
        for (int rowIdx = 0; rowIdx < optionsList.getSize(); rowIdx++) {
            final Vector row = new Vector(3);
            final Option option = (Option) optionsList.getElementAt(rowIdx);
            row.add(option);
            row.add(Boolean.valueOf(option.isSelected()));
            // The attribute is checked directly because Option.getValue returns the label when no
            // value is set, which would show the label in the Value column.
            if (option.getAttributes().getAttribute(HTML.Attribute.VALUE) == null) {
                row.add("");
            } else {
                row.add(option.getValue());
            }
            data.add(row);
        }

        return new OptionTableModel(data, headers, multipleCheckBox);
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        final int newSelect = optionsTable.getSelectedRow();
        if (newSelect == -1) {
            removeButton.setEnabled(false);
            moveUpButton.setEnabled(false);
            moveDownButton.setEnabled(false);
        } else {
            removeButton.setEnabled(true);
            if (newSelect == 0) {
                moveUpButton.setEnabled(false);
            } else {
                moveUpButton.setEnabled(true);
            }
            if (newSelect == optionsTable.getRowCount() - 1) {
                moveDownButton.setEnabled(false);
            } else {
                moveDownButton.setEnabled(true);
            }
        }
    }

    /**
     * True if this options dialog closed with OK.
     *
     * @return True if this options dialog closed with OK.
     */
    @Override
    public final boolean isConfirmed() {
        return dialogHelper.isConfirmed();
    }

    @Override
    public void setVisible(boolean value) {
        if (value) {
            // Brought to the front before the superclass shows the dialog.
            SwingUtil.bringToFront(this);
        }
        super.setVisible(value);
    }
}
