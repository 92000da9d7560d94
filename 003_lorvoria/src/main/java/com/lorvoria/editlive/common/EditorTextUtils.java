package com.lorvoria.editlive.common;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.spelling.wintertree.Range;
import com.lorvoria.editlive.find.SelectedTextFinder;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.editlive.java2.editor.actions.SelectWordAction;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.editor.selection.SelectionUtils;
import com.lorvoria.editlive.util.core.DocumentText;
import com.lorvoria.editlive.ui.design.DesignPane;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.h.c.a.Pair;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;

import java.awt.event.KeyEvent;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.Document;
import javax.swing.text.Element;

/**
 * Editor text utility functions.
 */
public final class EditorTextUtils {

    /**
     * Both patterns are compiled once and shared; a compiled Pattern can be used from several
     * threads, and each call makes its own Matcher.
     */
    private static final Log log = LogFactory.getLog(EditorTextUtils.class);
    private static final Pattern bodyOpenTagPattern, bodyCloseTagPattern;

    static {
        // Matches the opening body tag with any attributes, in any letter case, for example "<BODY
        // class='x'>".
        bodyOpenTagPattern = Pattern.compile("<body[^>]*>", Pattern.CASE_INSENSITIVE);
        bodyCloseTagPattern = Pattern.compile("</body>", Pattern.CASE_INSENSITIVE);
    }

    private EditorTextUtils() {
    }
    
    /**
     * Gets the inner body content of the current source, or an empty string when
     * the source accessor reports the editor as ready.
     * @param eventBroadcastHandler the command handler of the editor
     * @param broadcast whether to broadcast a synchronisation before reading the source
     * @return the body content
     */
    public static String getBodyContent(EditorCommandHandler eventBroadcastHandler, boolean broadcast) {
        if (eventBroadcastHandler.sourcer().isEditorReady()) {
            return "";
        }
        String source = getSource(eventBroadcastHandler, broadcast);
        // With no body tag in the source, extractBody hands back the whole source unchanged.
        return extractBody(source);
    }
    
    /**
     * Extracts the body element inner contents.
     * @param htmlPage - The string to be parsed.
     */
    public static String extractBody(String htmlPage) {
        Pair<String, Maybe<Range>> parseRes = parseBody(htmlPage);
        // The trimmed inner text is returned only when a body tag was found; otherwise the page is
        // returned as given, untrimmed. For example "<body> hi </body>" gives "hi".
        return parseRes.second.mapOrElse(new Function<Range, String>() {public String apply(Range r) { return parseRes.first.trim(); }}, htmlPage);
    }
    
    private static Pair<String, Maybe<Range>> parseBody(String htmlPage) {
        Matcher open = bodyOpenTagPattern.matcher(htmlPage);
        // The closing tag is searched for only after the end of the first opening tag, so a
        // closing tag earlier in the page is never paired with it.
        if (open.find()) {
            int startIndex = open.end();
            Matcher close = bodyCloseTagPattern.matcher(htmlPage);
            int endIndex = close.find(startIndex) ? close.start() : htmlPage.length();
            return Pair.of(
                    htmlPage.substring(startIndex, endIndex), 
                    Maybe.some(Range.range(startIndex, endIndex)));
        } 
        // No body tag at all: the whole page stands as the content and the range is empty.
        return Pair.of(htmlPage, Maybe.none());
    }
    
    /**
     * Counts the non-whitespace characters in the document.
     * @param doc The document to count the characters of.
     * @return The total length of all whitespace-separated tokens in the given document.
     */
    public static int countWords(Document doc, OperationManager opManager, boolean assumeCJKWords) {
        try {
            // Despite the method name, the result is a character total, not a word total.
            final String words = DocumentText.getText(doc, opManager);
            int theCount = 0;
            final StringTokenizer st;
            // In CJK mode the space is not a delimiter, so spaces inside a line count as
            // characters. For "ab cd", CJK mode gives 5 and the other mode gives 4.
            if (assumeCJKWords) {
                final String delim = "\t\n\r\f";
                st = new StringTokenizer(words, delim);
            } else {
                final String delim = " \t\n\r\u00A0";  // non-breaking space (&nbsp;) is encountered in wysiwyg, and in source html, and so must be included
                st = new StringTokenizer(words, delim);
            }
            while (st.hasMoreTokens()) {
                final String token = st.nextToken();
                theCount += token.length();
            }
            return theCount;
        } catch (Exception e) {
             log.error("Exception while trying in Custom Action Char Count.", e);
        }
        return 0;
    }

    /**
     * Gets the URL of the tab.
     * @return - String that specifies the URL of the tab.
     */
    public static String getCurrentFileUrl(EditorCommandHandler evb) {
        final String currentFile = evb.getCurrentFileAsURL();
        // Callers always get a string; an editor with no current file gives "".
        return currentFile == null ? "" : currentFile;
    }

    /**
     * Gets the source text of the editor.
     * @param evb the command handler of the editor
     * @param broadcast whether to broadcast a synchronisation before reading the source
     * @return the source text
     */
    public static String getSourceText(EditorCommandHandler evb, boolean broadcast) {
        String source = getSource(evb, broadcast);
        Pair<String, Maybe<Range>> tup = parseBody(source);
        final boolean editorReadyForAccess = evb.sourcer().isEditorReady();
        return tup.second.fold(new Supplier<String>() {
            public String get() {
                return (editorReadyForAccess ? "" : source);
            }
        }, new Function<Range, String>() {
            public String apply(Range range) {
                return (editorReadyForAccess ? "" : source);
            }
        });
    }

    private static String getSource(EditorCommandHandler evb, boolean broadcast) {
        if (broadcast) {
            // The sync is broadcast before reading, so the text read reflects that sync.
            evb.broadcaster.broadcastSync();
        }
        return evb.sourcer().getPlainText();
    }

    /**
     * Method getSelectedLinkOrText
     * @param evb The command handler currently belonging to the editor
     * @return The text or hyperlink underneath the current text selection, if there is a selection.
     */
    public static String getSelectedLinkOrText(EditorCommandHandler evb) {
        // Stays empty if anything below throws, so callers get "" rather than an exception.
        String result = "";
        try {
            final EditorPane ep = evb.getEPane();
            final DesignPane designPane = ep.getDesignPane();
            // The selection is widened in the design pane itself before reading. This changes the
            // user's visible selection as a side effect.
            SelectionUtils.expandSelection(designPane);
            result = new SelectedTextFinder(designPane, ep.getDocumentForUpdate(), evb).getSelectedText();
        } catch (Exception e) {
            log.error("Failed to obtain the currently selected hyperlink or text.", e);
        }
        return result;
    }

    /**
     * Method getSelectionText
     * @param evb The command handler currently belonging to the editor
     * @return The text belonging to the currently selected area, or the empty string if there
     * is no selection.
     */
    public static String getSelectionText(EditorCommandHandler evb) {
        // Table elements are filtered out of the selected text.
        return getFilteredSelectionText(evb, ElementFilters.notTableElement);
    }

    public static String getFilteredSelectionText(EditorCommandHandler evb, Function<Element, Boolean> filterer) {
        final DesignPane designPane = evb.getEPane().getDesignPane();
        String result = "";
        // A collapsed selection (start equals end) returns "" without running the finder.
        if (designPane.getSelectionStart() != designPane.getSelectionEnd()) {
            result =  new SelectedTextFinder(designPane, evb.getEPane().getDocumentForUpdate(), evb).
                    getSelectedText(filterer);
        }
        return result;
    }

    /**
     * Method getSourceHtml
     * @param evb The command handler currently belonging to the editor
     * @return The source html currently held by the editor.
     */
    public static String getSourceHtml(EditorCommandHandler evb) {
        return evb.sourcer().getContent();
    }

    /**
     * Selects the current word and returns its text.
     * @param evb The command handler currently belonging to the editor
     * @return the selected word.
     */

    public static String getSelectedWord(EditorCommandHandler evb) {
        final DesignPane designPane = evb.getEPane().getDesignPane();
        String result = "";
        try {
            // The word at the caret becomes the selection in the design pane, so this changes the
            // user's visible selection.
            SelectWordAction.selectWord(designPane);
            result = new SelectedTextFinder(designPane, evb.getEPane().getDocumentForUpdate(), evb).
                    getSelectedText();
        } catch (Exception e) {
            log.error("Unable to determine the selected word.", e);
        }
        return result;
    }


    /**
     * Dispatches the event to each listener in turn.
     */
    public static void dispatchEvent(TextEvent event, List<EventListener> listeners) {
        // Listeners are called in list order on the calling thread. An exception from one listener
        // stops the later ones and reaches the caller.
        for (final EventListener listener : listeners) {
            listener.raiseEvent(event);
        }
    }


    /**
     * @see TextEvent
     */
    public static boolean isEnterEvent(TextEvent evt) {
        // Both checks must hold: the command code must match and the key code must be
        // VK_UNDEFINED. With any defined key code the result is false.
        if (evt.getActionCommand()== 82) {
            if (evt.getExtraInt() == KeyEvent.VK_UNDEFINED) {
                return true;
            }
        }
        return false;
    }

}
