package com.lorvoria.components.widgets;

import javax.swing.JTextPane;

/**
 * The editor's JTextPane; ComponentFactory makes and sets it up.
 */
public class TextPane extends JTextPane {
}
