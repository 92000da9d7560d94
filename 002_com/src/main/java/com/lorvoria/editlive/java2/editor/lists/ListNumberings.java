/*
 * Builds the shared ListNumbering instances for the ordered list styles. Roman and alpha
 * numberings delegate to Numerals, and their upper and lower case variants are decorators that
 * change only the formatted text. Decimal parses through NumberParsing. None neither parses nor
 * formats and disables input. Each numbering also supplies the Document type used for typing in a
 * NumberingTextField.
 */
package com.lorvoria.editlive.java2.editor.lists;

import com.lorvoria.editlive.numeric.NumberParsing;
import com.lorvoria.editlive.util.swing.FieldDocument;
import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Function;
import com.lorvoria.numerals.Numerals;

import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public final class ListNumberings {

  private static Function<String, String> upperCaseTransform = new Function<String, String>() {
    public String apply(final String s) { return s.toUpperCase(); }
  };

  private static Function<String, String> lowerCaseTransform = new Function<String, String>() {
    public String apply(final String s) { return s.toLowerCase(); }
  };

  /**
   * Declared before the public case variants because static fields initialise in textual order. If
   * it were moved below them, withCaseTransform would capture null.
   */
  private static ListNumbering romanNumbering = new ListNumbering() {
    public Option2<Integer> parse(String text) { return Option2.some(Numerals.parseRoman(text)); }
    public Option2<String> format(Integer value) { return Option2.some(Numerals.formatRoman(value)); }
    public Document createDocument() { return new RomanNumeralDocument(); }
    public boolean isInputEnabled() { return true; }
  };

  private static ListNumbering alphaNumbering = new ListNumbering() {
    public Option2<Integer> parse(String text) { return Option2.some(Numerals.parseAlpha(text)); }
    public Option2<String> format(Integer value) { return Option2.some(Numerals.formatAlpha(value)); }
    public Document createDocument() { return new AlphaNumeralDocument(); }
    public boolean isInputEnabled() { return true; }
  };

  public static final ListNumbering upperRoman = withCaseTransform(romanNumbering, upperCaseTransform);
  public static final ListNumbering lowerRoman = withCaseTransform(romanNumbering, lowerCaseTransform);
  public static final ListNumbering upperAlpha = withCaseTransform(alphaNumbering, upperCaseTransform);
  public static final ListNumbering lowerAlpha = withCaseTransform(alphaNumbering, lowerCaseTransform);

  public static final ListNumbering decimal = new ListNumbering() {
    public Option2<Integer> parse(String text) { return NumberParsing.parseIntResult(text).getValue(); }
    public Option2<String> format(Integer value) { return Option2.some(String.valueOf(value)); }
    public Document createDocument() { return new FieldDocument(); }
    public boolean isInputEnabled() { return true; }
  };

  /**
   * Both parse and format return none, so a NumberingTextField using it shows empty text, and
   * isInputEnabled returning false disables the field.
   */
  public static final ListNumbering none = new ListNumbering() {
    public Option2<Integer> parse(String text) { return Option2.none(); }
    public Option2<String> format(Integer value) { return Option2.none(); }
    public Document createDocument() { return new PlainDocument(); }
    public boolean isInputEnabled() { return false; }
  };

  /**
   * Wraps a numbering so that format applies f to the text produced, for example upper-casing
   * whatever formatRoman returns. Parse, the document and the enabled flag pass straight through,
   * so parsing sees the text exactly as it was typed.
   */
  private static ListNumbering withCaseTransform(final ListNumbering n, final Function<String, String> f) {
    return new ListNumbering() {
      public Option2<Integer> parse(String s) { return n.parse(s); }
      public Option2<String> format(Integer value) { return n.format(value).flatMap(f); }
      public Document createDocument() { return n.createDocument(); }
      public boolean isInputEnabled() { return n.isInputEnabled(); }
    };
  }
}
