/*
 * Receives the language chosen in the content-language menu and broadcasts event 361 carrying it.
 * An empty option is sent through getOrNull, so the event's object is null.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.formatting;

import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Consumer;
import com.lorvoria.editlive.events2.TextEventFactory;

final class InlineLanguageHandler extends Consumer<Option2<?>> {
  private FormatActionHandler owner;
  InlineLanguageHandler(FormatActionHandler owner) {
    this.owner = owner;
  }

  public void perform(Option2<?> languageOption) {
    owner.broadcaster.broadcastEvent(TextEventFactory.newEventWithObject(361, languageOption.getOrNull()));
  }
}
