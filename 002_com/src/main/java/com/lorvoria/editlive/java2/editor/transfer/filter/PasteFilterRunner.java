/*
 * Runs the editor's paste filters over pasted HTML in sequence, so each filter's output is the
 * next filter's input. With no filters configured, the HTML is returned unchanged.
 */
package com.lorvoria.editlive.java2.editor.transfer.filter;

import com.lorvoria.editlive.PasteFilter;
import com.lorvoria.editlive.common.EditorCommandHandler;

public final class PasteFilterRunner {

	private final EditorCommandHandler commandHandler;

	public PasteFilterRunner(EditorCommandHandler editorCommandHandler) {
		commandHandler = editorCommandHandler;
	}

	public final String applyPasteFilters(String html) {
		String filtered = html;
		
		for (PasteFilter filter : commandHandler.getPasteFilters()) {
			filtered = filter.filterIn(filtered);
		}
		
		return filtered;
	}
}
