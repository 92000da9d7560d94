/*
 * Modal dialog for editing a tag's name, value and tab index attributes, which are held in a Map.
 * layoutFields installs the tab index document and lays out the name row with the constraints it
 * is given. populate then stores the map, appends the tab index row and OK/Cancel buttons, and
 * copies any existing NAME, VALUE and "tabindex" entries into the fields. applyValues passes the
 * field contents and that same stored map to FieldBinding, and isConfirmed reports the
 * OkCancelDialog result.
 */
package com.lorvoria.editlive.java2.editor.dialog2;

import com.lorvoria.components.ComponentFactory;
import com.lorvoria.dialog.OkCancelDialog;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.view.DialogLayout;
import com.lorvoria.editlive.util.view.FieldBinding;
import com.lorvoria.editlive.util.view.NumericDocument;
import com.lorvoria.editlive.util.view.SwingUtil;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.html.HTML;

public class TagAttributesDialog extends JDialog {
    /**
     * Holds the map passed to populate, kept by reference; it stays null until populate runs, so
     * applyValues belongs after populate.
     */
    Map<Object, Object> attributes;

    private JTextField nameField = ComponentFactory.createTextField();
    private JLabel nameLabel = ComponentFactory.createLabel(Languages.getString(1267));
    private JTextField tabIndexField = ComponentFactory.createTextField();


    protected final JLabel valueLabel = ComponentFactory.createLabel(Languages.getString(1275));
    protected final JTextField valueField = ComponentFactory.createTextField();


    private NumericDocument tabIndexDocument = new NumericDocument();
    private final JLabel tabIndexLabel = ComponentFactory.createLabel(Languages.getString(1277));
    protected final GridBagConstraints layoutConstraints = new GridBagConstraints();
    private final OkCancelDialog dialogHelper = new OkCancelDialog(this);

    public TagAttributesDialog(Frame owner, final String title) {
        super(owner, title);
    }

    /**
     * Works on the constraints argument, not on layoutConstraints. populate lays out its rows with
     * the layoutConstraints field, so the two share settings only when the caller passes that
     * field in.
     */
    final void layoutFields(GridBagConstraints constraints) {
        // DOCUMENTS
        tabIndexField.setDocument(tabIndexDocument);
        // LAYOUT
        getContentPane().setLayout(new java.awt.GridBagLayout());
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.insets.top = 14;
        constraints.insets.left = 20;
        getContentPane().add(nameLabel, constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER; //end row
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets.left = 8;
        constraints.insets.right = 20;
        getContentPane().add(nameField, constraints);

    }

    protected final void populate(Map<Object, Object> values) {
        this.attributes = values;

        setResizable(false);
        Container contentPane = getContentPane();
        DialogLayout.layout(layoutConstraints, contentPane, tabIndexLabel, tabIndexField);

        DialogLayout.layout(layoutConstraints, contentPane, dialogHelper.createPanel());
        SwingUtil.prepareModalDialog(this);

        // A key that is absent leaves its field untouched. A value that is present is shown
        // through toString, so for example an Integer 3 stored under "tabindex" shows as 3.
        if  (this.attributes.containsKey(HTML.Attribute.NAME)) {
            this.nameField.setText(this.attributes.get(HTML.Attribute.NAME).toString());
        }

        if  (this.attributes.containsKey(HTML.Attribute.VALUE)) {
            this.valueField.setText(this.attributes.get(HTML.Attribute.VALUE).toString());
        }

        // The tab index is looked up under the plain string key, so an entry stored under an
        // HTML.Attribute constant does not match it.
        if  (this.attributes.containsKey("tabindex")) {
            this.tabIndexField.setText(this.attributes.get("tabindex").toString());
        }
    }

    public final void applyValues() {
        FieldBinding.bind(nameField, attributes);
        FieldBinding.bind(attributes, HTML.Attribute.VALUE, valueField);
        FieldBinding.bind(attributes, "tabindex", tabIndexField);
    }

    public final boolean isConfirmed() {
        return dialogHelper.isConfirmed();
    }

    @Override
    public void setVisible(boolean b) {
        if (b) {
            SwingUtil.bringToFront(this);
        }

        super.setVisible(b);
    }
}
