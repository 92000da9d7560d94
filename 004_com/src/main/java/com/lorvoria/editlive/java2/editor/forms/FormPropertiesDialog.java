/*
 * Shows a form's attributes from the caller's map and writes the edited values back into that same
 * map. The constructor builds the rows in a fixed order and then fills them from the map.
 * getSettings turns the fields back into map entries, storing an empty field as null.
 */
package com.lorvoria.editlive.java2.editor.forms;

import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.gui.DialogLayoutUtils;
import com.lorvoria.editlive.util.gui.DialogSettingsUtils;
import com.lorvoria.editlive.util.gui.UIUtils;
import com.lorvoria.uitoolkit.JComponentFactory;

import java.awt.Container;
import java.awt.Frame;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.html.HTML;

/**
 * Edits the name, action, method, target and encoding of a form.
 */
public class FormPropertiesDialog extends FormAndHiddenPropertiesDialogBase {

    /**
     * The empty first choice lets the user pick no method; getSettings then stores null for
     * METHOD.
     */
    private static final String[] METHODS = {"", "get", "post"};

    private final JTextField jtextAction = JComponentFactory.createTextField();
    private final JLabel lblMethod = new JLabel(Languages.getString(1612));
    private final JComboBox comboMethod = new JComboBox(METHODS);
    private final JLabel lblTarget = new JLabel(Languages.getString(1613));
    private final JTextField jtextTarget = JComponentFactory.createTextField();
    private final JLabel lblEncoding = new JLabel(Languages.getString(1614));
    private final JTextField jtextEncoding = JComponentFactory.createTextField();
    /**
     * The caller's map; getSettings writes into it and returns it.
     */
    private final Map _settings;

    /**
     * Order matters here: commonLayout ends by placing the action label, so jtextAction must be
     * the next component added to finish that row. applySettings runs last, after the fields exist
     * and the dialog is packed.
     */
    public FormPropertiesDialog(Frame owner, Map settings) {
        super(owner, Languages.getString(1265));
        _settings = settings;
        setResizable(false);
        firstLabelAfterCommon.setText(Languages.getString(1615));
        comboMethod.setEditable(true);

        commonLayout();
        final Container contentPane = getContentPane();
        DialogLayoutUtils.layoutWidthRemainderFillHorizontalInsetsLeft8Right20(_gbc, contentPane, jtextAction);
        DialogLayoutUtils.layoutSimpleDialogRow(_gbc, contentPane, lblMethod, comboMethod);
        DialogLayoutUtils.layoutSimpleDialogRow(_gbc, contentPane, lblTarget, jtextTarget);
        DialogLayoutUtils.layoutSimpleDialogRow(_gbc, contentPane, lblEncoding, jtextEncoding);
        DialogLayoutUtils.layoutOkCancelPanel(_gbc, contentPane, createButtonPanel());
        UIUtils.setModalPackAndPosition(this);
        applySettings(settings);
    }

    /**
     * Only keys present in the map are shown; any other field keeps its empty text. The method
     * value is lowercased so that, for example, "POST" selects the "post" item. Because the combo
     * box is editable, an unknown value such as "PUT" stays in it as typed.
     */
    private void applySettings(Map settings) {
        show(settings, HTML.Attribute.NAME, jtextName);
        show(settings, HTML.Attribute.ACTION, jtextAction);
        show(settings, HTML.Attribute.TARGET, jtextTarget);
        show(settings, HTML.Attribute.ENCTYPE, jtextEncoding);
        if (settings.containsKey(HTML.Attribute.METHOD)) {
            comboMethod.setSelectedItem(settings.get(HTML.Attribute.METHOD).toString().toLowerCase());
        }
    }

    /**
     * A key that is present but mapped to null would throw here, since toString is called on the
     * value.
     */
    private static void show(Map settings, HTML.Attribute attribute, JTextField field) {
        if (settings.containsKey(attribute)) {
            field.setText(settings.get(attribute).toString());
        }
    }

    /**
     * An empty field is stored as null, which removes the attribute from the form.
     */
    public Map getSettings() {
        // The name is handled by a shared helper, unlike the other fields, which go through store.
        DialogSettingsUtils.getNameFromField(jtextName, _settings);
        store(HTML.Attribute.ACTION, jtextAction.getText());
        store(HTML.Attribute.TARGET, jtextTarget.getText());
        store(HTML.Attribute.ENCTYPE, jtextEncoding.getText());
        // The selected item can be null, and in an editable combo box it can be typed text, so it
        // is trimmed. For example, "  " becomes "", which store turns into null.
        Object method = comboMethod.getSelectedItem();
        store(HTML.Attribute.METHOD, method == null ? "" : method.toString().trim());
        return _settings;
    }

    /**
     * Writes null rather than removing the key, so a cleared field still reaches the caller as an
     * entry.
     */
    private void store(HTML.Attribute attribute, String text) {
        _settings.put(attribute, text.length() == 0 ? null : text);
    }
}
