package com.lorvoria.editlive.java2.editor.format;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.CustomHtmlEditorKit;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.editorActions.SelectLineAction;
import com.lorvoria.editlive.java2.editor.caret.EditorCaret;
import com.lorvoria.editlive.java2.editor.css.BorderSides;
import com.lorvoria.editlive.java2.editor.style.ElementType;
import com.lorvoria.editlive.java2.editor.al.table.TableGrid;
import com.lorvoria.editlive.java2.editor.html.style.sets.AttributeSetImpl;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.functional.function.Function;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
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

/**
 * Clears the inline formatting from a selection in any type of document.
 *
 */
public final class InlineFormatRemover extends CharacterFormatter {

  private InlineFormatRemover() {}

  /**
   * Convenience method to remove all inline formatting from the current selection.
   *
   * @param modifier the document modifier to create the undoable transform.
   * @param pane the editor to operate on.
   * @param kit the editor kit supplying the caret handler.
   */
  public static void clearFormatting(final DocumentModifier modifier, final EditorPane pane, final CustomHtmlEditorKit kit) {
    final InlineFormatRemover remover = new InlineFormatRemover();
    // The character-level pass runs first. Block, row and table attributes are cleared afterwards
    // by clearElementFormatting.
    remover.applyFormatting(modifier, pane, kit.getCaretHandler());
    
    final EditorCaret caret = pane.getEditorCaret();
    // snapshot is used to re-create the caret the way it was before the element formatting is cleared.
    final EditorCaret.CaretState snapshot = caret.snapshot();

    // for remove formatting on an empty line we select the line before clearing the element formatting
    if (caret.getSelectionStart() == caret.getSelectionEnd()) {
      // check if start element is a Heading
      if (ElementUtils.findAncestorMatching(caret.getStartElement(), new Function() {
        @Override
        public Object apply(final Object o) {
          return ElementUtils.isHeading((Element) o);
        }
      }).isMatched()) {

        // heading needs to be selected for the clear formatting
        final SelectLineAction selectLineAction = new SelectLineAction();
        selectLineAction.actionPerformed(new ActionEvent(pane, -1, "selectLineAction"));
      }
    }

    clearElementFormatting(modifier, pane);
    
    caret.restore(snapshot);
  }

  @Override
  protected final boolean matches(final AttributeSet attr) {
    // Every attribute set matches, so no run is skipped on content grounds.
    return true;
  }

  @Override
  protected final boolean isFormattedAt(final EditorPane pane) {
    return false;
  }

  @Override
  protected final void apply2(final MutableAttributeSet newAttributes) {
    // Do nothing
  }

  @Override
  protected final void unapply(final MutableAttributeSet attrs) {
    for (Iterator it = inlineAttributeKeys().iterator(); it.hasNext();) {
      Object key = it.next();
      attrs.removeAttribute(key);
    }
  }

  @Override
  protected final List<?> getAttributeKeys() {
    return inlineAttributeKeys();
  }

  private static List<?> inlineAttributeKeys() {
    // All the tags here are inline tags
    List keys = new ArrayList(20);
    keys.add(HTML.Tag.B);
    keys.add(HTML.Tag.STRONG);
    keys.add(HTML.Tag.I);
    keys.add(HTML.Tag.EM);
    keys.add(HTML.Tag.U);
    keys.add(HTML.Attribute.CLASS);
    keys.add(HTML.Tag.FONT);
    keys.add(HTML.Tag.STRIKE);
    keys.add(HTML.Tag.S);
    keys.add(HTML.Tag.SUP);
    keys.add(HTML.Tag.SUB);
    keys.add(HTML.Tag.SMALL);

    final List cssKeys = new ArrayList(Arrays.asList(CSS.getAllAttributeKeys()));
    // Width and height stay, so sized tables and images keep their dimensions.
    cssKeys.removeAll(Arrays.asList(new CSS.Attribute[]{CSS.Attribute.WIDTH, CSS.Attribute.HEIGHT}));
    keys.addAll(cssKeys);
    keys.addAll(Arrays.asList(BorderSides.ATTRIBUTE_KEYS));

    return keys;
  }

  private static void clearElementFormatting(final DocumentModifier documentModifier, final EditorPane editorPane) {
    final Set affectedElements = new HashSet();

    final EditorCaret caret = (EditorCaret) editorPane.getCaret();
    Collection elements = caret.getSelectedElementsInRange();
    for (final Iterator ite = elements.iterator(); ite.hasNext();) {
      Element el = (Element) ite.next();

      // Only elements wholly inside the selection are cleared, together with all their
      // descendants.
      if (isInSelection(editorPane, el)) {
        affectedElements.add(el);
        addDescendants(el, affectedElements);

        Element parentEl = el.getParentElement();

        // Add all ancestors to the affected collection until the selection is no longer completely
        // consumed. If the selection does not consume the ancestor element then further up will
        // not either.
        while (parentEl != null && isInSelection(editorPane, parentEl)) {
          affectedElements.add(parentEl);
          parentEl = parentEl.getParentElement();
        }
      }
    }

    // In a cell selection, the selected cells are cleared. So is each row whose every grid column
    // is selected, and the table when every cell is selected.
    if (caret.isCellSelecting()) {
      final List tableCells = new ArrayList(caret.getSelectedCells());
      final TableGrid grid = new TableGrid(EditorCaret.getBlockParent((Element) tableCells.get(0)));
      affectedElements.addAll(tableCells);
      for (Iterator ite = tableCells.iterator(); ite.hasNext();) {
        Element cellEl = (Element) ite.next();

        Element rowEl = ElementUtils.getAncestorWithTag(HTML.Tag.TR, cellEl);
        // Rows are shared between cells, so each row is tested once.
        if (affectedElements.contains(rowEl)) {
          continue;  // already added this row.
        }

        int y = grid.find(cellEl).y;
        boolean validRow = true;

        // Test if entire row selected. If so add it to the list as well.
        for (int x = 0; x < grid.getDisplayColumns(); x++) {
          if (!tableCells.contains(grid.getElement(y, x))) {
            validRow = false;
            break;
          }
        }
        if (validRow) {
          affectedElements.add(rowEl);
        }
      }

      if (grid.getCellCount() == tableCells.size()) {
        // whole table selected.
        Element tableEl = grid.getRootElement();
        affectedElements.add(tableEl);
      }
    }

    final List attrKeys = inlineAttributeKeys();

    for (Iterator ite = affectedElements.iterator(); ite.hasNext();) {
      Element el = (Element) ite.next();
      AttributeSet currentAttrs = el.getAttributes();
      HTML.Tag name = (HTML.Tag) currentAttrs.getAttribute(StyleConstants.NameAttribute);
      // A copy of the keys, so additions for this element don't affect the others
      final List elementAttrKeys = new ArrayList(attrKeys);
      final MutableAttributeSet addSet = new AttributeSetImpl();

      // Blocks lose class and style. Paragraph-type blocks other than P and implied, such as
      // headings, are renamed to P.
      if (name.isBlock()) {
        // paragraph-type blocks other than P and implied become P; class and style are removed
        if (ElementType.typeOf(name) == ElementType.TYPE_PARAGRAPH
            && (name != HTML.Tag.P && name != HTML.Tag.IMPLIED)) {
          addSet.addAttribute(StyleConstants.NameAttribute, HTML.Tag.P);
        }
        elementAttrKeys.add(HTML.Attribute.CLASS);
        elementAttrKeys.add(HTML.Attribute.STYLE);

        // Presentational table attributes are removed from cells, rows and tables.
        if (ElementUtils.isATableCell(name) || name == HTML.Tag.TR || name == HTML.Tag.TABLE) {
          elementAttrKeys.add(HTML.Attribute.BORDER);
          elementAttrKeys.add(HTML.Attribute.ALIGN);
          elementAttrKeys.add(HTML.Attribute.CELLPADDING);
          elementAttrKeys.add(HTML.Attribute.CELLSPACING);
          elementAttrKeys.add(HTML.Attribute.BACKGROUND);
          elementAttrKeys.add(HTML.Attribute.BGCOLOR);

          if (name == HTML.Tag.TABLE) {
            // set default border etc.
            if (currentAttrs.isDefined(HTML.Attribute.BORDER)) {
              addSet.addAttribute(HTML.Attribute.BORDER, "1");
            }
            if (currentAttrs.isDefined(HTML.Attribute.CELLPADDING)) {
              addSet.addAttribute(HTML.Attribute.CELLPADDING, "0");
            }
            if (currentAttrs.isDefined(HTML.Attribute.CELLSPACING)) {
              addSet.addAttribute(HTML.Attribute.CELLSPACING, "0");
            }
          }
        }
        documentModifier.setElementAttributes(el, addSet, elementAttrKeys);

      } else if (currentAttrs.isDefined(HTML.Tag.SPAN)) {
        elementAttrKeys.add(HTML.Tag.SPAN);
        final AttributeSet spanAttrs = (AttributeSet) currentAttrs.getAttribute(HTML.Tag.SPAN);
        if (spanAttrs.isDefined(CSS.Attribute.VERTICAL_ALIGN)) {
          // add the super/sub scripting attribute to the span
          MutableAttributeSet vertAlignAttrs = new AttributeSetImpl();
          vertAlignAttrs.addAttribute(CSS.Attribute.VERTICAL_ALIGN, spanAttrs.getAttribute(CSS.Attribute.VERTICAL_ALIGN));
          addSet.addAttribute(HTML.Tag.SPAN, vertAlignAttrs);
        }
        documentModifier.setElementAttributes(el, addSet, elementAttrKeys);

      } else if (currentAttrs.isDefined(HTML.Tag.A)) {
        documentModifier.setElementAttributes(el, addSet, elementAttrKeys);
      }
    }
  }

  private static boolean isInSelection(final EditorPane editorPane, final Element el) {
    // The end allows one extra position because an element's end offset includes its trailing
    // newline. For example, a paragraph spanning 0 to 10 counts when the selection ends at 9.
    return (el.getStartOffset() >= editorPane.getSelectionStart()) && (el.getEndOffset() <= editorPane.getSelectionEnd() + 1);
  }

  private static void addDescendants(final Element childEl, final Set elements) {
    // Only branch elements have children, so the recursion stops at leaves.
    if (childEl instanceof AbstractDocument.BranchElement) {
      for (final Enumeration ite = ((TreeNode) childEl).children(); ite.hasMoreElements();) {
        final Element descendantEl = (Element) ite.nextElement();
        elements.add(descendantEl);
        addDescendants(descendantEl, elements);
      }
    }
  }

  @Override
  public final Collection<TextEvent> createEvents(final EditorPane pane) {
    // Clearing produces no text events.
    return Collections.emptyList();
  }
}
