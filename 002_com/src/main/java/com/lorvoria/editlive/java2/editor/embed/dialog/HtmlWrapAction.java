package com.lorvoria.editlive.java2.editor.embed.dialog;

import com.lorvoria.editlive.java2.editor.embed.oembed.media.LinkEmbed;
import com.lorvoria.functional.core.Task;
import com.lorvoria.components.ComponentFactory;

/**
 * Adds a label showing the link that a link embed gives for the handler's url.
 */
final class HtmlWrapAction extends Task {

      private final LinkEmbedHandler owner;
      private final LinkEmbed linkEmbed;

      HtmlWrapAction(LinkEmbedHandler owner, LinkEmbed linkEmbed) {
        this.owner = owner;
        this.linkEmbed = linkEmbed;
      }

      /**
       * The html wrapper makes the Swing label render the link markup instead of showing it as
       * literal text. Each call adds another label to the panel.
       */
      @Override
      public void perform() {
        owner.panel.add(ComponentFactory.label("<html>" + MediaEmbedDialog.linkHtml(linkEmbed, owner.url) + "</html>"));
      }
    }
