package com.lorvoria.editlive.java2.editor.media.embed.model;

import com.lorvoria.either.LoggedOptional;

import java.util.Map;

/**
 * An oEmbed rich embed: html that is not a video player, and its size in pixels.
 */
public final class Rich extends HtmlEmbed {

  private static final Maker<Rich> MAKER = new Maker<Rich>() {
    public Rich make(final String html, final int width, final int height) {
      return new Rich(html, width, height);
    }
  };

  private Rich(final String html, final int width, final int height) {
    super(html, width, height);
  }

  public static LoggedOptional<Rich> parse(final Map<String, String> fields) {
    return parse(fields, "rich", MAKER);
  }
}
