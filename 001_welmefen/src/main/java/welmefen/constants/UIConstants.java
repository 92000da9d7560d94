package welmefen.constants;

import java.awt.Color;
import java.awt.Font;

import javax.swing.UIManager;

import welmefen.util.SystemInfo;

/**
 * Fonts and colors of the editor windows.
 */
public class UIConstants
{
  public static final Font DIALOG_FONT = new Font("Dialog", Font.PLAIN, 12);
  public static final Font MENU_FONT = new Font("Dialog", Font.PLAIN, 12);
  public static final Font EDITOR_FONT = new Font("Dialog", Font.PLAIN, 12);
  public static final Font FRAME_FONT = new Font("Dialog", Font.PLAIN, 11);
  public static final Font RULER_FONT = new Font("Dialog", Font.PLAIN, 9);
  public static final Color MAIN_PANEL_BACKGROUND = new Color(212, 208, 200);
  public static final Color BUTTON_PANEL_BACKGROUND = new Color(192, 188, 180);

  /** On Windows the menus use the editor's menu font. */
  public static void initWindowsMenuFont()
  {
    if (SystemInfo.OS_NAME.startsWith("windows")) {
      UIManager.put("Menu.font", MENU_FONT);
      UIManager.put("MenuItem.font", MENU_FONT);
    }
  }

  /** On Windows the menus use the editor's background color. */
  public static void initWindowsMenuColor()
  {
    if (SystemInfo.OS_NAME.startsWith("windows")) {
      UIManager.put("MenuBar.background", MAIN_PANEL_BACKGROUND);
      UIManager.put("Menu.background", MAIN_PANEL_BACKGROUND);
    }
  }
}
