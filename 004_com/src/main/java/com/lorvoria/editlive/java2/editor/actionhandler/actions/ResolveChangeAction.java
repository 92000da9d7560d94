/*
 * Action with two modes chosen by the constructor flag. Its label is computed on every read from
 * two language strings: a fixed template for the mode and a description of the pending operations.
 * raiseEvent with command 298 or 299 updates that description from the operations it carries and
 * fires a Name property change. actionPerformed broadcasts 300 in accept mode or 301 otherwise to
 * every registered listener.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.actions;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.operation.ChangeListItemIndentOperation;
import com.lorvoria.editlive.java2.editor.operation.InsertOperation;
import com.lorvoria.editlive.java2.editor.operation.RemoveOperation;
import com.lorvoria.editlive.java2.editor.operation.SetListTypeOperation;
import com.lorvoria.editlive.java2.editor.operation.SetPropertiesOperation;
import com.lorvoria.editlive.languages.Languages;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ResolveChangeAction extends LorvoriaAction implements EventListener {

	private static final int GENERIC_CHANGE_LANGNUM = 1523;

	private final int _primaryLangNum;
	/**
	 * Starts at the generic string and returns to it whenever an event carries no collection.
	 */
	private int _extraLangNum = GENERIC_CHANGE_LANGNUM;
	private final List _eventListeners = new ArrayList();
	private final boolean _isAccept;
	private static final long serialVersionUID = -2706163853438006632l;


	public ResolveChangeAction(boolean rejectOrAccept) {
		_isAccept = rejectOrAccept;
		if (_isAccept) {
			_primaryLangNum = 1512;
			putValue(LorvoriaAction.MNEMONIC_KEY, new Integer(KeyEvent.VK_A));
		} else {
			_primaryLangNum = 1513;
			putValue(LorvoriaAction.MNEMONIC_KEY, new Integer(KeyEvent.VK_R));
		}
	}

	/**
	 * The Name key is answered here rather than from the stored values, so the label reflects
	 * _extraLangNum at the moment of the call. The constructor never stores a name.
	 */
	public Object getValue(String key) {
		if ("Name".equals(key)) {
			return getActionName();
		} else {
			return super.getValue(key);
		}
	}

	public void addEventListener(EventListener listener) {
		_eventListeners.add(listener);
	}

	public void actionPerformed(ActionEvent e) {
		int eid = _isAccept ? 300 : 301;
		TextEvent evt = new TextEvent(this, eid, null, -1);
		// Listeners are notified in registration order before the inherited handling runs.
		for (Iterator i = _eventListeners.iterator(); i.hasNext();) {
			EventListener listener = (EventListener) i.next();
			listener.raiseEvent(evt);
		}
		super.actionPerformed(e);
	}

	public void raiseEvent(TextEvent e) {
		if (e.getActionCommand() == 298 || e.getActionCommand() == 299) {
			// The old name is captured before the update so the property change carries both the
			// old and new values.
			String oldName = getActionName();
			if (e.getExtraObject() instanceof Collection) {
				Collection c = (Collection) e.getExtraObject();
				updateName(c);
			} else {
				_extraLangNum = GENERIC_CHANGE_LANGNUM;
			}
			firePropertyChange("Name", oldName, getActionName());
		}
	}

	private void updateName(Collection c) {
		// Example: two operations give 1514, and a single RemoveOperation gives 1484. A single
		// operation of any unlisted type falls back to the generic 1523.
		if (c.size() > 1) {
			_extraLangNum = 1514;
		} else {
			Object op = c.iterator().next();
			_extraLangNum = (op instanceof InsertOperation) ? 1485 : (
							(op instanceof RemoveOperation) ? 1484 : (
							(op instanceof SetPropertiesOperation) ? 1501 : (
							(op instanceof ChangeListItemIndentOperation) ? 1522 : (
							(op instanceof SetListTypeOperation) ? 1521 : GENERIC_CHANGE_LANGNUM))));
		}
	}

	private String getActionName() {
		String extraText = Languages.getString(_extraLangNum);
		return Languages.getString(_primaryLangNum, extraText);
	}
}
