package com.lorvoria.editlive.java2.editor;

import java.io.File;

/**
 * This is just a convenient way to hold the result of opening a File.
 *
 * @see FileOpener
 */
public final class OpenedFile {
	/**
	 * Text decoded with the charset FileOpener settled on.
	 */
	public final File file;
	public final String content;

	public OpenedFile(final File file, final String content) {
		this.file = file;
		this.content = content;
	}
}
