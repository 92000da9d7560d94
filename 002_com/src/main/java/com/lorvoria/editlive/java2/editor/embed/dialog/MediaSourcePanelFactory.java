/*
 * Builds a padded panel with a caption label above a single text input. The panel is handed out as
 * a component source whose value is the typed text, wrapped as an HTML media selection.
 */
package com.lorvoria.editlive.java2.editor.embed.dialog;

import com.lorvoria.editlive.java2.editor.media.dialog.selection.MediaSelection;
import com.lorvoria.editlive.java2.editor.ui.component.ComponentSource;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.components.ComponentFactory;
import com.lorvoria.swing.input.TextInput;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Creates the panel with a single text input for a new media element.
 */
public final class MediaSourcePanelFactory {

  public static ComponentSource<MediaSelection> createPanel() {
    final JPanel panel = new JPanel();
    panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
    panel.setLayout(new BorderLayout());

    final JLabel label = ComponentFactory.label(Languages.getString(1637));
    // Five pixels of bottom padding separate the caption from the input below it.
    label.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));

    // The returned source keeps this input, so each getValue call reads the text as it is at that
    // moment rather than a value fixed here.
    final TextInput input = TextInput.of("");

    panel.add(label, BorderLayout.NORTH);
    panel.add(input.getComponent(), BorderLayout.CENTER);

    return new ComponentSource<MediaSelection>() {

      @Override
      public Component getComponent() {
        return panel;
      }

      @Override
      public MediaSelection getValue() {
        return MediaSelection.ofHtml(input.getValue());
      }
    };
  }
}
