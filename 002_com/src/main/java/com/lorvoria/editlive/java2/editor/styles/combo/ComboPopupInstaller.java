/*
 * Helpers for combo boxes of LorvoriaAction entries: picking the entry with the widest name,
 * dropping heading entries, and swapping a WidePopup into a combo's UI. The swap works through
 * reflection on BasicComboBoxUI's protected popup and listBox fields and its install and uninstall
 * methods.
 */
package com.lorvoria.editlive.java2.editor.styles.combo;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.fn.Lists;
import com.lorvoria.functional.function.Function;
import com.lorvoria.reflect.Reflection;
import com.lorvoria.components.ComponentFactory;

import java.awt.FontMetrics;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.ComboPopup;

public final class ComboPopupInstaller {

  private static final Log LOG = LogFactory.getLog(ComboPopupInstaller.class);

  private ComboPopupInstaller() {
  }

  /**
   * Measures each action's NAME in the given font metrics and keeps the first strictly widest one,
   * so names of 30, 50 and 50 pixels return the second. An empty list, or one whose names all
   * measure 0, yields null.
   */
  static LorvoriaAction widestAction(List<LorvoriaAction> actions, FontMetrics fm) {
    int width = 0;
    LorvoriaAction ret = null;

    for (LorvoriaAction action : actions) {
      LorvoriaAction act = action;
      int actionWidth;
      if ((actionWidth = fm.stringWidth((String) act.getValue(Action.NAME))) > width) {
        width = actionWidth;
        ret = act;
      }
    }
    return ret;
  }

  public static List<LorvoriaAction> withoutHeadings(List<LorvoriaAction> toCopy) {
    return Lists.filter(new Function() {
      public final Object/*{boolean}*/ apply(Object o) {
        LorvoriaAction a = (LorvoriaAction) o;
        // Null entries are dropped too, and any non-null IS_STYLE_HEADING value counts as a
        // heading here.
        return a != null && a.getValue("IS_STYLE_HEADING") == null;
      }
    }, toCopy);
  }

  public static void installPopup(JComboBox combo) {
    try {
      ComboBoxUI ui = combo.getUI();
      Field popupField = Reflection.getField(BasicComboBoxUI.class, "popup");
      Field listBoxField = Reflection.getField(BasicComboBoxUI.class, "listBox");
      // Have to remove some of the listeners in order to swap in a new popup.
      WidePopup popup = new WidePopup(combo);
      ComponentFactory.configurePopup(popup);
      // Components and listeners come off before the fields change so the old popup's handlers are
      // detached; reinstalling afterwards attaches the UI to the new popup and list.
      invokeBasicMethod(ui, "uninstallComponents");
      invokeBasicMethod(ui, "uninstallListeners");
      ComboPopup oldPopup = (ComboPopup) popupField.get(ui);
      if (oldPopup != null) {
        // Lets the old popup release its own listeners before it is replaced.
        oldPopup.uninstallingUI();
      }
      popupField.set(ui, popup);
      listBoxField.set(ui, popup.getList());
      invokeBasicMethod(ui, "installListeners");
      invokeBasicMethod(ui, "installComponents");
    } catch (NoSuchFieldException nsfe) {
      LOG.warn("Error installing popup", nsfe);
    } catch (IllegalAccessException e) {
      LOG.warn("Error installing popup", e);
    } catch (NoSuchMethodException e) {
      LOG.warn("Error installing popup", e);
    } catch (InvocationTargetException e) {
      LOG.warn("Error installing popup", e);
    }
  }

  private static void invokeBasicMethod(ComboBoxUI ui, String name) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
    // Looks the method up on BasicComboBoxUI itself, so the UI must be that class or a subclass.
    Method method = BasicComboBoxUI.class.getDeclaredMethod(name);
    method.setAccessible(true);
    method.invoke(ui);
  }
}
