package com.lorvoria.editlive.util.core;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * File utilities.
 * 
 */
public class FileUtils {

  private static final Log log = LogFactory.getLog(FileUtils.class);
  private static final File USER_HOME_DIR = new File(System.getProperty("user.home"));
  private static final String TEMP_DIR = System.getProperty("java.io.tmpdir");
  /**
   * This initializer runs at class load and reads USER_HOME_DIR, TEMP_DIR and log. It must stay
   * below those fields, or it would see them still null.
   */
  private static File calculatedCacheDir = calculateCacheDir();

  private FileUtils() {
  }

  /**
   * Gets the file extension of the given file.  This is the substring of the
   * filename which follows the last '.' character in the filename.  If there
   * is no '.' in the filename (or it is the first character of the filename)
   * then null is returned.
   * 
   * @param file the file whose extension we are interested in.
   * @return the file extension of the given file or null.
   */
  public static String getFileExtension(File file) {
    String name = file.getName();
    return getFileExtension(name);
  }

  /**
   * Gets the file extension of the filename. This is the substring of the
   * filename which follows the last '.' character in the filename.  If there
   * is no '.' in the filename (or it is the first character of the filename)
   * then null is returned.
   * 
   * @param name the file name whose extension we are interested in.
   * @return the file extension of the given file or null.
   */
  public static String getFileExtension(String name) {
    String ext = null;

    int i = name.lastIndexOf('.');
    // A leading dot (".profile") and a trailing dot ("a.") both give null. "Photo.JPG" gives
    // "jpg", because the result is lower-cased.
    if(i > 0 && i < name.length() - 1) {
      ext = name.substring(i+1).toLowerCase();
    }

    return ext;
  }

  public static File convertURLToFile(String url){
    String sFileName = URLUtils.decode(url.substring("file:/".length()),false);
    // file:///C:/x names the drive, as file:/C:/x does.
    if (VersionUtils.IS_WINDOWS) sFileName = sFileName.replaceFirst("^/+(?=[A-Za-z]:)", "");
    boolean needsSlash = VersionUtils.IS_WINDOWS == sFileName.startsWith("/");
    return new File(needsSlash ? "/"+sFileName : sFileName);
  }

  public static URL convertFileToURL(File file) throws MalformedURLException{
    return file.toURI().toURL();
  }

	public static boolean canActuallyWrite(File file){
	  boolean canWrite = true;
	  if(file == null || !file.exists() || !file.canRead() || !file.canWrite()){
	    canWrite = false;
	  }else{
	    try {
	      // The file is opened in append mode, so the probe leaves its contents intact. Only
	      // FileNotFoundException turns the result false; any other exception is printed and the
	      // result stays true.
	      FileOutputStream stream = new FileOutputStream(file, true);
	      stream.close();
	    } catch (FileNotFoundException ex) {
	      canWrite = false;
	    } catch (Exception ex) {
	      ex.printStackTrace();
	    }
	  }
	  return canWrite;
  }

  public static void copy(File source, File destination) throws IOException{
	  BufferedInputStream sourceInput = new BufferedInputStream(new FileInputStream(source));
	  try{
	    BufferedOutputStream destOutput = new BufferedOutputStream(new FileOutputStream(destination));
	    try{
	      byte[] buffer = new byte[1024];
	      int bufLen;
	      // The loop ends when read returns -1. Each stream has its own finally, so the source is
	      // closed even when the destination cannot be opened.
	      while ( (bufLen = sourceInput.read(buffer)) > 0){
	        destOutput.write(buffer, 0, bufLen);
	      }
      }finally{
	      destOutput.close();
      }
    }finally{
	    sourceInput.close();
    }
  }

  /**
   * Returns the cache directory, or null, if caching should not be used at all.
   */
  public static File getCacheDir(){
    return calculatedCacheDir;
  }

  /**
   * Candidates are tried in this order: the system property, the platform default, home/Lorvoria,
   * temp/LorvoriaCache, then temp itself. Null means caching stays in memory only. Each probe may
   * create directories.
   */
  static File calculateCacheDir() {
    File preconfigured = getPreconfiguredLocation();
    if(preconfigured != null){
      log.debug("Using preconfigured location: " + preconfigured);
      return preconfigured;
    }

    File cacheDir = getDefaultLocation();
    if(isLocationAcceptable(cacheDir, cacheDir)){
      return cacheDir;
    }
    log.debug("Failed to create local file in cache directory: " + cacheDir);

    File secondaryDir = new File(USER_HOME_DIR, "Lorvoria");
    if(isLocationAcceptable(cacheDir, secondaryDir)){
      return secondaryDir;
    }
    log.debug("Failed to create local file in home directory: " + secondaryDir);

    File folderInTemp = new File(TEMP_DIR, "LorvoriaCache");
    if(isLocationAcceptable(cacheDir, folderInTemp)){
      return folderInTemp;
    }

    File tempFolder = new File(TEMP_DIR);
    if(isLocationAcceptable(cacheDir, tempFolder)){
      return tempFolder;
    }

    log.debug("Failed to create local file in temp directory, cache will be in memory only");
    return null;
  }

  private static boolean isLocationAcceptable(File cacheDir, File directory) {
    // The network check looks at the candidate directory itself, so a candidate on a UNC path is
    // rejected. The write probe runs first, so directories are created even when the result is
    // false.
    return canWriteToDirectory(directory) && !isNetworkDrive(directory);
  }

  private static boolean isNetworkDrive(File cacheDir) {
    // The Java literal is two backslashes, the UNC prefix as in \\server\share.
    return cacheDir != null && cacheDir.getAbsolutePath().startsWith("\\\\");
  }

  private static File getDefaultLocation() {
    File cacheDir;
    if (VersionUtils.IS_WINDOWS) {
      File localSettingsDir = getLocalAppData();
      log.debug("Detected local app data folder as: " + localSettingsDir.getAbsolutePath());
      // exists() is checked first because canWriteToDirectory calls mkdirs and would otherwise
      // create the app data folder itself.
      if (localSettingsDir.exists() && canWriteToDirectory(localSettingsDir)) {
        cacheDir = new File(localSettingsDir, "Lorvoria");
      } else {
        cacheDir = null;
      }
    } else if (VersionUtils.IS_MAC) {
      File cacheFolderDir = new File(new File(System.getProperty("user.home"), "Library"), "Caches");
      cacheDir = new File(cacheFolderDir, "Lorvoria");
    } else {
      cacheDir = new File(USER_HOME_DIR, ".Lorvoria");
    }
    return cacheDir;
  }

  public static boolean canWriteToDirectory(File checkDir) {
    if (checkDir == null) {
      return false;
    }

    File checkFile = new File(checkDir, "test");
    boolean created = false;
    try {
      // Any directories created here are kept. The finally deletes the probe file only if it was
      // made here; a file named "test" that was already there is kept.
      checkDir.mkdirs();
      created = checkFile.createNewFile();
      return canActuallyWrite(checkFile);

    } catch (Exception e) {
      log.trace("Directory " + checkDir + " Cannot be written to");
      return false;
    } finally {
      if (created) checkFile.delete();
    }
  }

  public static File getPreconfiguredLocation() {
    String preconfiguredLocation = System.getProperty("com.lorvoria.editlive.settings.dir");
    // An empty property is treated as unset. An unwritable location logs an error and returns
    // null, so the caller falls back to the defaults.
    if (preconfiguredLocation != null && preconfiguredLocation.length() != 0) {
      if (log.isDebugEnabled()) {
        log.debug("Using preconfigured registry location: " + preconfiguredLocation);
      }
      File iniFile = new File(preconfiguredLocation);
      if (canWriteToDirectory(iniFile)) {
        return iniFile;
      } else {
        log.error("Invalid location for registry specified: " + preconfiguredLocation);
        return null;
      }
    } else {
      return null;
    }
  }

  private static File getLocalAppData() {
    // Before Vista the path is built under the profile. From Vista on, LOCALAPPDATA is used, and a
    // value ending in "Local" gets "Low" appended, e.g. "...\AppData\Local" becomes
    // "...\AppData\LocalLow". On Java 4 the environment is not read.
    if (!VersionUtils.IS_VISTA_OR_HIGHER) {
      return new File(new File(getUserHomeReference(), "Local Settings"), "Application Data");
    } else {
      if (VersionUtils.isJava4()) {
        return getVistaLocalAppData();
      }
      String localAppData = System.getenv("LOCALAPPDATA");
      if (localAppData == null) {
        return getVistaLocalAppData();
      }  else {
        if (localAppData.endsWith("Local")) {
          localAppData += "Low";
        }
        return new File(localAppData);
      }
    }
  }

  private static File getUserHomeReference() {
    return VersionUtils.isJava4() ? USER_HOME_DIR : new File(System.getenv("USERPROFILE"));
  }

  private static File getVistaLocalAppData() {
    return new File(new File(USER_HOME_DIR, "AppData"), "LocalLow");
  }

  public static File getFileNameFromURL(String filename) {
    String path = filename; //get rid off params
    // The query string is dropped, so "img/a.png?v=2" becomes "img/a.png". The result is null when
    // there is no cache directory.
    int i = path.indexOf('?');
    if (i > -1) {
      path = path.substring(0, i);
    }
    File cacheLocation = getCacheDir();
    if(cacheLocation == null){
      log.debug("Cannot create local file in user's home directory.  Download cannot proceed.");
      return null;
    }
    File localFile = new File(cacheLocation, path);

    if(log.isDebugEnabled()){
      log.debug("Local file location: " + localFile.getAbsolutePath());
    }
    return localFile;
  }

  /**
   * Recalculates the cache dir.
   */
  public static void recalculateCacheDir(){
    // This reruns the full probe, including its directory and file creation.
    calculatedCacheDir = calculateCacheDir();
  }

  /**
   * Creates a new File that has the supplied extension, and which points to the same
   * location as the supplied file.
   * @param input The input file
   * @param extension The new extension to use
   * @return a new File object that points to the same location as the input file,
   * but that has the supplied extension.
   */
  public static File changeExtension(File input, String extension) {
    String path = input.getPath();
    String newFileName = changeExtension(path, extension);
    return new File(newFileName);
  }

  private static String changeExtension(String path, String extension) {
    String base = getFilenameWithoutExtension(path);
    // "dir/a.txt" with "html" gives "dir/a.html". A path with no dot just has the extension
    // appended.
    return base+'.'+extension;
  }

  /** Returns the filename without the extension.
   *
   * @param filename The filename to modify
   * @return The filename without the extension
   */
  public static String getFilenameWithoutExtension(String filename) {
    // Unlike getFileExtension, any dot in the name counts, leading or trailing: "a.b.txt" gives "a.b".
    int index = filename.lastIndexOf('.');
    int separator = Math.max(filename.lastIndexOf('/'), filename.lastIndexOf(File.separatorChar));
    return index > separator ? filename.substring(0, index) : filename;
  }

}
