package com.lorvoria.components.widgets;

import javax.swing.JTable;

/**
 * The editor's JTable; ComponentFactory makes and sets it up.
 */
public class Table extends JTable {
}
