/*
 * Sets lang and dir on the attribute sets of a selection, and also stores a nested set with the
 * same pair under the SPAN tag key. The AttributeApplier base class calls these hooks. isApplied
 * compares only lang, so a set whose lang matches but whose dir differs still counts as applied.
 */
package com.lorvoria.editlive.java2.editor.actions;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.direction.DirectionValue;
import com.lorvoria.editlive.java2.editor.attributes.map.MapAttributeSet;
import com.lorvoria.editlive.java2.editor.selection.AttributeApplier;
import com.lorvoria.editlive.ui.pane.EditorTextPane;
import com.lorvoria.either.NonBlankString;
import com.lorvoria.functional.Lists;
import com.lorvoria.functional.Predicates;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Applies the lang and dir attributes, also to a nested span attribute set.
 */
final class LangDirApplier extends AttributeApplier {
  private NonBlankString lang;
  private DirectionValue dir;

  LangDirApplier(NonBlankString lang, DirectionValue dir)
  {
    this.lang = lang;
    this.dir = dir;
  }

  @Override
  protected final boolean isApplied(final AttributeSet set) {
    // Reads lang as text and keeps it only if it parses as a non-blank string. The result is true
    // only when that string equals the wanted language, so a missing or blank lang gives false.
    final boolean isApplied =
        LanguageDirectionHandler.getOptionalAttribute(set,HTML.Attribute.LANG).bind(NonBlankString.PARSER).flatMap(Predicates.equalTo(lang)).orValue(false);
    return isApplied;
  }

  @Override
  protected final void applyAttributes(final MutableAttributeSet set) {
    // The nested set is built separately, so the values under the SPAN key are held apart from the
    // outer lang and dir entries.
    final MapAttributeSet e = new MapAttributeSet();
    e.addAttribute(HTML.Attribute.LANG,lang.toString());
    e.addAttribute(HTML.Attribute.DIR,dir.htmlValue);


    // Both the outer set and the nested SPAN set get the same two values, for example lang "ar"
    // with the direction's htmlValue.
    set.addAttribute(HTML.Attribute.LANG,lang.toString());
    set.addAttribute(HTML.Attribute.DIR, dir.htmlValue);
    set.addAttribute(HTML.Tag.SPAN, e);
  }

  @Override
  protected final void removeAttributes(MutableAttributeSet attributes) {
    attributes.removeAttribute(HTML.Attribute.LANG);
    attributes.removeAttribute(HTML.Attribute.DIR);

    // Only a nested value that is a MutableAttributeSet is cleared. Any other value under the SPAN
    // key is left as it is, and the SPAN entry itself stays in the set.
    Object child = attributes.getAttribute(HTML.Tag.SPAN);
    if(child instanceof MutableAttributeSet) {
      final MutableAttributeSet c = (MutableAttributeSet) child;
      c.removeAttribute(HTML.Attribute.LANG);
      c.removeAttribute(HTML.Attribute.DIR);
    }
  }

  @Override
  protected final List<?> getAttributeNames() {
    // Both names returned here are the attributes this applier writes and removes.
    return Lists.listOf(HTML.Attribute.DIR, HTML.Attribute.LANG);
  }
  @Override
  public final Collection<TextEvent> getEvents(EditorTextPane document) {
    // No follow-up events are reported after applying.
    return Collections.emptyList();
  }
}
