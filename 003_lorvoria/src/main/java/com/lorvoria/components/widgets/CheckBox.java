package com.lorvoria.components.widgets;

import javax.swing.JCheckBox;

/**
 * The editor's JCheckBox; ComponentFactory makes and sets it up.
 */
public class CheckBox extends JCheckBox {
}
