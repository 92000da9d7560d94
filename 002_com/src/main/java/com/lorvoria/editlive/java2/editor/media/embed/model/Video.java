package com.lorvoria.editlive.java2.editor.media.embed.model;

import com.lorvoria.either.LoggedOptional;

import java.util.Map;

/**
 * An oEmbed video: the html that plays it and its size in pixels.
 */
public final class Video extends HtmlEmbed {

  private static final Maker<Video> MAKER = new Maker<Video>() {
    public Video make(final String html, final int width, final int height) {
      return new Video(html, width, height);
    }
  };

  private Video(final String html, final int width, final int height) {
    super(html, width, height);
  }

  public static LoggedOptional<Video> parse(final Map<String, String> fields) {
    return parse(fields, "video", MAKER);
  }

  /** The same video with other html, for example with its player url rewritten. */
  public Video withHtml(final String newHtml) {
    return new Video(newHtml, width, height);
  }
}
