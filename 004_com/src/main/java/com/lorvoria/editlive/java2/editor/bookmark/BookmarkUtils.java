package com.lorvoria.editlive.java2.editor.bookmark;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.hyperlink.HyperLinkUtils;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.plugins.ErrorReporter;
import com.lorvoria.uitoolkit.dialog.DialogValidator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;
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
 * Methods for inserting, retreiving, and removing bookmarks.
 */
public class BookmarkUtils {
  private static final Log log = LogFactory.getLog(BookmarkUtils.class);
  /**
   * Each character is tested on its own with find(), so this decides per character whether it may
   * appear in a bookmark name.
   */
  private static final Pattern VALID_CHARACTERS = Pattern.compile("[A-Za-z0-9-_:.]");
  private static final AttributeSetFactory asf = new DefaultAttributeSetFactory();

  private BookmarkUtils() {
    // Utility class constructor
  }

  /**
   * Launch the bookmark wizard.
   *
   * @param modifier    The DocumentModifier for the HTMLPane.
   * @param htmlPane    The HTMLPane for which to modify bookmarks.
   * @param nemoursStyleName  The style to apply to the newly created bookmark.
   */
  public static void bookmarkAction(final DocumentModifier modifier, final HTMLPane htmlPane, final String nemoursStyleName, final boolean useNameInBookmarks) {
    // Pre-fills the dialog with the anchor name under the caret, or null when there is none.
    final String hrefValue = getBookmarkFromSelection(htmlPane);
    final InsertBookmarkDialog bookmarkDialog = new InsertBookmarkDialog(htmlPane, hrefValue);
    // Rejects a name already used as an id in the document, other than the bookmark under the
    // caret, shows the error, and keeps the dialog open.
    bookmarkDialog.addDialogValidator(new DialogValidator() {
      public boolean validate(JDialog dialog) {
        final InsertBookmarkDialog bookmarkDialog = (InsertBookmarkDialog) dialog;
        if (bookmarkDialog.getBookmarkText().equals(hrefValue)
            || !ElementUtils.idAlreadyExistsInDocument(bookmarkDialog.getBookmarkText(), htmlPane.getDocument())) {
          return true;
        } else {
          new ErrorReporter().showError(dialog, Languages.getString(1591));
          return false;
        }
      }
    });
    bookmarkDialog.addDialogSaveListener( new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Runs the cursor-based selection on every save. insertBookmark alone would do this only
        // when the selection is empty.
        HyperLinkUtils.selectBookmarkAtCursor(htmlPane);
        insertBookmark(bookmarkDialog.getBookmarkText(), modifier, htmlPane, nemoursStyleName, useNameInBookmarks);
      }
    });
    bookmarkDialog.setVisible(true);
    htmlPane.requestFocus();
  }

  /**
   *
   * @param hPane   The HTMLPane to get the bookmarks from.
   * @return  A List of bookmark names included in the HTMLPane.
   */
  public static List generateBookmarksList(JTextPane hPane) {
    // Stays empty when the document has no BODY element.
    List anchors = new ArrayList();
    Element root = hPane.getDocument().getDefaultRootElement();
    Element body = ElementUtils.getElementByTag(HTML.Tag.BODY, root);
    if(body != null)
      anchors = getBookmarks(body);
    return anchors;
  }

  /**
   * Collects the bookmark names of all elements under the given element.
   *
   * @param root  The element to search.
   * @return  A List of bookmark names.
   */
  static List getBookmarks(Element root) {
    List anchors = new ArrayList();
    // ElementIterator visits root and all its descendants. Names are collected in that order and
    // duplicates are kept.
    ElementIterator iter = new ElementIterator(root);
    Element node = iter.first();
    // The loop tests current() rather than node, and stops once next() runs past the last element.
    while (iter.current() != null) {
      AttributeSet attr = node.getAttributes();
      String name = getBookmarkNameFromAttributeSet(attr);
      if (name != null) {
        anchors.add(name);
      }
      node = iter.next();
    }
    return anchors;
  }

  /**
   *
   * @param htmlPane    The HTMLPane from which to get the bookmark.
   * @return  The bookmark in the current selection.
   */
  public static String getBookmarkFromSelection(JTextPane htmlPane) {
    String name = null;
    // Reads the A attribute of the caret's character attributes. NAME is preferred over ID here,
    // the opposite order from getBookmarkNameFromAttributeSet.
    AttributeSet attrs = (AttributeSet) htmlPane.getCharacterAttributes().
        getAttribute(HTML.Tag.A);
    if (attrs != null) {
      if (attrs.isDefined(HTML.Attribute.NAME)) {
        name = (String) attrs.getAttribute(HTML.Attribute.NAME);
      } else if (attrs.isDefined(HTML.Attribute.ID)) {
        name = (String) attrs.getAttribute(HTML.Attribute.ID);
      }
    }
    return name;
  }

  /**
   *
   * @param attr    The AttributeSet.
   * @return  The bookmark name in the AttributeSet.
   */
  public static String getBookmarkNameFromAttributeSet(AttributeSet attr) {
    // Only an anchor without HREF counts as a bookmark, so a link that also has a name or id
    // returns null. ID is preferred over NAME.
    AttributeSet inlineTagAttr = (AttributeSet) attr.getAttribute(HTML.Tag.A);
    if (inlineTagAttr != null) {
      String href = (String) inlineTagAttr.getAttribute(HTML.Attribute.HREF);
      if (href == null) {
        String id = (String) inlineTagAttr.getAttribute(HTML.Attribute.ID);
        String name = (String) inlineTagAttr.getAttribute(HTML.Attribute.NAME);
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
   * Determines if the AttributeSet contains bookmark attributes
   *
   * @param attr    The AttributeSet.
   */
  public static boolean isBookmark(AttributeSet attr) {
    return BookmarkUtils.getBookmarkNameFromAttributeSet(attr) != null;
  }

  /**
   * Removes the bookmark element from the current selection or cursor position.
   *
   * @param modifier   The DocumentModifier for the HTMLPane.
   * @param htmlPane    The HTMLPane from which to remove the bookmark.
   */
  public static void removeBookmark(DocumentModifier modifier, HTMLPane htmlPane) {
    int oldStart = htmlPane.getSelectionStart();
    int oldEnd = htmlPane.getSelectionEnd();
    // The selection is widened to the bookmark only for the removal; the original selection is
    // restored below whether or not a bookmark was found.
    HyperLinkUtils.selectBookmarkAtCursor(htmlPane);
    String name = BookmarkUtils.getBookmarkFromSelection(htmlPane);
    if (name != null) {
      Vector removeSet = new Vector();
      removeSet.add(HTML.Tag.A);
      // Adds an empty set and strips the A tag over the selected range.
      adjustCharacterAttributes(modifier, htmlPane, asf.ordered(), removeSet);
    }
    htmlPane.setSelectionStart(oldStart);
    htmlPane.setSelectionEnd(oldEnd);
  }

  private static void adjustCharacterAttributes(final DocumentModifier modifier, final HTMLPane htmlPane, final AttributeSet addSet, final Collection remove) {
    try {
      // A bad range is logged, not thrown, so callers carry on as if the call succeeded.
      modifier.adjustCharacterAttributes(htmlPane.getSelectionStart(), htmlPane.getSelectionEnd(), addSet, remove);
    } catch (BadLocationException e) {
      BookmarkUtils.log.error("Failed to remove bookmark.", e);
    }
  }

  /**
   * Inserts a Bookmark inplace of the current selection.
   *
   * @param bookmarkName    The name of the new bookmark.
   * @param modifier        The DocumentModifier for the HTMLPane.
   * @param textPane        The HTMLPane into which to insert the bookmark.
   * @param nemoursStyle    The Nemours style to apply to the newly created bookmark.
   * @param useNameInBookmarks Whether to write a NAME attribute in a bookmark
   */
  public static void insertBookmark(final String bookmarkName, final DocumentModifier modifier, final HTMLPane textPane, final String nemoursStyle, final boolean useNameInBookmarks) {
    // A collapsed selection takes its range from the bookmark at the cursor; an existing selection
    // is used as is.
    if (textPane.getSelectionStart() == textPane.getSelectionEnd()) {
      HyperLinkUtils.selectBookmarkAtCursor(textPane);
    }
    int selectionStart = textPane.getSelectionStart();
    int selectionEnd = textPane.getSelectionEnd();
    insertBookmarkAtLocation(bookmarkName, nemoursStyle, useNameInBookmarks, modifier, selectionStart, selectionEnd);
  }

  public static void insertBookmarkAtLocation(final String bookmarkName, final String nemoursStyle, final boolean useNameInBookmarks, final DocumentModifier modifier, final int selectionStart, final int selectionEnd) {
    MutableAttributeSet finalSet = asf.ordered();
    // An empty name leaves finalSet empty, so the call below only strips existing anchors from the
    // range.
    if (bookmarkName.length() > 0) {
      MutableAttributeSet valueSet = asf.ordered();
      // ID is always written and NAME only on request. For example, "top" gives id="top", plus
      // name="top" when useNameInBookmarks is set.
      if(useNameInBookmarks){
        valueSet.addAttribute(HTML.Attribute.NAME, bookmarkName);
      }

      valueSet.addAttribute(HTML.Attribute.ID, bookmarkName);
      if (nemoursStyle != null && nemoursStyle.length() > 0) {
        valueSet.addAttribute(HTML.Attribute.CLASS, nemoursStyle);
      }
      finalSet.addAttribute(HTML.Tag.A, valueSet);
    }
    // Anchors are removed under both the HTML.Tag.A key and the plain string "a", so neither form
    // survives over the range.
    Vector removeSet = new Vector();
    removeSet.add(HTML.Tag.A);
    removeSet.add("a");
    try {
      modifier.adjustCharacterAttributes(selectionStart, selectionEnd, finalSet, removeSet);
    }
    catch (BadLocationException e) {
      log.error("Error inserting bookmark", e);
    }
  }

  public static String getValidBookmarkName(String text) {
    StringBuffer name = new StringBuffer(text);
    for (int i = 0; i < name.length(); i++) {
      char c = name.charAt(i);
      if (!isValidBookmarkCharacter(c)) {
        name.deleteCharAt(i);
        // Steps back so the character that shifted into position i is tested too. For example, "a
        // b" becomes "ab" even with two spaces in a row.
        i--;
      }
    }
    return name.toString();
  }

  public static boolean isValidBookmarkCharacter(char c) {
    return VALID_CHARACTERS.matcher(String.valueOf(c)).find();
  }

  /**
   * Drops '#', '"' and '\'' and keeps every other character, as the bookmark name field needs.
   */
  public static String stripInvalidChars(String text) {
    return text.replaceAll("[#\"']", "");
  }

}
