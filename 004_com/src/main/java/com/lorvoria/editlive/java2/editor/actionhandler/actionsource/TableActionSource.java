/*
 * Builds the table-editing actions (delete, insert and properties for cells, rows, columns and
 * tables) plus a gridlines toggle, each on request by name. Most entries share one shape. A
 * LorvoriaAction gets a translated name, an optional icon and mnemonic, and an
 * EventFiringActionListener that sends a fixed event id to the shared delegating listener. It is
 * gated by the same three filters: design view, in-table and editable. The gridlines action is the
 * exception. It reads the current gridline state from the command handler, broadcasts a request to
 * flip it when clicked, and updates its own name and selection from a listener registered with the
 * handler.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.actionsource;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.actionhandler.EventFiringActionListener;
import com.lorvoria.editlive.languages.Languages;

import javax.swing.Action;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

/**
 * This action source keeps track of all the table actions - inserting tables,
 * inserting table rows and columns... etc...
 */
public class TableActionSource extends BaseLorvoriaActionSource {

  public TableActionSource(ActionHandler handler) {
	  super(handler);
	}

	/**
	 * Matches the name exactly and case-sensitively, returns null for any unknown name, and builds
	 * a new action on every call.
	 */
	public LorvoriaAction create(String name) {
    LorvoriaAction action = null;

    // Numeric arguments are language string keys and event ids.
    if (name.equals("gridlines")) {
			// Gridlines is the only entry not driven by EventFiringActionListener, and it does not
			// carry the in-table or editable filters.
			action = createGridlinesAction();
		} else if (name.equals("delcol")) {
			action = new LorvoriaAction();
			action.putValue(Action.NAME, Languages.getString(54));
			action.putValue(Action.SMALL_ICON, getIcon("del_col_16.png"));
			action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_C));

			// The event id is the only thing that distinguishes what each table action asks the
			// editor to do; the null string and -1 are passed unchanged in every branch.
			EventFiringActionListener firer = new EventFiringActionListener(56, null, -1);
			firer.addEventListener(_delegatingEventListener);
			action.addActionListener(firer);
			action.addEnabledFilter(_designViewFilter);
			action.addEnabledFilter(_inTableFilter);
			action.addEnabledFilter(_editableEnabledFilter);
		} else if (name.equals("delrow")) {
			action = new LorvoriaAction();
			action.putValue(Action.NAME, Languages.getString(55));
			action.putValue(Action.SMALL_ICON, getIcon("DelRow16.gif"));
			action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_D));

			EventFiringActionListener firer = new EventFiringActionListener(55, null, -1);
			firer.addEventListener(_delegatingEventListener);
			action.addActionListener(firer);
			action.addEnabledFilter(_designViewFilter);
			action.addEnabledFilter(_inTableFilter);
			action.addEnabledFilter(_editableEnabledFilter);
		} else if (name.equals("deltable")) {
			action = new LorvoriaAction();
			action.putValue(Action.NAME, Languages.getString(1611));
			action.putValue(Action.SMALL_ICON, getIcon("del_table_16.png"));
			action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_T));

			EventFiringActionListener firer = new EventFiringActionListener(347, null, -1);
			firer.addEventListener(_delegatingEventListener);
			action.addActionListener(firer);
			action.addEnabledFilter(_designViewFilter);
			action.addEnabledFilter(_inTableFilter);
			action.addEnabledFilter(_editableEnabledFilter);
		} else if (name.equals("delcell")) {
			action = new LorvoriaAction();
			action.putValue(Action.NAME, Languages.getString(53));
			action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_L));

			EventFiringActionListener firer = new EventFiringActionListener(54, null, -1);
			firer.addEventListener(_delegatingEventListener);
			action.addActionListener(firer);
			action.addEnabledFilter(_designViewFilter);
			action.addEnabledFilter(_inTableFilter);
			action.addEnabledFilter(_editableEnabledFilter);
		} else if (name.equals("inscell")) {
      // The name is given through the constructor here instead of putValue(Action.NAME), and no
      // icon is set, so this action has only a name and a mnemonic.
      action = new com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction(Languages.getString(89));
			action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_C));

			EventFiringActionListener firer = new EventFiringActionListener(52, null, -1);
			firer.addEventListener(_delegatingEventListener);
			action.addActionListener(firer);
			action.addEnabledFilter(_designViewFilter);
			action.addEnabledFilter(_inTableFilter);
			action.addEnabledFilter(_editableEnabledFilter);
		} else if (name.equals("insrowcol")) {
			action = new LorvoriaAction();
			action.putValue(Action.NAME, Languages.getString(91));
			action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_R));

			EventFiringActionListener firer = new EventFiringActionListener(53, null, -1);
			firer.addEventListener(_delegatingEventListener);
			action.addActionListener(firer);
			action.addEnabledFilter(_designViewFilter);
			action.addEnabledFilter(_inTableFilter);
			action.addEnabledFilter(_editableEnabledFilter);
		} else if (name.equals("insrow")) {
			action = new LorvoriaAction();
			action.putValue(Action.NAME, Languages.getString(291));
			action.putValue(Action.SMALL_ICON, getIcon("InsRow16.gif"));

			EventFiringActionListener firer = new EventFiringActionListener(51, null, -1);
			firer.addEventListener(_delegatingEventListener);
			action.addActionListener(firer);
			action.addEnabledFilter(_designViewFilter);
			action.addEnabledFilter(_inTableFilter);
			action.addEnabledFilter(_editableEnabledFilter);
		} else if (name.equals("inscol")) {
			action = new LorvoriaAction();
			action.putValue(Action.NAME, Languages.getString(292));
			action.putValue(Action.SMALL_ICON, getIcon("ins_col_16.png"));

			EventFiringActionListener firer = new EventFiringActionListener(50, null, -1);
			firer.addEventListener(_delegatingEventListener);
			action.addActionListener(firer);
			action.addEnabledFilter(_designViewFilter);
			action.addEnabledFilter(_inTableFilter);
			action.addEnabledFilter(_editableEnabledFilter);
		} else if (name.equals("proptable")) {
			action = new LorvoriaAction();
			// The three-dot suffix is appended to the translated string itself, so it appears on
			// the action's name for every language.
			action.putValue(Action.NAME, Languages.getString(240) + "...");
			action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_P));

			EventFiringActionListener firer = new EventFiringActionListener(58, null, -1);
			firer.addEventListener(_delegatingEventListener);
			action.addActionListener(firer);
			action.addEnabledFilter(_designViewFilter);
			action.addEnabledFilter(_inTableFilter);
			action.addEnabledFilter(_editableEnabledFilter);
		} else if (name.equals("propcell")) {
			action = new LorvoriaAction();
			action.putValue(Action.NAME, Languages.getString(32)+"...");
			action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_E));

			EventFiringActionListener firer = new EventFiringActionListener(57, null, -1);
			firer.addEventListener(_delegatingEventListener);
			action.addActionListener(firer);
			action.addEnabledFilter(_designViewFilter);
			action.addEnabledFilter(_inTableFilter);
			action.addEnabledFilter(_editableEnabledFilter);
		} else if (name.equals("proprow")) {
			action = new LorvoriaAction();
			action.putValue(Action.NAME, Languages.getString(871)+"...");
			action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_R));

			EventFiringActionListener firer = new EventFiringActionListener(198, null, -1);
			firer.addEventListener(_delegatingEventListener);
			action.addActionListener(firer);
			action.addEnabledFilter(_designViewFilter);
			action.addEnabledFilter(_inTableFilter);
			action.addEnabledFilter(_editableEnabledFilter);
		} else if (name.equals("propcol")) {
			action = new LorvoriaAction();
			action.putValue(Action.NAME,Languages.getString(872)+"...");
			action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_N));

			EventFiringActionListener firer = new EventFiringActionListener(197, null, -1);
			firer.addEventListener(_delegatingEventListener);
			action.addActionListener(firer);
			action.addEnabledFilter(_designViewFilter);
			action.addEnabledFilter(_inTableFilter);
			action.addEnabledFilter(_editableEnabledFilter);
    }

    return action;
  }

	/**
	 * Creates the gridlines toggle action, whose name, description and selected
	 * state follow gridline change events (98).
	 */
	LorvoriaAction createGridlinesAction() {
		final LorvoriaAction action;

		// The gridline state is read only once, at creation, from whichever command handler is
		// current at that moment; after that, only events update the action.
		boolean showGridlines = _handler.getCurrentCommandHandler().getGridlines();

		action = new com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction();
		// With gridlines currently shown (true), the name and description use string 73 and the
		// action starts selected; with false they use 226 and it starts unselected.
		int actionName = showGridlines ? 73 : 226;
		action.putValue(Action.NAME, Languages.getString(actionName));
		action.putValue(Action.SMALL_ICON, getIcon("gridlines_16.png"));
		action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_G));
		action.setSelected(showGridlines);
		action.putValue(Action.SHORT_DESCRIPTION, Languages.getString(actionName));
		// This action gets only this one filter, not the in-table or editable filters that every
		// other table action receives.
		action.addEnabledFilter(_allDesignViewEnabledListener);

		// The command handler is looked up again at click time, so the click targets the handler
		// current then. If getGridlines returns true, the event carries the string "false", and
		// the reverse when it returns false. The event's source is this anonymous listener, not
		// the action.
		action.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				EditorCommandHandler edCommand = _handler.getCurrentCommandHandler();
				// The click itself does not change the action's selection or name; only the
				// listener below does that, when an event 98 arrives.
				edCommand.broadcastEvent(new TextEvent(this, 98, String.valueOf(!edCommand.getGridlines()), -1));
			}
		});

		com.lorvoria.editlive.common.EventListener toggler = new com.lorvoria.editlive.common.EventListener() {
			public void raiseEvent(TextEvent e) {
				// Events with any other id are ignored. For id 98, only an extra string equal to
				// "true", ignoring case, selects the action; "false", any other text or null all
				// take the off branch.
				if (e.getActionCommand() == 98) {
					if ("true".equalsIgnoreCase(e.getExtraString())) {
						// we turned gridlines on...
						action.setSelected(true);
						action.putValue(Action.NAME, Languages.getString(73));
						action.putValue(Action.SHORT_DESCRIPTION, Languages.getString(73));
					} else {
						// we turned gridlines off...
						action.setSelected(false);
						action.putValue(Action.NAME, Languages.getString(226));
						action.putValue(Action.SHORT_DESCRIPTION, Languages.getString(226));
					}
				}
			}
		};

		// Without this registration the action would keep the name and selection it had at
		// creation. Each call to createGridlinesAction registers another listener.
		_handler.addEditorEventListener(toggler);
		return action;
	}
}
