/*
 * Shows a dialog for editing a horizontal rule's alignment, width, size and colour. init builds
 * the controls, including a nested width panel, in a GridBagLayout and lets the colour picker lay
 * itself out into the same content pane. setState loads an attribute map into the controls: it
 * turns alignment words into localized combo entries and a trailing % on the width into the
 * percent radio button. getUpdatedProperties reverses this into a new map and omits unset values.
 * updateWidthEnabled ties the width field and radio buttons to the width check box.
 */
package com.lorvoria.editlive.java2.editor.hr;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.WholeNumberDocument;
import com.lorvoria.editlive.java2.editor.color.ColorPickerComponent;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.gui.UIUtils;
import com.lorvoria.uitoolkit.JComponentFactory;
import com.lorvoria.uitoolkit.dialog.OkCancelDialogHelper;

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
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public class HRProperties extends JDialog {

    /**
     * The entries are localized strings. The first one, Languages string 51, is the fallback:
     * setState selects it for unknown or missing alignment, and getUpdatedProperties writes no
     * alignment for it.
     */
    private JComboBox _align;
    private JCheckBox _widthSpec;
    private JTextField _width;
    private JRadioButton _widthPixels;
    private JRadioButton _widthPercent;
    private JTextField _size;
    ColorPickerComponent _colorPicker;
    protected final EditorCommandHandler _edCommand;
    private final OkCancelDialogHelper helper = new OkCancelDialogHelper(this);
    
    public HRProperties(Frame owner, EditorCommandHandler edComm) {
        super(owner, Languages.getString(1135));
        _edCommand = edComm;
        init();
    }

    private void init() {
        JLabel alignLabel = new JLabel(Languages.getString(15));
        _align = new JComboBox(new String[]{Languages.getString(51),
        		Languages.getString(97),
        		Languages.getString(34),
        		Languages.getString(214)});
        _colorPicker = new ColorPickerComponent(this, _edCommand, false);
        JPanel widthPanel = new JPanel();
        _widthSpec = new JCheckBox(Languages.getString(230));
        // Ticking or unticking the width box enables or disables the width value and its unit
        // buttons at once.
        _widthSpec.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateWidthEnabled();
            }
        });
        _width = JComponentFactory.createTextField(5);
        // Each numeric field gets its own WholeNumberDocument instance, because a Document backs a
        // single text component.
        _width.setDocument(new WholeNumberDocument());
        _widthPixels = new JRadioButton(Languages.getString(87));
        _widthPercent = new JRadioButton(Languages.getString(86));
        layoutSizePanel(widthPanel, _widthSpec, _width, _widthPixels, _widthPercent);

        JLabel sizeLabel = new JLabel(Languages.getString(72));
        _size = JComponentFactory.createTextField(5);
        _size.setDocument(new WholeNumberDocument());
        JLabel sizePixelLabel = new JLabel(Languages.getString(1136));

        JSeparator div = new JSeparator(JSeparator.HORIZONTAL);

        Container main = getContentPane();
        main.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.top = 20;
        gbc.insets.left = 20;
                

        main.add(widthPanel, gbc);

        gbc.gridwidth = 2;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.right = 4;
        main.add(sizeLabel, gbc);
        // weightx 1 gives the size field any spare width in the row, while the pixel label after
        // it stays at its preferred size.
        gbc.gridwidth = 1;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 0;
        main.add(_size, gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.right = 20;
        main.add(sizePixelLabel, gbc);

        // gridwidth is still REMAINDER from the pixel label, so the separator fills a row of its
        // own. The bottom inset of 20 sets it apart from the alignment row below.
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 20;
        gbc.insets.bottom = 20;
        main.add(div, gbc);
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.NONE;
        // The top and bottom insets are reset so that the alignment row and the colour picker do
        // not inherit the separator's spacing.
        gbc.insets.top = 0;
        gbc.insets.bottom = 0;
        gbc.insets.right = 4;
        main.add(alignLabel, gbc);
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 0;
        gbc.insets.right = 12;
        main.add(_align, gbc);

        // Layout color picker
        _colorPicker.layout(main);

       // gridheight is reset to 1 before the button panel is added at the end of its own row.
       gbc.gridheight = 1;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.top = 12;
        gbc.insets.bottom = 20;
        main.add(helper.createButtonPanel(), gbc);

        UIUtils.setModalPackAndPosition(this);

    }


    /**
     * The ButtonGroup makes pixels and percent mutually exclusive. Layout traced: the check box
     * takes row 0 alone. The value field starts row 1 in column 0 with gridheight REMAINDER, so it
     * spans every row below. Pixels fills the rest of row 1, and percent is forced to gridx 1 on
     * the next row, under pixels and beside the field.
     */
    protected void layoutSizePanel(JPanel panel, JCheckBox spec, JTextField value,
                                   JRadioButton pixels, JRadioButton percent) {
        ButtonGroup bg = new ButtonGroup();
        bg.add(pixels);
        bg.add(percent);
        panel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.right = 4;
        panel.add(spec, gbc);
        gbc.gridwidth = 1;
        gbc.gridheight = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.right = 0;
        panel.add(value, gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.gridheight = 1;
        gbc.insets.left = 4;
        panel.add(pixels, gbc);
        gbc.gridx = 1;
        gbc.gridwidth = 1;
        panel.add(percent, gbc);
    }

    /**
     * HTML align takes precedence over CSS text-align when both are present. Size is cleared when
     * absent, and the colour is changed only when a COLOR entry exists.
     */
    public void setState(Map props) {
        if (props.containsKey(HTML.Attribute.ALIGN)) {
            String align = props.get(HTML.Attribute.ALIGN).toString();
            setAlignmentState(align);
        } else if (props.containsKey(CSS.Attribute.TEXT_ALIGN)) {
            String align = props.get(CSS.Attribute.TEXT_ALIGN).toString();
            setAlignmentState(align);
        } else {
            _align.setSelectedItem(Languages.getString(51));
        }

        if (props.containsKey(HTML.Attribute.SIZE)) {
            _size.setText(props.get(HTML.Attribute.SIZE).toString());
        } else {
            _size.setText("");
        }
        
        // Percent is selected before the width check so that the radio group has a selection even
        // when the map has no width.
        _widthPercent.setSelected(true);
        if (props.containsKey(HTML.Attribute.WIDTH)) {
            // A trailing % chooses percent and is stripped: " 50% " becomes "50" with percent, and
            // "120" stays "120" with pixels. The check box is only ever ticked here, never
            // cleared.
            String width = props.get(HTML.Attribute.WIDTH).toString().trim();
            if (width.endsWith("%")) {
                _widthPercent.setSelected(true);
                width = width.substring(0, width.length() - 1);
            } else {
                _widthPixels.setSelected(true);
            }
            _width.setText(width);
            _widthSpec.setSelected(true);
        }
        // This runs after the check box state is decided, so the enabled state of the width
        // controls matches it.
        updateWidthEnabled();

        if (props.containsKey(HTML.Attribute.COLOR)) {
            String color = props.get(HTML.Attribute.COLOR).toString();
            _colorPicker.setSelectedColor(color);
        }
    }

    /**
     * The match ignores case, so "CENTER" and "center" behave alike. Any other value, such as
     * "justify", falls back to entry 51.
     */
    private void setAlignmentState(String align) {
        if (align.equalsIgnoreCase("left")) {
            _align.setSelectedItem(Languages.getString(97));
        } else if (align.equalsIgnoreCase("center")) {
            _align.setSelectedItem(Languages.getString(34));
        } else if (align.equalsIgnoreCase("right")) {
            _align.setSelectedItem(Languages.getString(214));
        } else {
            _align.setSelectedItem(Languages.getString(51));
        }
    }

    protected void updateWidthEnabled() {
        boolean enable = _widthSpec.isSelected();
        _width.setEnabled(enable);
        _widthPercent.setEnabled(enable);
        _widthPixels.setEnabled(enable);
    }

    /**
     * Each call builds a fresh map. Alignment is written only under CSS text-align, never HTML
     * align, and entry 51 produces no entry at all.
     */
    public Map getUpdatedProperties() {
        Map props = new HashMap();
        String align = (String) _align.getSelectedItem();
        if (align != null) {
            if (align.equalsIgnoreCase(Languages.getString(51))) {
                align = null;
            } else if (align.equalsIgnoreCase(Languages.getString(97))) {
                align = "left";
            } else if (align.equalsIgnoreCase(Languages.getString(34))) {
                align = "center";
            } else if (align.equalsIgnoreCase(Languages.getString(214))) {
                align = "right";
            }
        }
        if (align != null) {
            props.put(CSS.Attribute.TEXT_ALIGN, align);
        }

        String color = _colorPicker.getSelectedColor();
        // A colour that is null or equal to Languages string 51 is left out of the map.
        if (color != null && !color.equalsIgnoreCase(Languages.getString(51))) {
            props.put(HTML.Attribute.COLOR, color);
        }

        // Width is written only when the box is ticked and the text is non-empty. In percent mode
        // a % is appended, so "50" becomes "50%", while in pixel mode "50" is stored as is.
        if (_widthSpec.isSelected()) {
            String width = _width.getText();
            if (width.length() != 0) {
                if (_widthPercent.isSelected()) {
                    width = new StringBuffer().append(width).append('%').toString();
                }
                props.put(HTML.Attribute.WIDTH, width);
            }
        }
        if (_size.getText().length() != 0) {
            props.put(HTML.Attribute.SIZE, _size.getText());
        }
        return props;
    }
    
    public boolean isOk() {
		return helper.isOk();
	}

}
