/*
 * Stand-in for the Windows look and feel's combo box UI, which only the JDKs built for Windows
 * carry: elsewhere the editor's Windows combo boxes use the basic combo box UI.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicComboBoxUI;

public class WindowsComboBoxUI extends BasicComboBoxUI {
}
