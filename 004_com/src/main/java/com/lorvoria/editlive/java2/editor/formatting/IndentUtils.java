/*
 * Indents or outdents the paragraphs under the caret or selection by rewriting their CSS
 * margin-left in 20px steps. Paragraphs inside lists are handed to ListActions instead.
 * changeIndentAction picks the target elements and the direction, and changeElementIndent works
 * out the new margin for one element. When a table cell is indented, indentTableCell wraps the
 * cell's content in a paragraph with a 20px margin. The log and the attribute-set factory are
 * static and shared by all calls.
 */
package com.lorvoria.editlive.java2.editor.formatting;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLWriter;
import com.lorvoria.editlive.java2.editor.LorvoriaStyleSheet;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.css.ELengthValue;
import com.lorvoria.editlive.java2.editor.lists.ListActions;
import com.lorvoria.editlive.util.core.CSSUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Class to contain all logic for indentation.
 */
public class IndentUtils {

  private static final Log log =
    LogFactory.getLog(IndentUtils.class);

  private static final AttributeSetFactory asf =
    new DefaultAttributeSetFactory();


  // non-instantiable class
  private IndentUtils(){}


  /**
   * An action command of 72 means indent, and any other value means outdent. The same test is
   * repeated for every branch below.
   */
  public static void changeIndentAction(TextEvent e, DocumentModifier modifier,
                                        HTMLPane htmlPane, XMLConfig config) {
    LorvoriaHTMLDocument htmlDoc = (LorvoriaHTMLDocument)htmlPane.getDocument();
    int selStart = htmlPane.getSelectionStart();
    int selEnd = htmlPane.getSelectionEnd();
    Element el = htmlDoc.getParagraphElement(selStart);
    ECaret caret = (ECaret)htmlPane.getCaret();

    if(selStart == selEnd) {
      if(ListActions.isList(htmlPane) == ListActions.NONE) {
        changeElementIndent(modifier, htmlPane, el, e.getActionCommand()==72);
      } else {
        log.debug("Use list actions.");
        if(e.getActionCommand() == 72) {
          ListActions.tabPressed(htmlPane);
        } else {
          ListActions.shiftTabPressed(htmlPane);
        }
      }
    } else { // a range is selected

      // Content and implied elements are replaced by their parents, so each paragraph lands in a
      // set once, however many runs of it are selected. List items are kept apart and adjusted
      // through ListActions.
      if(ListActions.isList(htmlPane) == ListActions.NONE) {
        Collection selectedEls = caret.getSelectedElements();
        Set uniqueEls = new HashSet();
        Set listEls = new HashSet();
        for (Object selectedEl : selectedEls) {
          Element element = (Element)selectedEl;
          if(element.getAttributes().getAttribute(AttributeSet.NameAttribute) ==
                  HTML.Tag.CONTENT) {
            element = element.getParentElement();
          }
          if(element.getAttributes().getAttribute(AttributeSet.NameAttribute) ==
                  HTML.Tag.IMPLIED) {
            element = element.getParentElement();
          }

          if(ListActions.isListElement(element)) {
            listEls.add(element);
          } else {
            uniqueEls.add(element);
          }
        }

        for (Object uniqueEl : uniqueEls) {
          Element element = (Element)uniqueEl;
          changeElementIndent(modifier, htmlPane, element, e.getActionCommand()==72);
        }

        for (Object listEl : listEls) {
          Element element = (Element)listEl;
          ListActions.adjustListElementIndent(modifier, element,
                  e.getActionCommand()==72);
        }
      } else { // selection is in a list
        log.debug("Use list actions.");
        if(e.getActionCommand() == 72) {
          ListActions.tabPressed(htmlPane);
        } else {
          ListActions.shiftTabPressed(htmlPane);
        }
      }

    }

    // Hands keyboard focus back to the pane once the change has been made.
    htmlPane.requestFocus();
  }

  public static void changeElementIndent(DocumentModifier modifier, HTMLPane htmlPane,
                                         Element el, boolean indent) {
    LorvoriaHTMLDocument htmlDoc = (LorvoriaHTMLDocument)htmlPane.getDocument();
    int amount = 20;
    if(!indent) amount *= -1;
    Object elName = el.getAttributes().getAttribute(AttributeSet.NameAttribute);

    htmlPane.maybeInsertP();

    // An implied paragraph carries no attributes of its own, so its parent block is the element
    // whose margin is changed.
    if(elName == HTML.Tag.IMPLIED) {
      el = el.getParentElement();
      elName = el.getAttributes().getAttribute(AttributeSet.NameAttribute);
    }

    // The body is never indented, and the method returns without making any change.
    if(elName == HTML.Tag.BODY) return;

    // it is a table cell, want to indent. add a p around contents.
    if(indent && ElementUtils.isATableCell((HTML.Tag)elName)) {
      // Only indenting goes here. Outdenting a table cell falls through to the margin path below.
      indentTableCell(el);
    } else {

      AttributeSet attSet = el.getAttributes();
      LorvoriaStyleSheet styleSheet = (LorvoriaStyleSheet) htmlDoc.getStyleSheet();

      // The margin is looked for first in the element's own attributes, translated to CSS, and
      // then in the stylesheet rules that match the element.
      AttributeSet cssAttributeSet = styleSheet.translateHTMLToCSS(attSet);
      Object marginAttribute = cssAttributeSet.getAttribute(CSS.Attribute.MARGIN_LEFT);

      if(marginAttribute == null) {
        cssAttributeSet = styleSheet.getStyleAttributesFor(el);

        if(cssAttributeSet != null) {
          marginAttribute = cssAttributeSet.getAttribute(CSS.Attribute.MARGIN_LEFT);
        }
      }

      MutableAttributeSet add = asf.ordered();
      List remove = new ArrayList();

      // margin-left is always removed, so the new value replaces the old one, and a result of zero
      // leaves no margin at all.
      remove.add(CSS.Attribute.MARGIN_LEFT);

      if(marginAttribute != null) {
        ELengthValue value = new ELengthValue();
        String currVal = String.valueOf(marginAttribute).trim();
        // Only a px unit is stripped; values in any other unit are passed on as they are.
        if(currVal.endsWith("px")) { // strip the px unit
          currVal = CSSUtils.removeUnit(currVal);
        }
        value.add(currVal);
        value.add(Integer.valueOf(amount));
        // The current margin and the signed amount are combined, and the result is clamped at 0.
        // For example, "40px" outdented becomes 40 - 20 = 20, written as "20.0px", while "10px"
        // outdented gives max(0, -10) = 0, so no margin is added.
        float newValue = Math.max(0, value.getValue());
        if(newValue != 0) {
          currVal = String.valueOf(newValue);
          styleSheet.addCSSAttribute(add, CSS.Attribute.MARGIN_LEFT, currVal+"px");
        }
      } else if (indent) {
        // With no existing margin, indenting starts at "20.0px". Outdenting such an element only
        // removes the margin key.
        styleSheet.addCSSAttribute(add, CSS.Attribute.MARGIN_LEFT, amount+".0px");
      }

      modifier.setElementAttributes(el, add, remove);
    }
  }

  /**
   * Replaces the cell's inner HTML with the same content inside a p that has a 20px left margin.
   * Any failure is logged and not rethrown.
   */
  private static void indentTableCell(Element el) {
    try {
      LorvoriaHTMLDocument doc = (LorvoriaHTMLDocument) el.getDocument();
      String content = LorvoriaHTMLWriter.getInnerHTML(doc, el);
      content = "<p style=\"margin-left: 20.0px; \">"+content+"</p>";
      doc.setInnerHTML(el, content);
    } catch (Exception e) {
      log.error("Failed to indent table cell.", e);
    }
  }
}
