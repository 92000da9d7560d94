/*
 * Builds a menu bar from top-level actions whose sub-item lists use null entries as separators.
 * Setup can run on a TaskRunner thread, but every Swing change is passed to
 * SwingRunner.runOrInvokeLater. Menus are therefore added on the Swing thread, and the loaded
 * callback is queued after all of them.
 */
package com.lorvoria.editlive.java2.editor.ui.menubar;

import com.lorvoria.editlive.common.pool.TaskRunner;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.ui.PopupMenu;
import com.lorvoria.editlive.java2.editor.ui.toolbar.AbstractToolbar;
import com.lorvoria.editlive.util.core.VersionUtils;
import com.lorvoria.uitoolkit.JComponentFactory;
import com.lorvoria.uitoolkit.runner.SwingRunner;

import java.awt.Color;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class EMenuBar extends JMenuBar {

  private Runnable _loadedRunnable;

  /**
   * Applied only when _newUIEnabled is set, both to the bar and to each menu added through
   * add(JMenu).
   */
  private static final Color LORVORIA_BACKGROUND_COLOR = new Color(14738155);

  private boolean _newUIEnabled;

  /**
   * Leaves _newUIEnabled false and builds no menus.
   */
  EMenuBar() {
  }

  public EMenuBar(ConfigItem config, final LorvoriaAction[] menus,
                  boolean async, Runnable loadedRunnable) {
    JComponentFactory.setComponentOrientation(this);

    this._loadedRunnable = loadedRunnable;

    // The custom background is used only with the Lorvoria look and feel on Windows before Vista.
    _newUIEnabled =
      AbstractToolbar.getConfigUseLorvoriaLookAndFeel(config)
      && VersionUtils.IS_WINDOWS && !VersionUtils.IS_VISTA_OR_HIGHER;

    // The empty border depends only on the Windows version, not on the look-and-feel setting.
    if(VersionUtils.IS_WINDOWS && !VersionUtils.IS_VISTA_OR_HIGHER) {
      setBorder(BorderFactory.createEmptyBorder());
    }
    // Must come after _newUIEnabled is computed, or the bar would keep its default background.
    setBackgroundIfRequired(this);

    // In async mode the constructor returns before any menu exists, so callers learn of completion
    // through loadedRunnable.
    if (async) {
      TaskRunner.runAsync(new Runnable() {
        public void run() { setup(menus); }
      });
    } else {
      setup(menus);
    }
  }

  /**
   * Overridden so that every menu added to the bar, including those from addMenu, gets the custom
   * background.
   */
  public JMenu add(JMenu jMenu) {
    setBackgroundIfRequired(jMenu);
    return super.add(jMenu);
  }

  private void setBackgroundIfRequired(JComponent jcomponent) {
    if(_newUIEnabled)
      jcomponent.setBackground(LORVORIA_BACKGROUND_COLOR);
  }

  /**
   * Separator rules, traced for the items [null, A, null, null, B, null]. The leading null is
   * skipped because itemCount is 0. The repeated null is skipped because lastWasSeparator is true.
   * The trailing separator is added and then removed by addMenu. A menu with no non-null items is
   * never added.
   */
  protected void setup(LorvoriaAction[] menus) {
    for(int index = 0; index < menus.length; index++) {
      final LorvoriaAction menuAction = menus[index];
      final JMenu menu = new LorvoriaMenu(menuAction);
      boolean lastWasSeparator = false;
      int itemCount = 0;
      for (Iterator iterator = menuAction.getSubItems().iterator(); iterator.hasNext();) {
        LorvoriaAction itemAction = (LorvoriaAction) iterator.next();
        if (itemAction == null) {
          if (lastWasSeparator == false && itemCount > 0) {
            invokeOnSwingThread(new Runnable() {
              public void run() { menu.addSeparator(); }
            });
            lastWasSeparator = true;
          }
        } else {
          // A "color" value of TRUE makes a PopupMenu; a non-null sub-item list makes a submenu
          // that rebuilds itself on opening; anything else becomes a plain or check box item.
          if (Boolean.TRUE.equals(itemAction.getValue("color"))) {
            addItem(menu, new PopupMenu(itemAction));
            lastWasSeparator = false;
          } else if (itemAction.getSubItems() != null) {
            addItem(menu, new PopulatingJMenu(itemAction));
            lastWasSeparator = false;
          } else {
            addItem(menu, createMenuItem(itemAction));
            lastWasSeparator = false;
          }
          itemCount++;
        }
      }
      if (itemCount > 0) {
        addMenu(menu, lastWasSeparator);
      }
    }
    // Queued after every menu addition, so it runs once the bar is fully built.
    if (_loadedRunnable != null) {
      invokeOnSwingThread(_loadedRunnable);
    }
  }

  JMenuItem createMenuItem(LorvoriaAction itemAction) {
    // A "showcheckmark" value of Boolean.TRUE yields a check box item; any other value yields a
    // plain item.
    if (itemAction.getValue("showcheckmark") == Boolean.TRUE) {
      return new LorvoriaCheckBoxMenuItem(itemAction);
    } else {
      return new LorvoriaMenuItem(itemAction);
    }
  }

  private void addItem(final JMenu menu , final JMenuItem item) {
    invokeOnSwingThread(new Runnable() {
      public void run() { JComponentFactory.setComponentOrientation(item); menu.add(item); }
    });
  }

  private void addMenu(final JMenu menu, boolean hasTrailingSeparator) {
    invokeOnSwingThread(new Runnable() {
      public void run() {
        // Mnemonics are cleared on Mac.
        if (VersionUtils.IS_MAC) {
          menu.setMnemonic(-1);
        }
        EMenuBar.this.add(menu);
      }
    });
    // Removal is queued after the separator's own addition, so the last item is that trailing
    // separator when this runs.
    if (hasTrailingSeparator) {
      invokeOnSwingThread(new Runnable(){
        public void run() { menu.remove(menu.getItemCount() - 1); }
      });
    }
  }

  private void invokeOnSwingThread(Runnable runnable) {
    SwingRunner.runOrInvokeLater(runnable);
  }

}
