/*
 * Runs pasted HTML through the paste filters that the command handler supplies, before the paste
 * filter's Tidy cleanup.
 */
package com.lorvoria.editlive.java2.editor.clipboard.filter;

import com.lorvoria.editlive.PasteFilter;
import com.lorvoria.editlive.common.EditorCommandHandler;

public class UserFilter {

	private final EditorCommandHandler edCommand;

	public UserFilter(EditorCommandHandler edCommand) {
		this.edCommand = edCommand;
	}

	public String filter(String userHTML){
		final PasteFilter[] pasteFilters = edCommand.getPasteFilters();
		String u = userHTML;
		// Filters run in array order, each taking the previous one's output; with no filters, the
		// input comes back unchanged.
		for (PasteFilter pasteFilter : pasteFilters) {
			u = pasteFilter.filterIn(u);
		}
		return u;
	}

}
