package com.lorvoria.editlive.java2.editor.embed.dialog;

import com.lorvoria.editlive.java2.editor.media.model.MediaSource;
import com.lorvoria.editlive.java2.editor.media.model.MediaSourceType;
import com.lorvoria.editlive.java2.editor.media.model.MediaType;
import com.lorvoria.editlive.java2.editor.ui.component.ComponentSource;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.functional.function.Consumer;
import com.lorvoria.functional.function.Function;
import com.lorvoria.either.Option2;
import com.lorvoria.fn.OptionLists;
import com.lorvoria.h.combinators.Lists;
import com.lorvoria.components.ComponentFactory;
import com.lorvoria.swing.panel.ListPanel;

import java.awt.Component;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Factory for the media source selection panel.
 */
public final class MediaFormatPanel extends JPanel {
    /**
     * Creates the panel for selection tracks of the specified MediaType with the specified supported formats.
     * @param panel the panel to which the source controls are added
     * @param type the type of media whose tracks are to be selected
     * @param allowedFormats the formats supported for the selected media
     * @param initialSources the initial track set for the entered tracks
     * @return a component source that provides the setup panel for controlling the media tracks
     */
    public static ComponentSource<List<MediaSource>> createFormatPanel(final JPanel panel, final MediaType type,
                                                                       final List<MediaSourceType> allowedFormats,
                                                                       final List<MediaSource> initialSources) {
        // The heading spans the whole row of the caller's panel.
        panel.add(ComponentFactory.createLabel(Languages.getString(1644)), "span, shrinky");

        final JPanel formatPanel = new ListPanel();
        formatPanel.setLayout(new net.miginfocom.swing.MigLayout("ins 0",
                                                              "[pref!][fill,grow][pref!][pref!]"));

        // The scroll pane and its viewport are borderless and transparent, so the list blends into
        // the surrounding panel.
        final JScrollPane formatScrollPane = new JScrollPane(formatPanel);
        formatScrollPane.setBorder(BorderFactory.createEmptyBorder());
        formatScrollPane.setOpaque(false);
        formatScrollPane.getViewport().setOpaque(false);
        // hmin 115 keeps a minimum height for the list even when it holds a single row.
        panel.add(formatScrollPane, "span, growx, hmin 115");

        // Each initial source becomes a present option. When there are none, a single empty row is
        // used instead, so there is always one row to type into.
        final List<Option2<MediaSource>> initialRows = Lists.mapCollection(Option2.someFunction(), initialSources);
        // If there are no initial rows, add an empty row
        List<Option2<MediaSource>> initialRowOptions = initialRows.isEmpty() ?
                Collections.singletonList(Option2.<MediaSource>none()) : initialRows;

        // The row factory captures container, so the add and remove buttons of every row act on
        // this same container.
        final FormatRowContainer container = new FormatRowContainer(formatPanel);
        container.addAll(Lists.mapCollection(new Function<Option2<MediaSource>, MediaFormatRow>() {
            @Override
            public MediaFormatRow apply(Option2<MediaSource> initialSource) {
                return createRow(initialSource, allowedFormats, container);
            }
        }, initialRowOptions));

        return new ComponentSource<List<MediaSource>>() {
            @Override
            public Component getComponent() {
                return panel;
            }

            @Override
            public List<MediaSource> getValue() {
                // Rows are read at call time. Rows with empty text are dropped, so an all-empty
                // panel yields an empty list.
                return OptionLists.presentList(Lists.mapCollection(new Function<MediaFormatRow, Option2<MediaSource>>() {
                    @Override
                    public Option2<MediaSource> apply(MediaFormatRow row) {
                        return row.buildEntry(type);
                    }
                }, container.getRows()));
            }
        };
    }

    /**
     * Creates a MediaFormatRow for the supplied parameters.
     * @param container the FormatRowContainer to which the new row belongs
     * @param allowedFormats the formats supported for the row
     * @param initialSource a MediaSource for the initial values in the row
     * @return the created MediaFormatRow
     */
    private static MediaFormatRow createRow(Option2<MediaSource> initialSource, final List<MediaSourceType> allowedFormats,
                                            final FormatRowContainer container) {
        // The add button inserts a fresh empty row directly after this row. Because that row is
        // also built here, it gets the same buttons. The remove button defers to the container,
        // which clears the last row instead of removing it.
        return MediaFormatRow.createRow(allowedFormats, new Consumer<MediaFormatRow>() {

            @Override
            public void perform(MediaFormatRow row) {
                container.insertAfter(row,
                                       createRow(Option2.<MediaSource>none(), allowedFormats, container));
            }
        }, new Consumer<MediaFormatRow>() {
            @Override
            public void perform(MediaFormatRow mediaFormatRow) {
                container.removeRow(mediaFormatRow);
            }
        }, initialSource);
    }
}
