/*
 * Cleans HTML pasted from Excel by running a fixed chain of regex passes after the shared Office
 * filter in the superclass. The passes strip row and cell heights, col tags, named-range anchors,
 * x:num attributes, stray number-format text and fragments in the style block. Each pass takes the
 * whole document string and returns a new one, so they chain in cleanExcel, and they run only when
 * the filtered text contains a table tag. The patterns are static and compiled once for all
 * instances.
 */
package com.lorvoria.editlive.java2.editor.wordimport;


import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExcelImportFunction extends OfficeImportFunction {

  //note, we deliberately dont match tags like <td align="left"></td>, seems to be a common MS Excel way of doing a blank cell
  private static final Pattern ANCHOR_TAG_PATTERN = Pattern.compile("(<td.*?>)(<a\\s*?name=\"RANGE[^\"]*\">(.*?)</a>)(</td>)");
  private static final Pattern COL_TAG_PATTERN = Pattern.compile("<col.*?>");
  /**
   * Group 2 is the height attribute up to whitespace or '>', and removeFirstInnerMatch drops it.
   * Without DOTALL the tag must sit on one line, so <tr height=17 style='x'> becomes <tr
   * style='x'>.
   */
  private static final Pattern TR_HEIGHT_PATTERN = Pattern.compile("(<tr.*?)(height=[^\\s>]*)(.*?>)");
  private static final Pattern TD_HEIGHT_PATTERN = Pattern.compile("(<td.*?)(height=[^\\s>]*)(.*?>)");
  /**
   * DOTALL lets the td tag span lines, and the optional '=' also catches a bare x:num that has no
   * value.
   */
  private static final Pattern TD_XNUM_PATTERN = Pattern.compile("(<td.*?)(x:num=?[^\\s>]*)(.*?>)", Pattern.DOTALL | Pattern.MULTILINE);

  public ExcelImportFunction(String cfHTML, boolean mergeStyles, boolean outputXHTML) {
    super(cfHTML, mergeStyles, outputXHTML);
  }

  /**
   * The shared Office filter runs first so the Excel passes see its output. If it returns null,
   * cleanExcel throws, and cleanCFHTMLWithFilter logs that and yields null.
   */
  String processHTML(boolean mergeStyles, boolean xhtmlOutput, String cfHTML) {
    String content = super.processHTML(mergeStyles, xhtmlOutput, cfHTML);
    content = cleanExcel(content);
    return content;
  }

  String cleanExcel(String text) {
    String content = text;
    // The check is case-insensitive, so <TABLE also triggers the passes; text without a table is
    // returned unchanged.
    if (content.toLowerCase().contains("<table")) {
      content = removeTableHeightAttributes(content);
      content = removeColTags(content);
      content = removeAnchorTagsForNamedCells(content);
      content = removeXNumAttributes(content);
      content = removeInvalidCSSColorDefinitions(content);
      content = removeMalformedCSS(content);
    }
    return content;
  }

  String removeMalformedCSS(String content) {
    int startStyle = content.indexOf("<style");
    if (startStyle > -1) {
      String styleCloseTag = "</style>";
      int endStyle = content.indexOf(styleCloseTag) + styleCloseTag.length();
      // Only the first style block is edited; the text before and after it is kept verbatim.
      String beforeStyles = content.substring(0, startStyle);
      String afterstyles = content.substring(endStyle);
      String styles = content.substring(startStyle, endStyle);

      //strip the stray @"; fragments from the style block
      styles = styles.replaceAll("@\";", "");
      return new StringBuffer().append(beforeStyles).append(styles).append(afterstyles).toString();
    }
    return content;
  }

  String removeInvalidCSSColorDefinitions(String content) {

    //watch for characters like \[Black\] tags not nested in any cells

    Pattern pattern = Pattern.compile("(<td.*?>)?+\\\\\\[.*?\\\\].*?;(</td>)?+", Pattern.DOTALL | Pattern.MULTILINE);
    Matcher matcher = pattern.matcher(content);
    StringBuffer result = new StringBuffer();

    while (matcher.find()) {

      //if there was no td tag found before we should just clean it out
      if (matcher.group(1) == null) {
        matcher.appendReplacement(result, "");

      } else {

        // Inside a cell the match is written back unchanged, so only the escaping below is needed.
        String group = matcher.group();

        //escape backslashes so appendReplacement keeps them literally
        group = group.replaceAll("\\\\", "\\\\\\\\");

        //escape $ so it is not read as a group reference
        group = group.replaceAll("\\$", "\\\\\\$");

        matcher.appendReplacement(result, group);
      }
    }

    matcher.appendTail(result);
    return result.toString();
  }

  private String removeXNumAttributes(String content) {
    return removeFirstInnerMatch(content, TD_XNUM_PATTERN);
  }

  String removeAnchorTagsForNamedCells(String content) {
    Matcher matcher = ANCHOR_TAG_PATTERN.matcher(content);
    StringBuffer sb = new StringBuffer();
    // Group 1 is the opening td, group 3 the anchor text and group 4 the closing td, so <td><a
    // name="RANGE1">5</a></td> becomes <td>5</td>. quoteReplacement keeps any $ or \ in the text
    // literal.
    while (matcher.find()) {
      matcher.appendReplacement(sb, Matcher.quoteReplacement(new StringBuffer().append(matcher.group(1)).append(matcher.group(3)).append(matcher.group(4)).toString()));
    }
    matcher.appendTail(sb);
    return sb.toString();
  }

  String removeTableHeightAttributes(String text) {
    // Rows are processed first, then cells, and each pass drops group 2 from every match.
    String content = removeFirstInnerMatch(text, TR_HEIGHT_PATTERN);
    return removeFirstInnerMatch(content, TD_HEIGHT_PATTERN);
  }

  String removeColTags(String content) {
    Matcher matcher = COL_TAG_PATTERN.matcher(content);
    // The pattern also matches opening <colgroup ...> tags, but not </colgroup>.
    return matcher.replaceAll("");
  }

  /**
   * Keeps groups 1 and 3 of every match, not just the first, and drops group 2. Each pattern
   * passed in must therefore define at least three groups.
   */
  private String removeFirstInnerMatch(String content, Pattern regex) {
    Matcher matcher = regex.matcher(content);
    StringBuffer sb = new StringBuffer();
    while (matcher.find()) {
      matcher.appendReplacement(sb, Matcher.quoteReplacement(new StringBuffer().append(matcher.group(1)).append(matcher.group(3)).toString()));
    }
    matcher.appendTail(sb);
    return sb.toString();
  }

}
