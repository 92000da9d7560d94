/*
 * Builds the File, Edit and Preferences menus of the equation editor and maps their item texts to
 * editor actions. Each make method adds items with mnemonics and accelerators, records the
 * position of items whose enabled state changes later, and then hands the menu to setupSubMenu.
 * actionPerformed matches the action command against item texts, sends most of them to the editor
 * panel as command numbers or direct calls, and passes the rest to the superclass. While the frame
 * shows its about box, every menu command is ignored.
 */
package welmefen.editor;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import welmefen.app.StyleEditorPanel;

/**
 * This class creates the menu bar for the WebEq onscreen editor
 *
 */
public class WebEQEditorJMenu extends StyleEditorJMenu {
    /**
     * Kept with its own type so isMenuEnabled can ask whether the about box is showing.
     */
    private EditorFrame editorFrame;
    /**
     * Position of the Save item in fileMenu, counting separators; set in makeFileMenu and used by
     * updateSaveMenu and the save enable and disable methods.
     */
    protected int SAVE_MENU;

    public WebEQEditorJMenu(EditorFrame editorFrameIn, StyleEditorPanel editorPanelIn) {
        super(editorFrameIn, editorPanelIn);
        editorFrame = editorFrameIn;
    }

    protected boolean makeFileMenu(Font menuFont) {
        setupTopMenu(fileMenu, menuFont);

        JMenuItem item;

        item = new JMenuItem("New");
        // CTRL_MASK makes each accelerator a Ctrl plus letter shortcut, for example Ctrl+N for
        // New.
        item.setAccelerator(KeyStroke.getKeyStroke('N', InputEvent.CTRL_MASK));
        item.setMnemonic('N');
        fileMenu.add(item);

        fileMenu.addSeparator();

        item = new JMenuItem("Open MathML...");
        item.setMnemonic('O');
        item.setAccelerator(KeyStroke.getKeyStroke('O', InputEvent.CTRL_MASK));
        fileMenu.add(item);

        item = new JMenuItem("Save");
        item.setMnemonic('S');
        item.setAccelerator(KeyStroke.getKeyStroke('S', InputEvent.CTRL_MASK));
        fileMenu.add(item);
        // Taken right after the add, so it is the new item's index: New 0, separator 1, Open
        // MathML 2, Save 3.
        SAVE_MENU = fileMenu.getItemCount() - 1;

        fileMenu.addSeparator();

        item = new JMenuItem("Save As HTML Applet...");
        item.setMnemonic('H');

        fileMenu.add(item);
        item = new JMenuItem("Save As Image...");
        item.setMnemonic('I');

        fileMenu.add(item);
        item = new JMenuItem("Save As MathML...");
        item.setMnemonic('M');

        fileMenu.add(item);

        fileMenu.addSeparator();

        item = new JMenuItem("Quit");
        item.setMnemonic('Q');
        item.setAccelerator(KeyStroke.getKeyStroke('Q', InputEvent.CTRL_MASK));
        fileMenu.add(item);

        // This must come after SAVE_MENU is set, since the disable method looks the item up by
        // that index; updateSaveMenu enables it later.
        disableSaveMenu();

        setupSubMenu(fileMenu, menuFont, fileMenu.getItemCount());

        return true;
    }

    protected void makeEditMenu(Font menuFont) {
        setupTopMenu(editMenu, menuFont);

        JMenuItem item;
        JMenu subMenu;

        item = new JMenuItem("Undo");
        item.setAccelerator(KeyStroke.getKeyStroke('U', InputEvent.CTRL_MASK));
        item.setMnemonic('U');
        editMenu.add(item);
        // Indices are positions in editMenu including separators: Undo 0, separator 1, Characters
        // 2, separator 3, Cut 4, Copy 5, Paste 6.
        UNDO_MENU = editMenu.getItemCount() - 1;
        editMenu.addSeparator();

        subMenu = new JMenu("Characters");
        subMenu.setMnemonic('H');
        item = new JMenuItem("Group");
        subMenu.add(item);
        // GROUP_MENU and UNGROUP_MENU index the Characters submenu, giving 0 and 1, not positions
        // in editMenu.
        GROUP_MENU = subMenu.getItemCount() - 1;
        item.setMnemonic('G');
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_BRACERIGHT, InputEvent.CTRL_MASK));
        item = new JMenuItem("Ungroup");
        subMenu.add(item);
        UNGROUP_MENU = subMenu.getItemCount() - 1;
        item.setMnemonic('U');
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_BRACELEFT, InputEvent.CTRL_MASK));
        setupSubMenu(subMenu, menuFont, subMenu.getItemCount());
        editMenu.add(subMenu);
        CHARS_MENU = editMenu.getItemCount() - 1;
        editMenu.addSeparator();

        item = new JMenuItem("Cut");
        item.setAccelerator(KeyStroke.getKeyStroke('X', InputEvent.CTRL_MASK));
        item.setMnemonic('T');
        editMenu.add(item);
        CUT_MENU = editMenu.getItemCount() - 1;

        item = new JMenuItem("Copy");
        item.setAccelerator(KeyStroke.getKeyStroke('C', InputEvent.CTRL_MASK));
        item.setMnemonic('C');
        editMenu.add(item);
        COPY_MENU = editMenu.getItemCount() - 1;
        item = new JMenuItem("Paste");
        item.setAccelerator(KeyStroke.getKeyStroke('V', InputEvent.CTRL_MASK));
        item.setMnemonic('P');
        editMenu.add(item);
        PASTE_MENU = editMenu.getItemCount() - 1;

        item = new JMenuItem("Select All");
        item.setMnemonic('A');
        item.setAccelerator(KeyStroke.getKeyStroke('A', InputEvent.CTRL_MASK));
        editMenu.add(item);

        subMenu = new JMenu("Copy Special");
        subMenu.setMnemonic('Y');
        item = new JMenuItem("Copy As HTML Applet Tag...");
        item.setMnemonic('H');
        subMenu.add(item);
        item = new JMenuItem("Copy As MathML...");
        item.setMnemonic('M');
        subMenu.add(item);

        subMenu.addSeparator();

        item = new JMenuItem("Copy MathPlayer Declaration");
        item.setMnemonic('T');
        subMenu.add(item);

        item = new JMenuItem("Copy Math Stylesheet Declaration");
        item.setMnemonic('S');
        subMenu.add(item);

        item = new JMenuItem("Copy Firefox Declaration");
        item.setMnemonic('F');
        subMenu.add(item);


        setupSubMenu(subMenu, menuFont, subMenu.getItemCount());
        editMenu.add(subMenu);

        editMenu.addSeparator();

        item = new JMenuItem("Show System Clipboard");
        item.setMnemonic('S');

        editMenu.add(item);

        // undo, cut and copy start disabled

        disableUndoMenu();
        disableCutMenu();
        disableCopyMenu();

        setupSubMenu(editMenu, menuFont, editMenu.getItemCount());
    }

    protected void makePreferenceMenu(Font menuFont) {
        setupTopMenu(preferencesMenu, menuFont);

        JMenuItem item;

        // Preference items have mnemonics only; their texts are matched by the Export prefixes in
        // actionPerformed.
        item = new JMenuItem("Applet Export...");
        item.setMnemonic('A');
        preferencesMenu.add(item);

        item = new JMenuItem("Image Export...");
        item.setMnemonic('I');
        preferencesMenu.add(item);

        item = new JMenuItem("MathML Export...");
        item.setMnemonic('M');
        preferencesMenu.add(item);

        preferencesMenu.addSeparator();

        item = new JMenuItem("General Editing...");
        item.setMnemonic('G');
        preferencesMenu.add(item);

        setupSubMenu(preferencesMenu, menuFont, preferencesMenu.getItemCount());
    }

    /**
     * The menu items here set no action command of their own, so Swing reports each item's text,
     * which the prefixes below match.
     */
    public void actionPerformed( ActionEvent ev) {
        if (!isMenuEnabled())
        {
            return;
        }

        String cmd = ev.getActionCommand();

        // Order matters: each Save As item also starts with Save, so those three are tested before
        // the plain Save branch.
        if (cmd.startsWith("Open MathML")) {
            editorPanel.eqOpen();
        } else if (cmd.startsWith("Save As HTML Applet")) {
            editorPanel.processCommandID( 149 );
        } else if (cmd.startsWith("Save As Image")) {
            editorPanel.processCommandID( 150 );
        } else if (cmd.startsWith("Save As MathML")) {
            editorPanel.processCommandID( 151 );
        } else if (cmd.startsWith("Save")) {
            editorPanel.eqSave();
        } else if (cmd.startsWith("Copy As MathML")) {
            editorPanel.processCommandID( 146 );
        } else if (cmd.startsWith("Copy As HTML Image")) {
            editorPanel.processCommandID( 147 );
        } else if (cmd.startsWith("Copy As HTML Applet")) {
            editorPanel.processCommandID( 145 );
        } else if (cmd.startsWith("Copy MathPlayer Declaration")) {
            editorPanel.processCommandID( 209 );
        } else if (cmd.startsWith("Copy Math Stylesheet Declaration")) {
            editorPanel.processCommandID( 210 );
        } else if (cmd.startsWith("Copy Firefox Declaration")) {
            editorPanel.processCommandID( 211 );
        } else if (cmd.startsWith("Image Export")) {
            editorPanel.processCommandID( 143 );
        } else if (cmd.startsWith("MathML Export")) {
            editorPanel.processCommandID( 144 );
        } else if (cmd.startsWith("Applet Export")) {
            editorPanel.processCommandID( 141 );
        } else {
            // Any text not matched above is passed on to the superclass handler.
            super.actionPerformed(ev);
        }
    }


    /**
     * False while the frame's about box is showing, which makes actionPerformed ignore every menu
     * command.
     */
    protected boolean isMenuEnabled() {
        if (editorFrame.isAboutBoxShowing()) {
            return false;
        } else {
            return true;
        }
    }

    // ----------------------------------------------------------------------------------------
    // public methods to allow public enabling and disabling of menu components (edits)
    public void updateSaveMenu(String tokenIdentifier) {
        // tokenIdentifier must not be null, since its length is read; for "eq1" the item reads
        // "Save eq1" and is enabled, while an empty token leaves "Save " disabled.
        JMenuItem saveMenuItem = fileMenu.getItem(SAVE_MENU);

        saveMenuItem.setText("Save " + tokenIdentifier);
        if (tokenIdentifier.length() > 0) {
            enableSaveMenu();
        } else {
            disableSaveMenu();
        }
    }

    private void disableSaveMenu() {
        JMenuItem saveMenuItem = fileMenu.getItem(SAVE_MENU);

        saveMenuItem.setEnabled(false);
    }

    private void enableSaveMenu() {
        JMenuItem saveMenuItem = fileMenu.getItem(SAVE_MENU);

        saveMenuItem.setEnabled(true);
    }

}
