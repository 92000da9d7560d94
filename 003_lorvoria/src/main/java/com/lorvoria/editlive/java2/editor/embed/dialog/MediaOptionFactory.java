/*
 * Creates dialog entries for the audio, video and oEmbed media options. Each entry pairs an icon,
 * a localized title, a fixed key and a builder that is prefilled from an existing item or left
 * blank when the Maybe is empty. The mapper methods wrap these factories as Function objects that
 * turn one concrete item into a prefilled entry.
 */
package com.lorvoria.editlive.java2.editor.embed.dialog;

import com.lorvoria.editlive.java2.editor.dialog.DialogEntry;
import com.lorvoria.editlive.java2.editor.media.dialog.option.MediaOption;
import com.lorvoria.editlive.java2.editor.media.model.MediaItem;
import com.lorvoria.editlive.java2.editor.media.parse.service.OEmbedService;
import com.lorvoria.editlive.java2.editor.media.parse.type.OEmbedMedia;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.resources.Icons;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.functional.function.Function;

import java.util.Collection;

/**
 * Utility functions to generate media options for use in ItemDialog
 */
public final class MediaOptionFactory {

    /**
     * The key "audio" identifies this entry among the dialog's entries, for example when choosing
     * the initially selected one.
     */
    public static DialogEntry<MediaOption> createAudioOption(final Maybe<MediaItem> mediaElement) {
        return DialogEntry.create(Icons.audioIcon(), Languages.getString(1646), "audio", AudioOptionBuilder.create(mediaElement));
    }

    public static DialogEntry<MediaOption> createVideoOption(final Maybe<MediaItem> mediaElement) {
        return DialogEntry.create(Icons.videoIcon(), Languages.getString(1645), "video", VideoOptionBuilder.create(mediaElement));
    }

    /**
     * The configured services go to the builder along with the optional existing media.
     */
    public static DialogEntry<MediaOption> createOEmbedOption(final Collection<OEmbedService> oEmbedServices, final Maybe<OEmbedMedia> mediaElement) {
        return DialogEntry.create(Icons.oEmbedIcon(), Languages.getString(1638), "oEmbed", OEmbedOptionBuilder.createEmbedPanel(oEmbedServices, mediaElement));
    }

    /**
     * Each call to apply makes a new entry prefilled with the given item, wrapped with Maybe.of.
     */
    public static Function<MediaItem, DialogEntry<MediaOption>> audioOptionMapper() {
        return new Function<MediaItem, DialogEntry<MediaOption>>() {
            @Override
            public DialogEntry<MediaOption> apply(MediaItem item) {
                return createAudioOption(Maybe.of(item));
            }
        };
    }

    public static Function<MediaItem, DialogEntry<MediaOption>> videoOptionMapper() {
        return new Function<MediaItem, DialogEntry<MediaOption>>() {
            @Override
            public DialogEntry<MediaOption> apply(MediaItem item) {
                return createVideoOption(Maybe.of(item));
            }
        };
    }

    /**
     * The services collection is captured once and shared by every entry this function creates.
     */
    public static Function<OEmbedMedia, DialogEntry<MediaOption>> oEmbedOptionMapper(final Collection<OEmbedService> services) {
        return new Function<OEmbedMedia, DialogEntry<MediaOption>>() {
            @Override
            public DialogEntry<MediaOption> apply(OEmbedMedia embedMedia) {
                return createOEmbedOption(services, Maybe.of(embedMedia));
            }
        };
    }
}
