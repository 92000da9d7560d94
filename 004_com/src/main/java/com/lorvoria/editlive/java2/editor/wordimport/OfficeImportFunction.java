/*
 * Turns Office clipboard HTML into editor HTML once per instance and caches the result.
 * getCleanedHTML calls processHTML, which subclasses extend, and any exception turns into a logged
 * null. The base pass runs HtmlProcessor and, when styles are merged without XHTML output,
 * lowercases class names. It then rewrites file: image sources so they point at temporary copies.
 * Image handling is static and keeps a table per call, so each distinct image is copied once.
 */
package com.lorvoria.editlive.java2.editor.wordimport;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.image.ImageUtils;
import com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter.HtmlProcessor;
import com.lorvoria.editlive.java2.http.HttpUtils;
import com.lorvoria.editlive.util.core.FileUtils;
import com.lorvoria.editlive.util.core.VersionUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class OfficeImportFunction {

  final static Log log = LogFactory.getLog(OfficeImportFunction.class);
  final String _cfHTML;
  final boolean _mergeStyles;
  final boolean _xhtmlOutput;

  /**
   * Cache for getCleanedHTML. It stays null when filtering fails, so a later call retries.
   */
  String _cleanedHTML;

  public OfficeImportFunction(String cfHTML, boolean mergeStyles, boolean outputXHTML) {
    _cfHTML = cfHTML;
    _mergeStyles = mergeStyles;
    _xhtmlOutput = outputXHTML;
  }

  public String getCleanedHTML() {
    if (_cleanedHTML == null) {
      _cleanedHTML = cleanCFHTMLWithFilter();
    }

    return _cleanedHTML;
  }

  /**
   * Any exception from processHTML is logged here and yields null, including one thrown by a
   * subclass after the base pass.
   */
  private String cleanCFHTMLWithFilter() {
    String filteredHTML = null;
    try {
      filteredHTML = processHTML(_mergeStyles, _xhtmlOutput, _cfHTML);
    } catch (Exception e) {
      log.error("Failed to filter Word content.", e);
    }
    return filteredHTML;
  }

  String processHTML(boolean mergeStyles, boolean xhtmlOutput, String cfHTML) { //extension points

    try {

      // Setting mergeStyles swaps this default option value for CONV_FILTER_STYLES.
      int options = 1;
      if (mergeStyles) {
        options = HtmlProcessor.CONV_FILTER_STYLES;
      }

      String content = HtmlProcessor.processHtml(cfHTML, options);

      //if it wasn't converted to XHTML, downcase the document to reconnect style declarations
      if (mergeStyles && !xhtmlOutput) {
        content = lowercaseClassNames(content);
      }

      // Image rewriting runs last, so it scans the final markup.
      content = importImages(content);
      return content;

    } catch (Exception e) {
      log.error("Failed to clean MS Office HTML.", e);
      return null;
    }
  }

  /**
   * Repoints file: image sources at temp copies. The table maps an image name and extension to
   * its copy's URL, so repeated images are copied once.
   */
  static String importImages(String content) throws MalformedURLException {

    if (content.toLowerCase().contains("<img")) {

      Hashtable images = new Hashtable();

      // Group 1 captures only the src value. The match ends at the closing quote of src, so later
      // attributes fall outside the replaced text.
      Pattern pattern = Pattern.compile("<img[^>]*src=\"(.*?)\"");
      Matcher matcher = pattern.matcher(content);

      StringBuffer sbSource = new StringBuffer();
      while (matcher.find()) {
        // Sources that are not file: are skipped without appendReplacement, so the next append or
        // appendTail copies their text unchanged.
        processImage(matcher, images, sbSource);
      }
      matcher.appendTail(sbSource);
      content = sbSource.toString();
    }
    return content;
  }

  private static void processImage(Matcher matcher, Hashtable images, StringBuffer sbSource) throws MalformedURLException {

    String imageURL = matcher.group(1);

    String originalUrlWithoutExtension = FileUtils.getFilenameWithoutExtension(imageURL);//the regex below has special characters like \ in this
    // Backslashes become slashes for the protocol test and the key. The raw form above is still
    // needed to find the src text inside the tag.
    imageURL = imageURL.replace('\\', '/');

    //ignore it if the file doesnt start with file:
    if (!imageURL.startsWith("file:")) {
      return;
    }

    String imageExtension = FileUtils.getFileExtension(imageURL);
    String imageNameWithoutExtension = FileUtils.getFilenameWithoutExtension(imageURL);
    String imageKey = new StringBuffer().append(imageNameWithoutExtension).append('.').append(imageExtension).toString();

    //copy each distinct image only once and reuse its new location
    if (!images.containsKey(imageKey)) {
      // If the copy fails the source file itself is stored, so the tag then points at the
      // original.
      File imageCopy = processFirstInstanceOfImage(originalUrlWithoutExtension, imageExtension);
      images.put(imageKey, imageCopy.toURL().toExternalForm());
    }

    replaceImageUrl(matcher, images, sbSource, originalUrlWithoutExtension, imageExtension, imageKey);
  }


  private static void replaceImageUrl(Matcher matcher, Hashtable images, StringBuffer sbSource, String originalUrlWithoutExtension, String imageExtension, String imageNameWithoutExtension) {
    // Quotes the raw path so it can be compiled as a regex.
    String imageUrlWithoutExtension = Pattern.quote(originalUrlWithoutExtension);
    // The quoted raw path plus '.' and the extension locate the src inside the matched tag. The
    // dot and the extension are left unquoted.
    Pattern pattern2 = Pattern.compile(new StringBuffer().append(imageUrlWithoutExtension).append('.').append(imageExtension).toString());
    Matcher matcher2 = pattern2.matcher(matcher.group());
    // The last parameter is the table key, and its URL replaces only the first occurrence in the
    // tag. Both replacements are quoted so a $ or \ in a path stays literal.
    String sNewImage = matcher2.replaceFirst(Matcher.quoteReplacement(images.get(imageNameWithoutExtension).toString()));
    matcher.appendReplacement(sbSource, Matcher.quoteReplacement(sNewImage));
  }

  private static File processFirstInstanceOfImage(String imageUrlWithoutExtension, String imageExtension) {
    String sourceImage = getSourceImageLocation(imageUrlWithoutExtension, imageExtension);

    File currentImageFile = new File(sourceImage);

    //copy the image to a temp file with a randomized name
    String randomizedImageName = ImageUtils.createRandomizedImageName();
    try {
      // The randomized prefix and the '.ext' suffix give each copy a unique temp name with the
      // source's extension.
      File destinationFile = File.createTempFile(randomizedImageName, new StringBuffer().append('.').append(imageExtension).toString());
      copyFile(currentImageFile, destinationFile);
      return destinationFile;
    } catch (Exception e) {
      log.error("An exception occured renaming a file while importing from Word.", e);
      return currentImageFile;
    }
  }

  static String getSourceImageLocation(String imageUrlWithoutExtension, String imageExtension) {

    String imageFilenameWithoutExtension;
    //file:////server_name/server_share/directories/somefile.doc

    if (imageUrlWithoutExtension.indexOf("//") > 0) {
      int endProtocol = imageUrlWithoutExtension.indexOf("//") + "//".length();
      imageFilenameWithoutExtension = imageUrlWithoutExtension.substring(endProtocol);
    } else {
      if (imageUrlWithoutExtension.startsWith("file:/")) {
        // On Windows, file:/C:/x also loses its slash and gives C:/x; elsewhere file:/home/x keeps
        // it and gives /home/x.
        imageFilenameWithoutExtension = VersionUtils.IS_WINDOWS ? imageUrlWithoutExtension.substring(6) : imageUrlWithoutExtension.substring(5);
      } else {
        // Any other form has its first eight characters dropped.
        imageFilenameWithoutExtension = imageUrlWithoutExtension.substring(8);
      }
    }

    //strip a leading localhost host name; other hosts are left untouched
    if (imageFilenameWithoutExtension.startsWith("localhost")) {
      imageFilenameWithoutExtension = imageFilenameWithoutExtension.substring("localhost".length());
    }

    return new StringBuffer().append(imageFilenameWithoutExtension).append('.').append(imageExtension).toString();
  }

  private static void copyFile(File source, File destination) throws IOException {
    BufferedInputStream bfInStream = new BufferedInputStream(new FileInputStream(source));

    try {
      HttpUtils.writeStreamToFile(bfInStream, destination);
    } finally {
      // Closed in finally so the source file is released even if the write fails.
      bfInStream.close();
    }
  }

  /**
   * Lowercases each class value up to whitespace or '>', so class=MsoNormal becomes
   * class=msonormal. Any quotes stay part of the value.
   */
  String lowercaseClassNames(String content) {

    Pattern pattern = Pattern.compile("(class=)([^>\\s]*)");
    Matcher matcher = pattern.matcher(content);

    StringBuffer sb = new StringBuffer();
    while (matcher.find()) {
      String sLowerCaseClass = matcher.group(2);
      sLowerCaseClass = sLowerCaseClass.toLowerCase();
      matcher.appendReplacement(sb, new StringBuffer().append(matcher.group(1)).append(sLowerCaseClass).toString());
    }

    matcher.appendTail(sb);
    return sb.toString();
  }
}
