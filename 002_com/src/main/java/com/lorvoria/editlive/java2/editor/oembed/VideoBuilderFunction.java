/*
 * Holds one parsed Video and, when applied to an EmbedProvider, wraps the two into a video
 * EmbedResult; VideoSourceFunction creates one per video.
 */
package com.lorvoria.editlive.java2.editor.oembed;

import com.lorvoria.editlive.java2.editor.media.embed.model.EmbedProvider;
import com.lorvoria.editlive.java2.editor.media.embed.model.Video;
import com.lorvoria.functional.function.Function;

final class VideoBuilderFunction implements Function<EmbedProvider, EmbedResult> {
  private Video video;

  VideoBuilderFunction(final Video video) {
    this.video = video;
  }

  public EmbedResult apply(final EmbedProvider arg) {
    return EmbedResult.ofVideo(video, arg);
  }
}
