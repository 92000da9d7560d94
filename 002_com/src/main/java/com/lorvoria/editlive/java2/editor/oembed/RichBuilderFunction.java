/*
 * Holds one parsed Rich value and, when applied to an EmbedProvider, wraps the two into a rich
 * EmbedResult; RichSourceFunction creates one.
 */
package com.lorvoria.editlive.java2.editor.oembed;

import com.lorvoria.editlive.java2.editor.media.embed.model.EmbedProvider;
import com.lorvoria.editlive.java2.editor.media.embed.model.Rich;
import com.lorvoria.functional.function.Function;

final class RichBuilderFunction implements Function<EmbedProvider, EmbedResult> {
  private Rich rich;

  RichBuilderFunction(final Rich rich) {
    this.rich = rich;
  }

  public EmbedResult apply(final EmbedProvider arg) {
    return EmbedResult.ofRich(rich, arg);
  }
}
