/*
 * Parses the EmbedProvider from the same attribute map the photo came from and pairs it with the
 * photo through PhotoBuilderFunction; a failed provider parse carries through instead of a result.
 */
package com.lorvoria.editlive.java2.editor.oembed;

import com.lorvoria.editlive.java2.editor.media.embed.model.EmbedProvider;
import com.lorvoria.editlive.java2.editor.media.embed.model.Photo;
import com.lorvoria.either.LoggedValue;
import com.lorvoria.functional.function.Function;

import java.util.Map;

final class PhotoSourceFunction implements Function<Photo, LoggedValue<EmbedResult>> {
  private Map attrMap;

  PhotoSourceFunction(final Map attrMap) {
    this.attrMap = attrMap;
  }

  public LoggedValue<EmbedResult> apply(final Photo photo) {
    return EmbedProvider.parse(attrMap).map(new PhotoBuilderFunction(photo));
  }
}
