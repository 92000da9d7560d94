package com.lorvoria.editlive.java2.editor.embed.dialog;

import com.lorvoria.editlive.resources.Icons;
import com.lorvoria.editlive.java2.editor.media.model.MediaSource;
import com.lorvoria.editlive.java2.editor.media.model.MediaSourceType;
import com.lorvoria.editlive.java2.editor.media.model.MediaType;
import com.lorvoria.editlive.java2.editor.media.model.TrackSet;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.functional.function.Consumer;
import com.lorvoria.either.Option2;
import com.lorvoria.components.ComponentFactory;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * One row of the media source panel: a label, the source field, a format selector and add/remove buttons.
 */
public final class MediaFormatRow {
    private final Component label;
    private JTextField field;
    private final JComboBox formatBox;
    private final Component button;
    private final Component secondButton;
    private final List<Component> components;
    private TrackSet settings;

    private MediaFormatRow(final Component label, final JTextField textField, final JComboBox formatBox,
                           final Component button, final Component secondButton, TrackSet settings) {
        this.label = label;
        this.field = textField;
        this.formatBox = formatBox;
        this.button = button;
        this.secondButton = secondButton;
        this.settings = settings;
        // The order matches the order used by addTo. getComponents hands exactly these five to the
        // container for removal.
        components = Arrays.asList(new Component[]{label, textField, formatBox, button, secondButton});
    }

    /**
     * The combo box always lists NONE first, then the given formats in their given order.
     */
    public static MediaFormatRow createRow(final List<MediaSourceType> formats, final Consumer<MediaFormatRow> addAfter,
                                           final Consumer<MediaFormatRow> remove, final Option2<MediaSource> source) {
        final JLabel label = ComponentFactory.createCaptionLabel(Languages.getString(1641));
        final JTextField field = ComponentFactory.createTextField();
        final JComboBox box = ComponentFactory.createComboBox();
        final JButton firstButton = ComponentFactory.createIconButton();
        final JButton secondButton = ComponentFactory.createIconButton();

        // Track settings are taken from the source and passed through buildEntry. The row has no
        // control for editing them.
        final TrackSet tracks = source.mapOr(MediaSource.ATTRIBUTES_OF, TrackSet.empty());

        final MediaFormatRow row = new MediaFormatRow(label, field, box, firstButton, secondButton, tracks);

        box.addItem(MediaSourceType.NONE);

        for (MediaSourceType format: formats) {
            box.addItem(format);
        }

        configureButton(row, firstButton, Icons.getAddIcon(), Icons.getAddRolloverIcon(), Icons.getAddDisabledIcon(), addAfter);
        // The remove button uses its normal icon as its disabled icon.
        configureButton(row, secondButton, Icons.getRemoveIcon(), Icons.getRemoveRolloverIcon(), Icons.getRemoveIcon(), remove);

        for (final MediaSource va: source) {
            field.setText(va.src);
            // If the source format is not among the items, setSelectedItem leaves the selection as
            // it was.
            box.setSelectedItem(va.format);
        }
        return row;
    }

    private static void configureButton(final MediaFormatRow row, final JButton button, final Icon main,
                                        final Icon within, final Icon disabled, final Consumer<MediaFormatRow> action) {
        button.setDisabledIcon(disabled);
        button.setIcon(main);
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                action.perform(row);
            }
        });
        button.setBorder(BorderFactory.createEmptyBorder());
        button.setContentAreaFilled(false);
        // The icon is swapped on mouse enter and restored on exit. This replaces the main icon,
        // which is why the disabled icon is set separately.
        button.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(final MouseEvent e) {
                button.setIcon(within);
            }

            @Override
            public void mouseExited(final MouseEvent e) {
                button.setIcon(main);
            }
        });
    }

    /**
     * Builds a MediaSource from the current state of this row. If this row is currently empty i.e. does not contain a
     * media source, an empty Option2 is returned, otherwise the media source is returned, wrapped within a Option2.
     * @param type the type of source to create
     * @return the source supplied by this row wrapped within a Option2.
     */
    public Option2<MediaSource> buildEntry(final MediaType type) {
        // Only empty text counts as empty. Whitespace-only text still yields a source, and the
        // format may be NONE.
        if (!field.getText().isEmpty()) {
            return Option2.some(MediaSource.create(type, (MediaSourceType) formatBox.getSelectedItem(),
                    field.getText(), settings));
        } else {
            return Option2.none();
        }
    }

    /**
    * @return the second button in this MediaFormatRow. Required for adding new rows after this row.
    */
    public Component getSecondButton() {
        // The container treats this as the last component of the row when working out where a
        // following row is inserted.
        return secondButton;
    }

    /**
    * @return an iterable of the components in this row of the panel.
    */
    public Iterable<Component> getComponents() {
        return Collections.unmodifiableCollection(components);
    }

    /**
     * Resets the text field, combo box and track settings of this row.
     */
    public void reset() {
        // The components stay in the panel. This is used when the last remaining row is removed.
        field.setText("");
        formatBox.setSelectedItem(MediaSourceType.NONE);
        settings = TrackSet.empty();
    }

    public void addTo(final JPanel panel, final int n) {
        // Inserts the five components at indexes n to n + 4, so n must not exceed the panel's
        // component count. The last one wraps to end the row.
        panel.add(label, "hidemode 3", n);
        panel.add(field, "growx, hidemode 3", n + 1);
        panel.add(formatBox, "grow 0, hidemode 3", n + 2);
        panel.add(button, "grow 0, shrink 100, hidemode 3", n + 3);
        panel.add(secondButton, "grow 0, shrink 100, wrap, hidemode 3", n + 4);
    }
}
