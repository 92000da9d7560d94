package welmefen.sourceeditor;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

/**
 * The menu bar for the source editor. The menus come from the editor util.
 */
public class SourceEditorMenu extends JMenuBar
{
	/**
	 * The file menu
	 */
	protected JMenu fileMenu;

	/**
	 * The edit menu
	 */
	protected JMenu editMenu;

	/**
	 * The source menu
	 */
	protected JMenu sourceMenu;

	/**
	 * The help menu
	 */
	protected JMenu helpMenu;

	/**
	 * The source editor utils
	 */
	protected SourceEditorUtil editorUtil;

	/**
	 * Constructor for the Menu for the source editor
	 */
	public SourceEditorMenu(SourceEditorUtil _editorUtil)
	{
		super();
		editorUtil = _editorUtil;
		initUI();
	}
	/**
	 * The main method for initializing the menu items	
	 */
	protected void initUI()
	{
		// The order of the add calls fixes the left-to-right order: File, Edit, Source, Help.
		makeFileMenu();
		makeEditMenu();
		makeSourceMenu();
		makeHelpMenu();
		add(fileMenu);
		add(editMenu);
		add(sourceMenu);
		add(helpMenu);
	}

	/**
	 * Makes up the file menu for the editor
	 */
	protected void makeFileMenu()
	{
		fileMenu = editorUtil.createFileMenu();
	}

	/**
	 * Makes up the edit menu for the editor
	 */
	protected void makeEditMenu()
	{
		editMenu = editorUtil.createEditMenu();
		editMenu.addSeparator();
		Action action = editorUtil.getActionByName(SourceEditorKit.FIND_ACTION);
		JMenuItem menuItem = new JMenuItem(action);
		// The item text replaces the action's name. Ctrl+F is the accelerator.
		menuItem.setText("Find/Replace");
		menuItem.setAccelerator(KeyStroke.
												getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK));
		menuItem.setMnemonic(KeyEvent.VK_F);
		editMenu.add(menuItem);
	}

	/**
	 * Makes up the Source menu for the editor
	 */
	protected void makeSourceMenu()
	{
		sourceMenu = editorUtil.createSourceMenu();
	}

	/**
	 * Makes up the Help menu for the editor
	 */
	protected void makeHelpMenu()
	{
		helpMenu = editorUtil.createHelpMenu();
	}

	/**
	 * Call this after initUI, because only menus and items that already exist get styled.
	 */
	public void initMenu(Font font, Color color)
	{
		// font and background
		this.setBackground(color);
		this.setFont(font);
		setBorderPainted(false);
		// goes through all components and
		// colors them accordingly
		for (int i = 0; i < this.getMenuCount(); i++) {
			JMenu menu = this.getMenu(i);
			menu.setFont(font);
			menu.setBackground(color);
			JPopupMenu popMenu = menu.getPopupMenu();
			popMenu.setBackground(color);
			for (int j = 0; j < menu.getItemCount(); j++) {
				JMenuItem item = menu.getItem(j);
				// getItem returns null for separators, so they are skipped.
				if (item != null) {
					item.setFont(font);
					item.setBackground(color);
				}
			}
		}
	}
}
