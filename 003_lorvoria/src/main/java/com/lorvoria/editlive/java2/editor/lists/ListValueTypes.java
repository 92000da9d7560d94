/*
 * Provides ValueConverter instances that turn list item numbers into text and back. Each converter
 * also supplies the Document used to edit that value. Alphabetic and roman conversion each have
 * one base converter, and applyCase wraps each base to make the upper- and lower-case variants.
 * The decimal converter uses digits, while plain maps nothing to integers.
 */
package com.lorvoria.editlive.java2.editor.lists;

import com.lorvoria.editlive.parsing.numbers.Integers;
import com.lorvoria.editlive.util.view.NumericDocument;
import com.lorvoria.functional.function.Function;
import com.lorvoria.fn.data.either.Option;
import com.lorvoria.numbering.NumberingUtils;

import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public final class ListValueTypes {
  private static Function<String, String> upperCaser = new Function<String, String>() {
    public String apply(String text) {
      return text.toUpperCase();
    }
  };

  private static Function<String, String> lowerCaser = new Function<String, String>() {
    public String apply(String text) {
      return text.toLowerCase();
    }
  };

  // Wraps a converter so that formatted values are passed through the given case function
  private static ValueConverter applyCase(final ValueConverter converter, final Function<String, String> caser) {
    // Only format is changed. parse hands the text to the base converter as typed, whatever its
    // case, and newDocument and isNumeric come straight from the base.
    return new ValueConverter() {
      public Option<Integer> parse(String value) {
        return converter.parse(value);
      }

      public Option<String> format(Integer n) {
        // For example, if the base formats n as s, then upperRoman returns s.toUpperCase() and
        // lowerRoman returns s.toLowerCase().
        return converter.format(n).map(caser);
      }

      public Document newDocument() {
        return converter.newDocument();
      }

      public boolean isNumeric() {
        return converter.isNumeric();
      }
    };
  }

  private static ValueConverter alphaConverter = new ValueConverter() {
    public Option<Integer> parse(String value) {
      // The int from parseAlpha is boxed and wrapped, so this layer has no empty branch, and any
      // rejection of bad text is left to NumberingUtils.
      return Option.of(Integer.valueOf(NumberingUtils.parseAlpha(value)));
    }

    public Option<String> format(Integer n) {
      return Option.of(NumberingUtils.formatAlpha(n.intValue()));
    }

    public Document newDocument() {
      return new AlphaDocument();
    }

    // Reported as numeric because its values map to integers, even though the text is letters.
    public boolean isNumeric() {
      return true;
    }
  };

  private static ValueConverter romanConverter = new ValueConverter() {
    public Option<Integer> parse(String value) {
      return Option.of(Integer.valueOf(NumberingUtils.parseRoman(value)));
    }

    public Option<String> format(Integer n) {
      return Option.of(NumberingUtils.formatRoman(n.intValue()));
    }

    public Document newDocument() {
      return new RomanDocument();
    }

    public boolean isNumeric() {
      return true;
    }
  };

  /**
   * These initializers read alphaConverter and romanConverter. Static fields initialize in textual
   * order, so if those declarations came later they would still be null here.
   */
  public static final ValueConverter upperAlpha = applyCase(alphaConverter, upperCaser);
  public static final ValueConverter lowerAlpha = applyCase(alphaConverter, lowerCaser);
  public static final ValueConverter upperRoman = applyCase(romanConverter, upperCaser);
  public static final ValueConverter lowerRoman = applyCase(romanConverter, lowerCaser);

  public static final ValueConverter decimal = new ValueConverter() {
    public Option<Integer> parse(String value) {
      return Integers.parse(value).toOption();
    }

    public Option<String> format(Integer n) {
      // String.valueOf picks the Object overload here, so a null n yields the text "null" instead
      // of throwing, unlike the alpha and roman formats, which unbox with intValue.
      return Option.of(String.valueOf(n));
    }

    public Document newDocument() {
      return new NumericDocument();
    }

    public boolean isNumeric() {
      return true;
    }
  };

  /**
   * Has no integer mapping at all: parse and format always return an empty Option, isNumeric is
   * false, and a PlainDocument puts no numeric limit on the text.
   */
  public static final ValueConverter plain = new ValueConverter() {
    public Option<Integer> parse(String value) {
      return Option.none();
    }

    public Option<String> format(Integer n) {
      return Option.none();
    }

    public Document newDocument() {
      return new PlainDocument();
    }

    public boolean isNumeric() {
      return false;
    }
  };
}
