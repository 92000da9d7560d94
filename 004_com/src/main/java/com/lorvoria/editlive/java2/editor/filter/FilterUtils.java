/*
 * Applies one fixed set of Tidy options to a Tidy instance supplied by the caller. Line wrapping
 * is turned off, Word 2000 cleanup and smart-tag removal are on, characters are written as numeric
 * entities, output stays HTML rather than XHTML or XML, and content is not indented.
 */
package com.lorvoria.editlive.java2.editor.filter;

import com.lorvoria.tidy.Tidy;

public class FilterUtils {
  /**
   * The private constructor stops instantiation, since the class holds only a static method.
   */
  private FilterUtils() {}

  public static void setCommonSettingsLorvoriaPasteFilterAndFilter(Tidy tidy,
                                                                String tidyMark) {
    // A wrap length of 0 turns off line wrapping in Tidy.
    tidy.setWraplen(0);
    tidy.setTidyMark(tidyMark);
    tidy.setWrapAsp(true);
    tidy.setWrapAttVals(false);
    tidy.setWrapScriptlets(false);
    tidy.setWrapJste(true);
    tidy.setWrapPhp(true);
    tidy.setTabsize(4);
    tidy.setSpaces(2);
    tidy.setIndentAttributes(false);
    tidy.setXmlTags(false);
    tidy.setXmlPi(false);
    tidy.setXmlPIs(false);
    tidy.setBreakBeforeBR(false);
    tidy.setWord2000(true);
    tidy.setLogicalEmphasis(false);
    tidy.setDropFontTags(false);
    tidy.setFixComments(true);
    tidy.setXmlSpace(false);
    tidy.setIndentContent(false);
    tidy.setHideEndTags(false);
    tidy.setDropEmptyParas(false);
    tidy.setXHTML(false);
    tidy.setXmlOut(false);
    tidy.setUpperCaseTags(false);
    tidy.setUpperCaseAttrs(false);
    tidy.setMakeClean(false);
    tidy.setQuiet(false);
    tidy.setShowWarnings(true);
    tidy.setNumEntities(true);
    tidy.setQuoteAmpersand(false);
    tidy.setRemoveSmartTags(true);
  }
}
