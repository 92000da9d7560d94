package com.lorvoria.editlive.java2.editor.ui.menubar;

import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.uitoolkit.JComponentFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Top-level menu whose text is translated from the action name and follows later name changes.
 */
public class LorvoriaMenu extends JMenu {

  private final PropertyChangeListener _actionChangeListener = new MenuActionChangeListener();

  /**
   * Creates a <code>JMenu</code> with the specified <code>Action</code>.
   *
   * @param a the <code>Action</code> to attach to the menu
   */
  public LorvoriaMenu(Action a) {
    super();
    JComponentFactory.setComponentOrientation(this);
    setAction(a);
  }

  public JMenuItem add(JMenuItem menuItem) {
    return super.add(menuItem);
  }

  /**
   * Sets the <code>JMenu</code>'s properties from the
   * <code>Action</code> specified, translating the menu name and
   * taking the mnemonic from it.
   *
   * @param a the <code>Action</code> from which to get the properties
   *          for this <code>JMenu</code>.
   */
  protected void configurePropertiesFromAction(Action a) {
    super.configurePropertiesFromAction(a);
    // A null name leaves the text set by JMenu in place.
    if (a.getValue(Action.NAME) != null) {
      String menuName = (String) a.getValue(Action.NAME);
      setNameFromAction(menuName);
    }
  }

  private void setNameFromAction(String mn) {
    String menuName = mn;
    // Built-in menu names are matched ignoring case and replaced by translated strings. Any other
    // name is used as given.
    if (menuName.equalsIgnoreCase("lorvoria_filemenu")) {
      menuName = Languages.getString(1233);
    } else if (menuName.equalsIgnoreCase("lorvoria_editmenu")) {
      menuName = Languages.getString(1234);
    } else if (menuName.equalsIgnoreCase("lorvoria_viewmenu")) {
      menuName = Languages.getString(1235);
    } else if (menuName.equalsIgnoreCase("lorvoria_insertmenu")) {
      menuName = Languages.getString(1236);
    } else if (menuName.equalsIgnoreCase("lorvoria_formatmenu")) {
      menuName = Languages.getString(1237);
    } else if (menuName.equalsIgnoreCase("lorvoria_toolsmenu")) {
      menuName = Languages.getString(1238);
    } else if (menuName.equalsIgnoreCase("lorvoria_tablemenu")) {
      menuName = Languages.getString(1239);
    } else if (menuName.equalsIgnoreCase("lorvoria_formmenu")) {
      menuName = Languages.getString(1289);
    } else if (menuName.equalsIgnoreCase("lorvoria_trackchangesmenu")) {
      menuName = Languages.getString(1524);
    } else if (menuName.equalsIgnoreCase("lorvoria_plugins")) {
      menuName = Languages.getString(1529);
    } else if (menuName.equalsIgnoreCase("lorvoria_help")) {
      menuName = Languages.getString(1436);
    }

    // The character after '&' becomes the mnemonic and the '&' is removed
    int ampIndex = menuName.indexOf('&');
    // With no '&', or with '&' as the last character, the text and mnemonic are left unchanged.
    // Only the first '&' counts, so "&File" gives mnemonic 'F' and text "File".
    if (ampIndex < 0 || ampIndex+1 >= menuName.length()) {
      ;
    } else {
      setMnemonic(menuName.charAt(ampIndex+1));
      menuName = menuName.substring(0, ampIndex) + menuName.substring(ampIndex+1);
    }
    setText(menuName);
  }

  /**
   * Sets the <code>Action</code> for this menu, moving the name change
   * listener from the previous action to the new one.
   *
   * @param a the <code>Action</code> for this menu
   */
  public void setAction(Action a) {
    // The listener is moved so that name changes on an old action no longer rename this menu.
    if (getAction() != null) {
      Action current = getAction();
      current.removePropertyChangeListener(_actionChangeListener);
    }

    super.setAction(a);
    a.addPropertyChangeListener(_actionChangeListener);
  }

  private class MenuActionChangeListener implements PropertyChangeListener {
    public void propertyChange(PropertyChangeEvent evt) {
      // Only name changes are handled, and the new name is translated the same way as the initial
      // one.
      if (evt.getPropertyName().equals(Action.NAME)) {
        setNameFromAction((String) evt.getNewValue());
      }
    }
  }
}
