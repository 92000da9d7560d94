/*
 * Builds the video editing panel and returns a ComponentSource whose getValue makes a new video
 * MediaElement from the current state of the controls. MediaFormatPanel supplies the source rows
 * for MP4, OGG and WEBM. A nested grid holds the poster, width, height and float style, followed
 * by a controls checkbox and a fallback-text row. Fields are seeded from the given element when it
 * is present, and track sets, extra attributes and class list pass through unchanged from that
 * element.
 */
package com.lorvoria.editlive.java2.editor.embed.dialog;

import com.lorvoria.editlive.java2.editor.media.dialog.result.MediaDialogResult;
import com.lorvoria.editlive.java2.editor.media.model.MediaElement;
import com.lorvoria.editlive.java2.editor.media.model.MediaSourceType;
import com.lorvoria.editlive.java2.editor.media.model.MediaType;
import com.lorvoria.editlive.java2.editor.ui.component.ComponentSource;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.swing.ComboBoxFactory;
import com.lorvoria.functional.function.Function;
import com.lorvoria.either.NonBlankString;
import com.lorvoria.either.Option2;
import com.lorvoria.text2.ToStringFunction;
import com.lorvoria.components.ComponentFactory;
import com.lorvoria.swing.form.ComponentRow;

import java.awt.Component;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class VideoSettingsPanel {
    public static ComponentSource<MediaDialogResult> createVideoPanel(final Option2<MediaElement> element) {
        final JPanel panel = new JPanel(new net.miginfocom.swing.MigLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // This adds its label and scroll list straight to panel, so it must run before the other
        // rows are added to keep them above it.
        final ComponentSource<List<MediaSource>> source = MediaFormatPanel.createFormatPanel(panel, MediaType.VIDEO,
                Arrays.asList(MediaSourceType.MP4, MediaSourceType.OGG, MediaSourceType.WEBM),
                MediaAccessors.getSources(element));

        // Inner grid with two label/field pairs per line; ins 0 removes its insets so it lines up
        // with the outer panel's edge.
        final JPanel firstLine = new JPanel(new net.miginfocom.swing.MigLayout("ins 0",
                "[pref!][fill,grow][pref!][fill,grow]", ""));

        final JLabel imageLabel = ComponentFactory.createLabel(Languages.getString(1688));
        firstLine.add(imageLabel, "grow 0");
        final JTextField imagePath = ComponentFactory.createTextField(imageLabel);
        // Shows the element's poster as text, or empty text when there is no element or no poster.
        imagePath.setText(element.bind(MediaElement.POSTER_OF).mapOr(ToStringFunction.getFunction(), ""));
        // span makes the poster field take the remaining three columns of its line.
        firstLine.add(imagePath, "span, wrap");

        firstLine.add(ComponentFactory.createCaptionLabel(Languages.getString(260)), "grow 0");
        final JTextField widthField = createTextField(element, MediaElement.WIDTH_OF);
        firstLine.add(widthField, "grow");

        firstLine.add(ComponentFactory.createCaptionLabel(Languages.getString(72)), "grow 0");
        final JTextField heightField = createTextField(element, MediaElement.HEIGHT_OF);
        firstLine.add(heightField, "wrap, grow");

        final JLabel formatLabel = ComponentFactory.createLabel(Languages.getString(15));
        final JComboBox formatBox = ComboBoxFactory.create();
        firstLine.add(formatLabel, "");
        firstLine.add(formatBox, "wrap, grow 0, span");
        panel.add(firstLine, "growx, wrap");

        final JLabel controlsLabel = ComponentFactory.createLabel(Languages.getString(1647));
        // Checked only when an element is given and its controls flag is true.
        final JCheckBox controlsBox = ComponentFactory.createCheckBox(element.mapOr(MediaElement.CONTROLS_OF, false));
        panel.add(controlsLabel, "split 2");
        panel.add(controlsBox, "wrap");

        final JLabel fallbackLabel = ComponentFactory.createLabel(Languages.getString(1642));
        panel.add(fallbackLabel, "wrap");
        final ComponentRow fallback = MediaAccessors.getFallbackText(element);
        // push, grow gives the fallback text any spare space in the dialog.
        panel.add(fallback.getComponent(), "wrap, push, grow");

        // Preselects the element's float style; getOrNull passes null when it has none.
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

                // NonBlankString.of wraps each text field in the same argument slots that the
                // audio panel fills with none(). Controls comes from the checkbox, and sources are
                // read from the format panel at this moment.
                return MediaDialogResult.ofItem(MediaElement.create(MediaType.VIDEO, NonBlankString.of(imagePath.getText()),
                                                        NonBlankString.of(widthField.getText()), NonBlankString.of(heightField.getText()),

                                                        controlsBox.isSelected(), source.getValue(),
                        MediaAccessors.getTrackSets(element), fallback.getValue(),
                                                        ComboBoxFactory.getSelectedFloat(formatBox), MediaAccessors.getExtraAttributes(element), MediaAccessors.getClassList(element)));
            }
        };

    }

    /**
     * Helper method to create a text field from part of the media element
     * @param element the element to copy into the text field
     * @param function the property function that fetches the correct nonblank string
     * @return the created text field
     */
    private static JTextField createTextField(final Option2<MediaElement> element,
                                              final Function<MediaElement, Option2<NonBlankString>> function) {
        // Gives an empty string when there is no element or the property is absent; otherwise it
        // gives the property's text.
        final String sizeString = (String) element.bind(function).flatMap(
                ToStringFunction.getFunction()).orValue("");
        return ComponentFactory.createTextField(sizeString);
    }
}
