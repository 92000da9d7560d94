/*
 * Receives a language and direction config, casts it to LangDirConfig and applies both values to
 * the current selection. It does this through a new LangDirApplier, using the pane, document and
 * selection model held by the owning handler.
 */
package com.lorvoria.editlive.java2.editor.actions;

import com.lorvoria.editlive.java2.config.LangDirConfig;
import com.lorvoria.editlive.java2.editor.direction.DirectionValue;
import com.lorvoria.functional.function.Consumer;
import com.lorvoria.either.NonBlankString;

final class LangDirCallback extends Consumer {

  private LanguageDirectionHandler owner;

  LangDirCallback(LanguageDirectionHandler owner) {
    this.owner = owner;
  }

  @Override
  public final void perform(final Object o) {
    // A value of any other type makes this cast throw a ClassCastException.
    final LangDirConfig cfg = (LangDirConfig) o;
    final NonBlankString lang = cfg.language;
    final DirectionValue dir = cfg.direction;
    new LangDirApplier(lang, dir).apply(owner.editPane, owner.document, owner.context.getSelectionModel());
  }
}
