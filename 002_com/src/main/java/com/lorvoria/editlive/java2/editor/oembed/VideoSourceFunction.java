/*
 * Parses the EmbedProvider from the same attribute map the video came from and pairs it with the
 * video through VideoBuilderFunction; a failed provider parse carries through instead of a result.
 */
package com.lorvoria.editlive.java2.editor.oembed;

import com.lorvoria.editlive.java2.editor.media.embed.model.EmbedProvider;
import com.lorvoria.editlive.java2.editor.media.embed.model.Video;
import com.lorvoria.either.LoggedValue;
import com.lorvoria.functional.function.Function;

import java.util.Map;

final class VideoSourceFunction implements Function<Video, LoggedValue<EmbedResult>> {
  private Map attrMap;

  VideoSourceFunction(final Map attrMap) {
    this.attrMap = attrMap;
  }

  public LoggedValue<EmbedResult> apply(final Video video) {
    return EmbedProvider.parse(attrMap).map(new VideoBuilderFunction(video));
  }
}
