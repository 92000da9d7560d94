/*
 * Toggle action for paragraph markers that does not change its own state when clicked.
 * actionPerformed only raises event 238 to the listener. The selected flag and the label change
 * only when the listener sends back event 239 or 240.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.actions;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.languages.Languages;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Icon;

public class ParagraphMarkersAction extends LorvoriaAction implements EventListener {

	final private EventListener _listener;
	private static final long serialVersionUID = 455688053766425406l;

	public ParagraphMarkersAction(EventListener listener, Icon icon) {
		_listener = listener;
		putValue(LorvoriaAction.MNEMONIC_KEY, new Integer(KeyEvent.VK_P));
		putValue(LorvoriaAction.SHORT_DESCRIPTION, Languages.getString(1130));
		putValue(LorvoriaAction.NAME, Languages.getString(1130));
		putValue(LorvoriaAction.SMALL_ICON, icon);
	}

	public void actionPerformed(ActionEvent event) {
		_listener.raiseEvent(new TextEvent(this, 238, null, -1));
	}

	/**
	 * Event 239 selects the action and swaps the label to string 1129. Event 240 clears it and
	 * restores string 1130, the label set in the constructor. Other events are ignored.
	 */
	public void raiseEvent(TextEvent event) {
		if (event.getActionCommand() == 239) {
			setSelected(true);
			putValue(LorvoriaAction.NAME, Languages.getString(1129));
		}
		else if (event.getActionCommand() == 240) {
			setSelected(false);
			putValue(LorvoriaAction.NAME, Languages.getString(1130));
		}
	}
}
