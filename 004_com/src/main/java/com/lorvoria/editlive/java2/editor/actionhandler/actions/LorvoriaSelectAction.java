/*
 * Builds a menu of the element path around a chosen element. raiseEvent stores the element carried
 * by event 207, and getSubItems later walks from that element up through its ancestors, making one
 * action per element. Choosing an item raises event 208, carrying that element, to the listener
 * given at construction.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.actions;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.actionhandler.EventFiringActionListener;
import com.lorvoria.editlive.java2.editor.ui.ElementNamer;

import java.util.LinkedList;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

public class LorvoriaSelectAction extends LorvoriaAction implements EventListener {

	private final EventListener _eventListener;
	/**
	 * Null until the first matching event arrives, so getSubItems returns an empty list before
	 * then.
	 */
	private Element _currElement;
	private final ElementNamer _elNamer;
	private static final long serialVersionUID = 590064663456164482l;

	public LorvoriaSelectAction(String name, EventListener listener, ElementNamer namer) {
		super(name);
		_eventListener = listener;
		_elNamer = namer;
	}

	public void raiseEvent(TextEvent e) {
		if ((e.getActionCommand() == 207) &&
																	(e.getExtraObject() instanceof Element)) {
			_currElement = (Element) e.getExtraObject();
		}
	}

	/**
	 * Items run innermost first: for a p inside a td, the list holds p, td, tr and table, and
	 * leaves out HTML and BODY.
	 */
	public List getSubItems() {
		List path = new LinkedList();
		Element element = _currElement;
		while (element != null) {
			if (ElementUtils.getTag(element) != HTML.Tag.HTML && ElementUtils.getTag(element) != HTML.Tag.BODY) {
				LorvoriaAction action = new LorvoriaAction(_elNamer.getNameFor(element.getName()));
				EventFiringActionListener listener = new EventFiringActionListener(208, element, -1);
				listener.addEventListener(_eventListener);
				action.addActionListener(listener);
				path.add(action);
			}
			// move to the next ancestor, skipping implied elements
			element = element.getParentElement();
			// Only ancestors are tested for the implied tag, so the starting element is listed
			// even if it is implied.
			while (element != null && element.getAttributes().getAttribute(AttributeSet.NameAttribute) == HTML.Tag.IMPLIED) {
				element = element.getParentElement();
			}
		}
		return path;
	}

}
