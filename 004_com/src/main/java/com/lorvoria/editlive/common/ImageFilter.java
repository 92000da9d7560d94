/*
 * A file filter that accepts an extension only when ImageUtils reports it as a supported image
 * type. Its description comes from the Languages string table.
 */
package com.lorvoria.editlive.common;

import com.lorvoria.editlive.java2.editor.image.ImageUtils;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.gui.CrossPlatformFileFilter;

public class ImageFilter extends CrossPlatformFileFilter {

  public ImageFilter() {
    super (Languages.getString(308));
  }
  
  protected boolean acceptExtension(String extension) {
    return ImageUtils.isSupportedImageExtension(extension);
  }
}
