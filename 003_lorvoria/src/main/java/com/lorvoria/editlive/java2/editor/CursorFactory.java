/*
 * Builds custom cursors from GIF resources under images/ beside CustomHtmlEditorKit.
 * createCachedCursor wraps the choice between a large and a small image in a memoized supplier, so
 * the image is picked and loaded once, on first get.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.functional.function.Supplier;
import com.lorvoria.h.j.Memoizer;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;

public final class CursorFactory {
	public static Supplier<Cursor> createCachedCursor(
			final String name,
			final Point ratinaLocation,
			final Point normalLocation
		) {
		return Memoizer.memoize(new Supplier<Cursor>() { @Override public Cursor get() {
			// If the platform's best size for a 32x32 request is wider than 16 pixels, name plus
			// "32.gif" is used with ratinaLocation as hotspot; otherwise name plus ".gif" is used
			// with normalLocation.
			if (Toolkit.getDefaultToolkit().getBestCursorSize(32, 32).width > 16) {
				return loadCursorImage(name + "32.gif", ratinaLocation);
			} else {
				return loadCursorImage(name + ".gif" , normalLocation);
			}
		}});
	}
	public static Cursor loadCursorImage(final String name, final Point hotspot) {
    	final Toolkit toolkit = Toolkit.getDefaultToolkit();
        final Image cursorImage = toolkit.createImage(CustomHtmlEditorKit.class.getResource("images/" +name));
        return toolkit.createCustomCursor(cursorImage, hotspot, name);
	}
}
