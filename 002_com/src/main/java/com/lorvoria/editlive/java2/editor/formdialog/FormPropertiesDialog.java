/*
 * Edits a form element's attributes: name and action text fields, plus combo boxes for method,
 * encoding type and target, each headed by a placeholder entry. The constructor fills the combos,
 * builds the name row through PanelDialog.initLayout, adds the remaining rows and the button
 * panel, and then selects values from the incoming map. getAttributes leaves that map untouched.
 * It builds a new map holding only non-empty text and real combo choices.
 */
package com.lorvoria.editlive.java2.editor.formdialog;

import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.ui.DialogUtils;
import com.lorvoria.editlive.util.dialog.FormLayout;
import com.lorvoria.components.ComponentFactory;

import java.awt.Container;
import java.awt.Frame;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.html.HTML;

public final class FormPropertiesDialog extends PanelDialog {

    private final JLabel actionLabel    = ComponentFactory.createLabel(Languages.getString(1270));
    private final JLabel methodLabel    = ComponentFactory.createLabel(Languages.getString(1269));
    private final JLabel enctypeLabel   = ComponentFactory.createLabel(Languages.getString(1268));

    private final JTextField actionField    = ComponentFactory.createTextField();
    private final JComboBox enctypeCombo    = ComponentFactory.createComboBox();
    private final JComboBox methodCombo     = ComponentFactory.createComboBox();
    private final JComboBox targetCombo     = ComponentFactory.createComboBox();

    public FormPropertiesDialog(Frame owner, Map<Object, Object> attributes) {
        super(owner, Languages.getString(1265));

        setResizable(false);

        // Each combo starts with the same localized entry, Languages.getString(51), which
        // putSelected treats as "not set".
        methodCombo.addItem(Languages.getString(51));
        methodCombo.addItem("GET");
        methodCombo.addItem("POST");

        enctypeCombo.addItem(Languages.getString(51));
        enctypeCombo.addItem("application/x-www-form-urlencoded");
        enctypeCombo.addItem("multipart/form-data");

        targetCombo.addItem(Languages.getString(51));
        targetCombo.addItem("_self");
        targetCombo.addItem("_blank");
        targetCombo.addItem("_parent");
        targetCombo.addItem("_top");

        // initLayout places extraPanel at the start of the second row, and actionField is added
        // right after it.
        extraPanel.setText(Languages.getString(1271));

        //layout the fields of this dialog
        initLayout();

        //layout the rest of this dialog
        final Container contentPane = getContentPane();

        FormLayout.addField(constraints, contentPane, actionField);
        FormLayout.addRow(constraints, contentPane, actionLabel, enctypeCombo);
        FormLayout.addRow(constraints, contentPane, methodLabel, methodCombo);
        FormLayout.addRow(constraints, contentPane, enctypeLabel, targetCombo);
        FormLayout.addButtonPanel(constraints, contentPane, getPanel());

        DialogUtils.prepare(this);

        if (attributes.containsKey(HTML.Attribute.NAME)) {

            this.nameField.setText(
                    attributes.get(HTML.Attribute.NAME).toString());
        }

        if (attributes.containsKey(HTML.Attribute.ACTION)) {

            this.actionField.setText(
                    attributes.get(HTML.Attribute.ACTION).toString());
        }

        if (attributes.containsKey(HTML.Attribute.METHOD)) {

            // The value is upper-cased so that a stored "post" selects the "POST" entry. The
            // enctype and target values below are lower-cased to match their entries in the same
            // way.
            this.methodCombo.setSelectedItem(
                    attributes.get(HTML.Attribute.METHOD).toString().toUpperCase());
        }

        if (attributes.containsKey(HTML.Attribute.ENCTYPE)) {

            this.enctypeCombo.setSelectedItem(
                    attributes.get(HTML.Attribute.ENCTYPE).toString().toLowerCase());
        }

        if (attributes.containsKey(HTML.Attribute.TARGET)) {

            this.targetCombo.setSelectedItem(
                    attributes.get(HTML.Attribute.TARGET).toString().toLowerCase());
        }
    }

    public final Map<Object, Object> getAttributes() {

        // A fresh map is built on each call. Keys whose text is empty, or whose combo still shows
        // the placeholder, are left out rather than stored empty. For example, the method combo on
        // "GET" with an empty action field gives METHOD=GET and no ACTION key.
        final HashMap<Object, Object> attributes = new HashMap<Object, Object>();

        putText(attributes, nameField, HTML.Attribute.NAME);
        putText(attributes, actionField, HTML.Attribute.ACTION);
        putSelected(attributes, targetCombo, HTML.Attribute.TARGET);
        putSelected(attributes, methodCombo, HTML.Attribute.METHOD);
        putSelected(attributes, enctypeCombo, HTML.Attribute.ENCTYPE);

        return attributes;
    }

    private static void putText(Map<Object, Object> attributes, JTextField field, HTML.Attribute attribute) {
        final String text = field.getText();

        // An empty field leaves the key out; any other text is stored exactly as typed, with no
        // trimming.
        if (!text.isEmpty()) attributes.put(attribute, text);
    }

    private static void putSelected(Map<Object, Object> attributes, JComboBox box, Object key) {
        // The selected item's string is compared with the placeholder text, so only a real choice
        // such as "_blank" is stored.
        final String selected = box.getSelectedItem().toString();
        if (!selected.equals(Languages.getString(51))) attributes.put(key, selected);
    }
}
