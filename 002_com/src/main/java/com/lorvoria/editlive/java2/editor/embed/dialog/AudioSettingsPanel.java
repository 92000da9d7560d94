/*
 * Builds the audio editing panel and returns it as a ComponentSource whose value is a new audio
 * MediaElement. MediaFormatPanel adds the source rows for WAV, MP3 and OGG, seeded from the
 * element's sources, and a float combo box and a fallback-text row follow. getValue reads the
 * controls when it is called, so it reflects the user's edits at that moment.
 */
package com.lorvoria.editlive.java2.editor.embed.dialog;

import com.lorvoria.editlive.java2.editor.media.dialog.result.MediaDialogResult;
import com.lorvoria.editlive.java2.editor.media.model.MediaElement;
import com.lorvoria.editlive.java2.editor.media.model.MediaSourceType;
import com.lorvoria.editlive.java2.editor.media.model.MediaType;
import com.lorvoria.editlive.java2.editor.ui.component.ComponentSource;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.swing.ComboBoxFactory;
import com.lorvoria.either.NonBlankString;
import com.lorvoria.either.Option2;
import com.lorvoria.components.ComponentFactory;
import com.lorvoria.swing.form.ComponentRow;

import java.awt.Component;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class AudioSettingsPanel extends JPanel {
    public static ComponentSource<MediaDialogResult> createAudioPanel(final Option2<MediaElement> element) {
        // Uses the same four-column spec as the source-row list that MediaFormatPanel builds.
        final JPanel panel = new JPanel(new net.miginfocom.swing.MigLayout("",
                "[pref!][fill,grow][pref!][pref!]"));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        final ComponentSource<List<MediaSource>> source = MediaFormatPanel.createFormatPanel(panel, MediaType.AUDIO,
                Arrays.asList(MediaSourceType.WAV, MediaSourceType.MP3, MediaSourceType.OGG), MediaAccessors.getSources(element));

        final JLabel formatLabel = ComponentFactory.createLabel(Languages.getString(15));
        final JComboBox formatBox = ComboBoxFactory.create();
        // split 2 puts the label and combo box in one cell instead of spreading them across the
        // grid.
        panel.add(formatLabel, "split 2");
        panel.add(formatBox, "wrap");

        final JLabel fallbackLabel = ComponentFactory.createLabel(Languages.getString(1642));
        panel.add(fallbackLabel, "wrap, span");
        final ComponentRow fallback = MediaAccessors.getFallbackText(element);
        // push, grow lets the fallback text take the spare space.
        panel.add(fallback.getComponent(), "wrap, span, push, grow");

        // Preselects the element's float style, if an element was given.
        for (final MediaElement va: element) {
            formatBox.setSelectedItem(va.floatStyle.getOrNull());
        }

        return new ComponentSource<MediaDialogResult>() {
            @Override
            public Component getComponent() {
                return panel;
            }

            @Override
            public MediaDialogResult getValue() {

                // The three none() slots are the ones the video panel fills with poster, width and
                // height; controls is fixed to true.
                return MediaDialogResult.ofOther(MediaElement.create(MediaType.AUDIO, Option2.<
                        NonBlankString>none(), Option2.<NonBlankString>none(), Option2.<NonBlankString>none(), true, source.getValue()
                        , MediaAccessors.getTrackSets(element), fallback.getValue(),
                                                               ComboBoxFactory.getSelectedFloat(formatBox), MediaAccessors.getExtraAttributes(element), MediaAccessors.getClassList(element)));
            }
        };

    }

}
