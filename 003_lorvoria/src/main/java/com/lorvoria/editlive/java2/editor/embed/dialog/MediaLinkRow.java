/*
 * Builds one row of Swing controls for entering a single media source and turns the row's contents
 * back into a MediaSource. The row has a required label, a URL field, a media-kind combo box, and
 * edit and remove icon buttons. create assembles the controls, fills the combo box with NONE
 * followed by the caller's kinds, and wires each button so its callback receives the row. It also
 * prefills the controls from an optional initial source. The row's MediaSelection starts from that
 * initial value, is cleared by reset and is passed into every value buildValue produces, while
 * addTo inserts the five controls into a panel at consecutive positions.
 */
package com.lorvoria.editlive.java2.editor.embed.dialog;

import com.lorvoria.components.ComponentFactory;
import com.lorvoria.editlive.java2.editor.media.model.MediaContext;
import com.lorvoria.editlive.java2.editor.media.html.MediaKind;
import com.lorvoria.editlive.java2.editor.media.model.MediaSelection;
import com.lorvoria.editlive.java2.editor.media.model.MediaSource;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.resources.Icons;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.functional.closures.Effect;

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
 * A row of components for editing one media link.
 */
public final class MediaLinkRow {

    private final Component label;
    private JTextField urlField;
    private final JComboBox typeBox;
    private final Component editButton;
    private final Component removeButton;
    private final List<Component> components;

    /**
     * Selection state carried into each MediaSource built by buildValue; reset replaces it with an
     * empty selection.
     */
    private MediaSelection selection;

    /**
     * Private so that rows are only made through create, which also fills the combo box and wires
     * the buttons.
     */
    private MediaLinkRow(final Component label, final JTextField valueBox, final JComboBox typeBox,
                         final Component editButton, final Component removeButton, final MediaSelection selection) {
        this.label = label;
        this.urlField = valueBox;
        this.typeBox = typeBox;
        this.editButton = editButton;
        this.removeButton = removeButton;
        this.selection = selection;

        // the components that belong to this row, in a fixed order
        components = Arrays.asList(label, valueBox, typeBox, editButton, removeButton);
    }

    /**
     * onEdit and onDelete are called with this row when its edit or remove button is clicked;
     * initValue, when present, prefills the URL and kind.
     */
    public static MediaLinkRow create(final List<MediaKind> mediaKinds, Effect<MediaLinkRow> onEdit, final Effect<MediaLinkRow> onDelete, Maybe<MediaSource> initValue) {

        final JLabel label = ComponentFactory.createRequiredLabel(Languages.getString(1641));
        final JTextField valueBox = ComponentFactory.createTextField();
        final JComboBox typeBox = ComponentFactory.createComboBox();
        final JButton editButton = ComponentFactory.createButton();
        final JButton removeButton = ComponentFactory.createButton();

        // Seeds the row's selection from initValue, with MediaSelection.empty() supplied as the
        // fallback.
        final MediaSelection selection = initValue.getOr(MediaSource.EMPTY, MediaSelection.empty());
        final MediaLinkRow itm = new MediaLinkRow(label, valueBox, typeBox, editButton, removeButton, selection);

        // NONE goes in ahead of the caller's kinds and is the kind reset selects again; a NONE
        // inside mediaKinds would appear a second time.
        typeBox.addItem(MediaKind.NONE);
        for (final MediaKind k : mediaKinds) {
            typeBox.addItem(k);
        }

        configureButton(itm, editButton, Icons.editIcon(), Icons.editHoverIcon(), Icons.editDisabledIcon(), onEdit);
        // The remove button reuses its normal icon as its disabled icon, unlike the edit button.
        configureButton(itm, removeButton, Icons.removeIcon(), Icons.removeHoverIcon(), Icons.removeIcon(), onDelete);

        // Runs after the combo box is filled so that setSelectedItem can find the source's kind
        // among the items.
        for (final MediaSource src : initValue) {
            valueBox.setText(src.url);
            typeBox.setSelectedItem(src.type);
        }

        return itm;
    }

    /**
     * Turns a plain button into a borderless icon button: clicks run onClick with the row, and
     * hovering swaps between icon and hoverIcon.
     */
    private static void configureButton(final MediaLinkRow itm, final JButton button, final Icon icon, final Icon hoverIcon, final Icon disabledIcon, final Effect<MediaLinkRow> onClick) {
        button.setDisabledIcon(disabledIcon);
        button.setIcon(icon);
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onClick.perform(itm);
            }
        });
        button.setBorder(BorderFactory.createEmptyBorder());
        button.setContentAreaFilled(false);
        button.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseEntered(MouseEvent mouseEvent) {
                button.setIcon(hoverIcon);
            }

            @Override
            public void mouseExited(MouseEvent mouseEvent) {
                // Restores the normal icon; the disabled look comes from setDisabledIcon, not from
                // this listener.
                button.setIcon(icon);
            }
        });

    }

    /**
     * Only an empty URL text gives nothing; the text is not trimmed, so "  " still builds a
     * source. For example, "clip.mp4" with NONE selected yields a source of kind NONE.
     */
    public Maybe<MediaSource> buildValue(final MediaContext context) {
        if (!urlField.getText().isEmpty()) {
            return Maybe.of(MediaSource.create(context, (MediaKind) typeBox.getSelectedItem(), urlField.getText(), selection));
        } else {
            return Maybe.nothing();
        }
    }

    public Component getRemoveButton() {
        return removeButton;
    }

    /**
     * Read-only view in the fixed order label, URL field, kind box, edit button, remove button.
     */
    public Iterable<Component> getComponents() {
        return Collections.unmodifiableCollection(components);
    }

    /**
     * After reset the URL text is empty, so buildValue returns nothing until a URL is typed again.
     */
    public void reset() {
        urlField.setText("");
        typeBox.setSelectedItem(MediaKind.NONE);
        selection = MediaSelection.empty();
    }

    /**
     * Inserts the controls at indices beginPosition to beginPosition + 4, so beginPosition 5 uses
     * 5 through 9. Container.add rejects an index above the panel's current component count.
     */
    public void addTo(final JPanel panel, final int beginPosition) {
        int pos = beginPosition;

        panel.add(label, "hidemode 3", pos++);
        panel.add(urlField, "growx, hidemode 3", pos++);
        panel.add(typeBox, "grow 0, hidemode 3", pos++);
        panel.add(editButton, "grow 0, shrink 100, hidemode 3", pos++);
        // "wrap" on the last control ends the row, so the next row's controls start on a new line.
        panel.add(removeButton, "grow 0, shrink 100, wrap, hidemode 3", pos++);
    }
}
