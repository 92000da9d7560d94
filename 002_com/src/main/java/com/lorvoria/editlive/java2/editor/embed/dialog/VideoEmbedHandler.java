/*
 * Handles a video embed result by copying its width and height into the size panel as field text
 * and as a combined size, then showing the link data's thumbnail with the video type's icons. When
 * there is no thumbnail, the panel is left untouched and keeps whatever it showed before.
 */
package com.lorvoria.editlive.java2.editor.embed.dialog;

import com.lorvoria.editlive.java2.editor.embed.oembed.media.EmbedSize;
import com.lorvoria.editlive.java2.editor.embed.oembed.media.EmbedThumbnail;
import com.lorvoria.editlive.java2.editor.embed.oembed.media.LinkEmbed;
import com.lorvoria.editlive.java2.editor.embed.oembed.media.VideoEmbed;
import com.lorvoria.editlive.java2.editor.image.ImageSizePanel;
import com.lorvoria.either.Option2;
import com.lorvoria.fp.func.BiConsumer;
import com.lorvoria.functional.function.BiFunction;
import com.lorvoria.geom.IntSize;

import javax.swing.JPanel;

final class VideoEmbedHandler extends BiConsumer<VideoEmbed, LinkEmbed> {
  private ImageSizePanel sizePanel;
  private JPanel panel;

  VideoEmbedHandler(ImageSizePanel sizePanel, JPanel panel) {
    this.sizePanel = sizePanel;
    this.panel = panel;
  }

  @Override
  public void accept(final VideoEmbed videoEmbed, final LinkEmbed linkEmbed) {
    // A missing width or height blanks its field, so values from an earlier result do not linger.
    sizePanel.setHeight(MediaEmbedDialog.valueOrEmpty(videoEmbed.height));
    sizePanel.setWidth(MediaEmbedDialog.valueOrEmpty(videoEmbed.width));
    // The combined size is passed only when both dimensions are present.
    sizePanel.setSizes(Option2.zipWith(videoEmbed.width, videoEmbed.height, new BiFunction<Integer, Integer, IntSize>() {
      public IntSize apply(Integer fst, Integer snd) {
        return IntSize.of(fst, snd);
      }
    }));

    // The loop runs only when a thumbnail is present; with none, nothing replaces the panel's
    // current content.
    for (final EmbedThumbnail thumbnail : linkEmbed.thumbnails) {
      MediaEmbedDialog.addThumbnail(panel, thumbnail.url, EmbedSize.VIDEO);
    }
  }
}
