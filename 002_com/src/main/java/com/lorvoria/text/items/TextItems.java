/*
 * Creates TextItem values from strings as plain text or HTML, and offers both factories as
 * Function objects for mapping strings.
 */
package com.lorvoria.text.items;

import com.lorvoria.functional.function.Function;

public final class TextItems {

	/**
	 * These mappers only forward to fromHtml and fromText, so both routes create identical items.
	 */
	public static Function<String, TextItem> htmlMapper = new Function<String, TextItem>() {
		public final TextItem apply(String input) {
			return fromHtml(input);
		}
	};

	public static Function<String, TextItem> textMapper = new Function<String, TextItem>() {
		public final TextItem apply(String input) {
			return fromText(input);
		}
	};

	public static TextItem fromText(String label) {
		return PlainTextItem.create(label);
	}

	public static TextItem fromHtml(String label) {
		return HtmlTextItem.create(label);
	}
}
