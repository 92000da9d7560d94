/*
 * Keeps autosaves as JSON files in an autosave folder under the cache folder, with one subfolder
 * for each server name passed in. Each store writes a new, uniquely named file and then deletes
 * the file written by this instance's previous store, which is tracked in previousFile. Files are
 * identified by absolute path: read turns one file into an AutoSaveDocument, readAutoSaves loads a
 * whole folder sorted oldest first, and discard and getContent take those paths back. Read and
 * write failures are logged at debug level and produce null or no change.
 */
package com.lorvoria.editlive.plugins.autoSave;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class AutoSaveFileStore {

  private static final Log log = LogFactory.getLog(AutoSaveFileStore.class);

  static final String AUTOSAVE_FOLDER_NAME = "autosave";
  File autoSaveBaseFolder;
  File previousFile;
  private final AutoSaveJSONBuilder autoSaveJSONBuilder;

  public AutoSaveFileStore(File cacheBaseFolder, AutoSaveJSONBuilder autoSaveJSONBuilder) {
    this.autoSaveJSONBuilder = autoSaveJSONBuilder;
    this.autoSaveBaseFolder = getAndCreateFolder(cacheBaseFolder, AUTOSAVE_FOLDER_NAME);
  }

  /**
   * mkdir creates only the last folder level and its result is not checked; the File is returned
   * whether or not the folder now exists.
   */
  protected File getAndCreateFolder(File baseFolder, String folderName) {
    File folder = new File(baseFolder, folderName);
    if (!folder.exists()) {
      folder.mkdir();
    }
    return folder;
  }

  public void store(String folderName, String content, boolean sourceRetrieved) {
    JSONObject autosave = autoSaveJSONBuilder.buildJSON(content, sourceRetrieved);
    store(folderName, autosave);
  }

  void store(String server, JSONObject content) {
    File serverDir = getAndCreateFolder(autoSaveBaseFolder, server);
    try {
      // createTempFile picks a name that does not exist yet, starting with lorvoria and ending in
      // .autosave, so a new autosave never overwrites an older one.
      File autoSaveFile = File.createTempFile("lorvoria", ".autosave", serverDir);
      BufferedWriter autoSaveFileWriter = new BufferedWriter(new FileWriter(autoSaveFile));
      try {
        content.writeJSONString(autoSaveFileWriter);
        autoSaveFileWriter.flush();
        // The previous file is deleted only after writing and flushing succeed. If either throws, both
        // the old file and previousFile are kept.
        deletePreviousAutoSave(previousFile);
        previousFile = autoSaveFile;
      }
      finally {
        // Closed in finally so the file handle is released even when writing fails.
        autoSaveFileWriter.close();
      }
    }
    catch (IOException e) {
      log.debug("Autosave encountered an error writing temp file in the folder: " + serverDir, e);
    }
  }

  private void deletePreviousAutoSave(File previousFile) {
    if (previousFile != null) {
      final boolean deleteSuccessful = previousFile.delete();
      if (!deleteSuccessful) {
        log.debug("Failed to delete previous autosave file: " + previousFile.getAbsolutePath());
      }
    }
  }

  public AutoSaveDocument readPreviousAutoSave() {
    // Returns null before any successful store, or after the last stored file has been discarded.
    if (previousFile != null) {
      return read(previousFile);
    }
    else {
      return null;
    }
  }

  public AutoSaveDocument read(File contentFile) {
    JSONObject json = readJson(contentFile);
    if (json == null) {
      return null;
    }
    // The absolute path becomes the document's id, which discard and getContent later turn back
    // into a File.
    AutoSaveDocument autoSaveDocument = new AutoSaveDocument(json, contentFile.getAbsolutePath());
    return autoSaveDocument;
  }

  private JSONObject readJson(File contentFile) {
    JSONObject json = null;
    try {
      BufferedReader contentFileReader = new BufferedReader(new FileReader(contentFile));
      JSONParser parser = new JSONParser();
      try {
        json = (JSONObject) parser.parse(contentFileReader);
      }
      finally {
        contentFileReader.close();
      }
    }
    catch (ParseException e) {
      log.debug("Autosave encountered an error when parsing the file: " + contentFile.getAbsolutePath(), e);
    }
    catch (IOException e) {
      log.debug("Autosave encountered an error when reading the file: " + contentFile.getAbsolutePath(), e);
    }
    return json;
  }

  public List readAutoSaves(String servername) {
    File folder = getAndCreateFolder(autoSaveBaseFolder, servername);
    File[] autoSaveFiles = folder.listFiles();
    List autoSaves = new ArrayList();
    for (File autoSaveFile : autoSaveFiles) {
      AutoSaveDocument autoSave = read(autoSaveFile);
      // Files that cannot be read or parsed are left out of the result instead of stopping the
      // scan.
      if (autoSave != null) {
        autoSaves.add(autoSave);
      }
    }
    // Sorted with AutoSaveDocument.compareTo, so timestamps run oldest first.
    Collections.sort(autoSaves);
    return autoSaves;
  }

  public boolean discard(String id) {
    File autosaveFile = new File(id);
    if (autosaveFile.exists()) {
      // Clearing previousFile stops the next store from trying to delete this file again and stops
      // readPreviousAutoSave from returning it.
      if (autosaveFile.equals(previousFile)) {
        previousFile = null;
      }
    }
    else {
      log.debug("Autosave attempted to delete a file with a timestamp that does not exist in the filestore. FileName to try and delete was: " + id);
    }
    // Returns false when the file did not exist or could not be deleted.
    return autosaveFile.delete();
  }

  public String getContent(String autoSaveFileId) {
    File documentFile = new File(autoSaveFileId);
    if (!documentFile.exists()) {
      log.error("tried to restore autosave for file which did not exist: " + autoSaveFileId);
      return null;
    }
    JSONObject json = readJson(documentFile);
    if (json == null) {
      return null;
    }
    // Null if the file is missing or cannot be parsed, or if the JSON has no content key.
    return (String) json.get(AutoSaveJSONBuilder.CONTENT);
  }

}
