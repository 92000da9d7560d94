/*
 * Cleans and reformats editor HTML with a configured HtmlFilterWriter while keeping the parts of a
 * full page the filter would not carry through. splitDocument cuts a page into the skeleton it
 * returns and saves the surrounding text and title in instance fields; formatHtml filters markup
 * into a DOM document, and serializeDocument swaps custom-tag placeholders for token nodes, writes
 * the DOM out and stitches the saved pieces back around it. Those fields persist between calls, so
 * splitDocument must run on the same page first. indexOfMarker finds tags while skipping any
 * inside scripts or comments.
 */
package com.lorvoria.editlive.htmlfilter;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.CustomTagType;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.htmlparse.CustomTags;
import com.lorvoria.editlive.java2.editor.css.CustomTagFilter;
import com.lorvoria.editlive.javainternals.SystemProperties;
import com.lorvoria.editlive.html.charset.CharsetDetector;
import com.lorvoria.editlive.html.filter.HtmlToken;
import com.lorvoria.editlive.html.filter.HtmlFilterWriter;
import com.lorvoria.editlive.html.filter.TokenNode;
import com.lorvoria.editlive.html.output.HtmlPostProcessor;
import com.lorvoria.functional.function.Function;
import com.lorvoria.either.Option2;
import com.lorvoria.either.Pair;
import com.lorvoria.text.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.html.HTML;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class HtmlCleaner
{
  private static Log log = LogFactory.getLog(HtmlCleaner.class);
  /**
   * Source for nextInstanceId; it is static, so the sequence is shared by all instances.
   */
  private static int instanceCounter = 0;

  /**
   * Pieces saved by splitDocument: text before <html>, between the <html> tag and <head>, between
   * the head and <body>, between </body> and </html>, after </html>, and the title text.
   * serializeDocument puts them back; until splitDocument runs they stay empty and add nothing.
   */
  private String beforeHtml = "";
  private String headContent = "";
  private String bodyContent = "";
  private String afterBody = "";
  private String afterHtml = "";
  private String titleText = "";

  /**
   * Supplies config, load timer, custom-tag controller and the charset target; with the
   * no-argument constructor it stays null, as does customTagFilter.
   */
  private EditorCommandHandler handler;
  private CustomTagFilter customTagFilter;
  /**
   * Paired by index: text from "<script" to the next "</script", and from "<!--" to the next
   * "-->", is masked so indexOfMarker ignores tag-like text inside it.
   */
  private static String[] openMarkers = new String[] { "<script", "<!--" };
  private static String[] closeMarkers = new String[] { "</script", "-->" };
  /**
   * Quoted and case-insensitive, so "<!--StartFragment-->" and "<!--startfragment-->" both match
   * as literal text.
   */
  private static final Pattern startFragmentPattern = Pattern.compile(Pattern.quote("<!--startfragment-->"), Pattern.CASE_INSENSITIVE);
  private static final Pattern endFragmentPattern = Pattern.compile(Pattern.quote("<!--endfragment-->"), Pattern.CASE_INSENSITIVE);

  public HtmlCleaner(EditorCommandHandler handler)
  {
    this.handler = handler;
    initCustomTagFilter();
  }

  /**
   * Replaces the filter with a fresh one built from the current handler; configureWriter hands
   * whichever instance is current to each writer.
   */
  public final void initCustomTagFilter()
  {
    customTagFilter = new CustomTagFilter(handler);
  }

  public HtmlCleaner()
  {
  }

  /**
   * Post-increment inside a synchronized static method, so concurrent callers get 0, 1, 2 and so
   * on with no value handed out twice until the int wraps.
   */
  public static synchronized int nextInstanceId()
  {
    return instanceCounter++;
  }

  public final boolean detectCharset(String htmlDoc)
  {
    class SetCharsetIsCheap implements Function
    {
      @Override
      public final Object apply(final Object value) {
        final Charset charset = (Charset) value;
        handler.setCharset(charset);
        return true;
      }
    }
    // The configured charset goes to the detector with the document. When fold runs
    // SetCharsetIsCheap, the detected Charset is stored on the handler and the result is true; the
    // ConstantFalse branch gives false and leaves the handler untouched.
    return CharsetDetector.detect(htmlDoc, handler.getConfig().getCharset()).fold(new ConstantFalse(), new SetCharsetIsCheap()).booleanValue();
  }

  /**
   * Prepares a writer in a fixed order: config-driven filter flags and the custom tag filter, then
   * custom tag names grouped by type, then reset, unformatted mode, FilterDefaults, encodings,
   * whitespace, product title and the head and body config nodes, with prepare() last. Because
   * FilterDefaults runs after the early setters, its setNumericEntities(true) is the last
   * numeric-entity call made here.
   */
  public final void configureWriter(final HtmlFilterWriter htmlFilterWriter, final com.lorvoria.editlive.common.CommonEditor commonEditor, final XMLConfig config, final String productTitle)
  {
    boolean encloseText = config.htmlFilter_encloseText();
    boolean allowUnknown = config.htmlFilter_allowUnknownTags();
    boolean allowWrap = config.htmlFilter_allowLineWrap();
    boolean useVipTags = config.htmlFilter_useVipTags();
    boolean useWCMTags = config.htmlFilter_useWCMTags();
    boolean wrapCustomTagsInP = config.htmlFilter_wrapCustomTagsInP();
    config.sourceEditor_showBodyOnly();
    // The head and body config nodes are fetched up front but handed to the writer only after
    // reset.
    Node root = config.getNodeFor("document.html.head");
    Node bodyConfig = config.getNodeFor("document.html.body");

    htmlFilterWriter.setHtmlMode(config.isXMLOutput() == false);
    htmlFilterWriter.setNumericEntities(false);
    htmlFilterWriter.acceptDefault();
    htmlFilterWriter.setEncloseText(encloseText);
    htmlFilterWriter.setAllowUnknownTags(allowUnknown);
    htmlFilterWriter.setAllowLineWrap(allowWrap);
    htmlFilterWriter.setUseVipTags(useVipTags);
    htmlFilterWriter.setUseWcmTags(useWCMTags);
    htmlFilterWriter.setWrapCustomTagsInP(wrapCustomTagsInP);

    com.lorvoria.editlive.common.CommonEditor commonEditor1 = (com.lorvoria.editlive.common.CommonEditor) commonEditor;
    htmlFilterWriter.setCustomTagFilter(customTagFilter);

    // Each element is a Pair of HTML.Tag and CustomTagType. Names are lower-cased and each
    // followed by a space, so tags foo (BLOCK) and bar (INLINE) give block "foo " and inline "bar
    // "; any type other than BLOCK, INLINE or COLLAPSIBLE lands in paragraph, and an empty list
    // leaves all four as "".
    final List block_inline_paragraph_collapsible = CustomTags.getCustomTagTypes(commonEditor1.getCustomTagController().getCustomViews());

    final StringBuffer block = new StringBuffer();
    final StringBuffer inline = new StringBuffer();
    final StringBuffer paragraph = new StringBuffer();
    final StringBuffer collapsible = new StringBuffer();
    for (final Iterator i = block_inline_paragraph_collapsible.iterator(); i.hasNext();)
    {
      Pair p = (Pair)i.next();
      StringBuffer target;
      switch ((CustomTagType)p.second)
      {
        case BLOCK:
          target = block;
          break;
        case INLINE:
          target = inline;
          break;
        case COLLAPSIBLE:
          target = collapsible;
          break;
        default:
          target = paragraph;
          break;
      }
      target.append(((HTML.Tag)p.first).toString().toLowerCase());
      target.append(' ');
    }
    // These four setters are called on the class rather than on this writer instance.
    HtmlFilterWriter.setBlockCustomTags(block.toString());
    HtmlFilterWriter.setInlineCustomTags(inline.toString());
    HtmlFilterWriter.setParagraphCustomTags(paragraph.toString());
    HtmlFilterWriter.setCollapsibleCustomTags(collapsible.toString());
    htmlFilterWriter.reset();
    htmlFilterWriter.setFormatted(false);
    FilterDefaults.applyDefaults(htmlFilterWriter, null);
    // Input is always declared UTF-8, while output follows the editor's output charset.
    htmlFilterWriter.setInputEncoding("UTF-8");
    htmlFilterWriter.setOutputEncoding(((com.lorvoria.editlive.common.CommonEditor)commonEditor).getOutputCharset());
    htmlFilterWriter.setStripSpace(false);
    htmlFilterWriter.setTrimSpace(false);
    htmlFilterWriter.setProductTitle(productTitle);
    htmlFilterWriter.setHeadConfig(root);
    htmlFilterWriter.setBodyConfig(bodyConfig);
    // prepare() comes after every setting above; formatHtml changes options on the writer only
    // after this call returns.
    htmlFilterWriter.prepare();
  }

  /**
   * Returns the text after the first <style ...> tag, or after a "<!--" following it, up to the
   * last "-->" before the last "</style", else that "</style", else the end. Example: "<style><!-- p{} --></style>"
   * gives " p{} ". Content with no "<style" or no closing '>' comes back unchanged.
   */
  public static String extractStyleContent(String content)
  {
    String lowerCaseContent = content.toLowerCase();
    int styleIndex = lowerCaseContent.indexOf("<style");
    if (styleIndex < 0)
    {
      return content;
    }
    int bracketIndex = lowerCaseContent.indexOf('>', styleIndex);
    if (bracketIndex < 0)
    {
      return content;
    }
    ++bracketIndex;

    // lastIndexOf picks the final closing tag; one that sits before the end of the opening tag
    // counts as absent, and the content then runs to the end.
    int styleEndIndex = lowerCaseContent.lastIndexOf("</style");
    if (styleEndIndex < bracketIndex)
    {
      styleEndIndex = content.length();
    }
    // A comment opener only moves the start if it begins before the closing tag.
    int commentIndex = lowerCaseContent.indexOf("<!--", bracketIndex);
    if (commentIndex >= 0 && commentIndex < styleEndIndex)
    {
      bracketIndex = commentIndex + 4;
    }

    // lastIndexOf with styleEndIndex finds the last "-->" starting at or before the closing tag;
    // if none lies after the start, the text stops at the closing tag. For "<style>a{}</style>":
    // start 7, closing tag 10, no "-->", so the result is "a{}".
    int endOfContent = lowerCaseContent.lastIndexOf("-->", styleEndIndex);
    if (endOfContent < bracketIndex)
    {
      endOfContent = styleEndIndex;
    }
    return content.substring(bracketIndex, endOfContent);
  }

  public final void applyCustomTags(final String content)
  {
    // Only the style-sheet text reaches the custom tag filter; customTagFilter is set only by the
    // handler constructor or initCustomTagFilter.
    customTagFilter.parseStyles(extractStyleContent(content));
  }


  /**
   * Strips the start and end fragment markers from an HTML fragment and
   * filters what remains.
   * @param  fragment the HTML fragment
   * @return the filtered fragment, or none if filtering failed
   */
  public final Option2<String> filterFragment(String fragment)
  {
    // ranges holds [start, end) pairs of marker text to drop, in ascending order because each
    // search resumes past the last marker found; rangesIndex counts the pairs in use.
    int[][] ranges;
    int currentIndex;

    {
      // Mark off the areas to exclude
      ranges = new int[100][];
      for (int i = 0; i < ranges.length; ++i)
      {
        ranges[i] = new int[2];
      }
    }

    int rangesIndex = 0;
    int fragmentIndex = 0;
    final String lowerFragment = fragment.toLowerCase();

    {
      // Discover the start and end fragment markers.
      Matcher startMatcher = startFragmentPattern.matcher(fragment);
      Matcher endMatcher = endFragmentPattern.matcher(fragment);
      int startIndex = startMatcher.find() ? startMatcher.start() : -1;
      int endIndex = endMatcher.find() ? endMatcher.start() : -1;
      // Each pass records whichever of the next start or end marker comes first, so mixed or
      // repeated markers are all recorded in document order.
      while (startIndex >= 0 || endIndex >= 0)
      {
        int markerIndex;
        if (startIndex >= 0 && endIndex >= 0)
        {
          markerIndex = Math.min(startIndex, endIndex);
        }
        else
        {
          markerIndex = startIndex >= 0 ? startIndex : endIndex;
        }

        if (rangesIndex == ranges.length)
        {
          // Doubles capacity once all rows are used; arraycopy moves the old row references into
          // the first half of the new array.
          final int[][] newRanges = new int[ranges.length << 1][2];
          System.arraycopy(ranges, 0, newRanges, 0, ranges.length);
          ranges = newRanges;
        }
        ranges[rangesIndex][0] = markerIndex;
        // Start and end markers differ after "<!--", so they never begin at the same index, and
        // this test picks the matcher that found the chosen marker.
        ranges[rangesIndex][1] = markerIndex == startIndex ? startMatcher.end() : endMatcher.end();
        ++rangesIndex;
        // Next search.
        fragmentIndex = markerIndex + 1;
        // find(int) resets the matcher and searches from fragmentIndex, so both matchers restart
        // one character past the marker just recorded.
        startIndex = startMatcher.find(fragmentIndex) ? startMatcher.start() : -1;
        endIndex = endMatcher.find(fragmentIndex) ? endMatcher.start() : -1;
      }
    }

    {
      // Stripping out the excluded sections.
      currentIndex = 0;
      StringBuilder resultBuilder = new StringBuilder(lowerFragment.length());
      // Copies the text between ranges. For "<!--StartFragment--><b>x</b><!--EndFragment-->" the
      // ranges are [0,20) and [28,46), leaving "<b>x</b>".
      for (int i = 0; i < rangesIndex; ++i)
      {
        resultBuilder.append(fragment.substring(currentIndex, ranges[i][0]));
        currentIndex = ranges[i][1];
      }

      resultBuilder.append(fragment.substring(currentIndex));
      fragment = resultBuilder.toString();

      // A new writer is built and configured on every call, so settings made by formatHtml never
      // carry over.
      final HtmlFilterWriter htmlFilterWriter = new HtmlFilterWriter(handler.getConfig(), handler.loadTimer());
      final XMLConfig config = handler.getConfig();
      configureWriter(htmlFilterWriter, handler, config, EditorCommandHandler.getProductName());
      return HtmlCleaner.filter(htmlFilterWriter, fragment, handler);
    }
  }

  /**
   * Filters dirty through the writer into a StringWriter sized to the input length; a null result
   * from the writer becomes none, otherwise the written text is returned, even if empty.
   */
  private static Option2<String> filter(final HtmlFilterWriter filter, final String dirty, final EditorCommandHandler handler)
  {
    final StringReader input = new StringReader(dirty);
    final int bufferSize = dirty.length();
    final StringWriter output = new StringWriter(bufferSize);
    final Object subDoc = filter.filter(input, output, bufferSize, handler.getCustomTagController().getCustomTags());
    return subDoc == null ? Option2.<String>none() : Option2.some(output.toString());
  }

  /**
   * Formats the HTML content in the configured way.
   *
   * @param toClean The HTML to be formatted.
   * @return The formatted HTML.
   */
  public final String formatHtml(final String toClean)
  {
    final XMLConfig config = handler.getConfig();

    // configureWriter sets the base options first; the formatting options below are set later on
    // the same writer, including ones it already set such as numeric entities and wrap length.
    final HtmlFilterWriter htmlFilterWriter = new HtmlFilterWriter(config, handler.loadTimer());
    final XMLConfig config1 = config;
    final EditorCommandHandler handler1 = handler;
    configureWriter(htmlFilterWriter, handler1, config1, EditorCommandHandler.getProductName());

    // Set all the output formatting options based on what has
    // been passed in via the configuration.
    htmlFilterWriter.setCustomTagFilter((CustomTagFilter) null);
    // The custom tag filter set by configureWriter was cleared just above, so formatting runs
    // without it.
    final HtmlFilterWriter filter = htmlFilterWriter;
    filter.setHtmlMode(config1.isXMLOutput() == false);
    filter.setFormatted(true);
    // wrapLength is optional in the config; with no value it falls back to 0.
    filter.setWrapLength(((Integer) config1.wrapLength().orValue(Integer.valueOf(0))).intValue());
    filter.setLogicalEmphasis(config1.logicalEmphasis());
    filter.setUppercaseTags(config1.htmlFilter_uppercaseTags());
    filter.setUppercaseAttributes(config1.htmlFilter_uppercaseAttributes());
    filter.acceptElementsAnywhere();
    filter.setQuoteMarks(config1.htmlFilter_quoteMarks());
    filter.setXmlOutput(config1.isXMLOutput());
    filter.setXhtmlOutput(config1.isXMLOutput());
    filter.setNumericEntities(config1.htmlFilter_numericEntities());
    filter.setIndentContent(config1.htmlFilter_indentContent());
    filter.setDocumentTitle(config1.documentTitle());
    filter.setStripSpace(config1.htmlFilter_stripSpace());
    filter.setTrimSpace(config1.htmlFilter_trimSpace());
    final StringReader input = new StringReader(toClean);
    final int bufferSize = toClean.length();
    final StringWriter output = new StringWriter(bufferSize);
    // filterToDocument yields a DOM document and also writes text to output; serializeDocument
    // passes that text's length on when writing the DOM back out.
    final Document document = htmlFilterWriter.filterToDocument(input, output, bufferSize, handler.getCustomTagController().getCustomTags());
    String html = serializeDocument(output.toString(), config, htmlFilterWriter, document);

    // The XHTML 1.0 Transitional doctype is prepended only when XHTML output is configured, the
    // result contains "<html" in any case, and no "<!DOCTYPE" appears in any case.
    if (config1.htmlFilter_outputXHTML() &&
        html.toLowerCase().contains("<html") &&
        !html.toUpperCase().contains("<!DOCTYPE"))
    {
      html = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">" +
              html;
    }
    return html;
  }

  /**
   * Cuts a full page into the skeleton returned for filtering and the pieces saved in the fields.
   * For "x<html><head><title>T</title></head><body>b</body></html>y" it returns
   * "<html><head></head><body>b</body></html>" and saves "x" as beforeHtml, "T" as titleText, "y"
   * as afterHtml and empty strings for the rest. Each tag search uses indexOfMarker, so tags
   * inside scripts or comments are ignored.
   */
  public final String splitDocument(final String htmlIn)
  {
    final String document = htmlIn;
    try
    {
      final StringBuilder builder = new StringBuilder();

      // get <html>
      int start = indexOfMarker("<html", document);
      int end = start;
      // With no "<html", the skeleton starts at 0 and beforeHtml is empty; a tag with no '>' is
      // treated as zero length.
      if (start < 0)
      {
        end = 0;
        start = end;
      }
      else
      {
        end = document.indexOf('>', start);
        if (end < 0)
        {
          end = start;
        }
        else
        {
          end++;
        }
      }
      beforeHtml = new String(document.substring(0, start));
      if (start != end)
      {
        builder.append(document.substring(start, end));
      }
      final int endOfHtmlTag = end;

      // get <head>
      start = indexOfMarker("<head", document);
      // Rejects matches such as "<header" by requiring a space or '>' right after "<head"; this
      // check is skipped when the match lies within the last six characters.
      if (start >= 0 && start < document.length() - 1 - "<head".length())
      {
        char c = document.charAt(start + "<head".length());
        if (c != ' ' && c != '>')
        {
          start = -1;
        }
      }

      if (start < 0)
      {
        start = end;
        end = start;
      }
      else
      {
        // Here end stays on the head tag's '>' rather than past it; with no title, that '>' is
        // copied with the rest of the head instead of with the head tag.
        end = document.indexOf('>', start);
        if (end < 0)
        {
          end = start;
        }
      }

      // headContent is the text between the <html> tag and "<head", empty when there is no head
      // tag.
      headContent = new String(document.substring(endOfHtmlTag, start));
      final int startOfHead = start;
      final int endOfHeadTag = end;

      // get <title>
      start = indexOfMarker("<title", document);
      if (start < 0)
      {
        start = end;
        end = start;
      }
      else
      {
        end = document.indexOf('>', start);
        if (end < 0)
        {
          end = start;
        }
        else
        {
          ++end;
        }
      }
      final int startOfTitle = start;
      final int endOfTitleTag = end;

      start = indexOfMarker("</title", document, endOfTitleTag);
      // The empty-title cases are: no "<title" found (start fell back to the head tag's end), a
      // self-closed "<title/>", or no "</title"; each leaves titleText empty.
      if (startOfTitle == endOfHeadTag)
      {
        start = startOfTitle;
        end = start;
      }
      else if (endOfTitleTag > 1 && document.charAt(endOfTitleTag - 2) == '/')
      {
        start = endOfTitleTag;
        end = start;
      }
      else if (start < 0)
      {
        start = endOfTitleTag;
        end = start;
      }
      else
      {
        end = document.indexOf('>', start);
        if (end < 0)
        {
          end = endOfTitleTag;
        }
        else
        {
          ++end;
        }
      }
      titleText = new String(document.substring(endOfTitleTag, start));
      // The title itself stays out of the skeleton; only the head tag and whatever precedes the
      // title go in.
      builder.append(document.substring(startOfHead, startOfTitle));

      // get everything inbetween </title> and </head>
      final int endOfHtmlHead = end;
      // The head region ends after "</head>", else at "<body", else at the head start, and is
      // never allowed to end before the title's end.
      int headClose = indexOfMarker("</head", document);
      if (headClose < 0)
      {
        start = indexOfMarker("<body", document);
        if (start < 0)
        {
          start = startOfHead;
        }
      }
      else
      {
        start = document.indexOf('>', headClose);
        if (start < 0)
        {
          start = headClose;
        }
        else
        {
          start = start + 1;
        }
      }
      if (start < endOfHtmlHead)
      {
        start = endOfHtmlHead;
      }
      builder.append(document.substring(endOfHtmlHead, start));

      // get <body>
      end = start;
      // bodyContent is whatever lies between the end of the head region and "<body".
      start = indexOfMarker("<body", document, end);
      if (start < 0)
      {
        start = end;
      }
      bodyContent = new String(document.substring(end, start));

      // get </body>
      final int startOfBody = start;
      int endOfBody = 0;
      // "</body" is searched from the document start; without it the body runs to "</html" or the
      // end.
      start = indexOfMarker("</body", document);
      if (start < 0)
      {
        end = indexOfMarker("</html", document);
        if (end < 0)
        {
          end = document.length();
        }
      }
      else
      {
        end = document.indexOf('>', start);
        if (end < 0)
        {
          // A cut-off "</body" is left in the body, as the "</body>" removal below assumes a '>'.
          end = document.length();
        }
        else
        {
          ++end;
        }
      }
      endOfBody = end;
      builder.append(document.substring(startOfBody, end));

      // get </html>
      start = indexOfMarker("</html", document, end);
      if (start < 0)
      {
        start = end;
      }
      else
      {
        end = document.indexOf('>', start);
        if (end < 0)
        {
          end = start;
        }
        else
        {
          end++;
        }
      }
      // afterBody is the text between </body> and </html>, clamped so it cannot start past the
      // "</html" tag.
      if (endOfBody > start)
      {
        endOfBody = start;
      }
      afterBody = new String(document.substring(endOfBody, start));

      builder.append(document.substring(start, end));

      afterHtml = new String(document.substring(end));

      // yank any </html> or </body> tags back out of the afterHtml string
      start = indexOfMarker("</html", afterHtml.toLowerCase());
      if (start >= 0)
      {
        afterHtml = afterHtml.substring(0, start) + afterHtml.substring(start + "</html>".length());
      }
      start = indexOfMarker("</body", afterHtml.toLowerCase());
      if (start >= 0)
      {
        afterHtml = afterHtml.substring(0, start) + afterHtml.substring(start + "</body>".length());
      }
      afterHtml = afterHtml.trim();
      return builder.toString();
    }
    catch (Exception ex)
    {
      // On any exception the input comes back unchanged, but fields already assigned during this
      // call keep their new values.
      log.error("Failed to parse HTML to extract custom tags.  The HTML is almost certainly invalid.", ex);
      return document;
    }
  }

  /**
   * Turns the filtered DOM back into text, restores the pieces saved by splitDocument around it,
   * then runs the result through HtmlPostProcessor.
   */
  private String serializeDocument(final String original, final XMLConfig config, final HtmlFilterWriter filter, final Document document)
  {

    NodeList nl;
    Element el;
    Node newNode;
    // Replace custom tag placeholder elements with the content they stand for.
    final boolean byteMode = filter.isByteMode();
    Map customTags = handler.getCustomTagController().getCustomTags();

    // Placeholders are collected first and replaced afterwards, because getElementsByTagName
    // returns a live NodeList that would shift if nodes were replaced while it is being walked.
    final Map replacements = new HashMap();

    // Placeholder elements are matched by tag name and one key attribute: img, elmath,
    // eljcustomtag and eljembeddedscript by id, meta by name, option by value.
    HtmlCleaner.collectAttributeNodes(byteMode, document, replacements, "img", "id", customTags);
    HtmlCleaner.collectAttributeNodes(byteMode, document, replacements, "meta", "name", customTags);
    HtmlCleaner.collectAttributeNodes(byteMode, document, replacements, "elmath", "id", customTags);
    HtmlCleaner.collectAttributeNodes(byteMode, document, replacements, "option", "value", customTags);
    HtmlCleaner.collectAttributeNodes(byteMode, document, replacements, "eljcustomtag", "id", customTags);
    HtmlCleaner.collectAttributeNodes(byteMode, document, replacements, "eljembeddedscript", "id", customTags);

    for (Iterator i = replacements.entrySet().iterator(); i.hasNext();)
    {
      final Map.Entry entry = (Map.Entry) i.next();
      el = (Element) entry.getKey();
      newNode = (Node) entry.getValue();
      el.getParentNode().replaceChild(newNode, el);
    }

    // When a title was saved, every title element is removed, walking backwards because the live
    // list shrinks with each removal; the saved text is written back further down.
    if (!titleText.isEmpty())
    {
      nl = document.getElementsByTagName("title");
      for (int i = nl.getLength() - 1; i >= 0; i--)
      {
        Node testNode = nl.item(i);
        testNode.getParentNode().removeChild(testNode);
      }
    }

    // throw the results of the document into a byte array for post processing
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // writeDocument gets the original text's length along with the DOM; the bytes are decoded in
    // the writer's output encoding, falling back to the platform default if Java does not support
    // it.
    filter.writeDocument(document, original.length(), baos);
    String documentStringTmp;
    try
    {
      documentStringTmp = baos.toString(filter.getOutputEncoding());
    }
    catch (UnsupportedEncodingException e)
    {
      log.error(new StringBuilder().append("Unsupported encoding: ").append(e.getMessage()).append(" using default.").toString());
      documentStringTmp = baos.toString();
    }
    final String documentString = documentStringTmp;
    // Positions are found in a lower-cased copy and then used to cut the original-case string.
    final String dataTmpLC = documentString.toLowerCase();

    // Reconstruct the document in its entirety.
    StringBuilder builder = new StringBuilder(beforeHtml.trim());
    String lineSep = SystemProperties.lineSeparator();
    if (!beforeHtml.trim().isEmpty())
    {
      builder.append(lineSep);
    }
    {
      // Find and copy over the html element if it was previously present.
      int startIndex = 0;
      int htmlIndex = indexOfMarker("<html", dataTmpLC);
      if (htmlIndex >= 0)
      {
        startIndex = dataTmpLC.indexOf('>', htmlIndex) + 1;
        builder.append(documentString.substring(htmlIndex, startIndex));

        String headContentTrimmed = headContent.trim();
        if (!headContentTrimmed.isEmpty())
        {
          builder.append(lineSep);
          builder.append(headContentTrimmed);
        }
      }
      int index = 0;
      // index marks the end of "</head>" in the output, or 0 if there is none.
      if (indexOfMarker("</head", dataTmpLC) >= 0)
      {
        index = dataTmpLC.indexOf('>', indexOfMarker("</head", dataTmpLC)) + 1;
      }
      if (indexOfMarker("<head", dataTmpLC) >= 0)
      {
        // Is there a title tag present?
        int testFindIndex = indexOfMarker("<title", dataTmpLC, startIndex);
        // copyEnd is the "<title" position, or the end of the head tag when no title remains,
        // which is always so when titles were removed above.
        int copyEnd = testFindIndex;
        if (testFindIndex < 0)
        {
          testFindIndex = indexOfMarker("<head", dataTmpLC, startIndex);
          copyEnd = dataTmpLC.indexOf('>', testFindIndex) + 1;
        }
        builder.append(documentString.substring(startIndex, copyEnd));
        // Does a title element exist?
        if (!titleText.isEmpty())
        {
          String caseType = "title";
          // The rebuilt title gets an upper-case tag name only for upper-case tags in non-XML
          // output.
          if (config.htmlFilter_uppercaseTags() && !config.isXMLOutput())
          {
            caseType = "TITLE";
          }
          String segment = new StringBuilder().append("\n<").append(caseType).append(">").append(titleText).append("</").append(caseType).append(">").toString();
          builder.append(segment);
        }
        // Find the closing title tag to establish the correct range.
        int titleEnd = indexOfMarker("</title>", dataTmpLC, testFindIndex);
        // With no saved title, titleEnd equals copyEnd, so any title left in the DOM is copied
        // through with the rest of the head.
        if (titleEnd < 0 || titleText.isEmpty())
        {
          titleEnd = copyEnd;
        }
        else
        {
          titleEnd = dataTmpLC.indexOf('>', titleEnd) + 1;
        }
        if (titleEnd >= 0 && index >= titleEnd)
        {
          builder.append(documentString.substring(titleEnd, index));
        }
      }

      // Body Content
      if (!bodyContent.trim().isEmpty())
      {
        builder.append(lineSep);
        builder.append(bodyContent.trim());
      }
      int bodyEnd = dataTmpLC.length();
      if (indexOfMarker("</body", dataTmpLC) >= 0)
      {
        bodyEnd = dataTmpLC.indexOf('>', indexOfMarker("</body", dataTmpLC)) + 1;
      }
      // The body copy starts after "</head>", but never before the end of the <html> tag.
      if (startIndex > index)
      {
        index = startIndex;
      }
      if (index >= 0 && bodyEnd >= index)
      {
        builder.append(documentString.substring(index, bodyEnd));
      }

      // After Body Content
      if (!afterBody.trim().isEmpty())
      {
        builder.append(lineSep);
        builder.append(afterBody.trim());
      }
      int htmlEnd = dataTmpLC.indexOf('>', indexOfMarker("</html", dataTmpLC)) + 1;
      if (bodyEnd >= 0 && htmlEnd >= bodyEnd)
      {
        builder.append(documentString.substring(bodyEnd, htmlEnd));
      }
      if (!afterHtml.trim().isEmpty())
      {
        builder.append(lineSep);
        builder.append(afterHtml.trim());
      }
    }
    return HtmlPostProcessor.process(builder.toString(), handler);
  }

  public static int indexOfMarker(final String marker, final String string)
  {
    return indexOfMarker(marker, string, 0);
  }

  /**
   * Collects masking spans for every script and comment opener at or after fromIndex, sorts them,
   * and returns the first marker occurrence no span covers, or -1; with no spans it is a plain
   * search. In "<!--<body>--><body>", "<body" occurs at 4, inside the comment span from 0 to 10,
   * and at 13, past it.
   */
  public static int indexOfMarker(final String marker, final String string, final int fromIndex)
  {
    String[] openingMarkers = openMarkers;
    String[] closingMarkers = closeMarkers;
    List xRangeList = new ArrayList();
    for (int i = 0; i < openingMarkers.length; i++)
    {
      String opening = openingMarkers[i];
      String closing = closingMarkers[i];
      int s = string.indexOf(opening, fromIndex);
      while (s >= 0)
      {
        // A span ends where the matching close marker starts, searched from the opener.
        int e = StringUtils.indexOf(closing, string, s);
        xRangeList.add(new TagSpan(s, e));
        s = StringUtils.indexOf(opening, string, s + opening.length());
      }
    }
    Collections.sort(xRangeList);

    if (xRangeList.isEmpty())
    {
      return StringUtils.indexOf(marker, string, fromIndex);
    }
    else
    {
      final List sRangeList = findAllOccurrences(marker, string, fromIndex);
      return firstUnmaskedIndex(xRangeList, sRangeList);
    }
  }

  /**
   * Removes, in place, every match that some span covers, and returns the first one left; matches
   * arrive in ascending order, so that is the earliest unmasked one, and an emptied list gives -1.
   */
  private static int firstUnmaskedIndex(final List<TagSpan> xRangeList, final List<Integer> matches)
  {

    final Iterator matchIter = matches.iterator();
    while (matchIter.hasNext())
    {
      final int match = ((Integer)matchIter.next()).intValue();
      boolean masked = false;
      final Iterator xRangeIter = xRangeList.iterator();
      while (xRangeIter.hasNext())
      {
        final TagSpan xRange = (TagSpan)xRangeIter.next();
        if (xRange.covers(match))
        {
          masked = true;
        }
      }

      if (masked)
      {
        matchIter.remove();
      }
    }

    if (matches.isEmpty())
    {
      return -1;
    }
    else
    {
      return matches.get(0).intValue();
    }
  }

  /**
   * Lists non-overlapping occurrences in ascending order, each search resuming one marker length
   * past the previous hit; firstUnmaskedIndex then edits this ArrayList in place.
   */
  private static List<Integer> findAllOccurrences(final String marker, final String string, final int fromIndex)
  {

    final List<Integer> matches = new ArrayList<Integer>();
    {
      int s = StringUtils.indexOf(marker, string, fromIndex);
      while (s >= 0)
      {
        matches.add(s);
        s = StringUtils.indexOf(marker, string, s + marker.length());
      }
    }
    return matches;
  }

  /**
   * For each element with the given tag name, looks up its key attribute in the custom tag map
   * and, when stored content exists, maps the element to a TokenNode carrying that content as an
   * HtmlToken.
   */
  private static void collectAttributeNodes(final boolean byteMode, final Document document, final Map<Element, Node> replacements, final String elementName, final String attributeName, Map customTag)
  {
    Element el;
    String value;
    String newValue;
    int i;
    NodeList nl = document.getElementsByTagName(elementName);
    for (i = 0; i < nl.getLength(); i++)
    {
      el = (Element) nl.item(i);
      value = el.getAttribute(attributeName);
      // In standard DOM getAttribute returns an empty string for a missing attribute, so the map
      // lookup is what decides.
      if (value != null)
      {
        newValue = (String) customTag.get(value);
        if (newValue != null)
        {
          // token type codes for the stored content, chosen by its leading character
          char ch = newValue.charAt(0);
          int type = 0;
          switch (ch)
          {
            case '!':
              if (newValue.charAt(1) == '[')
              {
                type = 8;
              }
              else
              {
                type = 2;
              }
              break;
            case '?':
              type = 3;
              break;
            case '%':
              type = 10;
              break;
            case '#':
              type = 11;
              break;
            default:
              type = 13;
              break;
          }
          // Every type except 13 loses its first and last character.
          if (type != 13)
          {
            newValue = newValue.substring(1, newValue.length() - 1);
          }
          // A '?' value beginning with "php" in any case becomes type 12.
          if (type == 3 && newValue.toLowerCase().startsWith("php"))
          {
            type = 12;
          }
          // Comment values then lose two more leading characters and one trailing: stored "!--x--"
          // becomes "--x-" and then "x".
          if (type == 2 && newValue.startsWith("--"))
          {
            newValue = newValue.substring(2, newValue.length() - 1);
          }
          // Likewise stored "![CDATA[x]]" becomes "[CDATA[x]" and then "x".
          if (type == 8 && newValue.startsWith("[CDATA["))
          {
            newValue = newValue.substring(7, newValue.length() - 1);
          }
          if (byteMode)
          {
            // Each character of the line separator is a delimiter and is returned as a token;
            // one-character tokens pass unchanged and longer ones are trimmed, so with a "\n"
            // separator "  a\n  b" becomes "a\nb".
            StringTokenizer stk = new StringTokenizer(newValue, SystemProperties.lineSeparator(), true);
            StringBuilder builder = new StringBuilder();
            while (stk.hasMoreTokens())
            {
              String token = stk.nextToken();
              if (token.length() == 1)
              {
                builder.append(token);
              }
              else
              {
                builder.append(token.trim());
              }
            }
            newValue = builder.toString();
          }
          byte[] cdata;
          try
          {
            // UTF8 is Java's alias for UTF-8; if it is refused, the platform default encoding is
            // used instead.
            cdata = newValue.getBytes("UTF8");
          }
          catch (UnsupportedEncodingException e)
          {
            log.error(new StringBuilder().append("Unsupported encoding: ").append(e.getMessage()).append(", using defaults.").toString(), e);
            cdata = newValue.getBytes();
          }
          catch (NullPointerException e)
          {
            cdata = newValue.getBytes(); // cannot encode as UTF8 -- lets take the base
          }
          // The token spans the whole byte array and also keeps the string; each element gets at
          // most one entry, since it matches only its own tag name.
          HtmlToken token = new HtmlToken((short) type, cdata, 0, cdata.length, newValue);
          TokenNode node = new TokenNode(token);
          replacements.put(el, node);
        }
      }
    }
  }
}
