package com.lorvoria.components.widgets;

import javax.swing.JTabbedPane;

/**
 * The editor's JTabbedPane; ComponentFactory makes and sets it up.
 */
public class TabbedPane extends JTabbedPane {
}
