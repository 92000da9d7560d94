/*
 * Narrows a MIME predicate by the flavor's "document" parameter. A flavor passes only if the inner
 * predicate accepts it and it has either no document parameter or one equal, ignoring case, to the
 * given name.
 */
package com.lorvoria.editlive.java2.editor.transfer.flavor;

import com.lorvoria.functional.function.Function;

import java.awt.datatransfer.DataFlavor;

final class DocumentFlavorPredicate implements Function<DataFlavor, Boolean> {
	private Function<DataFlavor, Boolean> predicate;
	private String documentName;

	DocumentFlavorPredicate(final Function<DataFlavor, Boolean> predicate, final String documentName) {
		this.predicate = predicate;
		this.documentName = documentName;
	}

	@Override
	public Boolean apply(final DataFlavor i) {
		if (predicate.apply(i)) {
			final String documentParam = i.getParameter("document");
			// For example, "text/html;document=Fragment" passes the "fragment" predicate but fails
			// the "all" one.
			return documentParam == null || documentName.equalsIgnoreCase(documentParam);
		}
		return false;
	}
}
