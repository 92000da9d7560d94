package com.lorvoria.components.widgets;

import javax.swing.JRadioButton;

/**
 * The editor's JRadioButton; ComponentFactory makes and sets it up.
 */
public class RadioButton extends JRadioButton {
}
