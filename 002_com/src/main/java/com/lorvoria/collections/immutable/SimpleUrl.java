/*
 * Wraps a URL string as a value whose equality and hash code come from the string alone. fromUrl
 * uses the URL's external form, so comparing two of these compares text only.
 */
package com.lorvoria.collections.immutable;

import java.net.URL;
import java.util.Objects;

public final class SimpleUrl {

  private final String url;

  private SimpleUrl(final String url) {
    this.url = url;
  }

  public static SimpleUrl simpleUrl(final String url) {
    return new SimpleUrl(url);
  }

  public String getUrl() {
    return url;
  }

  public static SimpleUrl fromUrl(final URL url) {
    return simpleUrl(url.toExternalForm());
  }

  // /CLOVER:OFF
  @Override
  public boolean equals(final Object o) {
    // A non-SimpleUrl argument, including null, fails instanceof and gives false before eq is
    // reached.
    return o instanceof SimpleUrl && eq((SimpleUrl) o);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(url);
  }

  public boolean eq(SimpleUrl other) {
    return this.url.equals(other.url);
  }
  // /CLOVER:ON
}
