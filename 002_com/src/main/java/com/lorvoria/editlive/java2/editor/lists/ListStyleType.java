/*
 * Describes each list-style-type the editor supports. Each constant pairs a list kind with a CSS
 * keyword and an HTML type value: ul for the three bullet shapes and ol for the five numbering
 * schemes. Every lookup passes a predicate to filter, which searches values() in declaration
 * order. fromAttributes reads both attributes from an element and offers the CSS lookup to
 * Combinators.firstOf ahead of the HTML lookup.
 */
package com.lorvoria.editlive.java2.editor.lists;

import com.lorvoria.functional.function.Function;
import com.lorvoria.either.Option2;
import com.lorvoria.either.Unit;
import com.lorvoria.fn.Combinators;
import com.lorvoria.fn.Iterables;
import com.lorvoria.fn.Lists;

import java.util.Arrays;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public enum ListStyleType {
  disc (ListKind.ul, "disc", "disc"),
  circle (ListKind.ul, "circle", "circle"),
  square (ListKind.ul, "square", "square"),
  decimal (ListKind.ol, "decimal", "1"),
  lowerAlpha (ListKind.ol, "lower-alpha", "a"),
  upperAlpha (ListKind.ol, "upper-alpha", "A"),
  lowerRoman (ListKind.ol, "lower-roman", "i"),
  upperRoman (ListKind.ol, "upper-roman", "I");

  public final ListKind container;
  public final String cssValue;
  private String htmlValue;

  static {
    // The per-kind lists are built here but not kept.
    typesInContainer(ListKind.ol);
    typesInContainer(ListKind.ul);
  }

  /**
   * Keeps the constants whose container is the given kind, compared by identity: five for ol and
   * three for ul.
   */
  private static List<ListStyleType> typesInContainer(final ListKind kind) {
    return Lists.filter(new Function<ListStyleType, Boolean>() {
      public Boolean apply(final ListStyleType listStyleType) {
        return listStyleType.container == kind;
      }
    }, Arrays.asList(ListStyleType.values()));
  }

  /**
   * Compares the name with each cssValue ignoring case, so "Lower-Roman" finds lowerRoman, and a
   * null name matches no constant.
   */
  public static Option2<ListStyleType> forCssName(final String cssName) {
    return filter(new Function<ListStyleType, Boolean>() {
      public Boolean apply(final ListStyleType listStyleType) {
        return listStyleType.cssValue.equalsIgnoreCase(cssName);
      }
    });
  }

  /**
   * Ordered values are compared case-sensitively because they differ only by case: "a" finds
   * lowerAlpha, "A" finds upperAlpha and "I" finds only upperRoman. Bullet values ignore case, so
   * "DISC" still finds disc.
   */
  public static Option2<ListStyleType> forHtmlName(final String htmlName) {
    return filter(new Function<ListStyleType, Boolean>() {
      public Boolean apply(final ListStyleType listStyleType) {
        return listStyleType.container == ListKind.ol
          ? listStyleType.htmlValue.equals(htmlName)
          : listStyleType.htmlValue.equalsIgnoreCase(htmlName);
      }
    });
  }

  public static Option2<ListStyleType> fromAttributes(final AttributeSet attributeSet) {
    // Each cast throws ClassCastException if the attribute holds a non-String value. An absent
    // attribute gives null, which neither lookup matches.
    final String htmlType = (String)attributeSet.getAttribute(HTML.Attribute.TYPE);
    final String cssType = (String)attributeSet.getAttribute(CSS.Attribute.LIST_STYLE_TYPE);
    // Each lookup is wrapped in a Function of Unit, so it runs only when firstOf applies it.
    return Combinators.firstOf(
      new Function<Unit, Option2<ListStyleType>>() {
        public Option2<ListStyleType> apply(final Unit unit) {
          return forCssName(cssType);
        }
      }, new Function<Unit, Option2<ListStyleType>>() {
        public Option2<ListStyleType> apply(final Unit unit) {
          return forHtmlName(htmlType);
        }
      }
    ).apply(Unit.unit);
  }

  private static Option2<ListStyleType> filter(Function<ListStyleType, Boolean> f) {
    return Iterables.find(f, Arrays.asList(ListStyleType.values()));
  }

  private ListStyleType(ListKind container, String cssValue, String htmlValue) {
    this.container = container;
    this.cssValue = cssValue;
    this.htmlValue = htmlValue;
  }
}
