/*
 * Places dialog components into a container's GridBagLayout through one shared GridBagConstraints,
 * which both the public methods and GridbagHelper adjust before each add. No method resets every
 * property, so whatever one call leaves in fill, gridheight, weights or insets carries into the
 * next. Callers must therefore add components in row order. A typical row is addToLeftColumn,
 * which fills grid columns 0 to 2 and leaves the row open, followed by addToRightColumn, whose
 * REMAINDER width closes it.
 */
package com.lorvoria.editlive.java2.editor.table;

import com.lorvoria.uitoolkit.GridbagHelper;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

public final class PropertiesDialogLayoutManager {

    private final GridBagConstraints gbc = new GridBagConstraints();
    private final Container contentPane;
    /**
     * The helper works on this same constraints object. Calls to it pass gbc's current value for
     * any half they keep, as in setWeights(2.0, gbc.weighty).
     */
    private final GridbagHelper gridbagHelper = new GridbagHelper(gbc);

    /**
     * Replaces whatever layout the container had with a new GridBagLayout.
     */
    public PropertiesDialogLayoutManager(Container contentPane) {

        this.contentPane = contentPane;

        final GridBagLayout layout = new GridBagLayout();
        contentPane.setLayout(layout);
    }

    public void addToLeftColumn(JComponent first, JComponent second) {
        addToLeftColumn(first, second, false);
    }

    /**
     * With spanRemainder true, the second component ends the row and leaves no room for a right
     * column. Fill, weights and gridheight are not set here, so they come from earlier calls.
     */
    public void addToLeftColumn(JComponent first, JComponent second, boolean spanRemainder) {

        setDefaultVerticalInsets();
        addToLeftColumnFirstComponent(first);
        addToLeftColumnSecondComponent(second, spanRemainder);

    }

    /**
     * An empty label spans three columns, the width that addToLeftColumn uses, so that a
     * right-column call that follows lines up. gridx is not set, so the label follows the previous
     * component.
     */
    public void addEmptyLeftColumn() {

        gbc.anchor = GridBagConstraints.LINE_START;
        setGridSize(3, gbc.gridheight);
        gridbagHelper.setWeights(0.0, 0.0);
        gridbagHelper.setHorizontalInsets(20, 20);
        gridbagHelper.setVerticalInsets(12, gbc.insets.bottom);
        contentPane.add(new JLabel(), gbc);
    }

    public void addToRightColumn(JComponent first, JComponent second) {
        addToRightColumnFirstComponent(first);
        addToRightColumnSecondComponent(second);
    }

    /**
     * Ends the row and takes weightx 2.0, so this column claims a larger share of extra width than
     * the weight-1 columns.
     */
    public void addToRightColumn(JComponent component) {

        gbc.gridx = GridBagConstraints.RELATIVE;
        setGridSize(GridBagConstraints.REMAINDER, 1);
        gridbagHelper.setWeights(2.0, gbc.weighty);
        setDefaultVerticalInsets();
        gridbagHelper.setHorizontalInsets(20, 20);
        contentPane.add(component, gbc);
    }

    /**
     * gridheight is left at RELATIVE. Methods that keep gbc.gridheight, such as addLabelSeparator,
     * addMergedPanel and addEmptyLeftColumn, carry that value forward.
     */
    public void addLineSeparator(JSeparator div) {

        gbc.gridx = 0;
        gridbagHelper.setWeights(1.0, gbc.weighty);
        setGridSize(GridBagConstraints.REMAINDER, GridBagConstraints.RELATIVE);
        gridbagHelper.setVerticalInsets(6, 10);
        gridbagHelper.setHorizontalInsets(20, 20);
        contentPane.add(div, gbc);
    }

    /**
     * fill becomes BOTH here and stays so for later calls that do not set fill, including both
     * addToRightColumn variants and addToLeftColumn.
     */
    public void addMergedColumnLabelWithField(JLabel label, JTextField field) {

        setDefaultVerticalInsets();
        gridbagHelper.setWeights(0.0, gbc.weighty);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.gridwidth = 2;
        gridbagHelper.setHorizontalInsets(20, 0);
        contentPane.add(label, gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.BOTH;
        gridbagHelper.setHorizontalInsets(0, 20);
        contentPane.add(field, gbc);
    }

    public void addLabelSeparator(JLabel label, JSeparator div) {

        gridbagHelper.setVerticalInsets(10, 10);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 0;
        gbc.anchor = GridBagConstraints.LINE_START;
        gridbagHelper.setWeights(0.0, gbc.weighty);
        setGridSize(1, gbc.gridheight);
        gridbagHelper.setHorizontalInsets(20, 6);
        contentPane.add(label, gbc);

        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.anchor = GridBagConstraints.CENTER;
        gridbagHelper.setWeights(1.0, gbc.weighty);
        setGridSize(GridBagConstraints.REMAINDER, gbc.gridheight);
        gridbagHelper.setHorizontalInsets(0, 20);
        contentPane.add(div, gbc);
    }

    public void addMergedPanel(JPanel panel) {

        gbc.gridx = 0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.LINE_START;
        setGridSize(GridBagConstraints.REMAINDER, gbc.gridheight);
        gridbagHelper.setHorizontalInsets(20, 20);
        contentPane.add(panel, gbc);
    }

    /**
     * gridwidth and gridheight are taken unchanged from the previous call. Only the bottom inset
     * changes vertically, to 10, while the top inset is kept.
     */
    public void addDialogButtons(JComponent buttons) {

        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.fill = GridBagConstraints.NONE;
        gridbagHelper.setWeights(0.0, 0.0);
        gridbagHelper.setHorizontalInsets(0, 20);
        gridbagHelper.setVerticalInsets(gbc.insets.top, 10);
        contentPane.add(buttons, gbc);
    }

    private void setDefaultVerticalInsets() {
        gridbagHelper.setVerticalInsets(6, 6);
    }

    private void addToLeftColumnFirstComponent(JComponent first) {

        gbc.gridx = 0;
        gbc.gridwidth = 2;
        gridbagHelper.setHorizontalInsets(20, 0);
        contentPane.add(first, gbc);
    }

    /**
     * When fin is true, the component becomes the last one in its row.
     */
    private void addToLeftColumnSecondComponent(JComponent second, boolean fin) {

        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridwidth = fin ? GridBagConstraints.REMAINDER : 1;
        gridbagHelper.setHorizontalInsets(6, 0);
        contentPane.add(second, gbc);
    }

    private void addToRightColumnFirstComponent(JComponent first) {

        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.weightx = 1;
        setGridSize(1, 1);
        gridbagHelper.setHorizontalInsets(20, 0);
        setDefaultVerticalInsets();
        contentPane.add(first, gbc);
    }

    private void addToRightColumnSecondComponent(JComponent second) {

        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 0;
        gridbagHelper.setHorizontalInsets(10, 20);
        contentPane.add(second, gbc);
    }


    private void setGridSize(int width, int height) {
        gbc.gridwidth =  width;
        gbc.gridheight = height;
    }

}
