package com.lorvoria.editlive.imageEditor.resample;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.cache.CacheManager;
import com.lorvoria.editlive.imageEditor.util.BackgroundImageWriter;
import com.lorvoria.editlive.imageEditor.util.ImageEditingUtils;
import com.lorvoria.editlive.java2.editor.image.ImageUtils;
import com.lorvoria.editlive.util.core.FileUtils;
import com.lorvoria.editlive.util.core.URLUtils;
import com.lorvoria.version.VersionManager;

import java.awt.Container;
import java.awt.Image;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

public final class ImageNameGenerator {

  private static final Log log = LogFactory.getLog(ImageNameGenerator.class);

  /**
   * The system temp directory.
   */
  private static final String tempDir = System.getProperty("java.io.tmpdir");

  private final CacheManager cacheManager;
  private final VersionManager versionManager;

  public ImageNameGenerator(CacheManager cacheManager, VersionManager versionManager) {
    this.versionManager = versionManager;
    this.cacheManager = cacheManager;
  }

    /**
   * <p>Create a temporary file with the specified URL's extension.</p>
   *
   * <p>The temporary file is placed in the system temporary directory and named
   * with the last part of the URL's filename.</p>
   *
   * <p>If an error occurs writing the file, <code>null</code> is returned.</p>
   *
   * @param imageURL            The URL of the image to check the extension and
   * filename.
   * @param existingImage       The existing image data. This is used to determine
   * if the image has transparent pixels.
   * @param component           The <code>Container</code> from which the image
   * is originated. This is used together with <code>existingImage</code> to
   * ensure that the image data is fully loaded before the new image is placed on
   * disk. Failure to do so will cause a dirty background in the output image.
   * @return The created <code>File</code> or <code>null</code>.
   */
  public File createTempImageWithOriginalFilename(final String imageURL, final Image existingImage, final Container component) {
    final String newExtension = getImageExtension(imageURL);
    final File imageFile = getTemporaryImageWithOriginalName(imageURL);
    return writeImage(existingImage, component, imageFile, newExtension);
  }

  /**
   * <p>Create a temporary file with the specified URL's extension and a random
   * name.</p>
   *
   * <p>The temporary file's filename will be created with the URL's last part of
   * the filename, the same extension as the specified URL and deleted on normal
   * JVM exit.</p>
   *
   * <p>If an error occurs creating the file, <code>null</code> is returned.</p>
   *
   * @param imageURL            The URL of the image to check the extension and
   * filename.
   * @param existingImage       The existing image data. This is used to determine
   * if the image has transparent pixels.
   * @param container           The <code>JTextPane</code>'s container from which
   * the image is originated. This is used together with
   * <code>existingImage</code> to ensure that the image data is fully loaded
   * before the new image is placed on disk. Failure to do so will cause a dirty
   * background in the output image.
   * @return The created <code>File</code> or <code>null</code>.
   */
  public File createTempImageWithRandomFilename(final String imageURL, final Image existingImage, final Container container) {
    final String newExtension = getImageExtension(imageURL);
    final File imageFile = getTemporaryImageWithRandomName(imageURL, newExtension);
    return writeImage(existingImage, container, imageFile, newExtension);
  }

  /**
   * No dot, or an extension that is not supported, gives "jpg". For example, "image?id=3" becomes
   * "jpg".
   */
  public String getImageExtension(final String fileName) {
    final String filenameFromURL = getFilenameFromURL(fileName);
    final int dotIndex = filenameFromURL.lastIndexOf('.');

    String originalExtension = "jpg";
    if (dotIndex > -1) {
      String newExtension = filenameFromURL.substring(dotIndex+1);
      // The filename was decoded after its query was stripped, so a decoded "%3F" can bring a '?'
      // back; it is stripped again here.
      newExtension = URLUtils.stripQueryFromURL(newExtension);

      // before Java 6, GIF images are saved as PNG
      if (!versionManager.isJava6OrAbove() && "gif".equalsIgnoreCase(newExtension)) {
        newExtension = "png";
      }
      if (ImageUtils.isSupportedImageExtension(newExtension)) {
        originalExtension = newExtension;
      }
    }
    return originalExtension;
  }

  public String getFilenameFromURL(final String newName) {
    String strippedName = newName;
    // Only the part after the last '/' is kept. A name with no '/' is used whole.
    if (strippedName.indexOf('/') >= 0) {
      strippedName = strippedName.substring(strippedName.lastIndexOf('/') + 1);
    }
    // The query is stripped before decoding, so an encoded "%3F" is not taken as the start of a
    // query. If decoding fails, the still-encoded name is kept.
    strippedName = URLUtils.stripQueryFromURL(strippedName);
    try {
      strippedName = URLUtils.decode(strippedName);
    } catch (IllegalArgumentException e) {
      log.debug("Unable to URL decode image " + strippedName);
    }
    return strippedName;
  }

  private File getTemporaryImageWithOriginalName(final String imageURL) {
    final String filename = getFilenameFromURL(imageURL);
    try {
      // Canonical paths are compared so that a name containing ".." or a decoded separator, which
      // resolves outside the temp directory or into a subdirectory of it, gives null. The parent
      // must be the temp directory itself.
      final File baseDir = new File(tempDir).getCanonicalFile();
      final File resolved = new File(baseDir, filename).getCanonicalFile();
      if (!baseDir.equals(resolved.getParentFile())) {
        log.debug("Image filename does not resolve to a file in the temporary directory: " + filename);
        return null;
      }
    } catch (IOException e) {
      log.debug("Unable to resolve temporary image file " + filename, e);
      return null;
    }
    return new File(tempDir, filename);
  }

  private File getTemporaryImageWithRandomName(final String baseImageName, final String newExtension)
  {
    String newName = getFilenameFromURL(baseImageName);
    // Using "> 0" leaves a name that starts with a dot, such as ".png", unchanged.
    if (newName.indexOf('.') > 0) {
      newName = newName.substring(0, newName.lastIndexOf('.'));
    }

    // File.createTempFile rejects prefixes shorter than three characters, so short names are
    // replaced by eight random lowercase letters.
    if (newName.length() < 3) {
      newName = createRandomizedImageName();
    } else {
      // Dropping an earlier "_digits" keeps names from piling up suffixes: "photo_123.jpg" gives
      // prefix "photo_", and createTempFile adds fresh digits after it.
      newName = trimExistingUnderscoreNumberSuffix(newName);
    }
    newName = newName + '_';
    // The name is already decoded here, so whitespace, '+' and any literal "%20" that remain are
    // all removed.
    newName = replaceSpacesInURLForWCM(newName);
    if (newName.length() < 3) {
      newName = createRandomizedImageName() + '_';
    }

    File imageFile = null;
    try {
      imageFile = getTempFile(newName, newExtension);
    } catch (IOException e) {
      log.debug("Unable to create new image with randomly generated URL", e);
    }
    return imageFile;
  }

  private static String createRandomizedImageName() {
    final StringBuffer sb = new StringBuffer();
    for (int i = 0; i < 8; i++) {
      // r ranges from 0 to 25, so adding 97 gives 'a' through 'z'.
      final int r = (int)(Math.random()*26);
      sb.append((char)(r+97));
    }
    return sb.toString();
  }

  /**
   * Create and return a temporary file using the <tt>prefix</tt> and extension
   * provided. The temporary file is scheduled for deletion when the VM exits.
   *
   * @param prefix           The system temporary file name prefix.
   * @param suffix           The file extension, without the leading dot.
   * @return The new image file.
   * @throws IOException     If there is an issue creating the file in the system
   * temporary directory.
   */
  private File getTempFile(final String prefix, final String suffix)
      throws IOException {
    final File imageFile = File.createTempFile(prefix, '.' + suffix);
    imageFile.deleteOnExit();
    return imageFile;
  }

  /**
   * Removes an existing <tt>_\d+</tt> at the end of a filename
   * @param newName filename
   * @return filename with the <tt>_\d+</tt> removed
   */
  private String trimExistingUnderscoreNumberSuffix(final String newName)
  {
    final int lastUnderscore = newName.lastIndexOf('_');
    // A trailing underscore leaves an empty remainder, which counts as digits, so "photo_" becomes
    // "photo".
    if (lastUnderscore > -1 && lastUnderscore < newName.length()) {
      final String lastChars = newName.substring(lastUnderscore + 1);
      if (isDigits(lastChars)) {
        return newName.substring(0, lastUnderscore);
      }
    }

    return newName;
  }

  /**
   * Returns true for an empty string.
   */
  private boolean isDigits(final String lastChars) {
    for (int i = 0; i < lastChars.length(); i++) {
      if (!Character.isDigit(lastChars.charAt(i))) {
        return false;
      }
    }
    return true;
  }

  private String replaceSpacesInURLForWCM(final String newName)
  {
    return newName.replaceAll("\\s", "").replaceAll("\\+", "").replaceAll("%20", "");
  }

  private File writeImage(final Image existingImage, final Container component, final File imageFile, final String newExtension) {

    // A null file means the name failed to resolve or the temp file could not be created.
    if (imageFile == null) {
      return null;
    } else {
      String extension = newExtension;
      BufferedImage newImage = null;
      // Without image data, nothing is written and the cache is not updated, but the renamed file
      // is still returned.
      if (existingImage != null) {
        newImage = ImageEditingUtils.renderToBufferedImage(existingImage, component, extension);
        // Translucent output is saved as PNG so its alpha is kept, and the file's extension is
        // switched to match.
        extension = changeExtensionToPNGIfTransparent(extension, newImage);
      }
      final File newFile = FileUtils.changeExtension(imageFile, extension);
      try {
        writeImageInBackgroundAndUpdateCache(extension, newImage, newFile);
        return newFile;
      } catch (RuntimeException e) {
        log.debug("Unable to write modified image to disk", e);
      } catch (IOException e) {
        log.debug("Unable to write modified image to disk", e);
      }
      return null;
    }
  }

  private void writeImageInBackgroundAndUpdateCache(final String newExtension, final BufferedImage newImage, final File newFile) throws IOException {
    if (newImage != null) {
      // The cache entry is keyed by the new file's URL, so the image data can be looked up under
      // that URL.
      BackgroundImageWriter.writeImageInBackground(newImage, newFile, newExtension);
      cacheManager.addTemporaryImage(newImage, newFile.toURI().toURL());
    }
  }

  private String changeExtensionToPNGIfTransparent(final String newExtension, final BufferedImage newImage) {
    return isTranslucent(newImage) ? "png" : newExtension;
  }

  private boolean isTranslucent(final BufferedImage newImage) {
    // Only TRANSLUCENT counts. BITMASK images keep their original extension.
    return newImage instanceof BufferedImage && ImageEditingUtils.getTransparency(newImage) == Transparency.TRANSLUCENT;
  }
}
