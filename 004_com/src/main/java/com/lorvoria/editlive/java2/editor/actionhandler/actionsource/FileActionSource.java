/*
 * Creates file actions by name: new, open, save, save as and three dav variants. Each gets a
 * language string label and, where set, an icon, mnemonic and shortcut. Each also gets an
 * EventFiringActionListener that raises a fixed event id to the delegating listener when
 * triggered. An unknown name returns null.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.actionsource;

import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.actionhandler.EventFiringActionListener;
import com.lorvoria.editlive.languages.Languages;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class FileActionSource extends BaseLorvoriaActionSource{

    public FileActionSource(ActionHandler handler) {
        super(handler);
    }

	/**
	 * Matching uses equals on the exact lower-case name, so other spellings fall through to null.
	 */
	public LorvoriaAction create(String name) {
        LorvoriaAction action = null;
		if (name.equals("new")) {
			action = new LorvoriaAction();
			action.putValue(LorvoriaAction.NAME, Languages.getString(115));
			action.putValue(LorvoriaAction.SMALL_ICON, getIcon("NewDocument16.gif"));
			action.putValue(LorvoriaAction.MNEMONIC_KEY, new Integer(KeyEvent.VK_N));
			action.putValue(LorvoriaAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_N,_modifierKey));

			// New raises event 79 and open raises 78, both through the delegating listener, as
			// every action in this class does.
			EventFiringActionListener firer = new EventFiringActionListener(79, null, -1);
			firer.addEventListener(_delegatingEventListener);
			action.addActionListener(firer);
			// Only new and open carry the editable filter; the save and dav actions get no enabled
			// filter here.
			action.addEnabledFilter(_editableEnabledFilter);

		}  else if (name.equals("open")) {
			action = new LorvoriaAction();
			action.putValue(LorvoriaAction.NAME, Languages.getString(201));
			action.putValue(LorvoriaAction.SMALL_ICON, getIcon("open_document_16.png"));
			action.putValue(LorvoriaAction.MNEMONIC_KEY, new Integer(KeyEvent.VK_O));
			action.putValue(LorvoriaAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_O,_modifierKey));

			EventFiringActionListener firer = new EventFiringActionListener(78, null, -1);
			firer.addEventListener(_delegatingEventListener);
			action.addActionListener(firer);
			action.addEnabledFilter(_editableEnabledFilter);

		}  else if (name.equals("davopen")) {
			action = new LorvoriaAction();
			action.putValue(LorvoriaAction.NAME, Languages.getString(1098));
			// Shares the icon used by open but raises event 192 instead of 78.
			action.putValue(LorvoriaAction.SMALL_ICON, getIcon("open_document_16.png"));
			action.putValue(LorvoriaAction.MNEMONIC_KEY, new Integer(KeyEvent.VK_P));

			EventFiringActionListener firer = new EventFiringActionListener(192, null, -1);
			firer.addEventListener(_delegatingEventListener);
			action.addActionListener(firer);

		}  else if (name.equals("davsave")) {
			action = new LorvoriaAction();
			action.putValue(LorvoriaAction.NAME, Languages.getString(1113));
			action.putValue(LorvoriaAction.SMALL_ICON, getIcon("save_16.png"));
			action.putValue(LorvoriaAction.MNEMONIC_KEY, new Integer(KeyEvent.VK_V));

			EventFiringActionListener firer = new EventFiringActionListener(190, null, -1);
			firer.addEventListener(_delegatingEventListener);
			action.addActionListener(firer);

		}  else if (name.equals("davsaveas")) {
			// davsaveas sets neither a mnemonic nor an accelerator.
			action = new LorvoriaAction();
			action.putValue(LorvoriaAction.NAME, Languages.getString(1128));
			action.putValue(LorvoriaAction.SMALL_ICON, getIcon("save_16.png"));
			EventFiringActionListener firer = new EventFiringActionListener(191, null, -1);
			firer.addEventListener(_delegatingEventListener);
			action.addActionListener(firer);

		}  else if (name.equals("save")) {
			action = new LorvoriaAction();
			action.putValue(LorvoriaAction.NAME, Languages.getString(218));
			action.putValue(LorvoriaAction.SMALL_ICON, getIcon("save_16.png"));
			action.putValue(LorvoriaAction.MNEMONIC_KEY, new Integer(KeyEvent.VK_S));
			action.putValue(LorvoriaAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S,_modifierKey));

			// Save and save as raise 80 and 81, distinct from the 190 of davsave and the 191 of
			// davsaveas, so each reaches the listener as its own command.
			EventFiringActionListener firer = new EventFiringActionListener(80, null, -1);
			firer.addEventListener(_delegatingEventListener);
			action.addActionListener(firer);

		}  else if (name.equals("saveas")) {
			action = new LorvoriaAction();
			// The label is the language string with three dots appended, unlike the other labels
			// here, which are used as returned.
			action.putValue(LorvoriaAction.NAME, Languages.getString(219)+"...");
			action.putValue(LorvoriaAction.MNEMONIC_KEY, new Integer(KeyEvent.VK_A));
			// Shift is OR-ed into the modifier, so save as is modifier plus Shift plus S while
			// save is modifier plus S.
			action.putValue(LorvoriaAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S,ActionEvent.SHIFT_MASK | _modifierKey));

			EventFiringActionListener firer = new EventFiringActionListener(81, null, -1);
			firer.addEventListener(_delegatingEventListener);
			action.addActionListener(firer);
		}
		return action;
    }
}
