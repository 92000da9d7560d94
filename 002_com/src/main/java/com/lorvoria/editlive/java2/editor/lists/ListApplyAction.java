package com.lorvoria.editlive.java2.editor.lists;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.events2.TextEventFactory;
import com.lorvoria.editlive.java2.editor.events.EventProvider;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import javax.swing.JTextPane;
import javax.swing.text.MutableAttributeSet;

/** Creates or adjusts a list on a text selection. */
public final class ListApplyAction implements EventProvider {

  @Override
  public void reset() { }

  /**
   * Creates the events that apply a list at the users current cursor position:
   * <ol>
   * <li>Use the pane to find out what ListPreset is at the users current cursor position.</li>
   * <li>Take the equivalent ListType.</li>
   * <li>Create the events for the list kind at the cursor, or a single fallback event if there is none.</li>
   * </ol>
   */
  @Override
  public Collection<TextEvent> createEvents(final EditorPane pane) {
    Option2<ListKind> listKind = ListLocator.findListKind((JTextPane) pane);
    MutableAttributeSet attributes = ListLocator.findListAttributes(pane, pane.getCursorPosition());
    final ListType type =
        ListPreset.fromAttributes(attributes)
            .flatMap(ListPreset.toListTypeFunction)
            .getOrNull();
    return listKind.fold(new Function<ListKind, Collection<TextEvent>>() {
      @Override public Collection<TextEvent> apply(ListKind kind) {
        return Arrays.asList(
                TextEventFactory.newEventWithObject(kind == ListKind.ul ? 15 : 14, type),
                TextEventFactory.newEventWithObject(106, type));
      }
    }, new Supplier<Collection<TextEvent>>() {
      @Override public Collection<TextEvent> get() {
        // No list kind at the cursor position.
        return Collections.singletonList(TextEventFactory.newEvent(13));
      }
    });
  }
}
