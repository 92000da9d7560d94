/*
 * Lets the user pick a local image file through a Swing file chooser that offers only an image
 * filter and shows a preview. The chooser returns the absolute path, or "" if the dialog was not
 * approved. One overload supplies a default title, and another turns the path into a File and
 * feeds it through a list of pre-processors.
 */
package com.lorvoria.editlive.java2.editor.image;

import com.lorvoria.editlive.common.ImageFilter;
import com.lorvoria.editlive.common.ImagePreview;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.plugins.PreProcessor;

import java.awt.Component;
import java.io.File;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class InsertLocalImageAction {
	private Component parent;

	public InsertLocalImageAction(Component p) {
		parent = p;
	}

	public String callDialog() {
		// The default title comes from the Languages table.
		return this.callDialog(Languages.getString(90));
	}

	public String callDialog(String windowTitle) {
	String imgStr = new String();

	JFileChooser fileChooser = new JFileChooser();
	FileFilter defFilter = fileChooser.getFileFilter();
	// Dropping the chooser's default accept-all filter leaves the image filter as the only choice.
	fileChooser.removeChoosableFileFilter(defFilter);
	fileChooser.setDialogTitle(windowTitle);
	fileChooser.addChoosableFileFilter(new ImageFilter());
	fileChooser.setAccessory(new ImagePreview(fileChooser));
	fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

	// The approve button text comes from Languages; cancelling, closing or an error all leave
	// imgStr as "".
	int returnVal = fileChooser.showDialog(parent, Languages.getString(309));

	if (returnVal == JFileChooser.APPROVE_OPTION){
		File file = fileChooser.getSelectedFile();
		imgStr = file.getAbsolutePath();
		}
	return imgStr;
	}

	/**
	 * Shows the chooser and hands the chosen file through the image pre-processors in order (they
	 * may resize it into a new file). Returns the resulting file, or null when nothing was chosen.
	 */
	public File callDialog(String windowTitle, List preProcessors) {
		String path = callDialog(windowTitle);
		if (path.length() == 0) {
			return null;
		}
		File file = new File(path);
		// Each pre-processor receives the previous one's output; with an empty list the chosen
		// file is returned unchanged.
		for (Iterator i = preProcessors.iterator(); i.hasNext();) {
			file = ((PreProcessor) i.next()).processLocalImage(file);
		}
		return file;
	}
}
