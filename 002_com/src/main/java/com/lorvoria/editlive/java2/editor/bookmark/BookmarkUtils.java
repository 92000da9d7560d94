package com.lorvoria.editlive.java2.editor.bookmark;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditLiveUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.attributes.map.MapAttributeSet;
import com.lorvoria.editlive.java2.editor.hyperlink.HyperlinkEditor;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.plugins.ErrorReporter;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.either.NonBlankString;
import com.lorvoria.either.Option2;
import com.lorvoria.dialog.CloseCheck;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Utility functions for bookmarks.
 */
public final class BookmarkUtils {
    private static final Log log = LogFactory.getLog(BookmarkUtils.class);
    /**
     * stripInvalidChars drops every character matched here: '#', the double quote and the single
     * quote.
     */
    private static final Pattern invalidCharPattern = Pattern.compile("[#\"']");

    private BookmarkUtils() {
    }

    /**
     * Shows a dialog for inserting a bookmark.
     *
     * @param docModifier The document modifier to use to add bookmark markup to the document.
     * @param pane        The EditorPane in which the bookmark will be inserted.
     * @param addClassOpt An optional class to add to the new bookmark.
     * @param namedAsAttributeOption True if anchors with attribute 'name' should be added to new bookmarks.
     */
    public static void showBookmarkDialog(final DocumentModifier docModifier, final EditorPane pane, final Option2<NonBlankString> addClassOpt, final boolean namedAsAttributeOption) {
        // Read before the dialog opens so it can be prefilled with the bookmark under the caret.
        // This is null when the caret is not inside an anchor with a name or id.
        final String caretBookmark = getCaretBookmarkName(pane);
        final Option2<NonBlankString> addClass = addClassOpt;
        final boolean namedAsAttribute = namedAsAttributeOption;
        final BookmarkDialog bookmarkDialog = new BookmarkDialog(pane, caretBookmark);

        bookmarkDialog.setValidator(new CloseCheck() {
            @Override
            public final boolean canClose(final JDialog dialog) {
                final String s = ((BookmarkDialog) dialog).getBookmarkName();

                // Returning false keeps the dialog open, so a name already used in the document,
                // other than the bookmark under the caret, is refused with an error.
                if ((caretBookmark == null || !caretBookmark.equals(s))
                        && EditLiveUtils.isNameInUse(s, pane.getDocument())) {
                    final ErrorReporter errorReporter = new ErrorReporter();

                    errorReporter.showError(dialog, Languages.getString(1591));
                    return false;
                }
                return true;
            }
        });

        bookmarkDialog.addOkListener(new ActionListener() {
            @Override
            public final void actionPerformed(final ActionEvent event) {
                HyperlinkEditor.scanHyperlinks(pane);

                String bookmarkName = bookmarkDialog.getBookmarkName();
                insertBookmarkAtSelection(bookmarkName, docModifier, pane, addClass, namedAsAttribute);
            }
        });

        bookmarkDialog.setVisible(true);
        pane.requestFocus();
    }

    /**
     * Returns each bookmark name once, in document order. Anchors with an href are not bookmarks.
     * The list is empty when the document has no body element.
     */
    public static List<String> getBookmarkNames(final JTextPane pane) {
        final Element rootElement = pane.getDocument().getDefaultRootElement();
        final Element bodyElement = EditLiveUtils.findElement(HTML.Tag.BODY, rootElement);

        if (bodyElement == null) {
            return Collections.emptyList();
        } else {
            final List<String> names = new ArrayList<String>(10);
            final ElementIterator itr = new ElementIterator(bodyElement);
            Element elem = itr.first();

            // The loop is driven by the iterator, and elem always equals itr.current() inside it.
            while (itr.current() != null) {
                // check to see if it is an A element
                final String name = getBookmarkName(elem.getAttributes());
                // Duplicate names are skipped, so a name used twice is listed once. contains is a
                // linear scan.
                if (name != null && !names.contains(name)) {
                    names.add(name);
                }

                elem = itr.next();
            }

            return names;
        }
    }

    /**
     * Here name wins over id, while getBookmarkName prefers id. For <a name="x" id="y"> this
     * returns "x" and getBookmarkName returns "y".
     */
    private static String getCaretBookmarkName(final JTextPane pane) {
        final AttributeSet charAtts = pane.getCharacterAttributes();
        final AttributeSet attributeSet = (AttributeSet) charAtts.getAttribute(HTML.Tag.A);
        String bookmarkName = null;

        if (attributeSet != null) {
            if (attributeSet.isDefined(HTML.Attribute.NAME)) {
                bookmarkName = (String) attributeSet.getAttribute(HTML.Attribute.NAME);
            } else if (attributeSet.isDefined(HTML.Attribute.ID)) {
                bookmarkName = (String) attributeSet.getAttribute(HTML.Attribute.ID);
            }
        }
        return bookmarkName;
    }

    /**
     * Only an anchor without an href counts. It yields id if present, else name, else null.
     */
    private static String getBookmarkName(final AttributeSet attSet) {
        final AttributeSet elem = (AttributeSet) attSet.getAttribute(HTML.Tag.A);

        if (elem != null) {
            final String href = (String) elem.getAttribute(HTML.Attribute.HREF);

            if (href == null) {
                final String id = (String) elem.getAttribute(HTML.Attribute.ID);
                final String name = (String) elem.getAttribute(HTML.Attribute.NAME);

                if (id != null) {
                    return id;
                } else if (name != null) {
                    return name;
                }
            }
        }

        return null;
    }

    /**
     * Find out if the specified attributes represent a bookmark.
     *
     * @param attrs The attributes to query
     *
     * @return True if the specified attributes represent a bookmark. False otherwise.
     */
    public static boolean isBookmark(final AttributeSet attrs) {
        return getBookmarkName(attrs) != null;
    }

    /**
     * The selection is saved before anything else and restored at the end, so the pane keeps the
     * selection it started with.
     */
    public static void removeBookmark(final DocumentModifier docModifier, final EditorPane pane) {
        int selectionStart = pane.getSelectionStart();
        int selectionEnd = pane.getSelectionEnd();
        HyperlinkEditor.scanHyperlinks(pane);
        
        String caretBookmark = getCaretBookmarkName(pane);
        if (caretBookmark != null) {
            List<Object> elementList = new ArrayList<Object>();
            elementList.add(HTML.Tag.A);

            // An empty set with A in the element list strips the anchor without adding a new one.
            MutableAttributeSet attSet = new MapAttributeSet();

            try {
                docModifier.adjustCharacterAttributes(pane.getSelectionStart(), pane.getSelectionEnd(), attSet, elementList);
            } catch (BadLocationException e) {
                log.error("Failed to remove bookmark.", e);
            }
        }
        
        pane.setSelectionStart(selectionStart);
        pane.setSelectionEnd(selectionEnd);
    }

    /**
     * @see #insertBookmark(String, Option2, boolean, DocumentModifier, int, int)
     */
    public static void insertBookmarkAtSelection(
            final String bookmarkName, final DocumentModifier docModifier,
            final EditorPane pane,
            final Option2<NonBlankString> addClassOpt, boolean namedAsAttribute) {

        // Hyperlinks are scanned only when the selection is collapsed to a caret.
        if (pane.getSelectionStart() == pane.getSelectionEnd()) {
            HyperlinkEditor.scanHyperlinks(pane);
        }

        insertBookmark(bookmarkName, addClassOpt, namedAsAttribute, docModifier, pane.getSelectionStart(), pane.getSelectionEnd());
    }

    /**
     * Insert a bookmark using the specified name over the indices specified. If the bookmark name is empty, this
     * simply removes any existing bookmark.
     *
     * @param bookmarkName   The name of the anchor given to the bookmark
     * @param addClassOpt    An optional class to add to the anchor.
     * @param namedAsAttribute True if anchors with attribute 'name' should be added for the new bookmark.
     * @param docModifier    The document modifier to be used to add the HTML markup to the document
     * @param startIndex     The start index to insert the bookmark
     * @param endIndex       The end index to insert the bookmark
     */
    public static void insertBookmark(final String bookmarkName, final Option2<NonBlankString> addClassOpt, final boolean namedAsAttribute, final DocumentModifier docModifier, final int startIndex, final int endIndex) {
        MutableAttributeSet attSet = new MapAttributeSet();

        // An empty name leaves attSet empty, so the adjust call below only removes anchors. A null
        // name throws NullPointerException.
        if (!bookmarkName.isEmpty()) {
            MutableAttributeSet atts = new MapAttributeSet();

            // id is always written. name is added only on request, so both carry the same value.
            if (namedAsAttribute) {
                atts.addAttribute(HTML.Attribute.NAME, bookmarkName);
            }

            atts.addAttribute(HTML.Attribute.ID, bookmarkName);

            // The body runs for the class held in addClassOpt, if there is one.
            for (final NonBlankString cls : addClassOpt) {
                atts.addAttribute(HTML.Attribute.CLASS, cls.toString());
            }

            attSet.addAttribute(HTML.Tag.A, atts);
        }

        List<Object> elementList = new ArrayList<Object>();
        elementList.add(HTML.Tag.A);
        // Both the tag object and the plain string "a" are listed, so anchors keyed either way are
        // replaced.
        elementList.add("a");

        try {
            // This handles the case where either ID or NAME is set up, as well as the case where
            // they need removing (i.e. the name/ID is empty)
            docModifier.adjustCharacterAttributes(startIndex, endIndex, attSet, elementList);
        } catch (BadLocationException e) {
            // Bad indices are only logged, so callers get no signal that nothing was inserted.
            log.error("Error inserting bookmark", e);
        }
    }

    /**
     * Keeps every other character in order; for example "a#b'c" becomes "abc". Null text throws
     * NullPointerException.
     */
    public static String stripInvalidChars(String text) {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < text.length(); ++i) {
            char ch = text.charAt(i);
            Matcher matcher = invalidCharPattern.matcher(String.valueOf(ch));

            if (!matcher.find()) {
                builder.append(ch);
            }
        }

        return builder.toString();
    }
}
