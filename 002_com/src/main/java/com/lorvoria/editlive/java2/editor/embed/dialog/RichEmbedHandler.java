/*
 * Handles a rich embed result by copying its width and height into the size panel, then filling
 * the thumbnail panel. When the link data carries a thumbnail it is shown with the rich type's
 * icons; otherwise SpinnerPanelTask clears the panel and refills it through AddLabelTask.
 */
package com.lorvoria.editlive.java2.editor.embed.dialog;

import com.lorvoria.editlive.java2.editor.embed.oembed.media.EmbedSize;
import com.lorvoria.editlive.java2.editor.embed.oembed.media.EmbedThumbnail;
import com.lorvoria.editlive.java2.editor.embed.oembed.media.LinkEmbed;
import com.lorvoria.editlive.java2.editor.embed.oembed.media.RichEmbed;
import com.lorvoria.editlive.java2.editor.image.ImageSizePanel;
import com.lorvoria.either.Option2;
import com.lorvoria.fp.func.BiConsumer;
import com.lorvoria.functional.function.BiFunction;
import com.lorvoria.functional.function.Consumer;
import com.lorvoria.geom.IntSize;

import javax.swing.JPanel;

final class RichEmbedHandler extends BiConsumer<RichEmbed, LinkEmbed> {
  private ImageSizePanel sizePanel;
  private JPanel panel;

  RichEmbedHandler(ImageSizePanel sizePanel, JPanel panel) {
    this.sizePanel = sizePanel;
    this.panel = panel;
  }

  @Override
  public void accept(final RichEmbed customEmbed, final LinkEmbed linkEmbed) {

    // A missing width or height blanks its field, so values from an earlier result do not linger.
    sizePanel.setHeight(MediaEmbedDialog.valueOrEmpty(customEmbed.height));
    sizePanel.setWidth(MediaEmbedDialog.valueOrEmpty(customEmbed.width));
    // The combined size is passed only when both dimensions are present.
    sizePanel.setSizes(Option2.zipWith(customEmbed.width, customEmbed.height, new BiFunction<Integer, Integer, IntSize>() {
      public IntSize apply(Integer fst, Integer snd) {
        return IntSize.of(fst, snd);
      }
    }));

    // Exactly one branch runs, so the panel is always rebuilt, with or without a thumbnail.
    linkEmbed.thumbnails.ifPresentOrElse(new Consumer<EmbedThumbnail>() {
      public void perform(EmbedThumbnail embedThumbnail) {
        MediaEmbedDialog.addThumbnail(panel, embedThumbnail.url, EmbedSize.RICH);
      }
    }, new SpinnerPanelTask(panel));

  }
}
