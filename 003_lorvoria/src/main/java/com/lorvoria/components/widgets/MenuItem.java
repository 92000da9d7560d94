package com.lorvoria.components.widgets;

import javax.swing.JMenuItem;

/**
 * The editor's JMenuItem; ComponentFactory makes and sets it up.
 */
public class MenuItem extends JMenuItem {
}
