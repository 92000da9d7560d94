package com.lorvoria.editlive.java2.editor.image;

import com.lorvoria.editlive.common.ImageFilter;
import com.lorvoria.editlive.common.ImagePreview;
import com.lorvoria.editlive.languages.Languages;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class InsertLocalImageAction {
	private Component parent;

	public InsertLocalImageAction(Component p) {
		parent = p;
	}

	/**
	 * Uses the localised default title.
	 */
	public String callDialog() {
		return this.callDialog(Languages.getString(90));
	}

	/**
	 * Returns the chosen file's absolute path, or "" when the dialog is not approved. Callers test
	 * for "".
	 */
	public String callDialog(String windowTitle) {
	String imgStr = new String();

	JFileChooser fileChooser = new JFileChooser();
	FileFilter defFilter = fileChooser.getFileFilter();
	// Drops the default filter so only the image filter is offered.
	fileChooser.removeChoosableFileFilter(defFilter);
	fileChooser.setDialogTitle(windowTitle);
	fileChooser.addChoosableFileFilter(new ImageFilter());
	fileChooser.setAccessory(new ImagePreview(fileChooser));
	fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

	int returnVal = fileChooser.showDialog(parent, Languages.getString(309));

	if (returnVal == JFileChooser.APPROVE_OPTION){
		File file = fileChooser.getSelectedFile();
		imgStr = file.getAbsolutePath();
		}
	return imgStr;
	}
}
