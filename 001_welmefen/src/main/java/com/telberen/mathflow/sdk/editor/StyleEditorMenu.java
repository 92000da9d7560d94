/*
 * Adapts the inherited style-editor menu for the SDK: the three constructors pass a frame, dialog
 * or applet host and the editor panel straight to the superclass, and only the help menu is
 * rebuilt, with two fixed SDK entries split by a separator.
 */
package com.telberen.mathflow.sdk.editor;

import java.awt.Font;

import javax.swing.JApplet;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;

import welmefen.app.StyleEditorPanel;
import welmefen.editor.StyleEditorJMenu;

public class StyleEditorMenu extends StyleEditorJMenu
{
    public StyleEditorMenu(JFrame frame, StyleEditorPanel ed)
    {
        super(frame, ed);
    }

    public StyleEditorMenu(JDialog dialog, StyleEditorPanel ed)
    {
        super(dialog, ed);
    }

    public StyleEditorMenu(JApplet applet, StyleEditorPanel ed)
    {
        super(applet, ed);
    }

    protected void makeHelpMenu(Font font)
    {
        setupTopMenu(helpMenu, font);
        helpMenu.add(new JMenuItem("MathFlow SDK Help"));
        helpMenu.addSeparator();
        helpMenu.add(new JMenuItem("About MathFlow SDK"));
        // Runs after the items are added, so the count it receives covers all three entries, the
        // separator included.
        setupSubMenu(helpMenu, font, helpMenu.getItemCount());
    }
}
