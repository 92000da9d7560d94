package com.lorvoria.editlive.java2.editor.format;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.EditorHtmlWriter;
import com.lorvoria.editlive.java2.editor.OperationStyleSheet;
import com.lorvoria.editlive.java2.editor.bidi.BidiUtils;
import com.lorvoria.editlive.java2.editor.caret.EditorCaret;
import com.lorvoria.editlive.java2.editor.css.LengthValue;
import com.lorvoria.editlive.java2.editor.lists.ListActions;
import com.lorvoria.editlive.java2.editor.table.CssLength;
import com.lorvoria.editlive.java2.editor.html.style.sets.AttributeSetImpl;
import com.lorvoria.editlive.ui.pane.EditorPane;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Indents and unindents the current paragraphs (including tables).
 *
 */
public final class IndentActions {

  private static final Log log = LogFactory.getLog(IndentActions.class);

  // Utility class
  private IndentActions() {}

  /**
   * Indents the selection. This could applied to list elements or other types of block such as
   * a paragraph or table.
   *
   * @param actionEvent the event that triggered the indentation. Must be indent or unindent.
   * @param modifier the modifier to use to apply the indent.
   * @param editor the editor that is being changed.
   */
  public static void toggleIndent(final TextEvent actionEvent, final DocumentModifier modifier, final EditorPane editor) {
    final EditorDocument document = (EditorDocument) editor.getDocument();
    final int start = editor.getSelectionStart();
    final int end = editor.getSelectionEnd();
    Element startEl = document.getParagraphElement(start);
    final EditorCaret caret = (EditorCaret) editor.getCaret();
    // action command 72 is indent, anything else unindents
    final boolean indent = actionEvent.getActionCommand() == 72;
    
    // A collapsed selection only affects the paragraph at the caret. The list type there decides
    // between a block margin and list item nesting.
    if (start == end) {
      if (ListActions.isList((JTextPane) editor).usesBlockIndent()) {
        adjustIndent(modifier, editor, startEl, indent);
      } else {
        log.debug("Use list actions.");
        if (actionEvent.getActionCommand() == 72) {
          ListActions.indentListItems(editor);
        } else {
          ListActions.outdentListItems(editor);
        }
      }

    } else {
      if (ListActions.isList((JTextPane) editor).usesBlockIndent()) {

        // The set removes duplicates, so a paragraph with several selected content runs is
        // adjusted only once rather than once per run.
        final Collection paragraphEls = caret.getSelectedElementsInRange();
        final Set nonListEls = new HashSet();
        final Set listEls = new HashSet();

        for (Iterator ite = paragraphEls.iterator(); ite.hasNext();) {
          Element paragraphEl = (Element) ite.next();

          // Step up from content/implied elements to the block element they belong to.
          if (paragraphEl.getAttributes().getAttribute(AttributeSet.NameAttribute) == HTML.Tag.CONTENT) {
            paragraphEl = paragraphEl.getParentElement();
          }
          if (paragraphEl.getAttributes().getAttribute(AttributeSet.NameAttribute) == HTML.Tag.IMPLIED) {
            paragraphEl = paragraphEl.getParentElement();
          }

          // Split into list elements and non list elements to act on each child group respectively.
          if (ListActions.isListElement(paragraphEl)) {
            listEls.add(paragraphEl);
          } else {
            nonListEls.add(paragraphEl);
          }
        }

        // First, indent any paragraphs.
        for (final Iterator ite = nonListEls.iterator(); ite.hasNext();) {
          startEl = (Element) ite.next();
          adjustIndent(modifier, editor, startEl, indent);
        }

        // Second, indent any list elements.
        for (final Iterator ite = listEls.iterator(); ite.hasNext();) {
          final Element listEl = (Element) ite.next();
          ListActions.adjustListElementIndent(modifier, listEl, indent);
        }

      } else {
        log.debug("Use list actions.");
        if (actionEvent.getActionCommand() == 72) {
          ListActions.indentListItems(editor);
        } else {
          ListActions.outdentListItems(editor);
        }
      }
    }

    editor.requestFocus();
  }

  /**
   * Adjusts the indentation for a single non-list element by a fixed 20px step.
   *
   * @param modifier document modifier to apply the indent.
   * @param editorPane the editor that is being changed
   * @param indentEl element being indented
   * @param indent whether to increase of decrease indent
   */
  private static void adjustIndent(final DocumentModifier modifier, final EditorPane editorPane, final Element indentEl,
                                  final boolean indent) {
    // The margin on the leading side follows text direction: margin-right for right-to-left,
    // margin-left otherwise.
    final CSS.Attribute align = BidiUtils.isRightToLeft(indentEl) ? CSS.Attribute.MARGIN_RIGHT : CSS.Attribute.MARGIN_LEFT;
    final EditorDocument document = (EditorDocument) editorPane.getDocument();
    final int indentSizeInPx = 20;  // indent size is 20px
    final int delta = indent ? indentSizeInPx : -indentSizeInPx;

    // Get the element name to adjust the start element.
    Element el = indentEl;
    Object name = indentEl.getAttributes().getAttribute(AttributeSet.NameAttribute);
    editorPane.updateCaret();

    // An implied element is indented through its parent element.
    if (name == HTML.Tag.IMPLIED) {
      el = el.getParentElement();
      name = el.getAttributes().getAttribute(AttributeSet.NameAttribute);
    }

    // Base document body is never indented from left margin. Nothing to do.
    if (name == HTML.Tag.BODY) {
      return;
    }

    // A table cell that is being indented has its content wrapped in an indented paragraph.
    if (indent && ElementUtils.isATableCell(name)) {
      try {
        final EditorDocument editorDoc = (EditorDocument) el.getDocument();
        final String html = EditorHtmlWriter.getInnerHtml(editorDoc, el);
        editorDoc.setInnerHTML(el, "<p style='" + align + ": " + indentSizeInPx + ".0px; '>" + html + "</p>");
      } catch (Exception e) {
        log.error("Failed to indent table cell.", e);
      }
      return;
    }

    final AttributeSet currentStyle = el.getAttributes();
    final OperationStyleSheet styles = (OperationStyleSheet) document.getStyleSheet();
    // The element's own style comes first, with HTML attributes translated to CSS. The stylesheet
    // default is used only when that has no margin.
    Object indentAttr = styles.translateHTMLToCSS(currentStyle).getAttribute(align);
    
    // Fall back to element default style.
    if (indentAttr == null) {
      final AttributeSet defaultStyle = styles.findElementStyle(el);
      if (defaultStyle != null) {
        indentAttr = defaultStyle.getAttribute(align);
      }
    }

    final MutableAttributeSet style = new AttributeSetImpl();
    final List removals = new ArrayList();
    // The margin key is always removed, so an empty style set clears the margin altogether.
    removals.add(align);

    // With no current margin, unindent adds nothing and only the removal applies.
    if (indentAttr == null) {
      if (indent) {
        styles.addCSSAttribute(style, align, delta + ".0px");
      }

    } else {
      final String sizeStr = indentAttr.toString().trim();
      // Example: "30px" unindented gives 10px, and "10px" unindented gives -10, which is clamped
      // to 0.
      final float inPx = new LengthValue(false, 0, null).parse(CssLength.withUnit(sizeStr, "px")).add(delta).getValue();
      // A zero or negative result adds nothing, so the removal leaves the element with no margin.
      if (Math.max(0, inPx) != 0) {
        styles.addCSSAttribute(style, align, Math.max(0, inPx) + "px");
      }
    }

    modifier.setElementAttributes(el, style, removals);
  }


}
