/*
 * Builds and opens the tabbed media dialog and returns a Deferred for the MediaSource the user
 * picks. createMediaDialog assembles tabs for inserting new media from configuration flags.
 * createMultimediaDialog converts an existing element into a MediaSelection and shows a single tab
 * matched to its case. Both paths end in createDialog, which hands the tabs to TabbedDialogs
 * together with the MediaPredicates.hasNonEmptySources predicate. An element that cannot be
 * converted yields a logged debug message instead of a dialog.
 */
package com.lorvoria.editlive.java2.editor.media.dialog.ui;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.o.deferred.Deferred;
import com.lorvoria.o.deferred.Deferreds;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.dialog.DialogTab;
import com.lorvoria.editlive.java2.editor.dialog.TabbedDialogs;
import com.lorvoria.editlive.java2.editor.media.predicates.MediaPredicates;
import com.lorvoria.editlive.java2.editor.media.dialog.selection.MediaSelection;
import com.lorvoria.editlive.java2.editor.media.dialog.selection.MediaSource;
import com.lorvoria.editlive.java2.editor.embed.dialog.MediaSourcePanelFactory;
import com.lorvoria.editlive.java2.editor.embed.dialog.MediaTabFactory;
import com.lorvoria.editlive.java2.editor.embed.EmbedConverter;
import com.lorvoria.editlive.java2.editor.oembed.EnabledService;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.model.tree.Element2;
import com.lorvoria.editlive.resources.Icons;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.BiFunction;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.fn.Concatenation;

import java.awt.Component;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;

public final class MediaDialogs {

    private static final Log log = LogFactory.getLog(MediaDialogs.class);

    private MediaDialogs() {

    }

    /**
     * @param picker       The parent component of the dialog.
     * @param panels       The panels to display.
     * @param defaultPanel The name of one of the supplied panels to show first
     */
    static Deferred<MediaSource> createDialog(Component picker, List<DialogTab<MediaSource>> panels, String defaultPanel, String title, boolean enabled) {
        // Every dialog in this class goes through here with the same hasNonEmptySources predicate,
        // so changing it affects both the insert and the replace paths.
        return TabbedDialogs.show(picker, title, panels, defaultPanel, MediaPredicates.hasNonEmptySources, enabled);
    }

    /**
     * Launch a new media dialog with the tabs enabled in the configuration.
     */
    public static Deferred<MediaSource> createMediaDialog(EditorPane picker, XMLConfig config) {
        List<EnabledService> services = config.enabledOEmbedServices();
        boolean enableServices = config.mediaSettings_allowMediaServices();
        boolean enableEmbed = config.mediaSettings_allowEmbedCode();
        boolean enableDirectVideo = config.mediaSettings_html5_allowHtml5Video();
        boolean enableDirectAudio = config.mediaSettings_html5_allowHtml5Audio();
        // Each disabled feature contributes this empty list, so concat keeps the remaining tabs in
        // a fixed order: services, embed code, video, audio.
        List<DialogTab<MediaSource>> noPanels = Collections.emptyList();
        List<DialogTab<MediaSource>> panels = Concatenation.concat(
                enableServices ? Collections.singletonList(MediaTabFactory.oEmbedTab(services, Option2.none())) : noPanels,
                enableEmbed ? Collections.singletonList(DialogTab.create(Icons.embedCodeIcon(), Languages.getString(1639), "embedCode", MediaSourcePanelFactory.createEmbedCodePanel())) : noPanels,
                enableDirectVideo ? Collections.singletonList(MediaTabFactory.videoTab(Option2.none())) : noPanels,
                enableDirectAudio ? Collections.singletonList(MediaTabFactory.audioTab(Option2.none())) : noPanels);
        // The first enabled tab is shown first, so with only audio enabled the audio tab is the
        // default. If every flag is off, the list is empty and the default name is the empty
        // string.
        return createDialog(picker, panels, panels.isEmpty() ? "" : panels.get(0).name, Languages.getString(1636), true);
    }

    /**
     * Used when EmbedConverter.convert yields no selection: the element is logged at debug level
     * and Deferreds.never() is returned in place of a dialog.
     */
    private static final Supplier<Deferred<MediaSource>> INVALID_ELEMENT_FALLBACK = new Supplier<Deferred<MediaSource>>() {
        @Override
        public Deferred<MediaSource> get() {
            log.debug("Invalid multimedia element");
            return Deferreds.never();
        }
    };

    /**
     * Launch a dialog used to replace an existing multimedia element.
     */
    public static Deferred<MediaSource> createMultimediaDialog(final EditorPane picker, final Collection<EnabledService> enabledServices, Element item, BiFunction<HTML.Tag, String, List<Element2>> createAVExample) {
        // Always true here and passed straight through to TabbedDialogs.show.
        final boolean enabled = true;
        
        return EmbedConverter.convert(item, createAVExample).fold(new Function<MediaSelection, Deferred<MediaSource>>() {
            @Override
            public Deferred<MediaSource> apply(MediaSelection source) {
                // The selection's slot picks the tab. An EmbedFactory gives the oEmbed tab for the
                // enabled services, the middle element gives the video tab and the right element
                // gives the audio tab. Only that one tab is shown, and its name is also the
                // default panel.
                DialogTab<MediaSource> panel = source.fold(MediaTabFactory.oEmbedTabFunction(enabledServices), MediaTabFactory.videoTabFunction(), MediaTabFactory.audioTabFunction());
                return createDialog(picker, Collections.singletonList(panel), panel.name, Languages.getString(1669), enabled);
            }
        }, INVALID_ELEMENT_FALLBACK);
    }

}
