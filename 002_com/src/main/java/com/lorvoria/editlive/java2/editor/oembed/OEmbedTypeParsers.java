/*
 * Maps each supported oEmbed type name to a function that builds an EmbedResult from the
 * response's attribute map. The photo, video and rich parsers first parse their own model from the
 * map, then parse the EmbedProvider from that same map, and pair the two through the matching
 * source and builder functions. The link parser only parses the provider. isSupportedType and
 * parserFor read the same table, so the accepted types and the available parsers agree.
 */
package com.lorvoria.editlive.java2.editor.oembed;

import com.lorvoria.editlive.java2.editor.media.embed.model.EmbedProvider;
import com.lorvoria.editlive.java2.editor.media.embed.model.Photo;
import com.lorvoria.editlive.java2.editor.media.embed.model.Rich;
import com.lorvoria.editlive.java2.editor.media.embed.model.Video;
import com.lorvoria.fn.Maps;
import com.lorvoria.either.LoggedOptional;
import com.lorvoria.either.Pair;
import com.lorvoria.functional.function.Function;

import java.util.Arrays;
import java.util.Map;

/**
 * Contains parsers for the various commonly found oEmbed response types.
 */
public final class OEmbedTypeParsers {
  private static final Function<Map<String, String>, LoggedOptional<EmbedResult>> PHOTO_PARSER = new Function<Map<String, String>, LoggedOptional<EmbedResult>>() {
    public LoggedOptional<EmbedResult> apply(final Map<String, String> attrMap) {
      // A failed Photo parse skips provider parsing; otherwise PhotoSourceFunction parses the
      // provider and wraps both.
      return Photo.parse(attrMap).flatMapLogged(new PhotoSourceFunction(attrMap));
    }
  };
  private static final Function<Map<String, String>, LoggedOptional<EmbedResult>> VIDEO_PARSER = new Function<Map<String, String>, LoggedOptional<EmbedResult>>() {
    public LoggedOptional<EmbedResult> apply(final Map<String, String> attrMap) {
      return Video.parse(attrMap).flatMapLogged(new VideoSourceFunction(attrMap));
    }
  };
  private static final Function<Map<String, String>, LoggedOptional<EmbedResult>> RICH_PARSER = new Function<Map<String, String>, LoggedOptional<EmbedResult>>() {
    public LoggedOptional<EmbedResult> apply(final Map<String, String> attrMap) {
      return Rich.parse(attrMap).flatMapLogged(new RichSourceFunction(attrMap));
    }
  };
  private static final Function<Map<String, String>, LoggedOptional<EmbedResult>> LINK_PARSER = new Function<Map<String, String>, LoggedOptional<EmbedResult>>() {
    public LoggedOptional<EmbedResult> apply(final Map<String, String> attributeMap) {
      // Only the provider is parsed from the map here; the Link itself comes from Link.create()
      // with no map input.
      return LoggedOptional.fromLogged(EmbedProvider.parse(attributeMap)).map(new LinkBuilderFunction());
    }
  };


  /**
   * Keys are compared with String equality, so "Video" or "photo " is not a supported type.
   */
  private static final Map<String, Function<Map<String, String>, LoggedOptional<EmbedResult>>> PARSERS_BY_TYPE =
      Maps.fromPairs(Arrays.asList(
          Pair.of("photo", PHOTO_PARSER),
          Pair.of("video", VIDEO_PARSER),
          Pair.of("link", LINK_PARSER),
          Pair.of("rich", RICH_PARSER)
      ));

  /**
   * Returns true if the oEmbed object has a type which this implementation can handle.
   *
   * @param type type in question
   */
  public static boolean isSupportedType(final String type) {
    return PARSERS_BY_TYPE.containsKey(type);
  }

  /**
   * Finds a suitable parser for the oEmbed type.
   * <p/>
   * This parser should not be passed types which do not exist or are not supported.
   */
  public static Function<String, LoggedOptional<EmbedResult>> parserFor(final Map<String, String> attrMap) {
    return new Function<String, LoggedOptional<EmbedResult>>() {
      public LoggedOptional<EmbedResult> apply(final String type) {
        // Callers must pass a type accepted by isSupportedType; any other type finds no parser in
        // the table.
        return PARSERS_BY_TYPE.get(type).apply(attrMap).prefixErrors("Unable to parse oEmbed response:");
      }
    };
  }
}
