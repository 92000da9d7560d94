package com.lorvoria.configtool;

import java.util.LinkedList;

/**
 * The menus of the editor's menu bar, in order. Entries are held as the labels that
 * XMLReadWrite maps to and from the entry names of the configuration file.
 */
public class MenuItemsList
{
	/**
	 * Every label XMLReadWrite reads and writes by name, in the order of its tables. Any other
	 * entry name is shown without its "mnu" prefix.
	 */
	public static final String[] LABELS = {
		"< Menu Separator >", "Select All", "Insert Table", "Insert Row or Column",
		"Insert Cell", "Delete Row", "Delete Column", "Delete Cell", "Cell Properties",
		"Table Properties", "Local Image", "Server Library Image", "View Source",
		"Window View", "Hyperlink", "Horizontal Line", "Style", "Font", "Size", "Bold",
		"Italic", "Underline", "Increase Indent", "Decrease Indent", "List", "Align",
		"Save As", "Word Count", "Split Cell", "Merge Cells", "Show/Hide Gridlines",
		"Super/Sub Script Text", "Edit List Properties", "Row Properties",
		"Column Properties", "Text Color", "Text Highlighter Color", "Strikethrough Text",
		"Remove Formatting", "Font Submenu", "Style Submenu", "Size Submenu"};

	LinkedList list = new LinkedList();

	/**
	 * Appends a menu. XMLReadWrite fills a menu first and then appends it.
	 */
	public void add(MenuItem m)
	{
		list.add(m);
	}

	/**
	 * Appends an entry label to the menu m.
	 */
	public void add(MenuItem m, String label)
	{
		m.add(label);
	}

	public Object[] getMenuItems()
	{
		return list.toArray();
	}

	public void clear()
	{
		list.clear();
	}
}
