/*
 * Returns true when the element lies inside an embed or when findElements yields at least one
 * element that passes the embed predicate.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.filters;

import com.lorvoria.editlive.common.EditLiveUtils;
import com.lorvoria.editlive.java2.editor.embed.EmbedElements;
import com.lorvoria.functional.function.Function;

import javax.swing.text.Element;

final class ElementMatchPredicate implements Function<Element, Boolean>
{
    @Override
    public final Boolean apply(Element element)
    {
        return EmbedElements.isInsideEmbed(element) || !EditLiveUtils.findElements(element, EmbedElements.IS_EMBED_PREDICATE).isEmpty();
    }
}
