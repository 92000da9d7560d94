package com.lorvoria.editlive.java2.editor.lists;

import com.lorvoria.editlive.common.EditLiveUtils;
import com.lorvoria.either.Option2;
import com.lorvoria.fn.Iterables;
import com.lorvoria.functional.function.Function;

import java.util.Arrays;

import javax.swing.text.AttributeSet;
import javax.swing.text.html.HTML;

/** The basic kind of list model element. */
public enum ListKind {

  /** Unordered list - {@code ul} */
  ul(HTML.Tag.UL),

  /** Ordered list - {@code ol} */
  ol(HTML.Tag.OL);

  public final HTML.Tag tag;

  private ListKind(HTML.Tag tag) {
    this.tag = tag;
  }

  /** Create a {@code ListKind} using the attributes associated with an {@link javax.swing.text.Element}. */
  public static Option2<ListKind> fromAttributes(final AttributeSet attributes) {
    final HTML.Tag tag = EditLiveUtils.getTag(attributes);
    return Iterables.find(new Function<ListKind, Boolean>() {
      @Override public Boolean apply(ListKind kind) { return kind.tag == tag; }
    }, Arrays.asList(values()));
  }
}
