/*
 * Keeps a URL alongside its CSS rendering, computed once by CSSUtils.renderURLValue at
 * construction; toString returns that rendering.
 */
package com.lorvoria.editlive.java2.editor.css;

import com.lorvoria.editlive.util.core.CSSUtils;

public class URLValue {
  private final String _url;
  private final String _renderedValue;

  public URLValue(String url) {
    _url = url;
    _renderedValue = CSSUtils.renderURLValue(_url);
  }

  public String getURL() {
    return _url;
  }

  public String toString() {
    return _renderedValue;
  }
}
