/*
 * Reads one field from an optional media element, returning that field when the element is present
 * and an empty value otherwise. Dialog panels can therefore fill their inputs the same way for a
 * new element and for an existing one.
 */
package com.lorvoria.editlive.java2.editor.embed.dialog;

import com.lorvoria.editlive.java2.editor.media.model.MediaElement;
import com.lorvoria.editlive.java2.editor.media.model.MediaSource;
import com.lorvoria.editlive.java2.editor.media.model.TrackSet;
import com.lorvoria.editlive.model.tree.Attribute;
import com.lorvoria.either.Option2;
import com.lorvoria.swing.input.TextInput;

import java.util.Collections;
import java.util.List;

/**
 * Reads the fields of an optional media element, falling back to empty values.
 */
public final class MediaAccessors {

  public static List<TrackSet> getTrackSets(Option2<MediaElement> element) {
    return element.mapOr(MediaElement.TRACK_SETS_OF, Collections.<TrackSet> emptyList());
  }

  /**
   * Returns the element's class list, or an empty attribute set when the element is absent.
   */
  public static TrackSet getClassList(Option2<MediaElement> element) {
    return element.mapOr(MediaElement.CLASS_LIST_OF, TrackSet.<Attribute> empty());
  }

  public static List<Attribute> getExtraAttributes(Option2<MediaElement> element) {
    return element.mapOr(MediaElement.EXTRA_ATTRIBUTES_OF, Collections.<Attribute> emptyList());
  }

  static List<MediaSource> getSources(Option2<MediaElement> element) {
    return element.mapOr(MediaElement.SOURCES_OF, Collections.<MediaSource> emptyList());
  }

  static TextInput getFallbackText(Option2<MediaElement> element) {
    // An absent element yields an input holding the empty string rather than no input at all.
    return TextInput.of(element.mapOr(MediaElement.FALLBACK_OF, ""));
  }
}
