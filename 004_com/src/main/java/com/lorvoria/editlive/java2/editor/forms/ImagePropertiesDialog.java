/*
 * Shows a dialog for editing an image's attributes, with a name row and a value row above the
 * fields it inherits from its base class. Values are read from and written back to a
 * caller-supplied map keyed by `HTML.Attribute`. Each constructor stores the base URL and that
 * map, then calls `init`. `init` lays out the rows, runs the inherited initial-value setup and
 * copies name and value text from the map. `getSettings` writes the current field contents back
 * into that same map and returns it.
 */
package com.lorvoria.editlive.java2.editor.forms;

import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.image.ImagePropertiesDialogBase;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.gui.DialogSettingsUtils;
import com.lorvoria.uitoolkit.JComponentFactory;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.html.HTML;

public class ImagePropertiesDialog extends ImagePropertiesDialogBase {

    final JLabel lblName = new JLabel(Languages.getString(1267));
    final JLabel lblValue = new JLabel(Languages.getString(1275));

    final JTextField jtxtName = JComponentFactory.createTextField();
    final JTextField jtxtValue = JComponentFactory.createTextField();

    public ImagePropertiesDialog(Frame owner, Map settings, String baseUrl, HTMLPane htmlPane)
    {
        super(owner, htmlPane);
        // Both fields must be set before `init()`, because `init` reads `_settings` to fill the
        // name and value fields.
        _baseUrl = baseUrl;
        _settings = settings;
        init();
    }

    public ImagePropertiesDialog(JDialog owner, Map settings, String baseUrl, HTMLPane htmlPane)
    {
        super(owner, htmlPane);
        _baseUrl = baseUrl;
        _settings = settings;
        init();
    }

    private void init() {
        // Any exception during layout or filling is only printed, so the dialog is still built,
        // possibly with some fields left empty.
        try {
            jbInit();
            setUpInitialValues();

            // A missing key leaves the field empty. A value that is not a `String` throws
            // `ClassCastException`, which the catch below absorbs.
            if (_settings.containsKey(HTML.Attribute.NAME)) {
                jtxtName.setText((String) _settings.get(HTML.Attribute.NAME));
            }

            if (_settings.containsKey(HTML.Attribute.VALUE)) {
                jtxtValue.setText((String) _settings.get(HTML.Attribute.VALUE));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void jbInit() {
        // One constraints object is reused for every row and changed just before each add.
        // `GridBagLayout` keeps its own copy at each add, so later changes do not affect
        // components already placed.
        GridBagConstraints gbc = commonLayout();

        // The label spans two cells. The text field after it uses `REMAINDER` to close the row.
        gbc.gridwidth = 2;

        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        gbc.insets.top = 20;
        gbc.insets.left = 20;

        getContentPane().add(lblName, gbc);

        // `fill` stays `HORIZONTAL` from the label setup, so the text field also stretches across.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets.left = 0;
        gbc.insets.right = 20;

        getContentPane().add(jtxtName, gbc);

        gbc.gridwidth = 2;

        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        // The second row gets a smaller top gap (14 versus 20). `insets.right` is still 20 from
        // the name field, so the value label gets that right inset too.
        gbc.insets.top = 14;
        gbc.insets.left = 20;

        getContentPane().add(lblValue, gbc);

        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets.left = 0;
        gbc.insets.right = 20;

        getContentPane().add(jtxtValue, gbc);

        // The inherited fields continue with the same constraints object, so they start below the
        // value row.
        layoutCommonFields(gbc);
    }

    public Map getSettings() {
        DialogSettingsUtils.getNameFromField(jtxtName, _settings);

        // An empty field stores a null entry rather than removing the key, so callers see the key
        // with no value. For example, border "" gives `BORDER`→null and "2" gives "2". A lone
        // space has length 1 and is kept as typed.
        if (jtxtValue.getText().length() == 0) {
            _settings.put(HTML.Attribute.VALUE, null);
        } else {
            _settings.put(HTML.Attribute.VALUE, jtxtValue.getText());
        }

        if (jtxtSrc.getText().length() == 0) {
            _settings.put(HTML.Attribute.SRC, null);
        } else {
            _settings.put(HTML.Attribute.SRC, jtxtSrc.getText());
        }

        if (jtxtBorder.getText().length() == 0) {
            _settings.put(HTML.Attribute.BORDER, null);
        } else {
            _settings.put(HTML.Attribute.BORDER, jtxtBorder.getText());
        }

        if (jtxtHorizSpace.getText().length() == 0) {
            _settings.put(HTML.Attribute.HSPACE, null);
        } else {
            _settings.put(HTML.Attribute.HSPACE, jtxtHorizSpace.getText());
        }

        if (jtxtVertSpace.getText().length() == 0) {
            _settings.put(HTML.Attribute.VSPACE, null);
        } else {
            _settings.put(HTML.Attribute.VSPACE, jtxtVertSpace.getText());
        }

        if (jtxtAlt.getText().length() == 0) {
            _settings.put(HTML.Attribute.ALT, null);
        } else {
            _settings.put(HTML.Attribute.ALT, jtxtAlt.getText());
        }

        // With the size checkbox cleared, height and width are both forced to null, whatever is
        // typed in those fields.
        if (jchkSpecSize.isSelected()) {
            if (jtxtHeight.getText().length() == 0) {
                _settings.put(HTML.Attribute.HEIGHT, null);
            } else {
                _settings.put(HTML.Attribute.HEIGHT, jtxtHeight.getText());
            }

            if (jtxtWidth.getText().length() == 0) {
                _settings.put(HTML.Attribute.WIDTH, null);
            } else {
                _settings.put(HTML.Attribute.WIDTH, jtxtWidth.getText());
            }

        } else {
            _settings.put(HTML.Attribute.HEIGHT, null);
            _settings.put(HTML.Attribute.WIDTH, null);
        }

        getAlignmentSetting(_settings);

        // The returned map is the same instance passed to the constructor, now updated in place.
        return _settings;
    }

}
