/*
 * Limits the pixel size of a local image using a preferred width and height read from the
 * configuration. processLocalImage reads the limits and the rename flag from the "images" item
 * under "mediaSettings", then constrainImageSize loads the image through the HTTP image manager
 * and renders it to a BufferedImage. It computes one scale ratio, and only a ratio below 1 sends
 * the image to ImageEditorEffects for resampling. Every other outcome returns the original file.
 * The configuration is read again on each call, so changes to the config item take effect on the
 * next image.
 */
package com.lorvoria.editlive.imageEditor.resample;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.cache.CacheManager;
import com.lorvoria.editlive.http.manager.image.HttpImageManager;
import com.lorvoria.editlive.imageEditor.util.ImageEditingUtils;
import com.lorvoria.editlive.imageEditor.util.ImageEditorEffects;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.model.ImageManager;
import com.lorvoria.editlive.plugins.PreProcessor;
import com.lorvoria.editlive.util.core.FileUtils;
import com.lorvoria.version.VersionManager;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JTextPane;

/**
 * ConstrainPreProcessor does a check of preferredHeight and preferredWidth and
 * resizes the image in consequence.
 */
public final class ConstrainPreProcessor
    implements PreProcessor
{
  private static final Log log = LogFactory.getLog(ConstrainPreProcessor.class);

  /**
   * Read by getImagesConfigItem without a null check, so it must be set before any configuration
   * lookup runs.
   */
  ConfigItem config;
  private final HttpImageManager httpManager;

  private final DocumentManager documentManager;
  private final JTextPane htmlPane;

  /**
   * Together with DEFAULT_HEIGHT, this is the limit used when the images config item is missing or
   * a setting is blank or not a valid integer.
   */
  private static final int DEFAULT_WIDTH = 800;
  private static final int DEFAULT_HEIGHT = 600;
  private final ImageManager imageManager;
  private final CacheManager cacheHelper;
  private final DocumentModifier documentModifier;
  private final VersionManager versionManager;


  public ConstrainPreProcessor(final ConfigItem config, final HttpImageManager manager, final DocumentModifier documentModifier,
                               final DocumentManager helper, final JTextPane pane, final ImageManager imageManager,
                               final CacheManager cacheHelper, final VersionManager versionManager)
  {
    this.config = config;
    this.httpManager = manager;
    this.documentManager = helper;
    this.htmlPane = pane;
    this.imageManager = imageManager;
    this.cacheHelper = cacheHelper;
    this.documentModifier = documentModifier;
    this.versionManager = versionManager;
  }

  public File processLocalImage(File localFile) {
    final Dimension maxDimension = getPreferredHeightAndWidthFromConfig();
    final boolean changeName = getRenameResizedImages();
    return constrainImageSize(localFile, maxDimension, changeName);
  }

   /**
   * Creates a resampled image in the temporary directory. If the image is already
   * within the maximum height and width, or cannot be loaded, the original file
   * is returned.
   *
   * @param localFile The original image to resample.
   * @param maxDimension The width and height the resampled image must not exceed.
   * @param changeName Whether the resampled image gets a new name.
   * @return The resampled image, or the original file if it was not larger than the
   *      maximum width/height or could not be loaded.
   */
  File constrainImageSize(final File localFile, final Dimension maxDimension, final boolean changeName)
  {
    try {
      final URL localFileURL = FileUtils.convertFileToURL(localFile);
      final String fileExtension = FileUtils.getFileExtension(localFile);
      final Image imageData = httpManager.getImage(localFileURL);
      final BufferedImage storedImage = ImageEditingUtils.renderToBufferedImage(imageData, htmlPane, fileExtension);
      if (storedImage == null) {
        log.debug("Unable to constrain large image, could not load image from cache");
        return localFile;
      }
      // Both sizes are held as doubles so the ratio divisions below are floating point rather than
      // integer division.
      final double storedWidth = storedImage.getWidth();
      final double storedHeight = storedImage.getHeight();
      double ratio = 1.0;
      // Example: a 1600x900 image with an 800x600 limit gives a width ratio of 0.5 and a height
      // ratio of about 0.667. The smaller ratio, 0.5, wins, so both sides shrink alike to 800x450
      // and the aspect ratio is kept.
      if (storedWidth > maxDimension.width) {
        ratio = maxDimension.width / storedWidth;
      }
      if (storedHeight > maxDimension.height) {
        final double heightRatio = maxDimension.height / storedHeight;
        ratio = Math.min(ratio, heightRatio);
      }
      //Only if the ratio was less than 1 do we want to resize!
      if (ratio < 1.0) {
        // The int casts truncate toward zero, so a scaled side can come out a pixel below the
        // exact product.
        return new ImageEditorEffects(htmlPane, documentModifier, documentManager, imageManager, cacheHelper, versionManager).resampleImage(localFileURL.toString(), storedImage, (int)(storedWidth * ratio), (int)(storedHeight * ratio), changeName);
      } else {
        return localFile;
      }
    } catch (MalformedURLException e) {
      log.debug("Unable to reduce image size", e);
      return localFile;
    }
  }

  /**
   * Each dimension falls back to its default on its own, so a config that sets only preferredWidth
   * still gets a height of 600.
   */
  public Dimension getPreferredHeightAndWidthFromConfig() {
    int preferredWidth = DEFAULT_WIDTH;
    int preferredHeight = DEFAULT_HEIGHT;
    final ConfigItem configItem = getImagesConfigItem();
    if (configItem != null) {
      preferredHeight = parseConfigDimension(configItem.getSetting("preferredHeight"), preferredHeight);
      preferredWidth = parseConfigDimension(configItem.getSetting("preferredWidth"), preferredWidth);
    }
    return new Dimension(preferredWidth, preferredHeight);
  }

  private ConfigItem getImagesConfigItem() {
    // A missing "mediaSettings" or "images" item yields null, which callers treat as "use
    // defaults".
    final ConfigItem configItem = config.getFirstChildItem("mediaSettings");
    return configItem == null ? null : configItem.getFirstChildItem("images");
  }

  /**
   * Examples: "640" gives 640, while null, "" or "   " return the default. "abc" logs and returns
   * the default. A value with surrounding spaces also fails, because only the blank check trims.
   */
  int parseConfigDimension(final String configPreferred, final int preferred) {
    if (configPreferred == null || configPreferred.trim().length() == 0) {
      return preferred;
    }
    try {
      return Integer.parseInt(configPreferred);
    } catch (NumberFormatException e) {
      log.debug("Could not parse preferred dimension in configuration file, using default");
    }
    return preferred;
  }

  public boolean getRenameResizedImages() {
    final ConfigItem configItem = getImagesConfigItem();
    if (configItem != null) {
      final String setting = configItem.getSetting("renameResizedImages");
      // Any value other than a case-insensitive "false" renames, including a missing setting,
      // since equalsIgnoreCase returns false for null.
      return !"false".equalsIgnoreCase(setting);
    } else {
      return true; // by default rename
    }
  }
}
