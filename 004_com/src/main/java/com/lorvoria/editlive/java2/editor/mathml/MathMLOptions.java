/*
 * Supplies the point size, DPI and image format used to render MathML images, reading each item
 * from the config anew on every call and falling back to the fixed defaults below.
 */
package com.lorvoria.editlive.java2.editor.mathml;

import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.util.core.StringUtils;

/** Retrieves option information from the {@link XMLConfig} instance.
 */
public class MathMLOptions {

  static final int DEFAULT_POINT_SIZE = 12;
  static final int DEFAULT_DPI = 96;
  static final String DEFAULT_FORMAT = "png";

  private final XMLConfig _config;

  public MathMLOptions(XMLConfig config) {
    _config = config;
  }
  
  public int getPointSize() {
    return StringUtils.tryParsePositiveInteger(_config.getItem("mediaSettings.mathml.pointSize"), DEFAULT_POINT_SIZE);
  }
  
  public int getDPI() {
    return StringUtils.tryParsePositiveInteger(_config.getItem("mediaSettings.mathml.dpi"), DEFAULT_DPI);
  }

  /** Returns 'png' or 'gif'. */
  public String getFormat() {
    String s = _config.getItem("mediaSettings.mathml.defaultFormat");
    if (s != null && s.length() != 0) {
      // Lower-casing with the root locale lets "PNG" or "Gif" match under any default locale; any
      // other value, such as "jpeg", becomes "png".
      s = s.toLowerCase(java.util.Locale.ROOT);
      if ( !(s.equals("png") || s.equals("gif")) ) s = DEFAULT_FORMAT;
    } else {
      s = DEFAULT_FORMAT;
    }
    return s;
  }
}
