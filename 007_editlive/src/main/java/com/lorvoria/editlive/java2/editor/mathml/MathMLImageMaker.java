package com.lorvoria.editlive.java2.editor.mathml;

import java.awt.Component;
import java.awt.Image;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import welmefen.app.DEquationFactory;
import welmefen.app.EquationOptions;

/**
 * A class that creates images given mathml tags
 */
public class MathMLImageMaker
{
  // commons logging
  private static final Log LOG
    = LogFactory.getLog("com.lorvoria.editlive.java2.editor.mathml.MathMLImageMaker");

  /**
   * When set, this image is returned instead of creating a new one.
   * null signifies no cached image.
   */
  private static Image cachedImage = null;

  /**
   * Creates a Java2D Image for a mathml tag.
   *
   * @return the Java2D image corresponding to the mathml tag, or null
   *         if it could not be created
   */
  public Image createImage(final String attr, final Component comp)
  {
    // A cached image is returned for any input, including a null attr.
    if(cachedImage != null)
    {
      return cachedImage;
    }
    else if(attr == null || comp == null || comp.getGraphics() == null)
    {
      return null;
    }

    try
    {
      return DEquationFactory.instantiateEquationProvider(attr, new EquationOptions(), comp)
        .instantiateImage();
    }
    catch (Exception e)
    {
      // Rendering failures are logged only at debug level and reported to the caller as null.
      LOG.debug("An exception occurred while creating math image.", e);
    }

    return null;
  }
}
