/*
 * Provides static helpers for bringing a Word file into the editor. chooseAndImport asks the user
 * for a file through a Word file filter and passes it to importFile, which runs a WordImportTask
 * and reports its Boolean result. Other helpers manage a resource file named fjord.elj in the
 * user's home folder and create a temporary file next to the document or in the temp folder.
 */
package com.lorvoria.editlive.importer;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.cache.CacheDir;
import com.lorvoria.editlive.javainternals.SystemProperties;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.view.FileChooserUtil;
import com.lorvoria.editlive.util.view.WordFileFilter;
import com.lorvoria.format.file.FileFormatter;
import com.lorvoria.io.FileUrlLoader;
import com.lorvoria.io.FileUtils;
import com.lorvoria.io.StreamUtils;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

/**
 * Imports binary Word documents into the editor.
 */
public final class WordImporter {

  private static final Log log = LogFactory.getLog(WordImporter.class);

  private WordImporter() {
	// prevent instantiation
  }

  public static boolean importFile(final Component parent, final File file) {
      log.debug("File to import: " + file);
      boolean success = (Boolean) new WordImportTask(parent, file).execute();
      log.debug(success ? "Complete. Inserting content into editor" : "Failure getting document contents!");
      return success;
  }

  public static boolean chooseAndImport(final Component parent) {
	final String title = Languages.getString(1504);
	final WordFileFilter fileFilter = new WordFileFilter();
	File f = FileChooserUtil.chooseFile(parent, title, fileFilter, "open");
	// A cancelled chooser yields null, which returns false without starting an import; otherwise
	// the result is whatever importFile reports.
	if ((f != null) && importFile(parent, f)) {
	  return true;
	} else {
	  return false;
	}
  }

  static String describeFile(final File f) {
	  return Languages.getString(1607, FileFormatter.format(f));
  }

  static void deleteFjordFile() {
	fjordFile().delete();
  }

  private static File fjordFile() {
	return new File(SystemProperties.userHome(), "fjord.elj");
  }

  /**
   * Any existing copy is deleted first, so the file ends up holding a fresh copy of the bundled
   * fjord.elj resource.
   */
  static void writeFjordFile() throws IOException {
	File fjord = fjordFile();
	if (fjord.exists()) {
	  fjord.delete();
	}
	fjord.createNewFile();
	StreamUtils.copy(FileUtils.getResource(WordImporter.class, "fjord.elj"), fjord);
  }

  /**
   * @param file the original document
   * @return a new temp file - in either the same folder as the doc file if that folder is writable or in the temp folder
   */
  static File createTempFile(final File file) {
	try {
	  // The first choice is the document's own folder, keeping the document's extension; the file
	  // is returned only if CacheDir confirms it can be written.
	  final File tempFile = File.createTempFile("eljImport", "." + FileUrlLoader.getExtension(file), new File(file.getParent()));
	  if (CacheDir.canActuallyWrite(tempFile)) {
		return tempFile;
	  }
	} catch (final IOException e) {
	  log.debug("Unable to create temporary file", e);
	}
	log.debug("No access to create a temporary file within the document folder, falling back to the temp folder.  file:// hyperlinks in the document will be corrupted");
	// The fallback goes to the system temp folder with a .doc suffix; if that also fails, null is
	// returned, so callers must check for it.
	try {
	  return File.createTempFile("eljImport", ".doc");
	} catch (final IOException e) {
	  log.error("Unable to create temporary file for Word Import", e);
	  return null;
	}
  }

}
