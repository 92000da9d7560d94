/*
 * Handles a photo embed result by copying its width and height into the size panel as field text
 * and as a combined size, then showing the photo's own URL as the thumbnail with the photo type's
 * icons. The link data passed alongside is not read.
 */
package com.lorvoria.editlive.java2.editor.embed.dialog;

import com.lorvoria.editlive.java2.editor.embed.oembed.media.EmbedSize;
import com.lorvoria.editlive.java2.editor.embed.oembed.media.LinkEmbed;
import com.lorvoria.editlive.java2.editor.embed.oembed.media.PhotoEmbed;
import com.lorvoria.editlive.java2.editor.image.ImageSizePanel;
import com.lorvoria.either.Option2;
import com.lorvoria.fp.func.BiConsumer;
import com.lorvoria.functional.function.BiFunction;
import com.lorvoria.geom.IntSize;

import javax.swing.JPanel;

final class PhotoEmbedHandler extends BiConsumer<PhotoEmbed, LinkEmbed> {
  private ImageSizePanel sizePanel;
  private JPanel panel;

  PhotoEmbedHandler(ImageSizePanel sizePanel, JPanel panel) {
    this.sizePanel = sizePanel;
    this.panel = panel;
  }

  @Override
  public void accept(final PhotoEmbed photoEmbed, LinkEmbed linkEmbed) {
    // Height is set before width, in the same order as the video and rich handlers; a missing
    // value blanks its field.
    sizePanel.setHeight(MediaEmbedDialog.valueOrEmpty(photoEmbed.height));
    sizePanel.setWidth(MediaEmbedDialog.valueOrEmpty(photoEmbed.width));
    // A combined size is passed only when both width and height are present, since zipWith pairs
    // them.
    sizePanel.setSizes(Option2.zipWith(photoEmbed.width, photoEmbed.height, new BiFunction<Integer, Integer, IntSize>() {
      public IntSize apply(Integer fst, Integer snd) {
        return IntSize.of(fst, snd);
      }
    }));

    // The photo itself is the thumbnail, replacing whatever the panel held.
    MediaEmbedDialog.addThumbnail(panel, photoEmbed.url, EmbedSize.PHOTO);
  }
}
