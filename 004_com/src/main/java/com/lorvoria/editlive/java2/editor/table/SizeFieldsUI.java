/*
 * Wraps one size checkbox, text field and unit combo. It fills them from a SizeFieldsInfo, reports
 * their values and state, and enables the field and combo according to the checkbox. Checkbox
 * state is read and written through CheckboxManager as one of three int constants. The unit combo
 * is rebuilt from a set of units that starts with px and % and grows with each new unit shown.
 */
package com.lorvoria.editlive.java2.editor.table;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.UIManager;

final class SizeFieldsUI {
    private final JCheckBox chkSize;
    private final JTextField txtSize;
    private final JComboBox cmbSize;

    /**
     * Every unit shown so far. Because it is a HashSet, duplicates collapse and the order of combo
     * items is not fixed.
     */
    private final Set measurements = new HashSet();

    private final CheckboxManager checkManager = new CheckboxManager();

    /**
     * The states passed to and returned by CheckboxManager.
     */
    static final int CHECKED = 2;
    static final int PARTIAL = 1;
    static final int UNCHECKED = 0;
    
    public SizeFieldsUI(JCheckBox chkSize, JTextField txtSize, JComboBox cmbSize) {
        measurements.add("px");
        measurements.add("%");
        this.chkSize = chkSize;
        this.txtSize = txtSize;
        this.cmbSize = cmbSize;
    }
    
//  set up tab focusing
    void initTabFocusing(JComponent prev, JComponent next) {
        // Focus moves from prev to the checkbox, then the field, then the combo, then next.
        prev.setNextFocusableComponent(chkSize);
        chkSize.setNextFocusableComponent(txtSize);
        txtSize.setNextFocusableComponent(cmbSize);
        cmbSize.setNextFocusableComponent(next);
    }

//  set up action to enable/disable the controls
    void initActions() {
        chkSize.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateFields();
            }

            private void updateFields() {
                // Only the fully checked state enables the controls; partial disables them, just
                // as unchecked does.
                boolean enabled = isSelected();
                setEnabled(enabled);
            }                
        });
    }

    void setFields(SizeFieldsInfo info) {
        checkManager.setState(chkSize, info.getCheckState());
        txtSize.setText(info.getValue());
        setupCombo(info.getUnit());
    }

    /**
     * add the selected measurement unit if it does not exist
     */
    void setupCombo(String selectedUnit) {
        // A unit such as em is added once and stays for later calls. The combo is then cleared and
        // refilled so that it matches the set.
        measurements.add(selectedUnit);
        populateCombo();
        cmbSize.setSelectedItem(selectedUnit);
    }
    
    private void populateCombo() {
        cmbSize.removeAllItems();
        for (Iterator it = measurements.iterator(); it.hasNext();) {
            Object measurement = it.next();
            cmbSize.addItem(measurement);
        }
    }

    void setEnabled(boolean enabled) {
        txtSize.setEnabled(enabled);
        cmbSize.setEnabled(enabled);
        txtSize.setEditable(enabled);
        // The background is reset to the look-and-feel text field colour only when enabling;
        // disabling leaves it as it is.
        if (enabled) {
            Color active = UIManager.getColor("TextField.background");
            txtSize.setBackground(active);
        }
    }

    boolean isSelected() {
        return isState(CHECKED);
    }
    
    boolean isState(int expectedState) {
        return expectedState == getState();
    }

    int getState() {
        return checkManager.getState(chkSize);
    }
    
    boolean isPartial() {
        return isState(PARTIAL);
    }

    public String getValue() {
        return txtSize.getText();
    }

    public String getSelectedUnit() {
        return (String) cmbSize.getSelectedItem();
    }
}
