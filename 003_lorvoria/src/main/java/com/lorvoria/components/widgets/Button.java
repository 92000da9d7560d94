package com.lorvoria.components.widgets;

import javax.swing.JButton;

/**
 * The editor's JButton; ComponentFactory makes and sets it up.
 */
public class Button extends JButton {
}
