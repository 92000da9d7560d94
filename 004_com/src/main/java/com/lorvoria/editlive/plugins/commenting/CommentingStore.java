package com.lorvoria.editlive.plugins.commenting;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.util.core.URLUtils;

import java.awt.Color;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JTextPane;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Handles retrieval and storage of comments in an XHTML document.
 * Comments are stored as JSON in the data attribute of the comment tag.
 */
public class CommentingStore {

  private static final Log log = LogFactory.getLog(CommentingStore.class);
  /**
   * The range storeComments writes to, set through setStartAndEnd. Both start at 0, so
   * storeComments does nothing until a non-empty range is set.
   */
  private int start;
  private int end;

  HTML.Tag commentTag;
  /**
   * Converts comments to and from JSON attributes.
   */
  final CommentingJSONManipulator jsonManipulator;

  ELJBean bean;

  private final JTextPane htmlPane;

  /**
   * Maps Color to String.
   */
  Map<Color, String> colorMap;

  /**
   * Listens for document changes.
   */
  DocumentListener docListener;


  public CommentingStore(HTML.Tag commentTag, CommentingJSONManipulator jsonManipulator, ELJBean bean, JTextPane pane) {
    this.commentTag = commentTag;
    this.jsonManipulator = jsonManipulator;
    this.bean = bean;
    this.htmlPane = pane;

    initialiseColorMap();
  }

  public void init() {
    List<Element> allCommentElements = getAllCommentsInDocument();
    applyStylesToDocument(allCommentElements);
  }

  /**
   * Returns a list of (ordered) comments on the selected text.
   *
   * @param selectionStart the start offset of the text selected
   * @param selectionEnd   the end offset of the selected text
   * @return an ordered collection of comments for the selected text
   */
  List<CommentData> getCommentsOnSelectedText(final int selectionStart,
                                              final int selectionEnd) {

    // Walks character runs from the start until one reaches the end. The first run is always read,
    // even when start equals end. For runs at 0 to 5, 5 to 9 and 9 to 14 and a selection from 3 to
    // 10, all three runs are read.
    DocumentManager manager = bean.getDocumentManager();
    Element element = manager.getCharacterElement(selectionStart);
    boolean foundLastElement = false;
    // The set drops comments repeated across runs, and the list is then sorted by CommentData's
    // natural order.
    Set<CommentData> commentsSet = new HashSet<CommentData>();

    while (!foundLastElement) {
      commentsSet.addAll(getCommentsFromElement(element));
      if (element.getEndOffset() >= selectionEnd) {
        foundLastElement = true;
      } else {
        element = manager.getCharacterElement(element.getEndOffset());
      }
    }

    List<CommentData> commentsList = new ArrayList<CommentData>(commentsSet);
    Collections.sort(commentsList);
    return commentsList;
  }


  public Color getCommentColor(Element element) {
    List<CommentData> comments = getCommentsFromElement(element);
    // Returns null when there are no comments; otherwise the colour comes from the first comment's
    // author only.
    if (comments.isEmpty()) {
      return null;
    }

    CommentData firstComment = comments.get(0);
    return getCommentingColor(firstComment.getAuthor());
  }

  List<CommentData> getCommentsFromElement(Element element) {
    // The comment tag's attributes are stored as a nested AttributeSet under the tag key.
    AttributeSet commentAttrs = (AttributeSet) element.getAttributes().getAttribute(commentTag);
    return getCommentsFromAttributeSet(commentAttrs);
  }

  private List<CommentData> getCommentsFromAttributeSet(AttributeSet commentAttrs) {
    List<CommentData> commentsList = new ArrayList<CommentData>();
    // An element without the comment tag gives an empty list.
    if (commentAttrs != null) {
      String comments = (String) commentAttrs.getAttribute(HTML.Attribute.DATA);
      commentsList = jsonManipulator.getCommentDataFromString(
          comments);
    }
    return commentsList;
  }

  /**
   * Stores the supplied comments against the selection, overwrites any existing comments irrespective of author.
   *
   * @param comments the comments to add
   */
  public void storeComments(final List<CommentData> comments) {
    // For an empty range nothing changes and no events are broadcast.
    if (start != end) {
      bean.getEventBroadcaster().broadcastSimpleEvent(199);
      bean.getEventBroadcaster().broadcastSimpleEvent(232);
      // The listener is detached during this store's own attribute change and re-attached
      // afterwards.
      htmlPane.getDocument().removeDocumentListener(docListener);

      MutableAttributeSet addAttrs = new SimpleAttributeSet();
      // With an empty comment list, addAttrs stays empty and the tag is only removed, which clears
      // the comments on the range.
      if (!comments.isEmpty()) {
        AttributeSet commentAttrs = jsonManipulator.getAttributesFromComments(comments);
        commentAttrs = getStyleForComments(comments, commentAttrs);

        addAttrs.addAttribute(commentTag, commentAttrs);
      }

      // The existing comment tag is removed first, so new comments replace old ones instead of
      // merging.
      Collection<HTML.Tag> remove = new Vector<HTML.Tag>();
      remove.add(commentTag);

      DocumentModifier documentModifier = getBean().getDocumentModifier();
      try {
        // Pause is paired with resume in finally, so tracking resumes even when the change fails.
        documentModifier.pauseTracking();
        addCommentToDocument(addAttrs, remove, documentModifier);
      } catch (BadLocationException e) {
        // A failure is only logged, and the events below are still broadcast.
        CommentingPlugin.log.debug("Error adding comments to character attributes. Comments will not be stored.");
      } finally {
        documentModifier.resumeTracking();
      }

      htmlPane.getDocument().addDocumentListener(docListener);
      bean.getEventBroadcaster().broadcastSimpleEvent(233);
    }
  }

  void addCommentToDocument(MutableAttributeSet addAttrs, Collection<HTML.Tag> remove, DocumentModifier documentModifier) throws BadLocationException {
    documentModifier.adjustCharacterAttributes(start,
        end, addAttrs, remove);
  }

  /**
   * Removes all comments from the document.
   */
  public void removeAllComments() {
    bean.getEventBroadcaster().broadcastSimpleEvent(199);
    bean.getEventBroadcaster().broadcastSimpleEvent(232);

    // Covers the whole body range.
    Element bodyElement = bean.getDocumentManager().getBodyElement();
    int startOffset = bodyElement.getStartOffset();
    int endOffset = bodyElement.getEndOffset();

    Set<HTML.Tag> remove = Collections.singleton(commentTag);

    DocumentModifier documentModifier = getBean().getDocumentModifier();
    try {
      documentModifier.pauseTracking();
      getBean().getDocumentModifier().adjustCharacterAttributes(startOffset, endOffset, new SimpleAttributeSet(), remove);
    } catch (BadLocationException e) {
      CommentingPlugin.log.debug("Error removing comments from document.");
    } finally {
      documentModifier.resumeTracking();
    }

    bean.getEventBroadcaster().broadcastSimpleEvent(233);
  }

  /**
   * Returns a list of elements that have comments.
   *
   * @return a list of elements that have comments
   */
  List<Element> getAllCommentsInDocument() {
    List<Element> elementList = new ArrayList<Element>();
    ElementIterator elementIterator = new ElementIterator(htmlPane.getDocument());
    // The first next() moves to the root element, so the root is also checked.
    elementIterator.next();
    while (elementIterator.current() != null) {
      Element element = elementIterator.current();
      AttributeSet elemAtts = element.getAttributes();
      AttributeSet attributeSet = (AttributeSet) elemAtts.getAttribute(commentTag);
      if (attributeSet != null) {
        elementList.add(element);
      }
      elementIterator.next();
    }
    return elementList;
  }

  /**
   * Each author has a color, and this color is dependent on the author's name.
   * That color must be part of the stylesheet for the given author, so add it in
   * here.
   *
   * @param allCommentElements a list of all elements containing comments in this document
   */
  void applyStylesToDocument(List<Element> allCommentElements) {
    // With no comment elements, no events are broadcast and styles are not notified.
    if (!allCommentElements.isEmpty()) {
      bean.getEventBroadcaster().broadcastSimpleEvent(232);
      for (final Element el : allCommentElements) {
        AttributeSet commentAttrs = (AttributeSet) el.getAttributes().getAttribute(commentTag);
        insertNewUserInStylesheet(commentAttrs);
      }
      // Style changes are notified once, after all author styles have been added.
      bean.getStyleManager().notifyOfStyleChanges();
      bean.getEventBroadcaster().broadcastSimpleEvent(233);
    }
  }

  /**
   * Adds a temporary style for the comment author named in the class attribute.
   */
  void insertNewUserInStylesheet(AttributeSet commentAttrs) {
    if (commentAttrs != null) {
      String classAttr = (String) commentAttrs.getAttribute(HTML.Attribute.CLASS);
      if (classAttr != null) {
        try {
          // The class is "lorvoria-comment-" plus the encoded author, as built in
          // getStyleForComments. For "lorvoria-comment-jo" the author is "jo".
          String author = URLUtils.decode(classAttr.substring("lorvoria-comment-".length()),
              jsonManipulator.encoding);

          Color colorForUser = getBean().getOperationManager().getColorForUser(author);
          String colorForUserHex = getHexColor(colorForUser);
          // Adds a rule such as ".lorvoria-comment-jo" with a background-color taken from the
          // author's colour.
          bean.getStyleManager().addTemporaryStyle('.' + classAttr, "background-color: #"
              + colorForUserHex);
        } catch (UnsupportedEncodingException e) {
          log.debug("Unable to URL decode the username from class: " + classAttr);
        }
      }
    }
  }

  /**
   * Basically load the known TC colors into the color map.
   */
  void initialiseColorMap() {
    colorMap = new HashMap<Color, String>();
    // These colours map to fixed strings; any other colour is derived in getHexColor.
    colorMap.put(new Color(0x3366FF), "3366FF");
    colorMap.put(new Color(0xDD2D32), "EEB4B4");
    colorMap.put(new Color(0x4EE257), "A6D785");
    colorMap.put(new Color(0x6711FF), "EAADEA");
    colorMap.put(new Color(0xFEA746), "FFDAB9");
    colorMap.put(new Color(0x865357), "CDAF95");
    colorMap.put(new Color(0xA2BD90), "C1CDC1");
  }

  /**
   * Return a hex string for the supplied color.
   *
   * @param colorForUser the color to map
   * @return a hex string representing this color
   */
  String getHexColor(Color colorForUser) {
    String hexColor = colorMap.get(colorForUser);
    if (hexColor == null) {
      // If not in my hashmap (see above), we've discovered a new color - use a variant of the color.
      Color brighter = colorForUser.brighter().brighter();
      hexColor = Integer.toHexString(brighter.getRGB()).substring(2);
    }
    return hexColor;
  }

  /**
   * Map a TC color to a standard Java color.
   *
   * @param author the name of the author
   * @return a color representation for the passed in author
   */
  Color getCommentingColor(String author) {
    Color tcColor = getBean().getOperationManager().getColorForUser(
        author);
    String hexColor = getHexColor(tcColor);

    Color commentingColor;
    try {
      // Parses the hex string back to a colour; a string that is not hex gives white.
      int rgb = Integer.parseInt(hexColor, 16);
      commentingColor = new Color(rgb);
    } catch (NumberFormatException e) {
      commentingColor = Color.WHITE;
    }
    return commentingColor;
  }

  /**
   * Returns the bean.
   *
   * @return the containing bean
   */
  ELJBean getBean() {
    return bean;
  }

  /**
   * Adds a class for the author of the first comment to the comment attributes.
   *
   * @return the comment attributes with the class added
   * @param comments     the comments, the first of which gives the author
   * @param commentAttrs the current comment attributes
   */
  AttributeSet getStyleForComments(List<CommentData> comments, AttributeSet commentAttrs) {
    // comments must be non-empty, and commentAttrs must be mutable or the cast throws
    // ClassCastException.
    CommentData firstComment = comments.get(0);

    String prefix = "lorvoria-comment-";
    String className = prefix + URLUtils.encode(firstComment.getAuthor(), jsonManipulator.encoding);
    MutableAttributeSet.class.cast(commentAttrs).addAttribute(HTML.Attribute.CLASS, className);

    // The style is registered now, so a new comment is coloured immediately.
    insertNewUserInStylesheet(commentAttrs);
    return commentAttrs;
  }

  /**
   * Updates the start and end points to the bounds of the comment tag at the given location.
   *
   * @param startPosition the start of the selected text
   * @param endPosition   the end of the seleted text
   */
  void updateStartAndEnd(int startPosition, int endPosition) {
    int[] bounds = getBounds(startPosition, endPosition);
    setStartAndEnd(bounds[0], bounds[1]);
  }

  /**
   * Returns the bounds as an array of start then end, which updateStartAndEnd applies.
   */
  int[] getBounds(int startPosition, int endPosition) {
    List<?> validTagAttrs = getCommentTagAttributes();
    return bean.getEditorActions().findTagAtLocation(commentTag, validTagAttrs, startPosition, endPosition);
  }

  public void setStartAndEnd(int start, int end) {
    this.start = start;
    this.end = end;
  }

  /**
   * Returns a new list on every call; comment tags are matched on the data attribute only.
   */
  public List<?> getCommentTagAttributes() {
    List<Object> validTagAttrs = new ArrayList<Object>();
    validTagAttrs.add(HTML.Attribute.DATA);
    return validTagAttrs;
  }

  public int getStart() {
    return start;
  }

  public int getEnd() {
    return end;
  }

  /**
   * Holds one listener; a later call replaces the earlier one, and storeComments detaches and
   * re-attaches only this one.
   */
  public void addDocumentListener(DocumentListener docListener) {
    this.docListener = docListener;
  }

}
