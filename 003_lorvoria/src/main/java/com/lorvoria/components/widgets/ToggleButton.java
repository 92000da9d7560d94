package com.lorvoria.components.widgets;

import javax.swing.JToggleButton;

/**
 * The editor's JToggleButton; ComponentFactory makes and sets it up.
 */
public class ToggleButton extends JToggleButton {
}
