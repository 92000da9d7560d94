/*
 * Models one source child of a media element and writes it as a self-closing source tag. The tag
 * carries the escaped src, an optional type built from the media type and format, and the extra
 * attributes as text. MediaElement.toHtml joins these strings to form its inner markup.
 */
package com.lorvoria.editlive.java2.editor.media.model;

import com.lorvoria.functional.function.Function;

/**
 * Represents a &lt;source&gt; node.
 */
public final class MediaSource {

  /**
   * Read only to build the type attribute and in equals.
   */
  private MediaType type;

  public final MediaSourceType format;
  public final String src;

  public final TrackSet attributes;

  private MediaSource(MediaType type, MediaSourceType format, String src, TrackSet attributes) {
    this.type = type;
    this.format = format;
    this.src = src;
    this.attributes = attributes;
  }

  public static MediaSource create(MediaType type, MediaSourceType format, String src, TrackSet attributes) {
    return new MediaSource(type, format, src, attributes);
  }

  /**
   * An empty src counts as missing; MediaElement.hasValidSources relies on this.
   */
  public boolean hasSrc() {
    if (!src.isEmpty()) {
      return true;
    }
    return false;
  }

  @Override
  public String toString() {
    // The type attribute is left out for the NONE format. Otherwise it is the media type's enum
    // name, a slash and the format's text, so a video source starts with VIDEO/.
    String type = format == MediaSourceType.NONE ? "" : "type=\"" + this.type + '/' + format + '"';

    return "<source src=\"" + escapeAttribute(src) + "\" " + type + " " + attributes + " />";
  }

  /**
   * Escapes the characters that would close the double-quoted value or start markup. Example:
   * a&b"c becomes a&amp;b&quot;c.
   */
  private static String escapeAttribute(String value) {
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null) {
      return false;
    }
    if (getClass() != o.getClass()) {
      return false;
    }
    MediaSource s = (MediaSource) o;
    // src and attributes are compared so that two null values count as equal.
    if (type == s.type && format == s.format && (src == null ? s.src == null : src.equals(s.src))
        && (attributes == null ? s.attributes == null : attributes.equals(s.attributes))) {
      return true;
    } else {
      return false;
    }
  }

  public static final Function<MediaSource, TrackSet> ATTRIBUTES_OF = new Function<MediaSource, TrackSet>() {
    @Override
    public TrackSet apply(MediaSource a) {
      return a.attributes;
    }
  };
}
