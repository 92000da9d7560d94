/*
 * Context menu built once, from an action's sub-items. Null entries become separators, entries
 * with sub-items become nested populating menus, and the rest become plain menu items. Each time
 * the menu is shown, disabled entries are hidden unless their action is marked "showwhendisabled",
 * and redundant separators are hidden. Each time it is hidden, components with the
 * "spellCheckEntry" client property are removed from the menu.
 */
package com.lorvoria.editlive.java2.editor.context;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.ui.menubar.LorvoriaMenuItem;
import com.lorvoria.editlive.java2.editor.ui.menubar.PopulatingJMenu;

import java.awt.Component;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class ContextPopupMenu extends JPopupMenu {

    private final LorvoriaAction _action;

    public ContextPopupMenu(LorvoriaAction action) {
        _action = action;
        populateMenu();
    }

    public void setVisible(boolean b) {
        if (b) {
            hideDisabledMenuItems();
        } else {
            // Matches are collected first and removed afterwards, because removing inside the
            // index loop would shift later components and skip some.
            final List remove = new LinkedList();
            for (int i = 0; i < getComponentCount(); i++) {
                final Component c = getComponent(i);
                if (c != null && c instanceof JComponent) {
                    final JComponent jc = (JComponent) c;
                    if (jc.getClientProperty("spellCheckEntry") != null) {
                        remove.add(jc);
                    }
                }
            }
            for (Object aRemove : remove) {
                remove((Component) aRemove);
            }
        }
        super.setVisible(b);
    }

    protected void hideDisabledMenuItems() {
        // True once a visible item appears after the last separator or the menu start. A separator
        // is shown only when this is true, so leading and doubled separators disappear. For A,
        // separator, B (disabled), separator, C: the first separator stays and the second is
        // hidden.
        boolean menuSinceLastSeparator = false;
        for (int i = 0; i < getComponentCount(); i++) {
            final Component c = getComponent(i);
            if (c != null) {
                if (c instanceof Separator) {
                    c.setVisible(menuSinceLastSeparator);
                    menuSinceLastSeparator = false;
                } else {
                    // The value is compared by identity with Boolean.TRUE, so only that instance
                    // keeps a disabled item visible.
                    if (c instanceof AbstractButton && ((AbstractButton) c).getAction().getValue("showwhendisabled") == Boolean.TRUE) {
                        c.setVisible(true);
                    } else {
                        c.setVisible(c.isEnabled());
                    }
                    menuSinceLastSeparator = menuSinceLastSeparator || c.isVisible();
                }
            } else {
                menuSinceLastSeparator = false;
            }
        }
        // For A, separator, B (disabled), the loop leaves the separator visible, and this pass
        // hides it.
        if (getComponentCount() > 0 && !menuSinceLastSeparator) {
            // no visible item follows the last separator, so hide the last visible separator
            for (int i = getComponentCount() - 1; i >= 0; i--) {
                final Component c = getComponent(i);
                if (c instanceof Separator && c.isVisible()) {
                    c.setVisible(false);
                    break;
                }
            }
        }
    }

    protected void populateMenu() {
        final List items = _action.getSubItems();
        // A null list leaves the menu empty.
        if (items == null) return;

        for (Object item1 : items) {
            LorvoriaAction item = (LorvoriaAction) item1;
            if (item == null) {
                addSeparator();
            } else if (item.hasSubItems()) {
                final JMenu menu = new PopulatingJMenu(item);
                add(menu);
            } else {
                final JMenuItem menuItem = new LorvoriaMenuItem(item);
                add(menuItem);
            }
        }
    }

    public LorvoriaAction getAction() {
        return _action;
    }

}
