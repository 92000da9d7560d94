/*
 * Holds one parsed Photo and, when applied to an EmbedProvider, wraps the two into a photo
 * EmbedResult; PhotoSourceFunction creates one per photo.
 */
package com.lorvoria.editlive.java2.editor.oembed;

import com.lorvoria.editlive.java2.editor.media.embed.model.EmbedProvider;
import com.lorvoria.editlive.java2.editor.media.embed.model.Photo;
import com.lorvoria.functional.function.Function;

final class PhotoBuilderFunction implements Function<EmbedProvider, EmbedResult> {
  private Photo photo;

  PhotoBuilderFunction(final Photo photo) {
    this.photo = photo;
  }

  public EmbedResult apply(final EmbedProvider arg) {
    return EmbedResult.ofPhoto(photo, arg);
  }
}
