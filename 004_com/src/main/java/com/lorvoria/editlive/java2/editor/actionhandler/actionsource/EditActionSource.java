/*
 * Creates edit actions by name: undo, redo, cut, copy, paste, paste special, select all and find.
 * Each gets a language string label and, where set, an icon, mnemonic and shortcut built from the
 * shared modifier key. Each also gets an EventFiringActionListener that raises a fixed event id to
 * either the main-only or the delegating listener. Enabled state comes from shared filters, except
 * for undo and redo, which each get a new filter registered for editor events. Any other name
 * returns null.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.actionsource;

import com.lorvoria.editlive.ephoxaction.filter.GenericEnabledFilter;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.actionhandler.EventFiringActionListener;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.VersionUtils;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class EditActionSource extends BaseLorvoriaActionSource {

    public EditActionSource(ActionHandler handler) {
        super(handler);
    }

    /**
     * Names are matched case-sensitively with equals, and a null name throws NullPointerException.
     */
    public LorvoriaAction create(String name) {
        LorvoriaAction action = null;
        if (name.equals("undo")) {
            action = new LorvoriaAction();
            action.putValue(LorvoriaAction.NAME, Languages.getString(250));
            action.putValue(LorvoriaAction.SMALL_ICON, getIcon("Undo16.gif"));
            action.putValue(LorvoriaAction.MNEMONIC_KEY, new Integer(KeyEvent.VK_U));
            // The accelerator uses the handler's modifier key, read once in the base constructor.
            action.putValue(LorvoriaAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Z,_modifierKey));

            // Undo raises event 3 on the main-only listener, not on the delegating listener used
            // by the clipboard actions.
            EventFiringActionListener firer = new EventFiringActionListener(3, null, -1);
            firer.addEventListener(_mainOnlyEventListener);
            action.addActionListener(firer);
            // A fresh filter is made on each call and registered with the editor, so it receives
            // editor events. Calling create twice therefore registers two filters.
            GenericEnabledFilter filter = new GenericEnabledFilter(1, "true", "false", false);
            addEditorEventListener(filter);
            action.addEnabledFilter(filter);

        } else if (name.equals("redo")) {
            action = new LorvoriaAction();
            action.putValue(LorvoriaAction.NAME, Languages.getString(211));
            action.putValue(LorvoriaAction.SMALL_ICON, getIcon("Redo16.gif"));
            action.putValue(LorvoriaAction.MNEMONIC_KEY, new Integer(KeyEvent.VK_R));
            // On Mac the shortcut is modifier plus Shift plus Z, and elsewhere it is modifier plus
            // Y, so redo never shares undo's modifier plus Z.
            if (VersionUtils.IS_MAC) {
                action.putValue(LorvoriaAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Z,_modifierKey | KeyEvent.SHIFT_DOWN_MASK));
            } else {
                action.putValue(LorvoriaAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Y,_modifierKey));
            }

            EventFiringActionListener firer = new EventFiringActionListener(2, null, -1);
            firer.addEventListener(_mainOnlyEventListener);
            action.addActionListener(firer);
            // Same pattern as undo, but with a first constructor argument of 0 instead of 1.
            GenericEnabledFilter filter = new GenericEnabledFilter(0, "true", "false", false);
            addEditorEventListener(filter);
            action.addEnabledFilter(filter);

        } else if (name.equals("cut")) {
            action = new LorvoriaAction();
            action.putValue(LorvoriaAction.NAME, Languages.getString(50));
            action.putValue(LorvoriaAction.SMALL_ICON, getIcon("Cut16.gif"));
            action.putValue(LorvoriaAction.MNEMONIC_KEY, new Integer(KeyEvent.VK_T));
            action.putValue(LorvoriaAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_X,_modifierKey));
            // showwhendisabled is set only on cut, copy, paste and select all.
            action.putValue("showwhendisabled", Boolean.TRUE);

            EventFiringActionListener firer = new EventFiringActionListener(31, null, -1);
            firer.addEventListener(_delegatingEventListener);
            action.addActionListener(firer);
            // Cut carries both the editable and the text-selected filters, while paste carries
            // only the editable one and copy only the text-selected one.
            action.addEnabledFilter(_editableEnabledFilter);
            action.addEnabledFilter(_textSelectedEnabledFilter);

        } else if (name.equals("copy")) {
            action = new LorvoriaAction();
            action.putValue(LorvoriaAction.NAME, Languages.getString(48));
            action.putValue(LorvoriaAction.SMALL_ICON, getIcon("Copy16.gif"));
            action.putValue(LorvoriaAction.MNEMONIC_KEY, new Integer(KeyEvent.VK_C));
            action.putValue(LorvoriaAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C,_modifierKey));
            action.putValue("showwhendisabled", Boolean.TRUE);

            EventFiringActionListener firer = new EventFiringActionListener(32, null, -1);
            firer.addEventListener(_delegatingEventListener);
            // copy is disabled when no text is selected
            action.addEnabledFilter(_textSelectedEnabledFilter);
            // Copy gets no editable filter, unlike cut and paste.
            action.addActionListener(firer);

        } else if (name.equals("paste")) {
            action = new LorvoriaAction();
            action.putValue(LorvoriaAction.NAME, Languages.getString(206));
            action.putValue(LorvoriaAction.SMALL_ICON, getIcon("Paste16.gif"));
            action.putValue(LorvoriaAction.MNEMONIC_KEY, new Integer(KeyEvent.VK_P));
            action.putValue(LorvoriaAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_V,_modifierKey));
            action.putValue("showwhendisabled", Boolean.TRUE);

            EventFiringActionListener firer = new EventFiringActionListener(33, null, -1);
            firer.addEventListener(_delegatingEventListener);
            action.addActionListener(firer);
            action.addEnabledFilter(_editableEnabledFilter);

        } else if (name.equals("pastespecial")) {
            action = new LorvoriaAction();
            action.putValue(LorvoriaAction.NAME, Languages.getString(1158));
            action.putValue(LorvoriaAction.MNEMONIC_KEY, new Integer(KeyEvent.VK_S));

            EventFiringActionListener firer = new EventFiringActionListener(252, null, -1);
            firer.addEventListener(_delegatingEventListener);
            action.addActionListener(firer);
            // Paste special is the only edit action given the design view filter, on top of the
            // editable one.
            action.addEnabledFilter(_designViewFilter);
            action.addEnabledFilter(_editableEnabledFilter);

        } else if (name.equals("selectall")) {
            action = new LorvoriaAction();
            action.putValue(LorvoriaAction.NAME, Languages.getString(223));
            action.putValue(LorvoriaAction.MNEMONIC_KEY, new Integer(KeyEvent.VK_L));
            action.putValue(LorvoriaAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_A,_modifierKey));
            action.putValue("showwhendisabled", Boolean.TRUE);

            // Select all has no enabled filter, so nothing added here disables it.
            EventFiringActionListener firer = new EventFiringActionListener(34, null, -1);
            firer.addEventListener(_delegatingEventListener);
            action.addActionListener(firer);

        } else if (name.equals("find")) {
            action = new LorvoriaAction();
            action.putValue(LorvoriaAction.NAME, Languages.getString(70));
            action.putValue(LorvoriaAction.SMALL_ICON, getIcon("find_16.png"));
            action.putValue(LorvoriaAction.MNEMONIC_KEY, new Integer(KeyEvent.VK_F));
            action.putValue(LorvoriaAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F,_modifierKey));

            // Find, like undo and redo, goes to the main-only listener, and it has no enabled
            // filter.
            EventFiringActionListener firer = new EventFiringActionListener(77, null, -1);
            firer.addEventListener(_mainOnlyEventListener);
            action.addActionListener(firer);
        }

        return action;
    }
}
