/*
 * Dialog for a hidden input's name and value, built on the shared form dialog base, whose name
 * field, first label, layout constraints and button panel it reuses. The constructor lays out the
 * value field below the common rows, packs and positions the dialog, then fills both fields from
 * the given map. getSettings writes the edits back into that same map, which the caller passes to
 * setFormFieldProperties.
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

import javax.swing.JTextField;
import javax.swing.text.html.HTML;

public class HiddenPropertiesDialog extends FormAndHiddenPropertiesDialogBase {

    private final JTextField jtextValue = JComponentFactory.createTextField();
    private Map _settings;

    public HiddenPropertiesDialog(Frame owner, Map settings) {
        super(owner, Languages.getString(1278));
        init(settings);
    }

    private void init(Map settings) {
        _settings = settings;
        setResizable(false);
        firstLabelAfterCommon.setText(Languages.getString(1275));

        commonLayout();
        // We layout the components here for this dialog
        final Container contentPane = this.getContentPane();
        DialogLayoutUtils.layoutWidthRemainderFillHorizontalInsetsLeft8Right20(_gbc,
                contentPane,
                jtextValue);
        DialogLayoutUtils.layoutOkCancelPanel(_gbc, contentPane, createButtonPanel());
        UIUtils.setModalPackAndPosition(this);
        // Fields are filled after layout and packing; keys missing from the map leave their fields
        // empty.
        applySettings(settings);
    }

    private void applySettings(Map settings) {
        if (settings.containsKey(HTML.Attribute.NAME)) {
            jtextName.setText(settings.get(HTML.Attribute.NAME).toString());
        }
        if (settings.containsKey(HTML.Attribute.VALUE)) {
            jtextValue.setText(settings.get(HTML.Attribute.VALUE).toString());
        }
    }

    public Map getSettings() {
        DialogSettingsUtils.getNameFromField(jtextName, _settings);
        // An empty value is stored as null, so setFormFieldProperties removes the VALUE attribute
        // instead of writing an empty one.
        if (jtextValue.getText().length() == 0) {
            _settings.put(HTML.Attribute.VALUE, null);
        } else {
            _settings.put(HTML.Attribute.VALUE, jtextValue.getText());
        }
        return _settings;
    }
}
