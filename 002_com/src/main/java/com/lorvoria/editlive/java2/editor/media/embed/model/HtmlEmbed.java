/*
 * Parses the html, width and height that video and rich responses share. Each subclass supplies a
 * Maker so the same parse chain builds its own type.
 */
package com.lorvoria.editlive.java2.editor.media.embed.model;

import com.lorvoria.either.LoggedOptional;
import com.lorvoria.functional.function.Function;

import java.util.Map;

/**
 * The fields that oEmbed video and rich responses share: the html to embed and its size in
 * pixels, all required.
 */
abstract class HtmlEmbed {
  public final String html;
  public final int width;
  public final int height;

  HtmlEmbed(final String html, final int width, final int height) {
    this.html = html;
    this.width = width;
    this.height = height;
  }

  interface Maker<T> {
    T make(String html, int width, int height);
  }

  /**
   * The fields are read in the order html, width, height. Each flatMap runs only when the step
   * before it succeeded, and map wraps the final build, so the first failure stops the chain and
   * its message is the one reported. For example, a blank html fails before width is checked, and
   * a width of "-3" fails before height is read.
   */
  static <T> LoggedOptional<T> parse(final Map<String, String> fields, final String type, final Maker<T> maker) {
    return EmbedFields.text(fields, type, "html").flatMap(new Function<String, LoggedOptional<T>>() {
      public LoggedOptional<T> apply(final String html) {
        return EmbedFields.sizeResult(fields, type, "width").flatMap(new Function<Integer, LoggedOptional<T>>() {
          public LoggedOptional<T> apply(final Integer width) {
            return EmbedFields.sizeResult(fields, type, "height").map(new Function<Integer, T>() {
              public T apply(final Integer height) {
                return maker.make(html, width, height);
              }
            });
          }
        });
      }
    });
  }

  public boolean equals(final Object o) {
    // Compares classes exactly, so a Video and a Rich with the same html and size are not equal.
    if (o == null || o.getClass() != getClass()) return false;
    final HtmlEmbed that = (HtmlEmbed) o;
    return html.equals(that.html) && width == that.width && height == that.height;
  }

  public int hashCode() {
    return html.hashCode() * 31 + width * 7 + height;
  }

  public String toString() {
    return html + " (" + width + 'x' + height + ')';
  }
}
