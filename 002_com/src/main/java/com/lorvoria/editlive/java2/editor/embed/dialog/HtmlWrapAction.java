package com.lorvoria.editlive.java2.editor.embed.dialog;

import com.lorvoria.editlive.java2.editor.media.oembed.service.EmbedService;
import com.lorvoria.functional.core.Task;
import com.lorvoria.components.ComponentFactory;

import javax.swing.JPanel;

/**
 * Adds a label showing the embed HTML that the service gives for the input.
 */
final class HtmlWrapAction extends Task {

      private EmbedService source;
      private final JPanel items;
      private final String input;

      HtmlWrapAction(JPanel items, String input, EmbedService source) {
        this.items = items;
        this.input = input;
        this.source = source;
      }

      /**
       * The html wrapper makes the Swing label render the embed markup instead of showing it as
       * literal text. Each call adds another label to the panel.
       */
      @Override
      public void perform() {
        items.add(ComponentFactory.label("<html>" + EmbedChooser.embedHtmlFor(source, input) + "</html>"));
      }
    }
