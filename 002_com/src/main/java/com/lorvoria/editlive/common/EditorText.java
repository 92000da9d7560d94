/*
 * Static helpers that read text out of the editor behind an EditorCommandHandler: the full source,
 * the part inside the body tag, the selection, a selected word or hyperlink, and a character
 * count. Source reads go through fetchSource, which may broadcast an event first. splitBody
 * locates the body with two case-insensitive patterns, and getSourceForEdit hands its result to
 * ReplaceSelectionWithNewline or EmptySourceIfHidden. Selection helpers build a
 * SelectedTextExtractor over the pane and its document.
 */
package com.lorvoria.editlive.common;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.data.Range;
import com.lorvoria.editlive.java2.editor.EditorPane2;
import com.lorvoria.editlive.java2.editor.hyperlink.HyperlinkEditor;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.editor.word.SelectWordAction;
import com.lorvoria.editlive.selection.SelectedTextExtractor;
import com.lorvoria.editlive.text.pane.EditorPane;
import com.lorvoria.editlive.util.core.DocumentUtils;
import com.lorvoria.either.Option2;
import com.lorvoria.either.Pair;
import com.lorvoria.functional.function.Function;

import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.Document;
import javax.swing.text.Element;

public final class EditorText {

  private static final Log LOG = LogFactory.getLog(EditorText.class);

  private static final Pattern BODY_START_PATTERN = Pattern.compile("<body[^>]*>", Pattern.CASE_INSENSITIVE);
  private static final Pattern BODY_END_PATTERN = Pattern.compile("</body>", Pattern.CASE_INSENSITIVE);

  private EditorText() {
  }

  public static String getBodyText(EditorCommandHandler h, boolean fireProcessingEvent) {
    // Returns an empty string whenever the sourcer reports the editor ready, and only otherwise
    // fetches and extracts the body.
    return h.sourcer().isEditorReady()
        ? ""
        : extractBody(fetchSource(h, fireProcessingEvent));
  }

  public static String extractBody(String s) {
    final Pair<String, Option<Range>> pair = splitBody(s);
    // When a body was found, the trimmed body content is returned; otherwise the input comes back
    // unchanged, so "<BODY class=x> hi </body>" gives "hi".
    return (String) pair.second.mapOr(new Function() {
      public Object apply(final Object input) {
        return pair.first.trim();
      }
    }, s);
  }

  /**
   * Pairs the text between the end of the first body start tag and the next closing tag with that
   * range. A missing closing tag extends the body to the end of the string, and no start tag gives
   * the whole string with no range.
   */
  private static Pair<String, Option<Range>> splitBody(final String s) {
    Matcher startMatcher = BODY_START_PATTERN.matcher(s);
    if (startMatcher.find()) {
      final int bodyStart = startMatcher.end();
      Matcher endMatcher = BODY_END_PATTERN.matcher(s);
      final int bodyEnd = endMatcher.find(bodyStart) ? endMatcher.start() : s.length();
      return Pair.of(s.substring(bodyStart, bodyEnd), Option.some(Range.range(bodyStart, bodyEnd)));
    }
    else {
      return Pair.of(s, Option.<Range>none());
    }
  }

  public static int countCharacters(Document d, OperationManager o, boolean countWhiteSpace) {
    int wordCount = 0;
    try {
      String text = DocumentUtils.getDocumentText(d, o);
      // With countWhiteSpace true, only tab, newline, carriage return and form feed separate
      // tokens, so spaces are counted; otherwise spaces, tabs, line breaks and non-breaking spaces
      // are left out. For example "a b\tc" counts 4 or 3.
      StringTokenizer st =
          countWhiteSpace ? new StringTokenizer(text, "\t\n\r\f") : new StringTokenizer(text, " \t\n\r\u00A0");
      while (st.hasMoreTokens()) {
        String token = st.nextToken();
        wordCount += token.length();
      }
    }
    catch (Exception eThrowable) {
      LOG.error("Exception while trying in Custom Action Char Count.", eThrowable);
    }
    return wordCount;
  }

  public static String getCurrentFileUrl(EditorCommandHandler h) {
    final String fileUrl = h.getCurrentFileAsURL();
    return fileUrl == null ? "" : fileUrl;
  }

  public static String getSourceForEdit(EditorCommandHandler h, boolean fireProcessingEvent) {
    final String source = fetchSource(h, fireProcessingEvent);
    final Pair<String, Option<Range>> pair = splitBody(source);
    final boolean editorReady = h.sourcer().isEditorReady();
    // With a body range and a ready editor, the body content becomes a single newline, so
    // "<body>x</body>" yields "<body>\n</body>". Without a range, a ready editor yields an empty
    // string. An editor that is not ready yields the whole source in both cases.
    return (String) pair.second.fold(
        new ReplaceSelectionWithNewline(editorReady, source),
        new EmptySourceIfHidden(editorReady, source));
  }

  private static String fetchSource(EditorCommandHandler h, boolean fireProcessingEvent) {
    if (fireProcessingEvent)
      h.broadcaster.broadcastEmptyEvent();
    return h.sourcer().getSourceText();
  }

  public static String getSelectedHyperlinkOrText(EditorCommandHandler handler) {
    String href = "";
    try {
      final EditorPane2 ep2 = handler.getEPane();
      final EditorPane ep = ep2.getEditorPane();
      HyperlinkEditor.findHyperlinks(ep);
      final SelectedTextExtractor ste = new SelectedTextExtractor(ep, ep2.getDocument(), handler);
      href = ste.getSelectedText();
    }
    catch (Exception eThrowable) {
      LOG.error("Failed to obtain the currently selected hyperlink or text.", eThrowable);
    }
    return href;
  }

  public static String getSelectedText(EditorCommandHandler handler) {
    return getSelectedTextFiltered(handler, ElementFilters.ELEMENT_FILTER);
  }

  public static String getSelectedTextFiltered(EditorCommandHandler handler, Function<Element, Boolean> f2) {
    EditorPane ep = handler.getEPane().getEditorPane();
    String selText = "";
    // A collapsed selection yields an empty string without building an extractor.
    if (ep.getSelectionStart() != ep.getSelectionEnd()) {
      SelectedTextExtractor ste = new SelectedTextExtractor(ep, handler.getEPane().getDocument(), handler);
      selText = ste.getSelectedText(f2);
    }
    return selText;
  }

  public static String getSource(EditorCommandHandler c) {
    return c.sourcer().getText();
  }

  public static String getSelectedWord(EditorCommandHandler c) {
    String word = "";
    final EditorPane ep = c.getEPane().getEditorPane();
    try {
      // Moves the pane's selection onto the word first, so the extractor reads that word and the
      // selection stays changed afterwards; any failure is logged and an empty string is returned.
      SelectWordAction.selectWord(ep);
      SelectedTextExtractor sTExtractor = new SelectedTextExtractor(ep, c.getEPane().getDocument(), c);
      word = sTExtractor.getSelectedText();
    }
    catch (Exception e) {
      LOG.error("Unable to determine the selected word.", e);
    }
    return word;
  }

  public static void fireEvent(final TextEvent textEvent, final List<EventListener> listeners) {
    // Listeners are called in list order on the calling thread, and an exception from one stops
    // the rest.
    for (final EventListener listener : listeners) {
      listener.raiseEvent(textEvent);
    }
  }

  public static boolean isResetEvent(TextEvent e) {
    if (e.getActionCommand() == 82 &&
        e.getExtraInt() == 0) {
      return true;
    }
    return false;
  }
}
