/*
 * Lets the user pick an HTML file and reads it with the charset named in its own meta tag. The
 * file is read once with the default charset and scanned for an http-equiv Content-Type charset;
 * if one is found, the file is read again with that charset. Cancelling, or any failure, means the
 * callback never runs; failures are logged and shown in an error dialog.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.HTMLFileFilter;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.io.Charsets;
import com.lorvoria.editlive.util.io.FileContents;
import com.lorvoria.editlive.util.gui.FileChooser;
import com.lorvoria.editlive.util.view.SwingUtil;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.functional.function.Callback;
import com.lorvoria.fp.function.ThrowingFunction;

import java.awt.Component;
import java.io.File;
import java.nio.charset.Charset;

import javax.swing.JOptionPane;

public final class FileOpener {

	private static final Log LOG = LogFactory.getLog(FileOpener.class);
	
	private FileOpener() {
	}
	
	public static void openFile(final Component c, final Callback<OpenedFile> callback) {
		readFileWithCharset(c).forEach(callback);
	}

	private static Maybe<OpenedFile> readFileWithCharset(final Component c) {
		final File openFile;
		if ((openFile = FileChooser.showFileChooser(c, Languages.getString(1097), new HTMLFileFilter(), FileChooser.OPEN_CHOOSER)) != null) {
			try {
				final String localcontent = FileContents.read(openFile, Charsets.DEFAULT);
				//READ META CONTENT
				final String lc = localcontent.toLowerCase();
				int start = lc.indexOf("<meta");
			    String charset = "";
				// Later matching tags overwrite earlier ones, so the last declaring tag wins. The
				// search resumes one past the current tag, so it moves on even when no > follows.
				while (start >= 0) {
					final int metaEnd = lc.indexOf('>', start);
					if (metaEnd >= 0) {
						final String meta = localcontent.substring(start, metaEnd);
						final String lowerMeta = meta.toLowerCase();
						if ((lowerMeta.indexOf("http-equiv") > 0) &&
							(lowerMeta.indexOf("content-type") > 0)) {
							int ci = lowerMeta.indexOf("charset=");
							if (ci > 0) {
								int ce = meta.indexOf('\"', ci);
								if (ce > 0) {
									// ci + 8 skips the text charset=, and the value runs to the
									// next double quote inside the tag, e.g. content="text/html;
									// charset=UTF-8" yields UTF-8.
									charset = meta.substring((ci + 8), ce).trim();
								}
							}
						}
					}
					start = lc.indexOf("<meta", (start + 1));
				}
				Maybe<String> mcs = (charset.isEmpty() ? Maybe.<String>nothing() : Maybe.just(charset));
				final String content = mcs.mapOr(new ThrowingFunction<String, String, Exception>() { @Override public String apply(final String charset) throws Exception {
					// An unknown charset name makes Charset.forName throw, which fails the whole
					// open through the catch below.
					return FileContents.read(openFile, Charset.forName(charset));
				}}, localcontent);
				return Maybe.just(new OpenedFile(openFile, content));
			} catch (final Exception e) {
				LOG.error("Unable to open selected file", e);
				SwingUtil.showMessageDialog(c, Languages.getString(61), Languages.getString(68), JOptionPane.ERROR_MESSAGE);
			}
		}
		return Maybe.nothing();
	}
}
