/*
 * Parses the EmbedProvider from the same attribute map the rich value came from and pairs them
 * through RichBuilderFunction; a failed provider parse carries through instead of a result.
 */
package com.lorvoria.editlive.java2.editor.oembed;

import com.lorvoria.editlive.java2.editor.media.embed.model.EmbedProvider;
import com.lorvoria.editlive.java2.editor.media.embed.model.Rich;
import com.lorvoria.either.LoggedValue;
import com.lorvoria.functional.function.Function;

import java.util.Map;

final class RichSourceFunction implements Function<Rich, LoggedValue<EmbedResult>> {
  private Map attrMap;

  RichSourceFunction(final Map attrMap) {
    this.attrMap = attrMap;
  }

  public LoggedValue<EmbedResult> apply(final Rich rich) {
    return EmbedProvider.parse(attrMap).map(new RichBuilderFunction(rich));
  }
}
