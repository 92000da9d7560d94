package com.lorvoria.components.widgets;

import javax.swing.JCheckBoxMenuItem;

/**
 * The editor's JCheckBoxMenuItem; ComponentFactory makes and sets it up.
 */
public class CheckBoxMenuItem extends JCheckBoxMenuItem {
}
