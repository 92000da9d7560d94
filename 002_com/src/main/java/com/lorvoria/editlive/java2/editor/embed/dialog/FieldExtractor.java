/*
 * Function that returns an EmbedFactory's name field, so factories can be mapped to names.
 */
package com.lorvoria.editlive.java2.editor.embed.dialog;

import com.lorvoria.editlive.java2.editor.media.embed.model.EmbedFactory;
import com.lorvoria.functional.function.Function;

final class FieldExtractor implements Function<EmbedFactory, String> {
    @Override
    public final String apply(final EmbedFactory factory) {
        return factory.name;
    }
}
