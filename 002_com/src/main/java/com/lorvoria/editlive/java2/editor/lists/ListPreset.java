/*
 * Enumerates each supported pairing of list kind and optional list-style-type. It converts between
 * that pairing, the element attributes that carry it, and a ListType. fromAttributes resolves a
 * preset from an element's tag and style, and toListType maps it onward.
 */
package com.lorvoria.editlive.java2.editor.lists;

import com.lorvoria.either.Option2;
import com.lorvoria.fn.Iterables;
import com.lorvoria.functional.function.Function;

import java.util.Arrays;

import javax.swing.text.AttributeSet;

public enum ListPreset {

  /** {@code ul} with no style overrides. */
  ulDefault(ListKind.ul),

  /** {@code ul style="list-style-type: disc"} */
  ulDisc(ListKind.ul, ListStyleType.disc),

  /** {@code ul style="list-style-type: circle"} */
  ulCircle(ListKind.ul, ListStyleType.circle),

  /** {@code ul style="list-style-type: square"} */
  ulSquare(ListKind.ul, ListStyleType.square),

  /** {@code ol} with no style overrides. */
  olDefault(ListKind.ol),

  /** {@code ol style="list-style-type: decimal"} */
  olDecimal(ListKind.ol, ListStyleType.decimal),

  /** {@code ol style="list-style-type: upper-alpha"} */
  olUpperAlpha(ListKind.ol, ListStyleType.upperAlpha),

  /** {@code ol style="list-style-type: lower-alpha"} */
  olLowerAlpha(ListKind.ol, ListStyleType.lowerAlpha),
  
  /** {@code ol style="list-style-type: upper-roman"} */
  olUpperRoman(ListKind.ol, ListStyleType.upperRoman),

  /** {@code ol style="list-style-type: lower-roman"} */
  olLowerRoman(ListKind.ol, ListStyleType.lowerRoman);

  public final ListKind kind;
  public final Option2<ListStyleType> style;

  /**
   * Presets built without a style carry none, which lets an element with no list-style-type match
   * ulDefault or olDefault.
   */
  private ListPreset(ListKind kind) {
    this(kind, Option2.<ListStyleType>none());
  }

  private ListPreset(ListKind kind, ListStyleType style) {
    this(kind, Option2.some(style));
  }

  private ListPreset(ListKind kind, Option2<ListStyleType> style) {
    this.kind = kind;
    this.style = style;
  }

  /** Create a {@code ListPreset} using the attributes of an {@link javax.swing.text.Element}. */
  public static Option2<ListPreset> fromAttributes(final AttributeSet attributes) {
    // Yields none when the tag is neither ul nor ol, and also when no preset has both that kind
    // and that style; an ol whose style is disc matches nothing. An ol with lower-roman style
    // resolves to olLowerRoman. Each kind and style pair appears once, so at most one preset can
    // match.
    return ListKind.fromAttributes(attributes).bind(new Function<ListKind, Option2<ListPreset>>() {
      @Override public Option2<ListPreset> apply(final ListKind kind) {
        final Option2<ListStyleType> style = ListStyleType.fromAttributes(attributes);
        return Iterables.find(new ListPresetMatcher(kind, style), Arrays.asList(ListPreset.values()));
      }
    });
  }

  public final static Function<ListPreset, ListType> toListTypeFunction = new Function<ListPreset, ListType>() {
    @Override public ListType apply(ListPreset preset) {
      return preset.toListType();
    }
  };

  /**
   * The default presets of both kinds map to ListType.listDefault, so the kind cannot be recovered
   * from the result. Every constant has a case, so the Error is reached only if a constant is
   * added without one.
   */
  public final ListType toListType() {
    switch(this) {
      case ulDefault:
        return ListType.listDefault;
      case ulDisc:
        return ListType.ulDisc;
      case ulCircle:
        return ListType.ulCircle;
      case ulSquare:
        return ListType.ulSquare;
      case olDefault:
        return ListType.listDefault;
      case olDecimal:
        return ListType.olDecimal;
      case olUpperAlpha:
        return ListType.olUpperAlpha;
      case olLowerAlpha:
        return ListType.olLowerAlpha;
      case olUpperRoman:
        return ListType.olUpperRoman;
      case olLowerRoman:
        return ListType.olLowerRoman;
      default: {
        Error error = new Error();
        throw error;
      }
    }
  }
}
