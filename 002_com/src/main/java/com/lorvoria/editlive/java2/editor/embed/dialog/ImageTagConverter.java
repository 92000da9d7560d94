/*
 * Turns an embed result into an img tag string whose only attribute is src, taken from the
 * result's url; the embed service argument is never read.
 */
package com.lorvoria.editlive.java2.editor.embed.dialog;

import com.lorvoria.editlive.java2.editor.htmlparse.TagWriter;
import com.lorvoria.editlive.java2.editor.oembed.EmbedResult;
import com.lorvoria.editlive.java2.editor.media.oembed.service.EmbedService;
import com.lorvoria.either.Pair;
import com.lorvoria.functional.function.BiFunction;

import java.util.Collections;

import javax.swing.text.html.HTML;

final class ImageTagConverter implements BiFunction<EmbedResult,EmbedService,String> {
    @Override
    public String apply(EmbedResult embedResult, EmbedService service) {
        // The second list given to TagWriter is empty, so the src pair is all the tag carries.
        return TagWriter.toTagString(
                HTML.Tag.IMG,
                Collections.singletonList(Pair.of(HTML.Attribute.SRC.toString(), embedResult.url.toString())),
                Collections.emptyList());
    }
}
