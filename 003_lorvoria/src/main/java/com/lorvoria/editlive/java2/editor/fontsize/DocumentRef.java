package com.lorvoria.editlive.java2.editor.fontsize;

import com.lorvoria.h.c.a.Maybe;

/**
 * The width the document is shown at: either the default width or a width in pixels chosen from
 * the presets or typed as a custom size.
 */
public final class DocumentRef {
  private final Maybe<Integer> width;

  private DocumentRef(Maybe<Integer> width) {
    this.width = width;
  }

  /**
   * A reference to the default width.
   */
  public static DocumentRef create() {
    return new DocumentRef(Maybe.<Integer>nothing());
  }

  public static DocumentRef custom(int px) {
    return new DocumentRef(Maybe.just(px));
  }

  /**
   * Holds the width in pixels when one is set, nothing for the default width.
   */
  public Maybe<Integer> customSize() {
    return width;
  }

  /**
   * Holds this reference when it stands for the default width, nothing otherwise.
   */
  public Maybe<DocumentRef> defaultSize() {
    return width.isJust() ? Maybe.<DocumentRef>nothing() : Maybe.just(this);
  }

  /**
   * The width in pixels, or -1 for the default width.
   */
  public static int toEventValue(DocumentRef ref) {
    return ref.width.getOr(-1);
  }
}
