/*
 * Builds a listener that toggles text direction: command 348 uses "ltr" and command 349 uses
 * "rtl". The first selected element's dir attribute decides the mode. With a selection, every
 * selected block is then processed; without one, every selected element is. Each has dir removed
 * if the first element already matched, or set to the chosen direction otherwise, and handled
 * commands mark the event handled.
 */
package com.lorvoria.editlive.java2.editor.actions;

import com.lorvoria.editlive.common.EditLiveUtils;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.DocumentEditor;
import com.lorvoria.editlive.java2.editor.caret.CaretState;
import com.lorvoria.editlive.ui.pane.EditorPane;

import java.util.List;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;

final class TextDirectionActions {
	final private EditorPane session;
	/**
	 * Package-visible because TextDirectionCallback applies its attributes through it.
	 */
	final DocumentEditor formatter;

	private TextDirectionActions(EditorPane session, DocumentEditor formatter) {
		this.session = session;
		this.formatter = formatter;
	}

	public static EventListener createDirectionListener(final EditorPane session, final DocumentEditor formatter) {

		final TextDirectionActions actions = new TextDirectionActions(session, formatter);

		return new EventListener() {
			@Override public final void raiseEvent(TextEvent event) {
				final int actionCommand = event.getActionCommand();
				if (actionCommand == 348) {
					boolean matches;
					CaretState state = actions.session.getCaretState();
					List<Element> elements = state.getSelectedElements();
					// Example: a first element with dir RTL under command 349 gives matches true,
					// so dir is removed everywhere. A missing dir becomes the string "null" and
					// never matches.
					matches = String.valueOf(elements.get(0).getAttributes().getAttribute(HTML.Attribute.DIR)).equalsIgnoreCase("ltr");
					EditLiveUtils.forEach(state.hasSelection() ? state.getSelectedBlocks() : elements, new TextDirectionCallback(actions, matches,"ltr"));
					event.setHandled(true);
				} else if (actionCommand == 349) {
					boolean matches;
					CaretState state = actions.session.getCaretState();
					List<Element> elements = state.getSelectedElements();
					matches = String.valueOf(elements.get(0).getAttributes().getAttribute(HTML.Attribute.DIR)).equalsIgnoreCase("rtl");
					// Mirrors the ltr branch, with "rtl" as both the value compared and the value
					// set.
					EditLiveUtils.forEach(state.hasSelection() ? state.getSelectedBlocks() : elements, new TextDirectionCallback(actions, matches, "rtl"));
					event.setHandled(true);
				}
			}
		};
	}
}
