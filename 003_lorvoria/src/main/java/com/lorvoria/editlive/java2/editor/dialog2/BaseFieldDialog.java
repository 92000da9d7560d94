/*
 * Abstract modal dialog with a name row, a key row and a value row, plus OK/Cancel buttons from an
 * OkCancelDialog helper. Subclasses call initLayout first to install the key and value documents
 * and lay out the name row. They then call populate, which appends the key and value rows and the
 * button panel, prepares the dialog as modal, keeps the attribute map in values and hands it to
 * populateFields. isConfirmed reports the helper's result.
 */
package com.lorvoria.editlive.java2.editor.dialog2;

import com.lorvoria.components.ComponentFactory;
import com.lorvoria.dialog.OkCancelDialog;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.view.DialogLayout;
import com.lorvoria.editlive.util.view.NumericDocument;
import com.lorvoria.editlive.util.view.SwingUtil;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.HeadlessException;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public abstract class BaseFieldDialog extends JDialog {
    private JLabel keyLabel = ComponentFactory.createLabel(Languages.getString(1276));
    private JLabel valueLabel = ComponentFactory.createLabel(Languages.getString(1277));
    protected final JTextField valueField = ComponentFactory.createTextField();

    private final JLabel nameLabel = ComponentFactory.createLabel(Languages.getString(1267));
    protected final JTextField nameField = ComponentFactory.createTextField();
    protected final JTextField keyField = ComponentFactory.createTextField();

    /**
     * The key and value fields are given these documents in initLayout, so from then on their text
     * follows NumericDocument's rules.
     */
    private final NumericDocument keyDocument = new NumericDocument();
    private final NumericDocument valueDocument = new NumericDocument();
    /**
     * Shared by initLayout and subclasses; each add reads the current values, so settings left by
     * one row carry into the next unless they are reset.
     */
    protected final GridBagConstraints layoutConstraints = new GridBagConstraints();
    protected Map<Object, Object> values;
    private final OkCancelDialog dialogHelper = new OkCancelDialog(this);

    public BaseFieldDialog(Frame owner, final String title) throws HeadlessException {
        super(owner, title);
    }

    protected final void initLayout() {
        setResizable(false);
        // DOCUMENTS
        keyField.setDocument(keyDocument);
        // DOCUMENTS
        valueField.setDocument(valueDocument);
        // LAYOUT
        getContentPane().setLayout(new java.awt.GridBagLayout());
        layoutConstraints.anchor = GridBagConstraints.LINE_END;
        layoutConstraints.insets.top = 14;
        layoutConstraints.insets.left = 20;
        getContentPane().add(nameLabel, layoutConstraints);

        // REMAINDER makes the name field the last cell of its row; gridwidth, fill and the insets
        // set here stay in layoutConstraints after the method returns.
        layoutConstraints.gridwidth = GridBagConstraints.REMAINDER; //end row
        layoutConstraints.fill = GridBagConstraints.HORIZONTAL;
        layoutConstraints.insets.left = 8;
        layoutConstraints.insets.right = 20;
        getContentPane().add(nameField, layoutConstraints);
    }

    /**
     * Must run after initLayout, which installs the content pane's GridBagLayout and the name row
     * that these rows follow. populateFields is called last, once every component is in place.
     */
    protected final void populate(Map<Object, Object> values, GridBagConstraints constraints) {
        final Container contentPaneObj = this.getContentPane();
        this.values = values;
        DialogLayout.layout(constraints, contentPaneObj, keyLabel, keyField);
        DialogLayout.layout(constraints, contentPaneObj, valueLabel, valueField);
        DialogLayout.layout(constraints, contentPaneObj, dialogHelper.createPanel());
        SwingUtil.prepareModalDialog(this);

        populateFields(values);
    }

    /**
     * Additional layout work and population
     *
     * @param values attributes to apply
     */
    protected abstract void populateFields(Map<Object, Object> values);

    public final boolean isConfirmed() {
        return dialogHelper.isConfirmed();
    }

    @Override
    public void setVisible(boolean b) {
        // Brings the dialog to the front before showing it; hiding goes straight to JDialog.
        if (b) {
            SwingUtil.bringToFront(this);
        }

        super.setVisible(b);
    }
}
