/*
 * Reports the paragraph alignment at the selection as a single event whose type is the alignment
 * code itself. Codes are 17, 18, 19 and 364 for left, center, right and justify, or 16 when
 * nothing is found. The CSS text-align of the paragraph is checked first, then its HTML align
 * attribute, then the styles of elements walking up from the character at selection start.
 */
package com.lorvoria.editlive.java2.editor.events;

import com.lorvoria.editlive.common.EditLiveUtils;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.events2.TextEventFactory;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.EditorStyleSheet;
import com.lorvoria.editlive.model.html.SectionTag;
import com.lorvoria.editlive.ui.pane.EditorPane;

import java.util.Collection;
import java.util.Collections;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public final class ParagraphAlignmentEvents implements EventProvider {

  @Override
  public final Collection<TextEvent> createEvents(EditorPane editorPane) {
    AttributeSet paragraphAttributeSet = editorPane.getParagraphAttributes();
    int alignmentType = alignmentOf(paragraphAttributeSet);
    // The HTML align attribute is read only when CSS text-align is absent or unrecognised, since
    // either case yields 16.
    if (alignmentType == 16) {
      alignmentType = paragraphAttributeSet.isDefined(HTML.Attribute.ALIGN)
        ? alignmentOfValue(paragraphAttributeSet.getAttribute(HTML.Attribute.ALIGN))
        : alignmentType;
    }
    // The walk starts at the character element, so inline styles count before block ones.
    if (alignmentType == 16) {
      // walk up from the caret until an alignment is found or a table cell or section is reached
      EditorDocument editorDocument = editorPane.getEditorDocument();
      Element characterElement = editorDocument.getCharacterElement(editorPane.getSelectionStart());
      while (characterElement != null) {
        alignmentType = alignmentOf(((EditorStyleSheet) editorDocument.getStyleSheet()).getElementStyles(characterElement));
        if (alignmentType != 16)
          break;
        HTML.Tag htmlTag = EditLiveUtils.getHtmlTag(characterElement);
        // Stopping at a TD or section keeps alignment from being inherited past a cell or section.
        // The result stays 16 if those have none.
        boolean htmlTableCellAlignTag = htmlTag == HTML.Tag.TD || SectionTag.isSection(htmlTag);
        if (htmlTableCellAlignTag)
          break;
        characterElement = characterElement.getParentElement();
      }
    }
    return Collections.singletonList(TextEventFactory.newEvent(alignmentType));
  }

  @Override
  public final void reset() {
  }

  /**
   * Returns 16 when no text alignment is set.
   */
  private static int alignmentOf(final AttributeSet attributeSet) {
    // A missing value gives 16. A present value is matched by its string form.
    Object textAlignValue = attributeSet.getAttribute(CSS.Attribute.TEXT_ALIGN);
    return(textAlignValue == null ?
      16 :
      alignmentOfValue(textAlignValue));
  }

  /**
   * Matching is exact and case-sensitive, so "Center" or "start" falls through to 16.
   */
  private static int alignmentOfValue(final Object obj) {
    return ("left".equals(obj.toString()))
      ? 17
      : ("center".equals(obj.toString()))
      ? 18
      : ("right".equals(obj.toString()))
      ? 19
      : ("justify".equals(obj.toString()))
      ? 364
      : 16;
  }

}
