/*
 * Builds the audio, video and oEmbed tabs of the media dialog, each pairing an icon, a localized
 * title, an identifier string and the panel created for it. The plain methods take an optional
 * value, so a tab can open with nothing in it. The function variants wrap the value they are given
 * in Option2.some and call the plain method, which suits mapping over an existing element or embed
 * factory.
 */
package com.lorvoria.editlive.java2.editor.embed.dialog;

import com.lorvoria.editlive.java2.editor.media.dialog.selection.MediaSelection;
import com.lorvoria.editlive.java2.editor.media.model.MediaElement;
import com.lorvoria.editlive.java2.editor.oembed.EnabledService;
import com.lorvoria.editlive.java2.editor.media.oembed.service.EmbedFactory;
import com.lorvoria.editlive.java2.editor.tabs.TabItem;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.resources.Icons;
import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Function;

import java.util.Collection;

public final class MediaTabFactory {

  public static TabItem<MediaSelection> audioTab(Option2<MediaElement> mediaElement) {
    return TabItem.of(Icons.audioIcon(), Languages.getString(1646), "audio", AudioPanel.create(mediaElement));
  }

  public static TabItem<MediaSelection> videoTab(Option2<MediaElement> mediaElement) {
    return TabItem.of(Icons.videoIcon(), Languages.getString(1645), "video", VideoPanel.create(mediaElement));
  }

  /**
   * The services collection goes straight to EmbedChooser together with the optional factory.
   */
  public static TabItem<MediaSelection> oEmbedTab(Collection<EnabledService> services,
      Option2<EmbedFactory> embedFactory) {
    return TabItem.of(Icons.oEmbedIcon(), Languages.getString(1638), "oEmbed", EmbedChooser.create(services, embedFactory));
  }

  /**
   * Each apply call builds a new tab, with a new panel, for the element it receives.
   */
  public static Function<MediaElement, TabItem<MediaSelection>> audioTabFunction() {
    return new Function<MediaElement, TabItem<MediaSelection>>() {
      @Override
      public TabItem<MediaSelection> apply(MediaElement a) {
        return audioTab(Option2.some(a));
      }
    };
  }

  public static Function<MediaElement, TabItem<MediaSelection>> videoTabFunction() {
    return new Function<MediaElement, TabItem<MediaSelection>>() {
      @Override
      public TabItem<MediaSelection> apply(MediaElement a) {
        return videoTab(Option2.some(a));
      }
    };
  }

  /**
   * The services collection is captured once and reused by every tab the returned function
   * creates.
   */
  public static Function<EmbedFactory, TabItem<MediaSelection>> oEmbedTabFunction(
      final Collection<EnabledService> services) {
    return new Function<EmbedFactory, TabItem<MediaSelection>>() {
      @Override
      public TabItem<MediaSelection> apply(EmbedFactory a) {
        return oEmbedTab(services, Option2.some(a));
      }
    };
  }
  
}
