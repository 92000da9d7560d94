/*
 * Turns the editor selection into an HTML fragment for the clipboard, and turns pasted HTML into
 * body markup that the editor can load. serialize writes either a table-cell selection through a
 * grid, or a text range with the wrapper tags that both ends share stripped off. Pasted HTML goes
 * through style resolution and HtmlTidy, then fragment and body extraction, URL rewriting, style
 * handling by import mode, and removal of list margins and empty style attributes. The charset and
 * styleRules fields carry state across calls: a charset found in a meta tag replaces the one used
 * for later pastes, and styleRules holds the style block left for the caller.
 */
package com.lorvoria.editlive.java2.editor.wordhtml;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.clipboard.convert.ClipboardConverter;
import com.lorvoria.editlive.html.clipboard.TidyDefaults;
import com.lorvoria.editlive.html.tidy.HtmlTidy;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.EditorHtmlWriter;
import com.lorvoria.editlive.java2.editor.EditorStyleSheet;
import com.lorvoria.editlive.java2.editor.caret.EditorCaret;
import com.lorvoria.editlive.java2.editor.pasteas.ImportMode;
import com.lorvoria.editlive.java2.editor.al.table.TableGrid;
import com.lorvoria.editlive.java2.editor.table2.TableOperations;
import com.lorvoria.editlive.core.context.EditorContext;
import com.lorvoria.editlive.timing.load.TimedTask;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.editlive.util.core.UrlUtil;
import com.lorvoria.editlive.util.encoding.Encodings;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.functional.compose.FunctionFactory;
import com.lorvoria.functional.function.BinaryFunction;
import com.lorvoria.h.a.TernaryFunction;
import com.lorvoria.text.StringUtil;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

public class WordHtmlCleaner {
  static final Log LOG = LogFactory.getLog(WordHtmlCleaner.class);
  final EditorCommandHandler commandHandler;
  /**
   * Input encoding for tidy; it comes from the command handler, falls back to the default, and can
   * be replaced by setCharset or a content-type meta tag.
   */
  Charset charset;
  /**
   * Set during paste cleanup: the filtered rules in embedded mode, null after inlining or in other
   * modes.
   */
  String styleRules;
  final StyleResolver styleResolver;

  /**
   * Group 1 captures the double-quoted src value, which the URL rewriter uses.
   */
  private static final Pattern IMG_PATTERN = Pattern.compile("<img[^>]*src=\"([^>\"]*)\"[^>]*>");
  private static final Pattern OBJECT_PATTERN = Pattern.compile("<object[^>]*data=\"([^>\"]*)\"[^>]*>.*?</object>", Pattern.DOTALL|Pattern.MULTILINE);
  /**
   * Matches an attribute left empty, such as ` style=""` or ` style=";"`.
   */
  static final Pattern STYLE_ATTR_PATTERN = Pattern.compile(" style=\";?\"");
  /**
   * Each match runs through the terminating ';', so a declaration without one is kept.
   */
  private static final Pattern MARGIN_PATTERN = Pattern.compile("(?:margin-left|margin-right|text-indent):[^;]*;", Pattern.DOTALL);
  private static final Pattern LIST_ITEM_PATTERN = Pattern.compile("<li.*?(?:margin-left|margin-right|text-indent|data-converted-paragraph).*?>", Pattern.DOTALL);
  /**
   * Matches the marker attribute whose value is true, in double quotes, single quotes or none.
   */
  static final Pattern PARAGRAPH_MARKER_PATTERN = Pattern.compile(" data-converted-paragraph=\"?'?true'?\"?");

  static {
    Pattern.compile("^version:[0-9\\.]+\\n*starthtml:[0-9]+[^<]+", Pattern.MULTILINE);
    Pattern.compile("<!\\-\\-(?:start|end)fragment\\-\\->");
  }

  public WordHtmlCleaner(EditorCommandHandler commandHandler) {
    this.commandHandler = commandHandler;
    charset = this.commandHandler == null ? null : this.commandHandler.getCharset();
    if (charset == null) {
      charset = Encodings.DEFAULT_CHARSET;
    }
    styleResolver = new StyleResolver(commandHandler);
  }

  public final void setCharset(Charset charset) {
    this.charset = charset;
  }

  /**
   * Counts the element and each of its ancestors, so a root element has depth 1 and null has depth
   * 0.
   */
  private static int depthOf(Element element) {
    int level = 0;
    while (element != null) {
      element = element.getParentElement();
      level++;
    }
    return level;
  }

  public static String serialize(ClipboardConverter serializer, EditorPane pane, XMLConfig xmlConfig) throws IOException, BadLocationException {
    EditorCaret caret = (EditorCaret) pane.getCaret();
    EditorDocument doc = (EditorDocument) pane.getDocument();

    if (caret.isCellSelecting()) {
      LOG.debug("Copying table selection.");
      List<Element> cells = caret.getSelectedCells();
      // The first selected cell anchors the table lookup; the list must be non-empty, or next()
      // throws NoSuchElementException.
      Element anchor = cells.iterator().next();
      final Element table = TableOperations.findTableAncestor(anchor);

      TableGrid grid = new TableGrid(table);
      return grid.toHtmlExcluding(cells);

    } else {
      Element start = caret.getStartElement();
      Element end = caret.getEndElement();
      int startPos = pane.getSelectionStart();
      int endPos = pane.getSelectionEnd();
      List<String> ancestors;
      boolean addExtraWrapper = false;

      if (start != end) {
        // find the common ancestor of start and end
        Element element1 = start;
        Element element2 = end;

        Element ancestor = null;
        // Walks the deeper element up until the depths match, then both together; with start at
        // depth 5 and end at depth 3, start climbs twice and then both climb until they meet.
        while (element1 != element2) {
          if (element1 != null && element2 != null) {
            int depth1 = depthOf(element1);
            int depth2 = depthOf(element2);

            if (depth1 == depth2) {
              element1 = element1.getParentElement();
              element2 = element2.getParentElement();
            }
            else if (depth1 > depth2) element1 = element1.getParentElement();
            else element2 = element2.getParentElement();
          }
          else break;
        }
        if (element1 == element2) ancestor = element1;

        ancestors = EditorHtmlWriter.getAncestorNames(ancestor);
        // A cell ancestor also has its own tag listed, so the table cell wrapper is stripped along
        // with its parents.
        if (ElementUtils.getTag(ancestor) == HTML.Tag.TH || ElementUtils.getTag(ancestor) == HTML.Tag.TD) {
          ancestors.add(0, ElementUtils.getTag(ancestor).toString());
        } else if (ElementUtils.getTag(start) == HTML.Tag.CONTENT && ElementUtils.getTag(end) == HTML.Tag.CONTENT &&
            ancestor == start.getParentElement()) {
          // Both ends are text runs under one parent, so the copy lies inside a single block; that
          // block's tag is stripped and a <p> wrapper with fragment markers is added below
          // instead.
          addExtraWrapper = true;
          ancestors.add(0, ElementUtils.getTag(ancestor).toString());
        }

      } else {
        ancestors = EditorHtmlWriter.getAncestorNames(start);
      }

      StringWriter writer = new StringWriter();
      // The writer covers only the selected span, whose length is endPos - startPos.
      EditorHtmlWriter bodyWriter = EditorHtmlWriter.create(writer, doc, startPos, endPos - startPos, xmlConfig, Maybe.nothing());
      bodyWriter.write();
      
      String html = serializer.normalize(writer.toString());
      // Removes the enclosing tags named in ancestors, so only the selected content remains.
      html = EditorHtmlWriter.stripOuterTags(html, ancestors);

      if (addExtraWrapper) {
        html = "<p><!--startfragment-->" + html + "<!--endfragment--></p>";
      }

      return html;
    }
  }

  /**
   * Returns the rules of the first complete style block, or "" when there is none; for
   * "<style>p{}</style>" the span passed on runs from "<style" through the '>' that closes
   * "</style>".
   */
  private static String extractStyleBlock(String html) {
    String styleRules = "";
    int styleStart = html.toLowerCase().indexOf("<style");
    if (styleStart >= 0 && html.toLowerCase().indexOf("</style", styleStart) >= 0) {
      styleRules = ClipboardConverter.stripStyleTags(html.substring(styleStart, html.indexOf('>', html.toLowerCase().indexOf("</style", styleStart)) + 1));
    }
    return styleRules;
  }

  public final String getStyleRules() {
    return styleRules;
  }

  /**
   * Runs the paste cleanup inside the timer from the command handler's load context.
   */
  public final String convertWordHtml(final String html, final ImportMode mode, final StyleSheet sheet) {
    final EditorContext context = commandHandler.loadTimer();
    return context.time(new TimedTask<String>() {
      public String run() {
        return cleanPastedHtml(html, mode, sheet, context);
      }
    });
  }

  /**
   * Removes margin-left, margin-right and text-indent declarations inside matched list-item tags;
   * `<li style="margin-left:36pt;color:red">` becomes `<li style="color:red">`.
   */
  static String stripMarginStyles(String html) {
    Matcher matcher = LIST_ITEM_PATTERN.matcher(html);
    StringBuffer buffer = new StringBuffer();
    while (matcher.find()) {
      String li = matcher.group();
      Matcher liMatcher = MARGIN_PATTERN.matcher(li);
      // quoteReplacement keeps any '$' or '\' in the tag text literal.
      matcher.appendReplacement(buffer, Matcher.quoteReplacement(liMatcher.replaceAll("")));
    }
    matcher.appendTail(buffer);
    return buffer.toString();
  }

  /**
   * For each match of the pattern, a group-1 URL with no ':' (so no scheme) is resolved against
   * the base URL; URLs such as http: or data: ones are kept as they are.
   */
  static final TernaryFunction<String, String, Pattern, String> urlRewriter = new TernaryFunction<String, String, Pattern, String>() {
    public String apply(String url, String html, Pattern pattern) {
      Matcher matcher = pattern.matcher(html);
      StringBuffer buffer = new StringBuffer();

      // resolve relative references against the given base url
      while (matcher.find()) {
        String found = matcher.group(0);
        String imgUrl = matcher.group(1);
        if (imgUrl.indexOf(':') < 0) {
          // String.replace swaps every occurrence of the URL text inside this one tag.
          found = found.replace(imgUrl, UrlUtil.resolve(url, imgUrl));
        }
        matcher.appendReplacement(buffer, Matcher.quoteReplacement(found));
      }
      matcher.appendTail(buffer);

      return buffer.toString();
    }
  };

  private static BinaryFunction<String, String, String> urlReplacer(final String element, final Pattern pattern) {
    return new BinaryFunction<String, String, String>() {
      public String apply(String url, String html) {
        // This case-sensitive check skips the regex pass when no such tag appears.
        return html.contains(element) ? urlRewriter.apply(url, html, pattern) : html;
      }
    };
  }

  static final BinaryFunction<String, String, String> objectImageReplacer =
    FunctionFactory.compose(
      urlReplacer("<object", OBJECT_PATTERN),
      urlReplacer("<img", IMG_PATTERN)
  );

  /**
   * In clean mode any leftover style rules are dropped, so callers get none.
   */
  public final String cleanHtml(ImportMode mode, StyleSheet css, String html) {
    LOG.debug("Clean word");
    html = convertWordHtml(html, mode, css);

    if (mode == ImportMode.HTML_CLEAN) styleRules = null;

    return html;
  }

  private String cleanPastedHtml(String html, ImportMode mode, StyleSheet sheet, EditorContext context) {
    // Style resolution runs before tidy, so tidy works on the resolved markup.
    StringBuilder builder = new StringBuilder(styleResolver.resolve(html));
    XMLConfig config = commandHandler.getConfig();
    HtmlTidy tidy = new HtmlTidy(config, context);
    TidyDefaults.apply(tidy, EditorCommandHandler.getProductName());
    tidy.setIndentContent(false);
    tidy.disableWrapping();
    tidy.setShowWarnings(false);
    tidy.enableQuiet();
    tidy.setHtmlOutput(!config.isXMLOutput());
    tidy.setWordCleanup(true);
    tidy.dropEmptyParagraphs();
    // Tidy's clean-output option is on only for the clean import mode.
    tidy.setCleanOutput(mode == ImportMode.HTML_CLEAN);

    // pick up the charset declared by a content-type meta tag
    String lower = builder.toString().toLowerCase();
    int metaStart = lower.indexOf("<meta");
    while (metaStart >= 0) {
      int metaEnd = lower.indexOf('>', metaStart);
      if (metaEnd < 0) {
        break;
      }
      String meta = lower.substring(metaStart, metaEnd);
      int charsetStart;
      int charsetEnd;
      // A meta tag is used only if it has http-equiv, content-type, and charset= followed by a
      // double quote; otherwise the scan moves to the next <meta.
      if (meta.indexOf("http-equiv") <= 0 || meta.indexOf("content-type") <= 0
          || (charsetStart = meta.indexOf("charset=")) <= 0 || (charsetEnd = meta.indexOf('"', charsetStart)) <= 0) {
        metaStart = lower.indexOf("<meta", metaStart + 1);
        continue;
      }
      // The offset 8 is the length of "charset="; for `charset=windows-1252"` this gives
      // "windows-1252".
      String encoding = meta.substring(charsetStart + 8, charsetEnd).trim();
      if (Charset.isSupported(encoding)) {
        charset = Charset.forName(encoding);
      } else {
        LOG.debug("Unsupported encoding: " + encoding + ", using platform default encoding");
      }
      // The scan stops at the first matching tag even when its encoding is unsupported, and the
      // current charset is kept in that case.
      break;
    }

    // Bare fragments get a full document shell for tidy, and a leading <li> first gets a <ul> with
    // fragment markers so the list items keep a parent.
    if (!lower.contains("<body")) {
      if (builder.toString().trim().startsWith("<li")) {
        builder.insert(0, "<ul><!--startfragment-->");
        builder.append("<!--endfragment--></ul>");
      }
      builder.insert(0, "<html><head></head><body>");
      builder.append("</body></html>");
    }

    StringReader reader = new StringReader(builder.toString());
    tidy.setInputEncoding(charset);
    // The output uses the command handler's charset, which can differ from the input charset found
    // above.
    tidy.setOutputEncoding(commandHandler.getCharset());
    StringWriter writer = new StringWriter();
    tidy.parse(reader, writer, builder.length(), commandHandler.getCustomTagController().getCustomTags());
    String cleaned = writer.toString();

    if (mode == ImportMode.HTML_STYLED_EMBEDDED || mode == ImportMode.HTML_STYLED_INLINE) {
      // The style block is taken from tidy's output before the body is cut out below.
      styleRules = extractStyleBlock(cleaned);
    }

    // keep only the marked fragment when it holds a table
    int fragmentStart = cleaned.toLowerCase().indexOf("<!--startfragment-->") + 20;
    int fragmentEnd = cleaned.toLowerCase().indexOf("<!--endfragment-->");
    if (fragmentStart > 0 && fragmentEnd > 0) {
      String fragment = cleaned.substring(fragmentStart, fragmentEnd);
      int tableStart = fragment.toLowerCase().indexOf("<table");
      // The marked fragment replaces the output only when it holds a <table with <tr and <td after
      // it.
      if (tableStart >= 0 && fragment.toLowerCase().indexOf("<tr") >= tableStart && fragment.toLowerCase().indexOf("<td") >= tableStart) {
        cleaned = fragment;
      }
    }

    String stripped = StringUtil.replace(StringUtil.replace(cleaned, "<!--startfragment-->", ""), "<!--endfragment-->", "").trim();
    // The object and image URL rewriting is applied with a null base.
    String result = objectImageReplacer.apply(null, stripped);

    if (styleRules != null && mode == ImportMode.HTML_STYLED_EMBEDDED) {
      EditorStyleSheet styles = EditorStyleSheet.create(false);
      styles.addRule(styleRules);
      List<String> selectors = new ArrayList<>();
      // Collects a selector for each opening tag: `<p class="MsoNormal">` gives "p.msonormal" and
      // ".msonormal", and a tag without a class gives only its name.
      Pattern tagPattern = Pattern.compile("<([^/][^>\\s]*)[^>]*>");
      Pattern classPattern = Pattern.compile("\\sclass=([\"|']?)([^>\"]*)(\\1)[\\s|>]");
      Matcher matcher = tagPattern.matcher(result);
      while (matcher.find()) {
        Matcher classMatcher = classPattern.matcher(matcher.group());
        if (classMatcher.find()) {
          selectors.add((matcher.group(1) + '.' + classMatcher.group(2)).toLowerCase());
          selectors.add(("." + classMatcher.group(2)).toLowerCase());
          continue;
        }
        selectors.add(matcher.group(1).toLowerCase());
      }

      // drop selectors the editor already styles, then rules no pasted element uses
      Enumeration<?> existingNames = sheet.getStyleNames();
      while (existingNames.hasMoreElements()) {
        selectors.remove(existingNames.nextElement().toString().toLowerCase());
      }
      Enumeration<?> ruleNames = styles.getStyleNames();
      while (ruleNames.hasMoreElements()) {
        Object name = ruleNames.nextElement();
        // Rules no pasted element uses are removed, but a: rules are always kept.
        if (!selectors.contains(name.toString().toLowerCase()) && !name.toString().toLowerCase().startsWith("a:")) {
          styles.removeStyle(name.toString());
        }
      }
      styles.removeStyle("default");

      StringBuffer buffer = new StringBuffer();
      styles.writeRules(buffer, "\n", false, config.isXMLOutput(), "  ", false);
      // The filtered sheet is written out and parsed again, so styleRules holds only the kept
      // rules.
      styleRules = extractStyleBlock(buffer.toString());
      LOG.debug("Styles: " + styleRules);
    } else if (mode != ImportMode.HTML_STYLED_INLINE) {
      styleRules = null;
    }

    if (result.contains("<body")) {
      // Keeps only what lies between the body start tag's '>' and "</body>".
      result = result.substring(result.indexOf('>', result.indexOf("<body")) + 1).trim();
      if (result.contains("</body>")) {
        result = result.substring(0, result.indexOf("</body>")).trim();
      }
    }

    if (mode == ImportMode.HTML_STYLED_INLINE && styleRules != null) {
      // The rules are put into the markup and then cleared, so the caller gets no separate style
      // block.
      result = new StyleInliner(config.isXMLOutput()).inline(styleRules, result);
      styleRules = null;
    } else if (mode == ImportMode.HTML_CLEAN) {
      // In clean mode, tables with border 0 get a visible border; `<table border="0">` becomes
      // `<table border='1'>`.
      result = Pattern.compile("(<table[^>]*) border=['\"]?0['\"]?").matcher(result).replaceAll("$1 border='1'");
    }

    // The order matters: the markers come off, then margins are stripped from list items, and last
    // the empty style attributes this can leave, such as from `style="margin-left:36pt;"`, are
    // removed.
    String unmarked = stripMarginStyles(PARAGRAPH_MARKER_PATTERN.matcher(result).replaceAll(""));
    return STYLE_ATTR_PATTERN.matcher(unmarked).replaceAll("");
  }
}
