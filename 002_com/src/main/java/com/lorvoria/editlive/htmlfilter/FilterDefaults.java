/*
 * Puts a fixed baseline of parsing and output options on an HtmlFilterWriter, with ns_url as the
 * product title; configureWriter calls it after reset and then sets encodings, whitespace handling
 * and its own product title.
 */
package com.lorvoria.editlive.htmlfilter;

import com.lorvoria.editlive.html.filter.HtmlFilterWriter;

public final class FilterDefaults {
  public static void applyDefaults(final HtmlFilterWriter filter,
                                   final String ns_url) {
    filter.setWrapLength(0);
    // configureWriter passes null here and sets the real product title afterwards.
    filter.setProductTitle(ns_url);
    filter.clearOptions();
    filter.acceptDefaultEntities();
    filter.acceptDefaultQuotes();
    filter.acceptCdataSections();
    filter.acceptAllScriptLanguages();
    filter.acceptMinimisedTags();
    filter.acceptMinimisedAttributes();
    filter.acceptNamedAttributes();
    filter.setShortTagForms(false);
    filter.acceptAnyCaseTags();
    filter.acceptAnyCaseAttributes();
    filter.acceptAnyCaseAttributeValues();
    filter.acceptSmartCharacters();
    filter.setLogicalEmphasis(false);
    filter.acceptElementsAnywhere();
    filter.acceptCollapsibleTags();
    filter.acceptProprietaryAttributes();
    filter.setIndentContent(false);
    filter.dropWhitespaceText();
    filter.useDefaultFormatting();
    filter.setXmlOutput(false);
    filter.setXhtmlOutput(false);
    filter.setUppercaseTags(false);
    filter.setUppercaseAttributes(false);
    filter.retainEntities();
    // Numeric entities are turned on here, after configureWriter's own earlier
    // setNumericEntities(false) call.
    filter.setNumericEntities(true);
    filter.acceptAmbiguousEntities();
    filter.acceptProprietaryElements();
  }
}
