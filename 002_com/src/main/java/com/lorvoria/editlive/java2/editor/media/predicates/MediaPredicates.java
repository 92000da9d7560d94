/*
 * Boolean checks over media elements and dialog selections, built from the elements' own width,
 * height and source checks.
 */
package com.lorvoria.editlive.java2.editor.media.predicates;

import com.lorvoria.editlive.java2.editor.media.dialog.selection.MediaSelection;
import com.lorvoria.editlive.java2.editor.media.model.MediaElement;
import com.lorvoria.functional.function.Function;

public final class MediaPredicates {

  public static final Function<MediaElement, Boolean> isReady = new Function<MediaElement, Boolean>() {
    @Override
    public Boolean apply(MediaElement el) {
      // Requires both dimensions and at least one source, each with a non-empty src.
      return el.hasWidth() && el.hasHeight() && el.hasValidSources();
    }
  };

  public static final Function<MediaElement, Boolean> hasValidSources = new Function<MediaElement, Boolean>() {
    @Override
    public Boolean apply(MediaElement i) {
      return i.hasValidSources();
    }
  };

  public static final Function<MediaSelection, Boolean> hasNonEmptySources = new Function<MediaSelection, Boolean>() {
    @Override
    public Boolean apply(MediaSelection a) {
      final NonEmptyStringPredicate nonEmpty = new NonEmptyStringPredicate();
      // match gets one handler per selection case: the two string cases share a non-empty check,
      // and the other two use isReady and hasValidSources.
      return a.match(nonEmpty, nonEmpty, isReady, hasValidSources);
    }
  };
}
