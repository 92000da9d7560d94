/*
 * Modal dialog for editing a horizontal rule: a width checkbox with a number field and pixel or
 * percent choice, a pixel height field, an alignment choice, a colour picker and an OK/Cancel bar.
 * `applyAttributes` fills the controls from an attribute map keyed like
 * `HorizontalRuleAttributes.getRuleAttributes`. `getAttributes` turns the controls back into a map
 * with the same keys. The expected order is construct, `applyAttributes`, `setVisible(true)`, then
 * `isConfirmed` and `getAttributes`.
 */
package com.lorvoria.editlive.java2.editor.rule;

import com.lorvoria.components.ComponentFactory;
import com.lorvoria.text.CharUtil;
import com.lorvoria.dialog.OkCancelDialog;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.color.ColorPickerButton;
import com.lorvoria.editlive.java2.editor.color.ColorSetting;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.style.length.LengthParser;
import com.lorvoria.editlive.util.view.NumericDocument;
import com.lorvoria.editlive.util.view.SwingUtil;
import com.lorvoria.ui.combo.ChoiceModel;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public final class HorizontalRuleDialog extends JDialog {

    /**
     * Its entries are matched by their localized text in `selectAlignment` and `getAttributes`, so
     * the same `Languages` strings must be used in all three places.
     */
    private JComboBox alignBox;

    private JCheckBox widthCheckBox;
    private JTextField widthField;
    private JRadioButton pixelRadio;
    private JRadioButton percentRadio;
    private JTextField heightField;

    private ColorPickerButton colorSelector;

    /**
     * Created with this dialog as owner while fields initialize; `isConfirmed` only reports what
     * this bar recorded.
     */
    private final OkCancelDialog buttonBar = new OkCancelDialog(this);
    private EditorCommandHandler commandHandler;

    public HorizontalRuleDialog(Frame parent, EditorCommandHandler commandHandler) {
        super(parent, Languages.getString(1135));
        this.commandHandler = commandHandler;

        // Alignment and color controls

        JLabel alignLabel = ComponentFactory.createLabel(Languages.getString(15));

        // `getAttributes` treats the first entry (string 51) as writing no alignment; the next
        // three map to left, center and right.
        alignBox = new ChoiceModel(new String[] {
                Languages.getString(51),
                Languages.getString(97),
                Languages.getString(34),
                Languages.getString(214),
        });

        colorSelector = new ColorPickerButton(this, commandHandler, false);


        // Width controls

        JPanel widthPanel = new JPanel();

        widthCheckBox = ComponentFactory.createCheckBox(Languages.getString(230));
        // Keeps the width field and both radios enabled only while the checkbox is ticked.
        widthCheckBox.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent e) {
                updateEnabledState();
            }
        });

        widthField = ComponentFactory.createTextField(5);
        widthField.setDocument(new NumericDocument());

        pixelRadio = ComponentFactory.createRadioButton(Languages.getString(87));
        percentRadio = ComponentFactory.createRadioButton(Languages.getString(86));

        // The radios are put into a `ButtonGroup` there, so selecting one clears the other.
        assembleRadioGroup(widthPanel, widthCheckBox, widthField, pixelRadio, percentRadio);


        // Height controls

        JLabel heightLabel = ComponentFactory.createLabel(Languages.getString(72));

        heightField = ComponentFactory.createTextField(5);
        heightField.setDocument(new NumericDocument());

        JLabel pixelLabel = ComponentFactory.createLabel(Languages.getString(1136));


        // Separator

        JSeparator separator = new JSeparator(SwingConstants.HORIZONTAL);

        // Assemble panels

        Container pane = getContentPane();

        // Layout panels

        pane.setLayout(new GridBagLayout());
        // One constraints object is reused for every add; `GridBagLayout` copies it per component,
        // but each setting carries over to later adds until reset. For example, the top inset of
        // 20 applies to the height row and the separator until it is set back to 0 for the
        // alignment row.
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.top = 20;
        gbc.insets.left = 20;
        pane.add(widthPanel, gbc);

        gbc.gridwidth = 2;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.right = 4;
        pane.add(heightLabel, gbc);

        gbc.gridwidth = 1;
        gbc.insets.left = 0;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        pane.add(heightField, gbc);

        // `REMAINDER` ends the height row after the pixel label.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.right = 20;
        pane.add(pixelLabel, gbc);

        // The separator keeps `REMAINDER` from the line above, so it fills its own row; its bottom
        // inset of 20 separates it from the alignment row.
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.bottom = 20;
        gbc.insets.left = 20;
        pane.add(separator, gbc);

        // Alignment and color

        gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.right = 4;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.insets.top = 0;
        gbc.insets.bottom = 0;
        pane.add(alignLabel, gbc);

        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 0;
        gbc.insets.right = 12;
        pane.add(alignBox, gbc);

        // The picker places its own components and is not given `gbc`, so its position comes from
        // `ColorPickerButton`.
        colorSelector.addTo(pane);


        gbc.gridheight = 1;

        // OKCancel button footer

        gbc.insets.top = 12;
        gbc.insets.bottom = 20;
        // The button bar takes a row of its own, aligned to the trailing edge.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.LINE_END;

        pane.add(buttonBar.createPanel(), gbc);

        SwingUtil.prepareModalDialog(this);
    }

    /**
     * Lays out the checkbox on its own row, then the text field spanning the remaining rows on the
     * left, with `rb1` beside it and `rb2` at column 1 on the row below, so the two radios stack
     * next to the field.
     */
    private static void assembleRadioGroup(JPanel destPane,
            JCheckBox checkBox, JTextField textField,
            JRadioButton rb1, JRadioButton rb2)
    {
        ButtonGroup bg = new ButtonGroup();
        bg.add(rb1);
        bg.add(rb2);

        destPane.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.right = 4;
        destPane.add(checkBox, gbc);

        gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridheight = GridBagConstraints.REMAINDER;
        gbc.insets.right = 0;
        destPane.add(textField, gbc);

        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.gridheight = 1;
        gbc.insets.left = 4;
        destPane.add(rb1, gbc);

        gbc.gridx = 1;
        gbc.gridwidth = 1;
        destPane.add(rb2, gbc);
    }

    /**
     * An HTML `align` value wins over CSS `text-align`; with neither present, the first (string
     * 51) entry is selected.
     */
    public final void applyAttributes(Map<Object,Object> ruleAttributes) {

        if (ruleAttributes.containsKey(HTML.Attribute.ALIGN)) {
            String alignment = ruleAttributes.get(HTML.Attribute.ALIGN).toString();
            selectAlignment(alignment);
        } else if (ruleAttributes.containsKey(CSS.Attribute.TEXT_ALIGN)) {
            String alignment = ruleAttributes.get(CSS.Attribute.TEXT_ALIGN).toString();
            selectAlignment(alignment);
        } else {
            alignBox.setSelectedItem(Languages.getString(51));
        }

        // A `px` suffix is stripped, so `3px` becomes `3`. Other values stay as written if
        // `LengthParser` accepts them, otherwise the field is left blank.
        if (ruleAttributes.containsKey(CSS.Attribute.HEIGHT)) {
            String heightValue = ruleAttributes.get(CSS.Attribute.HEIGHT).toString();
            if (heightValue.endsWith("px")) {
                heightValue = CharUtil.removeSuffix(heightValue, "px");
            } else {
                LengthParser lengthParser = LengthParser.parse(heightValue);
                if (!lengthParser.isValid()) heightValue = "";
            }

            heightField.setText(heightValue);
        } else {
            heightField.setText("");
        }

        // Percent is the default before width is read. `50%` gives field `50` with percent, and
        // `300` gives field `300` with pixel. The checkbox is only ever ticked here, never
        // cleared.
        percentRadio.setSelected(true);
        if (ruleAttributes.containsKey(HTML.Attribute.WIDTH)) {
            String v = ruleAttributes.get(HTML.Attribute.WIDTH).toString().trim();
            if (v.endsWith("%")) {
                percentRadio.setSelected(true);
                v = v.substring(0, v.length() - 1);
            } else {
                pixelRadio.setSelected(true);
            }

            widthField.setText(v);
            widthCheckBox.setSelected(true);
        }
        // Needed because `setSelected` on the checkbox fires no `ActionEvent`, so the listener
        // registered in the constructor does not run.
        updateEnabledState();

        // The first key found among `COLOR`, `BORDER_COLOR` and `BACKGROUND_COLOR` is used; with
        // none present the picker keeps its current value.
        CSS.Attribute colorAttr = null;
        if (ruleAttributes.containsKey(CSS.Attribute.COLOR)) {
            colorAttr = CSS.Attribute.COLOR;
        } else if (ruleAttributes.containsKey(CSS.Attribute.BORDER_COLOR)) {
            colorAttr = CSS.Attribute.BORDER_COLOR;
        } else if (ruleAttributes.containsKey(CSS.Attribute.BACKGROUND_COLOR)) {
            colorAttr = CSS.Attribute.BACKGROUND_COLOR;
        }

        if (colorAttr != null) {
            String value = ruleAttributes.get(colorAttr).toString();
            colorSelector.setValue(ColorSetting.fromString(value));
        }
    }

    private void selectAlignment(String alignment) {
        if ("left".equalsIgnoreCase(alignment)) {
            alignBox.setSelectedItem(Languages.getString(97));
        } else if ("center".equalsIgnoreCase(alignment)) {
            alignBox.setSelectedItem(Languages.getString(34));
        } else if ("right".equalsIgnoreCase(alignment)) {
            alignBox.setSelectedItem(Languages.getString(214));
        } else {
            alignBox.setSelectedItem(Languages.getString(51));
        }
    }

    protected final void updateEnabledState() {
        boolean enabled = widthCheckBox.isSelected();
        widthField.setEnabled(enabled);
        percentRadio.setEnabled(enabled);
        pixelRadio.setEnabled(enabled);
    }

    /**
     * Keys match `ruleAttributeNames`, and a key is put only when its control holds a value.
     */
    public final Map<Object, Object> getAttributes() {

        Map<Object, Object> map = new HashMap<Object, Object>();

        // Both the first entry and no selection give no alignment. Only `TEXT_ALIGN` is written,
        // even though `applyAttributes` also reads `ALIGN`.
        String value = (String)alignBox.getSelectedItem();
        if (value == null || value.equalsIgnoreCase(Languages.getString(51))) {
            value = null;
        } else if (value.equalsIgnoreCase(Languages.getString(97))) {
            value = "left";
        } else if (value.equalsIgnoreCase(Languages.getString(34))) {
            value = "center";
        } else if (value.equalsIgnoreCase(Languages.getString(214))) {
            value = "right";
        }

        if (value != null) map.put(CSS.Attribute.TEXT_ALIGN, value);


        // One colour string is written to all three colour keys, so `applyAttributes` can read it
        // back from whichever key it checks first.
        value = colorSelector.getColorString();
        if (value != null && !value.equalsIgnoreCase(Languages.getString(51))) {
            map.put(CSS.Attribute.COLOR, value);
            map.put(CSS.Attribute.BORDER_COLOR, value);
            map.put(CSS.Attribute.BACKGROUND_COLOR, value);
        }

        // Width is written only when the box is ticked and the field is non-empty. With percent
        // selected, `50` becomes `50%`; with pixel it stays `50`.
        if (widthCheckBox.isSelected()) {
            value = widthField.getText();
            if (!value.isEmpty()) {
                if (percentRadio.isSelected()) value += '%';

                map.put(HTML.Attribute.WIDTH, value);
            }
        }

        // Height always gets a `px` suffix, so `4` becomes `4px`, the form that `applyAttributes`
        // strips again.
        value = heightField.getText();
        if (!value.isEmpty()) {
            map.put(CSS.Attribute.HEIGHT, value + "px");
        }

        return map;
    }

    public final boolean isConfirmed() {
        return buttonBar.isConfirmed();
    }

    @Override
    public final void setVisible(boolean visible) {
        // Only showing triggers `bringToFront`; hiding goes straight to `JDialog`.
        if (visible) SwingUtil.bringToFront(this);

        super.setVisible(visible);
    }
}
