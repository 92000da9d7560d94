/*
 * Builds a labeled color display field with a popup button for picking a color, and keeps the
 * chosen value as a string. Picks from the popup arrive through an ActionListener: a null command
 * opens the full chooser dialog, and any non-null string goes to setSelectedColor, which updates
 * the display field and the editor's shared chooser value. The DEFAULT and NO_CHANGE markers are
 * shown as text on a white field, while any other value is decoded into the field's background
 * color. layout adds the label, field and button to a GridBagLayout container that the caller
 * owns.
 */
package com.lorvoria.editlive.java2.editor.color;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.ui.PopupButton;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.gui.AccessibilityUtils;
import com.lorvoria.editlive.util.gui.UIUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ColorPickerComponent {
    private final static Log log = LogFactory.getLog(ColorPickerComponent.class);

    private final EditorCommandHandler _edCommand;
    private final Component _parent;
    JLabel _lblColor;
    private JTextField _colorDisplay;
    /**
     * Null for DEFAULT, the NO_CHANGE marker itself, or the color string exactly as passed in,
     * such as "#ff0000".
     */
    private String _selectedColor;
    private  PopupButton _colorPopoutButton;
    private ImageIcon _pickerIcon;

    public ColorPickerComponent(Component parent, EditorCommandHandler edCommand, boolean isTablePicker) {
        _parent = parent;
        _edCommand = edCommand;
        // The icon has to be loaded before init, because initPopupButton sets it on the button it
        // creates.
        loadPickerIcon(isTablePicker);
        init();
    }

    private void loadPickerIcon(boolean isTablePicker) {
        String iconPath = isTablePicker ? "colour_chooser_table_16.png" : "colour_chooser_16.png";
        URL iconURL = ColorPickerComponent.class.getResource(iconPath);
        _pickerIcon = new ImageIcon(iconURL);
    }

    private void init() {
        _lblColor = new JLabel();
        _lblColor.setText(Languages.getString(290) + ':');
        _colorDisplay = new JTextField();
        _colorDisplay.setEnabled(false);
        calculateMinimumSizeOfColorDisplay();
        setColorDisplayToText(ColorPopupDialogAction.DEFAULT);
        _colorDisplay.setHorizontalAlignment(JTextField.CENTER);
        _colorDisplay.setDisabledTextColor(_colorDisplay.getForeground());

        initPopupButton(false);
    }

    /**
     * Measures the preferred size with each marker text and keeps the larger width and height, so
     * switching between DEFAULT and NO_CHANGE does not shrink the field.
     */
    private void calculateMinimumSizeOfColorDisplay() {
        _colorDisplay.setText(ColorPopupDialogAction.DEFAULT);
        int bestHeight = 0;
        int bestWidth = 0;
        Dimension defaultSize = _colorDisplay.getPreferredSize();
        _colorDisplay.setText(ColorPopupDialogAction.NO_CHANGE);
        Dimension noChangeSize = _colorDisplay.getPreferredSize();
        bestHeight = Math.max(defaultSize.height, noChangeSize.height);
        bestWidth = Math.max(defaultSize.width, noChangeSize.width);
        _colorDisplay.setMinimumSize( new Dimension( bestWidth, bestHeight));
    }

    private void initPopupButton(boolean showNoChangeItem) {
        ColorPopupDialogAction _dialogColorAction = createDialogColorAction(showNoChangeItem);
        _colorPopoutButton = new ColorPopupDialogButton(_dialogColorAction, false);
        _colorPopoutButton.setIcon(_pickerIcon);
        _colorPopoutButton.setDisplayComponent(_colorDisplay);
        AccessibilityUtils.setAccessibleName(_colorPopoutButton, Languages.getString(863));
    }

    private ColorPopupDialogAction createDialogColorAction(boolean showNoChangeItem) {
        ActionListener colorChangeListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The action command carries a color string from the popup, or null when the full
                // chooser dialog should be used instead.
                String strColor = e.getActionCommand();
                if (strColor == null) {
                    //Put up the dialog.
					strColor = UIUtils.getColorFromChooser(_parent, _edCommand);
				}//end if
				// A null string leaves the current selection and display unchanged.
				if(strColor != null) {
					try {
                        // Color.decode throws on a malformed string before anything is changed, so
                        // the exception is logged at debug level and the previous selection stays.
                        setSelectedColor(strColor);
                    } catch (Exception exception) {
                         //if the colour data has been tampered with, don't set it, and continue to render the editor.
                        log.debug(exception);
					}//end try
				}//end if
			}//end actionPerformed
        };
        return new ColorPopupDialogAction(_edCommand.getConfig(), colorChangeListener, showNoChangeItem);
    }

    /**
     * Rebuilds the popup button with the no-change entry and selects NO_CHANGE; layout adds
     * whichever button exists at that time, so this has to run before layout.
     */
    public void showNoChangeItem() {
        initPopupButton(true);
        setSelectedColor(ColorPopupDialogAction.NO_CHANGE);
    }

    /**
     * No gridx or gridy is set, so each component goes into the next cell of the same row: the
     * label spans two columns, then the display field, then the button panel, which ends the row
     * with REMAINDER.
     */
    public void layout(Container contentPane) {
        GridBagConstraints gbc = new GridBagConstraints();
        //make the color display fill its cell horizontally
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weighty = 0;
        //label
        gbc.gridwidth = 2;
        gbc.insets.left = 20;
        gbc.insets.right = 0;
        contentPane.add(_lblColor, gbc);
        //color display
        gbc.gridwidth = 1;
        gbc.insets.left = 0;
        gbc.insets.right = 0;
        contentPane.add(_colorDisplay, gbc);
        //button panel
        //use own panel to stop button from stretching vertically without affecting the layout
        JPanel popoutButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
        popoutButtonPanel.add(_colorPopoutButton);
        //Dont get unnecessary stretching
        popoutButtonPanel.setMinimumSize(popoutButtonPanel.getPreferredSize());
        gbc.weightx = 0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets.left = 5;
        contentPane.add(popoutButtonPanel, gbc);
        _colorDisplay.setName("colorDisplay");
        _colorPopoutButton.setName("colorPopoutButton");
    }

    /**
     * For example "#00ff00" paints the field green, clears its text and stores "#00ff00", while
     * DEFAULT shows the marker text on white and stores null.
     */
    public void setSelectedColor(String backgroundColor) {
        if (ColorPopupDialogAction.DEFAULT.equals(backgroundColor)) {
            setColorDisplayToText(backgroundColor);
            _selectedColor = null;
        } else if (ColorPopupDialogAction.NO_CHANGE.equals(backgroundColor)) {
            setColorDisplayToText(backgroundColor);
            _selectedColor = backgroundColor;
        } else {
            _colorDisplay.setBackground(Color.decode(backgroundColor));
            _colorDisplay.setText("");
            _selectedColor = backgroundColor;
        }

        // The shared chooser value gets null for DEFAULT and the stored string otherwise.
        UIUtils.setColorChooserValue(_edCommand, _selectedColor);
    }

    public String getSelectedColor() {
        return _selectedColor;
    }

    /**
     * Resets the background to white, because an earlier color pick may have tinted the field.
     */
    private void setColorDisplayToText(String text) {
        _colorDisplay.setText(text);
        _colorDisplay.setBackground(Color.white);
    }

    public PopupButton getColorPopoutButton() {
        return _colorPopoutButton;
    }
}
