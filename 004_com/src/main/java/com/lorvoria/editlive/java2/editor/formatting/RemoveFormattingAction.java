/*
 * Clears formatting from the selection in two passes. The first pass runs the inherited
 * performAction with hooks that treat every attribute set as formatted; unapply strips each key
 * from getFormattingKeys. The second pass gathers the elements the selection covers: caret
 * elements, their descendants, ancestors that lie wholly inside the selection, and in table-cell
 * mode any fully covered rows and table. It then rewrites each block's or span's attributes
 * through the DocumentModifier. Block tags of the paragraph type are renamed to P, and table
 * attributes are reset.
 */
package com.lorvoria.editlive.java2.editor.formatting;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.LorvoriaEditorKit;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.css.LorvoriaCSSAttributes;
import com.lorvoria.editlive.java2.editor.styles.TagStyleTypes;
import com.lorvoria.editlive.java2.editor.table.model.ElementTableModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.tree.TreeNode;

public class RemoveFormattingAction extends BasicFormattingUtils
{
  private RemoveFormattingAction(){}

  public static void removeFormattingAction(DocumentModifier modifier, HTMLPane htmlPane, LorvoriaEditorKit htmlKit)
  {
    // The character-level pass runs first and the element-level pass second.
    new RemoveFormattingAction().performAction(modifier, htmlPane, htmlKit);
    removeSelectedElementFormatting(modifier, htmlPane);
  }

  protected boolean isApplied(AttributeSet attr)
  {
    // Reports formatting as present for any attribute set.
    return true;
  }

  protected boolean isStyleApplied(HTMLPane htmlPane)
  {
    return false;
  }

  protected void apply(MutableAttributeSet attr)
  {

  }

  protected void unapply(MutableAttributeSet attr)
  {
    for (Object aGetRemoveVector : getRemoveVector()) {
      attr.removeAttribute(aGetRemoveVector);
    }
  }

  protected List getRemoveVector()
  {
    return getFormattingKeys();
  }

  /**
   * A new list is built on every call, so callers may change it. It holds the inline tag keys,
   * CLASS, every standard CSS key and every LorvoriaCSSAttributes key.
   */
  public static List getFormattingKeys()
  {
    List remove = new ArrayList(20);

    remove.add(HTML.Tag.B);
    remove.add(HTML.Tag.STRONG);

    remove.add(HTML.Tag.I);
    remove.add(HTML.Tag.EM);

    remove.add(HTML.Tag.U);

    remove.add(HTML.Attribute.CLASS);

    remove.add(HTML.Tag.FONT);

    remove.add(HTML.Tag.STRIKE);
    remove.add(HTML.Tag.S);

    remove.add(HTML.Tag.SUP);
    remove.add(HTML.Tag.SUB);

    remove.add(HTML.Tag.SMALL);

    remove.addAll(Arrays.asList(CSS.getAllAttributeKeys()));

    remove.addAll(Arrays.asList(LorvoriaCSSAttributes.allAttributes));

    return remove;
  }

  private static void removeSelectedElementFormatting(DocumentModifier modifier, HTMLPane htmlPane)
  {
    Set selectedElements = getSelectedElements(htmlPane);

    // The base list is built once and copied for each element, so keys added for one element do
    // not carry over to the next.
    final List baseRemoveVector = getFormattingKeys();
    for (Object selectedElement : selectedElements) {
      Element curElem = (Element)selectedElement;
      AttributeSet attrSet = curElem.getAttributes();
      // The name attribute must be an HTML.Tag; a null tag fails at the isBlock call below.
      HTML.Tag curTag = (HTML.Tag)attrSet.getAttribute(StyleConstants.NameAttribute);

      List removeVector = new LinkedList(baseRemoveVector);
      MutableAttributeSet addVector = asf.ordered();

      if(curTag.isBlock())
      {
        // Blocks of the paragraph type other than P and implied, such as headings and PRE, are
        // renamed to P.
        if(TagStyleTypes.getElementType(curTag) == TagStyleTypes.TYPE_PARAGRAPH && isNeitherPNorImplied(curTag))
        {
          addVector.addAttribute(StyleConstants.NameAttribute, HTML.Tag.P);
        }

        // CLASS is already in the base list; STYLE is added so inline styles on blocks are dropped
        // as well.
        removeVector.add(HTML.Attribute.CLASS);
        removeVector.add(HTML.Attribute.STYLE);

        if(isTableTag(curTag))
        {
          removeVector.add(CSS.Attribute.BORDER);
          removeVector.add(HTML.Attribute.BORDER);
          removeVector.add(CSS.Attribute.TEXT_ALIGN);
          removeVector.add(HTML.Attribute.ALIGN);
          removeVector.add(HTML.Attribute.CELLPADDING);
          removeVector.add(HTML.Attribute.CELLSPACING);
          removeVector.add(CSS.Attribute.BACKGROUND);
          removeVector.add(HTML.Attribute.BACKGROUND);
          removeVector.add(HTML.Attribute.BGCOLOR);
          // For a table, border, cellpadding and cellspacing are listed for removal. Only where
          // the table defined them are fixed values of 1, 0 and 0 put in the add set.
          if(curTag==HTML.Tag.TABLE)
          {
            if(attrSet.isDefined(HTML.Attribute.BORDER))
              addVector.addAttribute(HTML.Attribute.BORDER, "1");

            if(attrSet.isDefined(HTML.Attribute.CELLPADDING))
              addVector.addAttribute(HTML.Attribute.CELLPADDING, "0");

            if(attrSet.isDefined(HTML.Attribute.CELLSPACING))
              addVector.addAttribute(HTML.Attribute.CELLSPACING, "0");
          }
        }

        modifier.setElementAttributes(curElem, addVector, removeVector);
      }
      else if(attrSet.isDefined(HTML.Tag.SPAN))
      {
        // The whole span set is removed. Only its vertical-align value survives, rebuilt as a new
        // span holding just that key. Elements that are neither blocks nor spans are left alone in
        // this pass.
        removeVector.add(HTML.Tag.SPAN);
        AttributeSet spanAttr = (AttributeSet) attrSet.getAttribute(HTML.Tag.SPAN);
        if(spanAttr.isDefined(CSS.Attribute.VERTICAL_ALIGN))
        {
          MutableAttributeSet vertAlignAttrs = asf.ordered();
          vertAlignAttrs.addAttribute(CSS.Attribute.VERTICAL_ALIGN, spanAttr.getAttribute(CSS.Attribute.VERTICAL_ALIGN));
          addVector.addAttribute(HTML.Tag.SPAN, vertAlignAttrs);
        }

        modifier.setElementAttributes(curElem, addVector, removeVector);
      }
    }
  }

  private static boolean isNeitherPNorImplied(HTML.Tag curTag)
  {
    return curTag != HTML.Tag.P && curTag != HTML.Tag.IMPLIED;
  }

  private static boolean isTableTag(HTML.Tag checkMe)
  {
    return ElementUtils.isATableCell(checkMe) || checkMe==HTML.Tag.TR || checkMe==HTML.Tag.TABLE;
  }

  private static Set getSelectedElements(HTMLPane htmlPane)
  {
    Set selectedElements = new HashSet();

    ECaret caret = (ECaret)htmlPane.getCaret();
    List caretElements = caret.getSelectedElements();

    for(Iterator i = caretElements.iterator(); i.hasNext();)
    {
      Element selectedElem = (Element)i.next();
      // Only caret elements lying wholly inside the selection are taken, together with all their
      // descendants and each enclosing parent until one extends past the selection.
      if(isInSelection(htmlPane, selectedElem))
      {
        selectedElements.add(selectedElem);
        getChildrenOf(selectedElem, selectedElements);

        for(Element parentElem = selectedElem.getParentElement();
            parentElem != null && isInSelection(htmlPane, parentElem);
            parentElem = parentElem.getParentElement())
        {
          selectedElements.add(parentElem);
        }
      }
    }

    // Expects at least one selected cell, since the table is found from the first one.
    if(caret.isTableCellMode())
    {
      List cellList = new LinkedList(caret.getSelectedCells());
      ElementTableModel thisTable = new ElementTableModel(caret.getTable((Element)cellList.get(0)));

      selectedElements.addAll(cellList);

      for(Iterator i = cellList.iterator(); i.hasNext();)
      {
        Element thisCell = (Element)i.next();
        Element thisRow = ElementUtils.getAncestorWithTag(HTML.Tag.TR, thisCell);

        // A row that was already added is skipped.
        if(selectedElements.contains(thisRow)) continue;

        // A row is added when every displayed column in it is selected. For example, in a 3-column
        // table, selecting (r,0), (r,1) and (r,2) adds row r.
        int rowNum = thisTable.find(thisCell).y;
        boolean allSelected = true;
        for(int col=0; col<thisTable.getDisplayColumns(); col++)
        {
          if(!cellList.contains(thisTable.getElement(rowNum, col)))
          {
            allSelected = false;
            break;
          }
        }
        if(allSelected) selectedElements.add(thisRow);
      }

      // The table element is added only when its cell count equals the number of selected cells.
      if(thisTable.getCellCount() == cellList.size()) selectedElements.add(thisTable.getTableElement());
    }
    return selectedElements;
  }

  private static boolean isInSelection(HTMLPane htmlPane, Element parentElem)
  {
    // The end may reach one past the selection end. For example, with a selection of 5 to 10, an
    // element spanning 5 to 11 still counts as inside.
    return parentElem.getStartOffset() >= htmlPane.getSelectionStart() &&
      parentElem.getEndOffset() <= htmlPane.getSelectionEnd()+1;
  }

  private static void getChildrenOf(Element elem, Set childElems)
  {
    // Branch elements are walked recursively and every descendant is added; leaf elements add
    // nothing.
    if(elem instanceof AbstractDocument.BranchElement)
    {
      Enumeration selectedChildren = ((TreeNode)elem).children();
      while(selectedChildren.hasMoreElements())
      {
        Element childElem = (Element)selectedChildren.nextElement();
        childElems.add(childElem);
        getChildrenOf(childElem, childElems);
      }
    }
  }

  //----------------------------------------------------------------------
  // this utility doesn't have settable properties.
  //----------------------------------------------------------------------
  public Collection getUpdateEvent(HTMLPane pane)
  {
    return Collections.EMPTY_LIST;
  }
}
