/*
 * Toggles subscript and superscript formatting in an HTMLPane and reports the current state as a
 * TextEvent. Both actions follow one of three paths. In table cell mode, the first selected cell
 * decides whether the script is turned on or off for every selected cell. When nothing is
 * selected, even after trying to select the word at the caret, only the pane's input attributes
 * change, so only text typed next is affected. Otherwise the opposite script is stripped from the
 * selection first, then the requested one is toggled through the DocumentModifier. Detection
 * accepts either a SUB/SUP tag or a matching CSS vertical-align token.
 */
package com.lorvoria.editlive.java2.editor.formatting;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.LorvoriaEditorKit;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.LorvoriaStyleSheet;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.editorActions.SelectWordAction;
import com.lorvoria.editlive.java2.editor.trackers.Toggle;
import com.lorvoria.editlive.util.core.DocumentUtils;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public class SupSubUtils implements Toggle
{
  private static final Log log = LogFactory.getLog(SupSubUtils.class);
  private static final AttributeSetFactory attributeSetFactory = new DefaultAttributeSetFactory();

  /**
   * Chooses which state getUpdateEvent reports: superscript when true, subscript when false.
   */
  private final boolean checkForSup;

  public SupSubUtils(boolean checkForSup)
  {
    this.checkForSup = checkForSup;
  }

  /**
   * Toggles subscript on the cells, the selection or the input attributes. The paragraph-style
   * check is made only outside table cell mode.
   */
  public static void subAction(DocumentModifier modifier, HTMLPane htmlPane) {
    final ECaret caret = ((ECaret)htmlPane.getCaret());
    if(caret.isTableCellMode()) {
      // Starts without SUB. If the first cell is already subscript it stays that way, so
      // applyToCells only strips vertical-align, SUP and SUB, which turns subscript off.
      final MutableAttributeSet applied = attributeSetFactory.asla();
      final List remove = new ArrayList();
      remove.add(CSS.Attribute.VERTICAL_ALIGN);
      remove.add(HTML.Tag.SUP);
      remove.add(HTML.Tag.SUB);

      // Requires at least one selected cell. Only the first character of the first cell is tested,
      // and the result drives every cell.
      final Element firstTD = caret.getSelectedCells().iterator().next();
      final AttributeSet attrs = ((StyledDocument)htmlPane.getDocument()).getCharacterElement(firstTD.getStartOffset()).getAttributes();
      if(!SupSubUtils.isSub(attrs)) {
        applied.addAttribute(HTML.Tag.SUB, attributeSetFactory.ordered());
      }
      applyToCells(modifier, caret, applied, remove);
    } else if(isStyleSub(htmlPane)) {
      return;
    } else {
      // Saved before selectWordIfRequired may move the caret to a word selection, so it can be put
      // back afterwards.
      final int initCaretPos = htmlPane.getCaretPosition();
      selectWordIfRequired(htmlPane);
      // Still no selection, for example when the caret sits on whitespace, so only the attributes
      // for the next typed text change.
      if(htmlPane.getSelectedText() == null) {
        if (isSub(htmlPane)) {
          //TURN OFF SUB TEXT AND SPAN
          final MutableAttributeSet inputAttributes = htmlPane.getInputAttributes();
          inputAttributes.removeAttribute(CSS.Attribute.VERTICAL_ALIGN);
          inputAttributes.removeAttribute(HTML.Tag.SUB);
          inputAttributes.removeAttribute(HTML.Tag.SUP);
          // The span set is cloned before editing and then either stored back or dropped. A span
          // holding only vertical-align is removed; one that also holds a colour keeps the colour.
          MutableAttributeSet spanAttrs = (MutableAttributeSet)inputAttributes.getAttribute(HTML.Tag.SPAN);
          if (spanAttrs != null) {
            spanAttrs = attributeSetFactory.clone(spanAttrs);
            spanAttrs.removeAttribute(CSS.Attribute.VERTICAL_ALIGN);
            if (spanAttrs.getAttributeCount() == 0)
              inputAttributes.removeAttribute(HTML.Tag.SPAN);
            else
              inputAttributes.addAttribute(HTML.Tag.SPAN, spanAttrs);
          }
        } else {
          //TURN ON SUB TEXT
          final MutableAttributeSet attr = attributeSetFactory.asla();
          attr.addAttribute(HTML.Tag.SUB, attributeSetFactory.ordered());
          final MutableAttributeSet inputAttributes = htmlPane.getInputAttributes();
          // SUP is cleared first so subscript and superscript are not both active for new text.
          inputAttributes.removeAttribute(HTML.Tag.SUP);

          inputAttributes.addAttributes(attr);
        }
        //reset the caret
        htmlPane.setCaretPosition(initCaretPos);
        htmlPane.requestFocus();
      } else {
        final Vector vec = new Vector();
        vec.add(CSS.Attribute.VERTICAL_ALIGN);
        vec.add(HTML.Tag.SUP);
        // Strips superscript from the selected range before the subscript decision, so mixed text
        // ends up with one script.
        adjustCharacterAttributes(modifier, attributeSetFactory.ordered(), vec, htmlPane.getSelectionStart(), htmlPane.getSelectionEnd());
        // checked after the sup removal above
        final boolean sub = !isSub(htmlPane);
        final MutableAttributeSet sas = attributeSetFactory.asla();
        sas.removeAttribute("sub");
        sas.removeAttribute(HTML.Tag.SUB);
        if(sub) {
          sas.addAttribute(HTML.Tag.SUB, attributeSetFactory.ordered());
        } else {
          sas.removeAttribute(HTML.Tag.SUB);
        }
        final Vector remove = new Vector();
        remove.add(HTML.Tag.SUB);
        remove.add(CSS.Attribute.VERTICAL_ALIGN);
        remove.add(HTML.Tag.SUB);
        final int selectionStart = htmlPane.getSelectionStart();
        final int selectionEnd = htmlPane.getSelectionEnd();
        // When sub is false, sas carries no SUB and the removal list strips it, so the selection
        // loses subscript.
        adjustCharacterAttributes(modifier, sas, remove, selectionStart, selectionEnd);
        ((LorvoriaEditorKit)htmlPane.getEditorKit()).updateInputAttributes(htmlPane);
      }
      htmlPane.requestFocus();
    }
  }

  /**
   * Applies the same change over each selected cell's whole range, from its start to its end
   * offset.
   */
  private static void applyToCells(DocumentModifier modifier, ECaret caret, MutableAttributeSet applied, List remove) {
    final Iterator iterator = caret.getSelectedCells().iterator();
    while(iterator.hasNext()) {
      final Element e = (Element)iterator.next();
      adjustCharacterAttributes(modifier, applied, remove, e.getStartOffset(), e.getEndOffset());
    }
  }

  /**
   * Mirrors subAction for superscript. Here the paragraph-style check comes before table cell
   * mode, so it also blocks the cell path.
   */
  public static void supAction(DocumentModifier modifier, HTMLPane htmlPane) {
    if(isStyleSup(htmlPane)) {
      return;
    } else {
      final ECaret caret = ((ECaret)htmlPane.getCaret());
      if(caret.isTableCellMode()) {
        final MutableAttributeSet applied = attributeSetFactory.ordered();
        final List remove = new ArrayList();
        remove.add(CSS.Attribute.VERTICAL_ALIGN);
        remove.add(HTML.Tag.SUP);
        remove.add(HTML.Tag.SUB);

        final Element firstTD = caret.getSelectedCells().iterator().next();
        final AttributeSet attrs = ((StyledDocument)htmlPane.getDocument()).getCharacterElement(firstTD.getStartOffset()).getAttributes();
        // Only the first cell's first character decides; when it is already superscript, applied
        // stays without SUP and the cells are cleared.
        if(!SupSubUtils.isSup(attrs)) {
          applied.addAttribute(HTML.Tag.SUP, attributeSetFactory.ordered());
        }
        applyToCells(modifier, caret, applied, remove);
      } else {
        final int initCaretPos = htmlPane.getCaretPosition();
        selectWordIfRequired(htmlPane);
        if(htmlPane.getSelectedText() == null) {
          if(isSup(htmlPane)) {
            //TURN OFF sup TEXT AND SPAN
            final MutableAttributeSet inputAttributes = htmlPane.getInputAttributes();
            // The span is cloned and edited here, before the top-level keys are removed, with the
            // same keep-or-drop rule as in subAction.
            MutableAttributeSet spanAttrs = (MutableAttributeSet)inputAttributes.getAttribute(HTML.Tag.SPAN);
            if (spanAttrs != null) {
              spanAttrs = attributeSetFactory.clone(spanAttrs);
              spanAttrs.removeAttribute(CSS.Attribute.VERTICAL_ALIGN);
              if (spanAttrs.getAttributeCount() == 0) {
                inputAttributes.removeAttribute(HTML.Tag.SPAN);
              } else {
                inputAttributes.addAttribute(HTML.Tag.SPAN, spanAttrs);
              }
            }
            inputAttributes.removeAttribute(CSS.Attribute.VERTICAL_ALIGN);
            inputAttributes.removeAttribute(HTML.Tag.SUP);
            inputAttributes.removeAttribute(HTML.Tag.SUB);
          } else {
            //TURN ON SUP TEXT
            final MutableAttributeSet attr = attributeSetFactory.ordered();
            attr.addAttribute(HTML.Tag.SUP, attributeSetFactory.ordered());
            final MutableAttributeSet inputAttributes = htmlPane.getInputAttributes();
            // Removing SUB keeps the two scripts exclusive for newly typed text.
            inputAttributes.removeAttribute(HTML.Tag.SUB);

            inputAttributes.addAttributes(attr);
          }
          //reset the caret
          htmlPane.setCaretPosition(initCaretPos);
        } else {
          final Vector vec = new Vector();
          vec.add(CSS.Attribute.VERTICAL_ALIGN);
          vec.add(HTML.Tag.SUB);
          // Clears subscript from the selection first, so the later isSup check decides on
          // superscript alone.
          adjustCharacterAttributes(modifier, attributeSetFactory.ordered(), vec, htmlPane.getSelectionStart(), htmlPane.getSelectionEnd());
          // checked after the sub removal above
          final boolean sup = !isSup(htmlPane);
          final MutableAttributeSet sas = attributeSetFactory.ordered();
          sas.removeAttribute("sup");
          sas.removeAttribute(HTML.Tag.SUP);
          if(sup) {
            sas.addAttribute(HTML.Tag.SUP, attributeSetFactory.ordered());
          } else {
            sas.removeAttribute(HTML.Tag.SUP);
          }
          final Vector remove = new Vector();
          remove.add(HTML.Tag.SUP);
          remove.add(CSS.Attribute.VERTICAL_ALIGN);
          remove.add(HTML.Tag.SUP);
          final int selectionStart = htmlPane.getSelectionStart();
          final int selectionEnd = htmlPane.getSelectionEnd();
          // With sup false the set carries no SUP while the removal list strips it, so the
          // selection returns to normal text.
          adjustCharacterAttributes(modifier, sas, remove, selectionStart, selectionEnd);
          ((LorvoriaEditorKit)htmlPane.getEditorKit()).updateInputAttributes(htmlPane);
        }

        htmlPane.requestFocus();
      }
    }
  }

  /**
   * Selects the word only when the selection is collapsed and the caret is not on whitespace. With
   * the caret inside "hello", the word is selected; with the caret before a space, nothing is
   * selected and the input-attribute path runs.
   */
  private static void selectWordIfRequired(HTMLPane htmlPane)
  {
    if(htmlPane.getSelectionStart() == htmlPane.getSelectionEnd() && !DocumentUtils.checkWhiteSpaceAt(htmlPane, htmlPane.getCaretPosition())) {
      new SelectWordAction().actionPerformed(new ActionEvent(htmlPane, 1, "selectWordAction"));
    }
  }

  /**
   * An empty range is skipped. BadLocationException is logged and not rethrown, so the calling
   * action still requests focus.
   */
  private static void adjustCharacterAttributes(DocumentModifier modifier, AttributeSet sas, Collection remove, int selectionStart, int selectionEnd) {
    if(selectionStart != selectionEnd) {
      try {
        modifier.adjustCharacterAttributes(selectionStart, selectionEnd, sas, remove);
      } catch (BadLocationException e) {
        log.error("Failed to apply sub.", e);
      }
    }
  }

  public static boolean isSup(HTMLPane htmlPane) {
    final AttributeSet attr = htmlPane.getInputAttributes();
    return isSup(attr);
  }

  /**
   * Superscript counts when a SUP tag is present or when vertical-align contains the token "sup"
   * or "super".
   */
  private static boolean isSup(final AttributeSet attr) {
    return attr.getAttribute(HTML.Tag.SUP) != null
           || isSpecifiedInVerticalAlign("sup", attr) || isSpecifiedInVerticalAlign("super", attr);
  }

  public static boolean isSub(HTMLPane htmlPane) {
    final AttributeSet attr = htmlPane.getInputAttributes();
    return isSub(attr);
  }

  /**
   * Only the token "sub" counts, together with a SUB tag.
   */
  private static boolean isSub(final AttributeSet attr) {
    return attr.getAttribute(HTML.Tag.SUB) != null || isSpecifiedInVerticalAlign("sub", attr);
  }

  /**
   * Reads the stylesheet rules for the paragraph at the caret rather than inline attributes, so a
   * paragraph styled with vertical-align super reports true.
   */
  public static boolean isStyleSup(HTMLPane htmlPane) {
    final LorvoriaHTMLDocument htmlDoc = (LorvoriaHTMLDocument)htmlPane.getDocument();
    final Element eCurrentElement = htmlDoc.getParagraphElement(htmlPane.getCaretPosition());
    final AttributeSet attrs = ((LorvoriaStyleSheet)htmlDoc.getStyleSheet()).getStyleAttributesFor(eCurrentElement);
    return isSpecifiedInVerticalAlign("super", attrs) || isSpecifiedInVerticalAlign("sup", attrs);
  }

  public static boolean isStyleSub(HTMLPane htmlPane) {
    final LorvoriaHTMLDocument htmlDoc = (LorvoriaHTMLDocument)htmlPane.getDocument();
    final Element eCurrentElement = htmlDoc.getParagraphElement(htmlPane.getCaretPosition());
    final AttributeSet attrs = ((LorvoriaStyleSheet)htmlDoc.getStyleSheet()).getStyleAttributesFor(eCurrentElement);
    return isSpecifiedInVerticalAlign("sub", attrs);
  }

  /**
   * Splits the value on whitespace and compares each token without regard to case. For example,
   * "baseline SUB" matches "sub". A missing vertical-align gives false.
   */
  private static boolean isSpecifiedInVerticalAlign(String val, AttributeSet attrs) {
    final Object verticalAlign = attrs.getAttribute(CSS.Attribute.VERTICAL_ALIGN);
    if(verticalAlign != null) {
      final StringTokenizer tok = new StringTokenizer(String.valueOf(verticalAlign));
      while(tok.hasMoreElements()) {
        final String vAlign = tok.nextToken();
        if(vAlign.equalsIgnoreCase(val)) return true;
      }
    }
    return  false;
  }

  /**
   * Nothing to reset: the only field is final and no detection result is kept between calls.
   */
  public void invalidateState()
  {

  }

  /**
   * Chooses one of two event codes from the input attributes alone; unlike the paragraph-style
   * checks, stylesheet rules are not consulted. The code is wrapped as a single-element
   * collection.
   */
  public Collection getUpdateEvent(HTMLPane htmlPane) {
    int event;
    if(checkForSup) {
      event = isSup(htmlPane) ? 102 : 101;
    } else {
      event = isSub(htmlPane) ? 103 : 285;
    }
    return Collections.singleton(new TextEvent(this, event, null, -1));
  }
}
