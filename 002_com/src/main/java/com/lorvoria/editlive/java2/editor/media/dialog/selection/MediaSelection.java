/*
 * Holds one of three media-dialog choices in an Either3: an EmbedFactory, or a MediaElement in one
 * of two slots that share a type and differ only by position. The static factories pick the slot,
 * and fold is the only way to read the value back.
 */
package com.lorvoria.editlive.java2.editor.media.dialog.selection;

import com.lorvoria.editlive.java2.editor.media.embed.factory.EmbedFactory;
import com.lorvoria.editlive.java2.editor.media.model.MediaElement;
import com.lorvoria.either.Either3;
import com.lorvoria.functional.function.Function;

public final class MediaSelection {

    private final Either3<EmbedFactory, MediaElement, MediaElement> source;

    private MediaSelection(Either3<EmbedFactory, MediaElement, MediaElement> source) {
        this.source = source;
    }

    /**
     * Function form of ofMedia, for mapping a container of EmbedFactory values into selections.
     */
    public static final Function<EmbedFactory, MediaSelection> FROM_SOURCE = new Function<EmbedFactory, MediaSelection>() {
        @Override
        public MediaSelection apply(EmbedFactory source) {
            return MediaSelection.ofMedia(source);
        }
    };

    public static MediaSelection ofMedia(EmbedFactory source) {
        return new MediaSelection(Either3.<EmbedFactory, MediaElement, MediaElement>left(source));
    }

    public static MediaSelection ofEmbed(MediaElement source) {
        return new MediaSelection(Either3.<EmbedFactory, MediaElement, MediaElement>middle(source));
    }

    public static MediaSelection ofFallback(MediaElement source) {
        return new MediaSelection(Either3.<EmbedFactory, MediaElement, MediaElement>right(source));
    }

    /**
     * Calls exactly one handler, chosen by slot: left goes to onMedia, middle to onEmbed and right
     * to onFallback.
     */
    public <T> T fold(Function<EmbedFactory, T> onMedia, Function<MediaElement, T> onEmbed, Function<MediaElement, T> onFallback) {
        return source.fold(onMedia, onEmbed, onFallback);
    }

    @Override
    public boolean equals(Object o) {
        MediaSelection that = (MediaSelection) o;
        return this.source.equalTo(that.source);
    }

}
