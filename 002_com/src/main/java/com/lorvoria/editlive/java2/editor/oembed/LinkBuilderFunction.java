/*
 * Wraps an EmbedProvider into a link EmbedResult holding a new Link.create() value, which takes
 * nothing from the response map.
 */
package com.lorvoria.editlive.java2.editor.oembed;

import com.lorvoria.editlive.java2.editor.media.embed.model.EmbedProvider;
import com.lorvoria.editlive.java2.editor.media.embed.model.Link;
import com.lorvoria.functional.function.Function;

final class LinkBuilderFunction implements Function<EmbedProvider, EmbedResult> {
  public EmbedResult apply(final EmbedProvider arg) {
    return EmbedResult.ofLink(Link.create(), arg);
  }
}
