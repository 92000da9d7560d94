/*
 * Parses an oEmbed photo from its field map by reading url, then width, then height. Each step
 * runs only when the one before succeeded, so the first missing or invalid field gives the failure
 * message.
 */
package com.lorvoria.editlive.java2.editor.media.embed.model;

import com.lorvoria.either.LoggedOptional;
import com.lorvoria.functional.function.Function;

import java.util.Map;

/**
 * An oEmbed photo: the image's url and its size in pixels, all required by the response.
 */
public final class Photo {
  public final String url;
  public final int width;
  public final int height;

  private Photo(final String url, final int width, final int height) {
    this.url = url;
    this.width = width;
    this.height = height;
  }

  public static LoggedOptional<Photo> parse(final Map<String, String> fields) {
    return EmbedFields.text(fields, "photo", "url").flatMap(new Function<String, LoggedOptional<Photo>>() {
      public LoggedOptional<Photo> apply(final String url) {
        // Sizes go through EmbedFields.sizeResult, so "640" gives 640, while blank, non-numeric or
        // negative text fails with a message naming the field and the photo type.
        return EmbedFields.sizeResult(fields, "photo", "width").flatMap(new Function<Integer, LoggedOptional<Photo>>() {
          public LoggedOptional<Photo> apply(final Integer width) {
            return EmbedFields.sizeResult(fields, "photo", "height").map(new Function<Integer, Photo>() {
              public Photo apply(final Integer height) {
                return new Photo(url, width, height);
              }
            });
          }
        });
      }
    });
  }

  public boolean equals(final Object o) {
    // An instanceof check is enough here because the class is final, so no subclass can make the
    // comparison unequal one way.
    if (!(o instanceof Photo)) return false;
    final Photo that = (Photo) o;
    return url.equals(that.url) && width == that.width && height == that.height;
  }

  public int hashCode() {
    return url.hashCode() * 31 + width * 7 + height;
  }

  public String toString() {
    return url + " (" + width + 'x' + height + ')';
  }
}
