/*
 * Runs Iterables.firstPresent over the list with a lookup into MediaEmbedDialog.providers and
 * wraps what it returns in a LoggedOptional; the first argument must be a List.
 */
package com.lorvoria.editlive.java2.editor.embed.dialog;

import com.lorvoria.functional.function.BiFunction;
import com.lorvoria.either.LoggedOptional;
import com.lorvoria.fn.Iterables;
import com.lorvoria.fn.Maps;

import java.util.List;

final class ListMergeFunction implements BiFunction {
    @Override
    public final Object apply(final Object results, final Object string) {
        final List list = (List) results;
        return LoggedOptional.of(Iterables.firstPresent(Maps.lookupFunction(MediaEmbedDialog.providers), list));
    }
}
