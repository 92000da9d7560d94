package com.lorvoria.cache;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Wrapper for URL instance that uses the string based representation for key in hashtables.
 */
class URLKey {

  private final URL url;
  private final String externalForm;

  public URLKey(String url) throws MalformedURLException {
    this(new URL(url));
  }

  /**
   * The external form is computed once. A null url gives a null form; such keys equal each other
   * and hash to 0.
   */
  public URLKey(URL url) {
    this.url = url;

    // Cache external normal form;
    this.externalForm = url == null ? null : url.toExternalForm();
  }

  /**
   * URL Wrappers are only equal on external form comparison.
   */
  public boolean equals(Object other) {
    if (!(other instanceof URLKey)) {
      return false;
    }

    URLKey otherUrl = (URLKey) other;

    if (externalForm == null) {
      if (otherUrl.externalForm == null) {
        return true;
      }
      return false;
    }

    // Comparing strings avoids URL.equals, which may resolve host names.
    return externalForm.equals(otherUrl.externalForm);
  }

  /**
   * @return hashcode based on the hashcode of the external form of the url.
   */
  public int hashCode() {
    if (externalForm == null) {
      return 0;
    }
    return externalForm.hashCode();
  }

  /**
   * @return the wrapped url
   */
  public Object getURL() {
    return url;
  }

  /**
   * @return external form of the URL
   */
  public String toString() {
    // Returns null when the wrapped url is null.
    return externalForm;
  }

}
