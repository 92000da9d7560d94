/*
 * Applies a chosen style action to the current selection of an HTML pane, taking a path set by the
 * action's style type: paragraph or address blocks, inline character attributes, ancestor blocks
 * carrying the action's tag, or table cells. applyStyle stores the modifier, pane, document and
 * action in fields that the private helpers read later, so the helpers work only after applyStyle
 * has set them. Each path builds an attribute set holding the action's class, when it has one.
 * Most paths write that set through the DocumentModifier; the address path writes through the
 * document, and an inline style with an empty selection goes into the pane's input attributes.
 */
package com.lorvoria.editlive.java2.editor.styles;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.hyperlink.HyperLinkUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

public class FontStyleAction
{
  private static final Log log = LogFactory.getLog(FontStyleAction.class);

  /**
   * These three fields are overwritten on every applyStyle call and read by the helpers during
   * that call.
   */
  private JTextPane _htmlPane;
  private LorvoriaHTMLDocument _htmlDoc;
  private DocumentModifier _modifier;

  /**
   * Holds the action's "value" entry, lower-cased unless the style is applied to XML.
   */
  String _sStyle;
  UpdatingStyleAction _sAction;
  /**
   * Passed as the attributes to remove when a paragraph is restyled; the other
   * setElementAttributes calls in this class pass an empty set.
   */
  private static final List STYLE_REMOVE_ATTRIBUTES =  Arrays.asList(
          new Object[]{HTML.Attribute.CLASS, AttributeSet.NameAttribute});

  private final AttributeSetFactory asf = new DefaultAttributeSetFactory();

  /**
   * The pane's caret is cast to ECaret, so the pane must use that caret type.
   */
  public void applyStyle(
          DocumentModifier modifier,
          HTMLPane parentPane,
          UpdatingStyleAction inStyle,
          boolean isXML)
  {
    this._modifier = modifier;
    this._htmlPane = parentPane;
    this._htmlDoc = parentPane.getLorvoriaDocument();
    this._sAction = inStyle;
    this._sStyle = isXML ? inStyle.getValue("value").toString()
        : inStyle.getValue("value").toString().toLowerCase();

    ECaret caret = (ECaret) _htmlPane.getCaret();

    String sClass = _sAction.getStyleClass();

    // Starts as an ordered set holding only the class, or empty when the action has no class;
    // every branch adds to it or copies it.
    MutableAttributeSet newSettings = asf.ordered();
    if(sClass != null){
      newSettings.addAttribute(HTML.Attribute.CLASS, sClass);
    }

    // Read only by the table-cell branch; get(0) needs the caret to report at least one selected
    // element.
    Element firstSelectedElement = caret.getSelectedElements().get(0);

    switch(_sAction.getStyleType())
    {
      case TagStyleTypes.TYPE_PARAGRAPH:
      {
        if(_sAction.getTag() != null)
        {
          // Address does not go through the per-paragraph path below; it is written over the raw
          // selection range by the document's style paragraph call.
          if(_sAction.getTag() == HTML.Tag.ADDRESS)
          {
            applyAddress(caret, newSettings);
            break;
          }
          else
          {
            // Without a tag, only the class is set and applyStyleToElement decides which element
            // receives it.
            newSettings.addAttribute(AttributeSet.NameAttribute, _sAction.getTag());
          }
        }
        applyParagraphChanges(newSettings, caret);
        break;
      }
      case TagStyleTypes.TYPE_INLINE:
      {
        MutableAttributeSet sas = asf.ordered();
        HTML.Tag applyTag = _sAction.getTag();
        if(applyTag == null)
        {
          applyTag = HTML.Tag.SPAN;
        }
        AttributeSet characterAttributes = _htmlPane.getCharacterAttributes();
        ECaret.CaretState caretState = null;
        // For links the caret state is saved, the link at the cursor is selected, and a copy of
        // the existing link attributes gets the new class laid over it; the caret is restored once
        // the style is applied.
        if(applyTag == HTML.Tag.A)
        {
          caretState = caret.getCaretState();
          HyperLinkUtils.selectHyperlinkAtCursor(_htmlPane);
          AttributeSet currentLinkAttributes =  (AttributeSet)characterAttributes.getAttribute(HTML.Tag.A);
          if(currentLinkAttributes != null)
          {
            MutableAttributeSet linkStyles = asf.clone(currentLinkAttributes);
            linkStyles.addAttributes(newSettings);
            newSettings = linkStyles;
          }
        }
        // If the text already carries this tag, the settings are applied directly; otherwise they
        // are nested under the tag key, the way Swing HTML documents store inline tags such as A
        // or SPAN.
        if (ElementUtils.getTag(characterAttributes) == applyTag)
        {
          sas = newSettings;
        }
        else
        {
          sas.addAttribute(applyTag, newSettings);
        }

        Collection empty = Collections.EMPTY_SET;
        // In cell mode each selected cell is styled over its whole offset range, whatever the text
        // selection is.
        if (caret.isTableCellMode())
        {
          for (Iterator i = caret.getSelectedCells().iterator(); i.hasNext();)
          {
            Element td = (Element) i.next();
            try
            {
              modifier.adjustCharacterAttributes(td.getStartOffset(), td.getEndOffset(), sas, empty);
            }
            catch(BadLocationException e)
            {
              log.error("Failed to apply inline style.", e);
            }
          }
        }
        else if(_htmlPane.getSelectionStart() != _htmlPane.getSelectionEnd())
        {
          try
          {
            modifier.adjustCharacterAttributes(_htmlPane.getSelectionStart(), _htmlPane.getSelectionEnd(), sas, empty);
          }
          catch(BadLocationException e)
          {
          log.debug("Failed to apply inline style.", e);
          }
        }
        else
        {
          // With nothing selected, the style joins the input attributes so it applies to text
          // typed next.
          MutableAttributeSet mas = _htmlPane.getInputAttributes();
          mas.addAttributes(sas);
        }
        if(caretState != null){
          caret.restoreCaretState(caretState);
        }
        break;
      }
      case TagStyleTypes.TYPE_OTHERBLOCK:
      {
        // Each selected element becomes its nearest ancestor with the action's tag, and the set
        // drops duplicates, so a block shared by several selections is updated once.
        Collection targetElements = getTargetElements(caret.getSelectedElements());

        for (Iterator i = targetElements.iterator(); i.hasNext();)
        {
          Element targetElement = (Element) i.next();
          modifier.setElementAttributes(targetElement, newSettings, Collections.EMPTY_SET);
        }
        break;
      }
      case TagStyleTypes.TYPE_TABLECELL:
      {
        if (caret.isTableCellMode())
        {
          applyTableChanges(modifier, newSettings, caret.getSelectedCells());
        }
        else
        {
          // Outside cell mode only the cell around the first selected element is styled.
          Collection cell = Collections.singletonList(ElementUtils.getTableCellAncestor(firstSelectedElement));
          applyTableChanges(modifier, newSettings, cell);
        }
        break;
      }
    }
  }

  /**
   * Elements with no ancestor carrying the tag are skipped; the result is a HashSet, so iteration
   * order is not selection order.
   */
  private Collection getTargetElements(List selectedElements)
  {
    Set elements = new HashSet();

    for (Iterator i = selectedElements.iterator(); i.hasNext();)
    {
      Element selected = (Element) i.next();
      Element targetElement = ElementUtils.getAncestorWithTag(_sAction.getTag(), selected);
      if(targetElement != null)
      {
        elements.add(targetElement);
      }
    }
    return elements;
  }

  /**
   * Each cell gets its own copy of the settings; the tag is renamed only when it differs, so a TD
   * cell styled by a TH action becomes TH.
   */
  private void applyTableChanges(DocumentModifier modifier, AttributeSet newSettings, Collection selectedCells)
  {
    for (Iterator i = selectedCells.iterator(); i.hasNext();)
    {
      Element td = (Element) i.next();
      HTML.Tag cellType = ElementUtils.getTag(td);
      MutableAttributeSet cellSettings = asf.clone(newSettings);
      if (cellType != _sAction.getTag())
      {
        cellSettings.addAttribute(StyleConstants.NameAttribute, _sAction.getTag());
      }
      modifier.setElementAttributes(td, cellSettings, Collections.EMPTY_SET);
    }
  }

  private void applyAddress(ECaret caret, MutableAttributeSet newSettings)
  {
    if (caret.isTableCellMode())
    {
      for (Iterator i = caret.getSelectedCells().iterator(); i.hasNext();)
      {
        Element td = (Element) i.next();

        // Ends one before the cell's end offset, keeping the range inside the cell.
        applyAddress(newSettings, td.getStartOffset(), td.getEndOffset() - 1);
      }
    }
    else
    {
      applyAddress(newSettings, _htmlPane.getSelectionStart(), _htmlPane.getSelectionEnd());
    }
  }

  /**
   * Adds the ADDRESS name to the caller's set itself, not a copy; a collapsed selection gives a
   * length of zero.
   */
  private void applyAddress(MutableAttributeSet newSettings, int start, int end)
  {
    newSettings.addAttribute(AttributeSet.NameAttribute, HTML.Tag.ADDRESS);
    _htmlDoc.setStyleParagraphAttributes(start, end - start, newSettings);
  }

  private void applyParagraphChanges(MutableAttributeSet newSettings, ECaret caret)
  {
    if (caret.isTableCellMode())
    {
      // Iterates over a copy of the caret's selected cells, not the caret's collection itself.
      for (Iterator i = copySelectedCells(caret).iterator(); i.hasNext();)
      {
        Element td = (Element) i.next();
        // The cell's start offset is the position used when the cell spans one character or less.
        applyParagraphChangesToRange(newSettings, td.getStartOffset(), td.getEndOffset() - 1, td.getStartOffset());
      }
    }
    else
    {
      applyParagraphChangesToRange(newSettings, _htmlPane.getSelectionStart(), _htmlPane.getSelectionEnd(), caret.getDot());
    }
  }

  private ArrayList copySelectedCells(ECaret caret)
  {
    ArrayList selectedCells = new ArrayList();
    Collection cells = caret.getSelectedCells();
    selectedCells.addAll(cells);
    return selectedCells;
  }

  /**
   * A range of 0 or 1 characters styles only the paragraph at importantPos. Otherwise each
   * paragraph is visited, e.g. start 5, end 25 with paragraphs [0,10), [10,20), [20,30): pos goes
   * 5, 10, 20, 30 and all three are styled.
   */
  private void applyParagraphChangesToRange(MutableAttributeSet newSettings, int start, int end, int importantPos)
  {
    if (end - start <= 1)
    {
      Element paragraph = _htmlDoc.getParagraphElement(importantPos);
      applyStyleToElement(newSettings, paragraph);
    }
    else
    {
      // Starts at Integer.MAX_VALUE so the first paragraph's end offset cannot match it.
      int lastEnd = Integer.MAX_VALUE;

      for (int pos = start; pos <= end; pos = lastEnd)
      {
        Element paragraph = _htmlDoc.getParagraphElement(pos);
        // step to the next paragraph; if the same paragraph comes back, move on by one
        if (lastEnd == paragraph.getEndOffset())
        {
          // Makes pos grow on every pass, so the loop always ends.
          lastEnd++;
        }
        else
        {
          lastEnd = paragraph.getEndOffset();
        }

        // If selected text ends at start (VS end) or starts at end of the paragraph (VS start),
        // - then do not apply anything at all to it

        if (paragraph.getStartOffset() != end && paragraph.getEndOffset() - 1 != start)
        {
          applyStyleToElement(newSettings, paragraph);
        }
      }
    }
  }

  /**
   * Works on a copy so that renaming IMPLIED to P does not change the settings shared across
   * paragraphs.
   */
  private void applyStyleToElement(MutableAttributeSet newSettings, Element paragraph)
  {
    MutableAttributeSet attr = asf.clone(newSettings);

    Object name = ElementUtils.getTag(newSettings);

    // without a tag, an implied paragraph is styled through its parent
    if (name == null && (ElementUtils.getTag(paragraph.getAttributes()) == HTML.Tag.IMPLIED))
    {
      paragraph = paragraph.getParentElement();
    }
    else if (name == HTML.Tag.IMPLIED)
    {
      name = HTML.Tag.P;

      // the input attribute sets are ordered
      // attribute sets, so we remove and add the tag element...
      attr.removeAttribute(AttributeSet.NameAttribute);
      attr.addAttribute(AttributeSet.NameAttribute, name);
    }
    // Removes any class and tag first, so only the new settings decide the paragraph's class and
    // name.
    _modifier.setElementAttributes(paragraph, attr, STYLE_REMOVE_ATTRIBUTES);
  }
}
