/*
 * Clears lang and dir from a selection's attribute sets through the same AttributeApplier hooks as
 * LangDirApplier, with an empty apply step.
 */
package com.lorvoria.editlive.java2.editor.actions;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.selection.AttributeApplier;
import com.lorvoria.editlive.ui.pane.EditorTextPane;
import com.lorvoria.either.NonBlankString;
import com.lorvoria.functional.Lists;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.html.HTML;

/**
 * Removes the lang and dir attributes.
 */
final class LangDirRemover extends AttributeApplier {

  @Override
  protected final boolean isApplied(AttributeSet set) {
    // A set counts as applied whenever it has a non-blank lang, whatever its value.
    return LanguageDirectionHandler.getOptionalAttribute(set,HTML.Attribute.LANG).bind(NonBlankString.PARSER).isSome();
  }

  /**
   * Nothing is added, because this applier only removes attributes.
   */
  @Override
  protected final void applyAttributes(javax.swing.text.MutableAttributeSet mutableAttributeSet) {
  }

  @Override
  protected final void removeAttributes(javax.swing.text.MutableAttributeSet mutableAttributeSet) {
    // Unlike LangDirApplier, this leaves any nested set under the SPAN key untouched.
    mutableAttributeSet.removeAttribute(HTML.Attribute.LANG);
    mutableAttributeSet.removeAttribute(HTML.Attribute.DIR);
  }

  @Override
  protected final List<?> getAttributeNames() {
    return Lists.listOf(HTML.Attribute.DIR, HTML.Attribute.LANG);
  }

  @Override
  public final Collection<TextEvent> getEvents(EditorTextPane document) {
    return Collections.emptyList();
  }
}
