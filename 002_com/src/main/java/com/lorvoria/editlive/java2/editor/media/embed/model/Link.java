package com.lorvoria.editlive.java2.editor.media.embed.model;

/**
 * An oEmbed link response: it carries nothing to embed beyond the provider details, so all links
 * are equal.
 */
public final class Link {

  private Link() {
  }

  public static Link create() {
    return new Link();
  }

  public boolean equals(final Object o) {
    return o instanceof Link;
  }

  public int hashCode() {
    return 1;
  }

  public String toString() {
    return "link";
  }
}
