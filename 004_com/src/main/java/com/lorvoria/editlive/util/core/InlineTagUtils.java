package com.lorvoria.editlive.util.core;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.CustomTagData;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.custom.CustomTagController;
import com.lorvoria.editlive.java2.editor.LorvoriaEditorKit;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.editorActions.SelectWordAction;

import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Finds the run of characters around a position that carry the same inline tag with matching
 * compared attributes. Each instance owns its attribute set factory.
 */
public class InlineTagUtils {
  private static final Log log = LogFactory.getLog(InlineTagUtils.class);

  private static final boolean SEARCH_FORWARD = true;
  private static final boolean SEARCH_BACKWARD = false;

  private final AttributeSetFactory asf = new DefaultAttributeSetFactory();

  /**
   * Selects the specified inline tag at the current cursor location.
   * If no tag range is found and the caret is next to non-whitespace text,
   * the word at the caret is selected instead.
   * 
   * @param htmlPane the HTML editor pane
   * @param tag the tag to be selected at the current location
   * @param validTagAttrs the attributes which must match for adjacent text to be
   *  treated as part of the same tag
   */
  public void selectTagAtCursor(JTextComponent htmlPane, HTML.Tag tag, List validTagAttrs) {
    // The pane's document must be an HTMLDocument.
    int[] bounds  = this.findTagAtLocation((HTMLDocument)htmlPane.getDocument(),
                          tag,
                          validTagAttrs,
                          htmlPane.getSelectionStart(),
                          htmlPane.getSelectionEnd());

    int start = bounds[0];
    int end   = bounds[1];

     // The word fallback runs only when the range is empty and there is non-whitespace on one side
     // of the caret. Otherwise the empty or found range is applied as the selection.
     if (start == end && (!DocumentUtils.checkWhiteSpaceAt(htmlPane, htmlPane.getCaretPosition() - 1)
                          ||
                          !DocumentUtils.checkWhiteSpaceAt(htmlPane, htmlPane.getCaretPosition()))) {
       // the tag range is empty, so fall back to selecting the word at the caret
       SelectWordAction selWord = new SelectWordAction();
       ActionEvent evt = new ActionEvent(htmlPane, ActionEvent.ACTION_PERFORMED, "selectWordAction");
       selWord.actionPerformed(evt);
     } else {
       htmlPane.setSelectionStart(start);
       htmlPane.setSelectionEnd(end);
     }
  }

  /**
   * Returns the beginning and end points of the selected tag element surrounding the current
   *  location of the cursor.
   * 
   * @param htmlDocument the HTML document holding the reference tag
   * @param tag the inline tag type to search for.
   * @param attributesToCompare the attributes which must be viewed as identical to the anchored
   *  tag for the resulting element to be included in the results array as part of
   *  the inline element.
   *
   * @return an array of integers [start, end] indicating the start of the inline tag and
   *  the end of the inline tag.
   */
  public int[] findTagAtLocation(HTMLDocument htmlDocument, HTML.Tag tag, List<?> attributesToCompare, int searchStart, int searchEnd) {
    int start = searchStart;
    int end   = searchEnd;
    int oldStart = start;
    int oldEnd   = end;
    
    // Both searches start from the original selection, so their order does not matter.
    end   = this.searchForEndOfTagInDirection(SEARCH_FORWARD,  htmlDocument, tag, attributesToCompare, oldStart, oldEnd);
    start = this.searchForEndOfTagInDirection(SEARCH_BACKWARD, htmlDocument, tag, attributesToCompare, oldStart, oldEnd);
    
    // Trailing BR characters are trimmed so the range does not end on a line break. The trim never
    // goes past start.
    while (end > start) {
      if (ElementUtils.getTag(htmlDocument.getCharacterElement(end - 1)) == HTML.Tag.BR) {
        end--;
      } else {
        break;
      }
    }

    // if the backward search ended beyond the original start position,
    // fall back to the original selection

      if (start > oldStart) {
        start = oldStart;
        end   = oldEnd;
      }

    return new int[] { start, end };
  }

  /**
   * Forward, this returns the offset after the last matching character; backward, the offset of
   * the first one.
   */
  private int searchForEndOfTagInDirection(boolean searchingForward,
                                           HTMLDocument doc, HTML.Tag tag, List<?> attributesToCompare, int oldStart, int oldEnd) {
    int current = oldStart;
    int bodyEnd = doc.getLength();
    int bodyStart = 0;
    Element body = ElementUtils.getBodyElement(doc);
    if (body != null) {
      bodyStart = body.getStartOffset();
    }

    boolean currentUpdated = false;
    AttributeSet    anchorSet;
    MutableAttributeSet refAtts;
    int increment;
    int newPosition;
    
    if (searchingForward) {
      increment   = 1;
      current = oldEnd;
      // With a selection the anchor is its last character. With a collapsed caret the forward
      // anchor is the caret and the backward one is caret-1. Example: caret 5 gives anchors 5 and
      // 4; selection 3..7 gives 6 and 3.
      if (oldStart != oldEnd) {
        current--;
        currentUpdated = true;
      }
      newPosition = current;
    } else {
      increment   = -1;
      newPosition = (oldStart == oldEnd ? current - 1 : current);
    }
    
    // Newlines are skipped against the search direction so the anchor is a real character, not a
    // paragraph terminator.
    newPosition = skipNewlineCharacters(doc, newPosition, -increment);
    refAtts         = asf.clone(doc.getCharacterElement(newPosition).getAttributes());
    anchorSet       = (AttributeSet)refAtts.getAttribute(tag);
    
    while(true) {
      int preSkipPosition = newPosition;
      // Skipping newlines in the search direction lets a run continue across paragraph breaks.
      newPosition = skipNewlineCharacters(doc, newPosition, increment);
        
      if (outsidePosition(newPosition, bodyStart, bodyEnd)) {
        if(!outsidePosition(preSkipPosition, bodyStart, bodyEnd)){
          // element is the last element before the newline
          // and whitespace, so stop at the position before the skip.
          current = preSkipPosition;
          currentUpdated = false;

        }else{
          // Both positions are outside the body, so the result is clamped to the nearer body
          // bound.
          current = findExceededBodyLimit(preSkipPosition, bodyStart, bodyEnd);
        }
        break;
      }
      refAtts = asf.clone(doc.getCharacterElement(newPosition).getAttributes());
      AttributeSet tagAttributes = (AttributeSet)refAtts.getAttribute(tag);
      // The search stops at the first character that lacks the tag or differs in any compared
      // attribute. current stays on the last match.
      if (tagAttributes == null || !attributeSetsMatch(anchorSet, tagAttributes, attributesToCompare.toArray())) {
        break;
      } else {
        current = newPosition;
        currentUpdated = true;
        if (refAtts.getAttribute(tag) != null) {
          // only replace the reference when the tag attribute is present
          anchorSet = (AttributeSet)refAtts.getAttribute(tag);          
        }
      }
      
      newPosition += increment;
    }
    
    // The forward end is exclusive, hence the +1. It is not added at the body end, or when the
    // stop came from the body-edge branch, which clears currentUpdated.
    if(searchingForward && currentUpdated && (current < bodyEnd)){
      // When going forwards the caret position should be after the
      // final character in the element
      current++;
    }

    return current;
  }

  private boolean outsidePosition(int position, int start, int end) {
    // The end is exclusive: position == doc length is outside.
    return position < start || position >= end;
  }

  /**
   * A bad location, negative or past the end, stops the loop and returns that offset. The caller's
   * outsidePosition test then catches it.
   */
  int skipNewlineCharacters(Document document, int position, int increment) {
    int newPosition = position;
    try {
      while (document.getText(newPosition, 1).equals("\n")) {
        newPosition += increment;
      }
    } catch (BadLocationException e) {
      log.debug("Unable to get text at current position (" + newPosition + ").");
    }
    return newPosition;
  }

  boolean attributeSetsMatch(AttributeSet set1, AttributeSet set2, Object[] attributes) {
    // An empty attribute list always matches.
    for (Object attribute : attributes) {
      if (!attributesMatch(set1, set2, attribute)) {
        return false;
      }
    }
    return true;
  }

  boolean attributesMatch(AttributeSet set1, AttributeSet set2, Object attrName) {
    Object attr1 = getAttributeIfDefined(set1, attrName);
    Object attr2 = getAttributeIfDefined(set2, attrName);
    // An attribute missing from both sets counts as equal.
    return attr1 == null ? attr2 == null : attr1.equals(attr2);
  }

  Object getAttributeIfDefined(AttributeSet set, Object attrName) {
    // isDefined checks only this set, without resolving parents, so inherited values are treated
    // as absent.
    return set.isDefined(attrName) ? set.getAttribute(attrName) : null;
  }

  int findExceededBodyLimit(int newPosition, int bodyStart, int bodyEnd) {
    return newPosition < bodyStart ? bodyStart : bodyEnd;
  }

  /**
   * Removes the A tag and custom tags that break out of inline tags from the
   * input attributes when the caret is no longer inside them, so that new text
   * does not inherit them.
   *
   * @param htmlPane the HTML pane to break out of the tags
   * @param customTagController the controller holding the custom tag definitions
   */
  public void breakOutOfInlineTagsIfRequired(HTMLPane htmlPane, CustomTagController customTagController) {
    // These are the live input attributes, so removing a tag here changes what newly typed text
    // inherits.
    MutableAttributeSet attr = htmlPane.getInputAttributes();

    // A is always checked; custom tags are checked only when their behaviour asks to break out.
    checkForEndOfTagAndUpdateAttributesIfRequired(attr, HTML.Tag.A, htmlPane);

    Enumeration attributeNames = attr.getAttributeNames();

    Map<HTML.Tag,CustomTagData> customViews = customTagController.getCustomViews();
    while (attributeNames.hasMoreElements()) {
      Object tagObject = attributeNames.nextElement();
      if (tagObject instanceof HTML.Tag) {
        HTML.Tag tag = (HTML.Tag) tagObject;
        if (customViews.containsKey(tag)) {
          CustomTagData tagData = customViews.get(tag);
          if (tagData.getBehaviour().isBreakOutOfInlineTag()) {
            checkForEndOfTagAndUpdateAttributesIfRequired(attr, (HTML.Tag) tagObject, htmlPane);
          }
        }
      }
    }
  }

  private void checkForEndOfTagAndUpdateAttributesIfRequired(MutableAttributeSet attr, HTML.Tag tag, HTMLPane htmlPane) {
    if (attr.getAttribute(tag) != null) {
      boolean breakOut = true;
      LorvoriaHTMLDocument htmlDoc = htmlPane.getLorvoriaDocument();
      int caretPosition = htmlPane.getCaretPosition();
      Element pElement = htmlDoc.getParagraphElement(caretPosition);

      // The tag is kept in any of three cases. First, the character at the selection end carries
      // it and the caret is not at paragraph start. Second, at paragraph start, caret-2 (the
      // previous paragraph's last character, before its newline) has the same tag set. Third, at
      // paragraph end, caret+1 (past the newline) has it.
      try {
        if (htmlDoc.getCharacterElement(htmlPane.getSelectionEnd()).getAttributes().getAttribute(tag) != null && ! atStartOfElement(pElement, caretPosition)) {
          breakOut = false;
        }
        if (atStartOfElement(pElement, caretPosition) && attributesSetsMatchForTagAtCharacterAtPosition(attr, tag, htmlDoc, caretPosition - 2)) {
          breakOut = false;
        }
        if (atEndOfElement(pElement, caretPosition) && attributesSetsMatchForTagAtCharacterAtPosition(attr, tag, htmlDoc, caretPosition + 1)) {
          breakOut = false;
        }
      } catch (IllegalArgumentException ex) {
        ex.printStackTrace();
        // A position the document rejects always breaks out.
        breakOut = true;
      }

      if (breakOut) {
        attr.removeAttribute(tag);
      }
    } else if (attr.getAttribute(tag) == null && htmlPane.getCharacterAttributes().getAttribute(tag) != null) {
      // The tag is absent from the input attributes but present at the caret, so the kit
      // recomputes the input attributes.
      LorvoriaEditorKit htmlKit = (LorvoriaEditorKit) htmlPane.getEditorKit();
      htmlKit.updateInputAttributes(htmlPane);
    }
  }

  private boolean atEndOfElement(Element pElement, int caretPosition) {
    // endOffset-1 is the paragraph's own trailing newline.
    return pElement.getEndOffset() - 1 == caretPosition;
  }

  private boolean atStartOfElement(Element pElement, int position) {
    return pElement.getStartOffset() == position;
  }

  private boolean attributesSetsMatchForTagAtCharacterAtPosition(MutableAttributeSet attr, HTML.Tag tag, LorvoriaHTMLDocument htmlDoc, int position) {
    return getTagAttributeSetFromCharElement(htmlDoc, tag, position) != null && getTagAttributeSetFromCharElement(htmlDoc, tag, position).equals(attr.getAttribute(tag));
  }

  private Object getTagAttributeSetFromCharElement(LorvoriaHTMLDocument htmlDoc, HTML.Tag tag, int position) {
    return htmlDoc.getCharacterElement(position).getAttributes().getAttribute(tag);
  }
  
}
