package com.lorvoria.configtool;

/**
 * Model of the menu bar element: whether the editor shows its About menu.
 */
public class MenuElem
{
	private boolean aboutDialog = false;

	public void setAboutDialog(boolean b)
	{
		aboutDialog = b;
	}

	public boolean getAboutDialog()
	{
		return aboutDialog;
	}
}
