package com.lorvoria.editlive.java2.editor.clipboard.importer.html;

/**
 * An exception that is thrown by the TableImporter when the pasted data cannot be merged into the table.
 */
public final class TablesCannotMergeException extends RuntimeException {
	
	/**
	 * A fixed value keeps serialized instances compatible when the class is recompiled.
	 */
	private static final long serialVersionUID = 3669995720827327506L;

}
