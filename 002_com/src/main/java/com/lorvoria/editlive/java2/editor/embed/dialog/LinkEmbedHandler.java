/*
 * Handles a link-type embed result: it clears both size fields and rebuilds the shared panel
 * through replaceContent with an HtmlWrapAction made from this handler and the link embed.
 */
package com.lorvoria.editlive.java2.editor.embed.dialog;

import com.lorvoria.editlive.java2.editor.embed.oembed.media.LinkEmbed;
import com.lorvoria.editlive.java2.editor.image.ImageSizePanel;
import com.lorvoria.fp.func.BiConsumer;

import javax.swing.JPanel;

final class LinkEmbedHandler extends BiConsumer<Object, LinkEmbed> {
  private ImageSizePanel sizePanel;
  final JPanel panel;

  final String url;

  LinkEmbedHandler(ImageSizePanel sizePanel, JPanel panel, String url) {
    this.sizePanel = sizePanel;
    this.panel = panel;
    this.url = url;
  }

  @Override
  public void accept(final Object embed, final LinkEmbed linkEmbed) {
    // Link embeds carry no size, so blank fields keep an earlier result's width or height from
    // staying on screen.
    sizePanel.setHeight("");
    sizePanel.setWidth("");
    MediaEmbedDialog.replaceContent(panel, new HtmlWrapAction(this, linkEmbed));
  }
}
