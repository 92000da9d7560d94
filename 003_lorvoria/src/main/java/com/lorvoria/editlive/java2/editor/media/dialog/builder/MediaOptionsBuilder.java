/*
 * Builds the media dialogs in two ways, and both end in createPanel, which hands the entries to
 * ItemDialog.create with the shared MediaItemConverters.CONVERTER. createMediaOptions builds a
 * blank insert dialog whose tabs depend on configuration flags. createFromElement parses an
 * existing document element and folds the parse result, either into the handlers or into a
 * fallback that logs and returns Callbacks.ignore().
 */
package com.lorvoria.editlive.java2.editor.media.dialog.builder;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.dialog.DialogEntry;
import com.lorvoria.editlive.java2.editor.dialog.ItemDialog;
import com.lorvoria.editlive.java2.editor.media.dialog.convert.MediaItemConverters;
import com.lorvoria.editlive.java2.editor.media.dialog.option.MediaOption;
import com.lorvoria.editlive.java2.editor.media.dialog.panel.EmbedOptionMapper;
import com.lorvoria.editlive.java2.editor.embed.dialog.MediaOptionFactory;
import com.lorvoria.editlive.java2.editor.media.model.MediaItem;
import com.lorvoria.editlive.java2.editor.media.parse.MediaElementParser;
import com.lorvoria.editlive.java2.editor.media.parse.service.OEmbedService;
import com.lorvoria.editlive.java2.editor.media.parse.type.OEmbedMedia;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.model.media.data.MediaModel;
import com.lorvoria.editlive.resources.Icons;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.functional.function.Callback;
import com.lorvoria.util.event.Callbacks;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.functional.function.BinaryFunction;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.h.j.ListMerger;

import java.awt.Component;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * Generates all options that relate to the media dialog.
 */
public final class MediaOptionsBuilder {

    private static final Log log = LogFactory.getLog(MediaOptionsBuilder.class);

    private MediaOptionsBuilder() {}

    /**
     * initTabKey is expected to match the key of one of initValues; createMediaOptions passes the
     * first entry's key, or "" when there are no entries.
     */
    static Callback<MediaOption> createPanel(final Component context, final List<DialogEntry<MediaOption>> initValues,
                                             String initTabKey, final String title, final boolean isModal) {
        return ItemDialog.create(context, title, initValues, initTabKey, MediaItemConverters.CONVERTER, isModal);
    }

    public static Callback<MediaOption> createMediaOptions(final EditorPane context, final XMLConfig config) {
        // The services are read even when media services are disabled; they are only used when
        // mediaAllowed is true.
        final List<OEmbedService> oEmbedServices = config.enabledOEmbedServices();

        final boolean mediaAllowed = config.mediaSettings_allowMediaServices();
        final boolean allowEmbed = config.mediaSettings_allowEmbedCode();
        final boolean allowVideo = config.mediaSettings_html5_allowHtml5Video();
        final boolean allowAudio = config.mediaSettings_html5_allowHtml5Audio();

        final List<DialogEntry<MediaOption>> noEntries = Collections.emptyList();
        // Tabs come in the fixed order oEmbed, embed code, video, audio, and each is included only
        // if its flag is set. For example, with only video and audio allowed there are two entries
        // and the first key is "video".
        final List<DialogEntry<MediaOption>> entries =
                ListMerger.merge(
                        !mediaAllowed ? noEntries : Collections.singletonList(MediaOptionFactory.createOEmbedOption(oEmbedServices, Maybe.<OEmbedMedia>nothing())),
                        !allowEmbed ? noEntries : Collections.singletonList(DialogEntry.create(Icons.embedCodeIcon(), Languages.getString(1639), "embedCode", EmbedOptionMapper.mapper())),
                        !allowVideo ? noEntries : Collections.singletonList(MediaOptionFactory.createVideoOption(Maybe.<MediaItem>nothing())),
                        !allowAudio ? noEntries : Collections.singletonList(MediaOptionFactory.createAudioOption(Maybe.<MediaItem>nothing())));

        // With all four flags off the list is empty and the dialog opens with "" as its initial
        // key.
        final String initiallySelectedOption = entries.isEmpty() ? "" : entries.get(0).key;

        // The insert dialog is always modal.
        return createPanel(context, entries, initiallySelectedOption, Languages.getString(1636), true);
    }

    /**
     * Used when the element cannot be parsed as media; it logs only at debug level.
     */
    private static final Supplier<Callback<MediaOption>> invalidElementFallback = new Supplier<Callback<MediaOption>>() {
        @Override
        public Callback<MediaOption> get() {
            log.debug("Invalid multimedia element");
            return Callbacks.ignore();
        }
    };

    /**
     * parseUrl is handed to MediaElementParser.parse along with the element; the handlers receive
     * the services and the editor pane, and invalidElementFallback covers the invalid case.
     */
    public static Callback<MediaOption> createFromElement(EditorPane context, Collection<OEmbedService> oEmbedServices, final Element currentElement,
                                                          final BinaryFunction<HTML.Tag, String, List<MediaModel>> parseUrl) {
        final MediaOptionsBuilder$1 handlers = new MediaOptionsBuilder$1(oEmbedServices, context);
        return MediaElementParser.parse(currentElement, parseUrl).fold(handlers, invalidElementFallback);
    }
}
