/*
 * Submenu action listing the synonyms the thesaurus returns for the current editor's HTML pane.
 * getSubItems follows the handler to the current command handler, its stored editor and that
 * editor's HTML pane, and returns an empty list if any link is null. With no thesaurus instance it
 * offers one item that runs the thesaurus action. Otherwise each synonym becomes an item raising
 * event 294 with the synonym text, followed by one item that opens the thesaurus.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.actions;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.java2.editor.EPane;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.actionhandler.EventFiringActionListener;
import com.lorvoria.editlive.java2.editor.thesaurus.EThesaurus;
import com.lorvoria.editlive.languages.Languages;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SynonymsAction extends LorvoriaAction {

	private static final int MAX_SYNONYMS = 10;

	private final ActionHandler _handler;
	private final EventListener _listener;
	private static final long serialVersionUID = 7651462059257746999l;

	public SynonymsAction(ActionHandler handler, EventListener listener) {
		super(Languages.getString(1449));
		_listener = listener;
		_handler = handler;
		putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_Y));
	}

	public boolean hasSubItems() {
		return true;
	}

	public List getSubItems() {
		List synonyms = new ArrayList();
		if (_handler != null){
			EditorCommandHandler edCommand = _handler.getCurrentCommandHandler();
			if (edCommand != null) {
				EPane epane = edCommand.getStoredEditor();
				if (epane != null) {
					HTMLPane htmlPane = epane.getHTMLPane();

					EThesaurus thesaurus = EThesaurus.getInstance();
					if (thesaurus == null) {
						LorvoriaAction notReady = _handler.getAction("thesaurus");
						// The label is set on the DelegatingAction wrapper, not on the action held
						// by the handler.
						notReady = new DelegatingAction(notReady);
						notReady.putValue(LorvoriaAction.NAME, Languages.getString(1451));
						synonyms.add(notReady);
					}
					else {
						Iterator it = thesaurus.getSynonyms(htmlPane);
						// A null iterator leaves the list empty, without even the thesaurus item.
						if (it != null) {
							// At most MAX_SYNONYMS items are made. With 14 synonyms available, 10
							// are listed and the trailing item reads More synonyms..., giving 11
							// items in all.
							while (it.hasNext() && synonyms.size() < MAX_SYNONYMS) {
								String synonym = it.next().toString();
								LorvoriaAction synonymAction = new LorvoriaAction(synonym);
								EventFiringActionListener listener = new EventFiringActionListener(294, synonym, -1);
								listener.addEventListener(_listener);
								synonymAction.addActionListener(listener);
								synonyms.add(synonymAction);
							}
							if (it.hasNext()) {
								LorvoriaAction open = _handler.getAction("thesaurus");
								open = new DelegatingAction(open);
								open.putValue(LorvoriaAction.NAME, "More synonyms...");
								synonyms.add(open);
							} else {
								LorvoriaAction open = _handler.getAction("thesaurus");
								open = new DelegatingAction(open);
								open.putValue(LorvoriaAction.NAME, Languages.getString(1450));
								synonyms.add(open);
							}
						}
					}
				}
			}
		}
		return synonyms;
	}
}
