package com.lorvoria.components.widgets;

import javax.swing.JLabel;

/**
 * The editor's JLabel; ComponentFactory makes and sets it up.
 */
public class Label extends JLabel {
}
