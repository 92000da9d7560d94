/*
 * Holds three fixed text/plain flavors: String, Reader and a unicode InputStream. Given a
 * transferable, it returns the first of these, in that order, that the transferable supports, or
 * null if it supports none.
 */
package com.lorvoria.editlive.java2.editor.transfer.flavor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

public final class PlainTextFlavors {
	private static final Log log = LogFactory.getLog(PlainTextFlavors.class);

	private static final DataFlavor[] flavors = new DataFlavor[3];
	static {
		try {
			flavors[0] = new DataFlavor("text/plain;class=java.lang.String");
			flavors[1] = new DataFlavor("text/plain;class=java.io.Reader");
			flavors[2] = new DataFlavor("text/plain;charset=unicode;class=java.io.InputStream");
		}
		catch (ClassNotFoundException cnfe) {
			log.error("Failed to create plain text flavors.", cnfe);
		}
	}

	public static DataFlavor findSupportedFlavor(Transferable t) {
		// Array order sets the preference, so a transferable offering both the Reader and the
		// String flavor gets the String one.
		for (DataFlavor f: flavors) {
			if (t.isDataFlavorSupported(f)) {
				return f;
			}
		}
		return null;
	}
	
	private PlainTextFlavors() {}
}
