/*
 * Applies a StyleAction to the selection of an editor text pane through a DocumentModifier. apply
 * starts from an attribute set holding only the style's class, then branches on the style's
 * element type. Inline styles change character attributes over the selection or over each selected
 * cell; with an empty selection they change the input attributes instead. Paragraph styles rewrite
 * the attributes of each paragraph in the range, except the address tag, which goes through the
 * document's setStyleAttributes. Other-block styles restyle the matching ancestors, and table-cell
 * styles restyle the selected or enclosing cells. Each call creates a short-lived instance that
 * holds the editor, its document, the modifier and the style.
 */
package com.lorvoria.editlive.java2.editor.style;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.spelling.wintertree.Range;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.caret.EditorCaret;
import com.lorvoria.editlive.java2.editor.html.style.attributes.StyleAttributeSet;
import com.lorvoria.editlive.java2.editor.html.util.AttributeSets;
import com.lorvoria.editlive.ui.pane.EditorTextPane;
import com.lorvoria.editlive.util.core.HtmlSelectionUtils;
import com.lorvoria.functional.data.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

public final class StyleApplier
{
    private static final Log log = LogFactory.getLog(StyleApplier.class);
    /**
     * Passed as the third argument to setElementAttributes whenever a paragraph element is
     * rewritten in applyToParagraph.
     */
    private static final List<Object> PRESERVED_ATTRIBUTES =
            Arrays.<Object>asList(HTML.Attribute.CLASS, StyleConstants.NameAttribute);

    private final EditorTextPane editor;
    private final EditorDocument document;
    private final DocumentModifier modifier;
    private final StyleAction style;

    private StyleApplier(DocumentModifier modifier, EditorTextPane editor, StyleAction style)
    {
        this.modifier = modifier;
        this.editor = editor;
        this.style = style;
        this.document = editor.getEditorDocument();
    }

    public static void apply(DocumentModifier modifier, EditorTextPane editor, StyleAction style)
    {
        final StyleApplier styleApplier = new StyleApplier(modifier, editor, style);
        final EditorCaret caret = (EditorCaret) styleApplier.editor.getCaret();

        final String className = styleApplier.style.getClassName();

        final MutableAttributeSet attributes = new StyleAttributeSet();

        if (className != null)
        {
            attributes.addAttribute(HTML.Attribute.CLASS, className);
        }

        // The first selected element is only used in the table-cell branch, when no cells are
        // selected.
        Element element = (Element) caret.getSelectedElementsInRange().get(0);
        switch (styleApplier.style.getType())
        {
            case TYPE_INLINE:
            {
                MutableAttributeSet styleWithElementAttrs = new StyleAttributeSet();
                HTML.Tag tag = styleApplier.style.getTag();
                if (tag == null)
                {
                    tag = HTML.Tag.SPAN;
                }
                AttributeSet attr = styleApplier.editor.getCharacterAttributes();
                // The caret state is saved before any change and restored afterwards, but only if
                // saveState returned one.
                final EditorCaret.CaretState caretState = styleApplier.editor.getCaretTracker().saveState();
                boolean success = false;
                // A link style first updates the existing links in the selection. Only when no
                // link range was updated does it fall through to the generic inline path.
                if (tag == HTML.Tag.A)
                {
                    success = styleApplier.applyToLinks(attributes);
                }
                if (!success)
                {
                    styleWithElementAttrs = handleCaretState(styleWithElementAttrs, attributes, tag, attr);
                    // With a cell selection, each cell's full offset range is styled separately. A
                    // bad location in one cell is logged and the remaining cells are still
                    // processed.
                    if (caret.isCellSelecting())
                    {
                        for (final Element cellElement : caret.getSelectedCells())
                        {
                            try
                            {
                                styleApplier.modifier.adjustCharacterAttributes(cellElement.getStartOffset(), cellElement.getEndOffset(),
                                        styleWithElementAttrs, Collections.emptySet());
                            }
                            catch (BadLocationException e)
                            {
                                log.error("Failed to apply inline style.", e);
                            }
                        }
                    }
                    else if (styleApplier.editor.getSelectionStart() != styleApplier.editor.getSelectionEnd())
                    {
                        try
                        {
                            styleApplier.modifier.adjustCharacterAttributes(styleApplier.editor.getSelectionStart(), styleApplier.editor.getSelectionEnd(),
                                    styleWithElementAttrs, Collections.emptySet());
                        } catch (BadLocationException e)
                        {
                            log.debug("Failed to apply inline style.", e);
                        }
                    }
                    else
                    {
                        // With an empty selection nothing in the document changes. The style is
                        // merged into the input attributes, so it applies to text typed next.
                        styleApplier.editor.getInputAttributes().addAttributes(styleWithElementAttrs);
                    }
                }
                if (caretState != null)
                {
                    caret.restore(caretState);
                }
            }
            break;
            case TYPE_PARAGRAPH:
            {
                // A paragraph style without a tag adds no NameAttribute, so applyToParagraph keeps
                // the existing element tag and only adds the class.
                if (styleApplier.style.getTag() != null)
                {
                    if (styleApplier.style.getTag().equals(HTML.Tag.ADDRESS))
                    {
                        // The address tag is applied through applyAddress instead of
                        // handleParagraphStyle, and the method returns at once.
                        handleAddressStyle(caret, styleApplier, (StyleAttributeSet) attributes);
                        return;
                    }
                    else
                    {
                        attributes.addAttribute(StyleConstants.NameAttribute, styleApplier.style.getTag());
                    }
                }
                handleParagraphStyle(caret, styleApplier, (StyleAttributeSet) attributes);
            }
            break;
            case TYPE_OTHERBLOCK:
            {
                // Each selected element is mapped to its nearest ancestor carrying the style's
                // tag. The set holds each ancestor once, however many selected elements share it.
                final Collection<Element> sections = styleApplier.getMatchingElements(caret.getSelectedElementsInRange());
                for (final Element section : sections)
                {
                    styleApplier.modifier.setElementAttributes(section, attributes, Collections.singletonList(HTML.Attribute.CLASS));
                }
            }
            break;
            case TYPE_TABLECELL:
                if (caret.isCellSelecting())
                {
                    styleApplier.applyToElements(styleApplier.modifier, attributes, caret.getSelectedCells());
                }
                else
                {
                    // Without a cell selection, only the table cell enclosing the first selected
                    // element is restyled.
                    final List<Element> cells = Collections.singletonList(ElementUtils.getTableCellAncestor(element));
                    styleApplier.applyToElements(styleApplier.modifier, attributes, cells);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Decides how the inline class attributes are shaped. If the character attributes at the caret
     * already carry the target tag, the class-only set is returned as is. Otherwise the class set
     * is nested under the tag key in the supplied empty set. For style "span.red", caret text
     * inside a span gives {class: red}. Plain text gives {SPAN: {class: red}}.
     */
    private static MutableAttributeSet handleCaretState
            (MutableAttributeSet styleWithElementAttrs, MutableAttributeSet attributes,
             HTML.Tag tag, AttributeSet attr)
    {

        if (ElementUtils.getTag(attr) == tag)
        {
            styleWithElementAttrs = (MutableAttributeSet) attributes;
        }
        else
        {
            styleWithElementAttrs.addAttribute(tag, (AttributeSet) attributes);
        }

        return styleWithElementAttrs;
    }

    /**
     * For each selected cell the end is one before the cell's end offset. Without a cell
     * selection, the selection's start and end are used unchanged.
     */
    private static void handleAddressStyle(EditorCaret caret, StyleApplier styleApplier, StyleAttributeSet attributes)
    {
        if (caret.isCellSelecting())
        {
            for (final Element cellElement : caret.getSelectedCells())
            {
                styleApplier.applyAddress(attributes, cellElement.getStartOffset(), cellElement.getEndOffset() - 1);
            }
        }
        else
        {
            styleApplier.applyAddress(attributes, styleApplier.editor.getSelectionStart(), styleApplier.editor.getSelectionEnd());
        }
    }

    /**
     * Selected cells are copied into a new list before the loop. Each cell passes its own start
     * offset as the caret position, so a cell whose range spans at most one character styles the
     * paragraph at its start.
     */
    private static void handleParagraphStyle(EditorCaret caret, StyleApplier styleApplier, StyleAttributeSet attributes)
    {
        if (caret.isCellSelecting())
        {
            List<Element> temp = new ArrayList<Element>();
            temp.addAll(caret.getSelectedCells());
            for (final Element cellElement : temp)
            {
                styleApplier.applyToRange(attributes, cellElement.getStartOffset(), cellElement.getEndOffset() - 1, cellElement.getStartOffset());
            }
        }
        else
        {
            styleApplier.applyToRange(attributes, styleApplier.editor.getSelectionStart(), styleApplier.editor.getSelectionEnd(), caret.getDot());
        }
    }

    /**
     * Finds the A-tag ranges in the editor, passing the name, href and id attributes. For each
     * range it copies the anchor attributes of the character element at the range start and merges
     * the style's attributes into the copy. It then reapplies the result under the A key over that
     * range. Returns true if at least one range was updated; a bad location is only logged.
     */
    private boolean applyToLinks(MutableAttributeSet attrs)
    {
        boolean success = false;
        List<HTML.Attribute> attributes =
                Lists.of(HTML.Attribute.NAME, HTML.Attribute.HREF, HTML.Attribute.ID);
        final Iterable<?> linkTagRanges =
                HtmlSelectionUtils.findTagRanges(editor, HTML.Tag.A, attributes);
        for (Iterator iterator = linkTagRanges.iterator(); iterator.hasNext();)
        {
            final Range range = (Range) iterator.next();
            final Element element = editor.getEditorDocument().getCharacterElement(range.getStart());
            final AttributeSet anchorAttrs = (AttributeSet) element.getAttributes().getAttribute(HTML.Tag.A);
            final MutableAttributeSet finalAttrs = AttributeSets.copy(anchorAttrs);
            if (anchorAttrs != null)
            {
                finalAttrs.addAttributes(attrs);
            }
            try
            {
                final MutableAttributeSet tagAttrs = AttributeSets.wrap(HTML.Tag.A, finalAttrs);
                modifier.adjustCharacterAttributes(range.getStart(), range.getEnd(), tagAttrs, Collections.emptySet());
                success = true;
            }
            catch (BadLocationException e)
            {
                log.debug("Failed to apply inline style.", e);
            }
        }

        return success;
    }

    /**
     * Elements with no ancestor carrying the style's tag are skipped, so the result can be empty
     * and the loop in apply then changes nothing.
     */
    private Collection<Element> getMatchingElements(List<Element> elements)
    {
        final Set<Element> elementsToReset = new HashSet<Element>();
        for (final Element element : elements)
        {
            final Element ancestor = ElementUtils.getAncestorWithTag(style.getTag(), element);
            if (ancestor != null)
            {
                elementsToReset.add(ancestor);
            }
        }
        return elementsToReset;
    }

    /**
     * Each element gets its own copy of the attributes, so adding the tag for one element does not
     * alter the shared set. NameAttribute is only added when the element's current tag differs
     * from the style's tag.
     */
    private void applyToElements(DocumentModifier modifier, AttributeSet attributes, Collection<Element> elements)
    {
        final HTML.Tag tag = style.getTag();
        for (Element element : elements)
        {
            final HTML.Tag existingTag = ElementUtils.getTag(element);
            final MutableAttributeSet attrSet = AttributeSets.copy(attributes);
            if (existingTag != tag)
            {
                attrSet.addAttribute(StyleConstants.NameAttribute, tag);
            }
            modifier.setElementAttributes(element, attrSet, Collections.<Object>emptySet());
        }
    }

    /**
     * NameAttribute is written into the caller's set itself, so the same set is reused with
     * ADDRESS for every cell. The length passed is end minus start.
     */
    private void applyAddress(MutableAttributeSet attributes, int start, int end)
    {
        attributes.addAttribute(StyleConstants.NameAttribute, HTML.Tag.ADDRESS);
        document.setStyleAttributes(start, end - start, attributes);
    }

    /**
     * A range of at most one character, such as a bare caret, styles only the paragraph at the
     * caret position. Otherwise the loop visits each paragraph from start to end. With paragraphs
     * [0,10), [10,20) and [20,30) and a range of 9 to 20, the first paragraph is skipped because
     * its last offset, 9, equals start. The second is styled. The third is skipped because it
     * starts exactly at end.
     */
    private void applyToRange(MutableAttributeSet attributes, int start, int end, int caretPosition)
    {
        if (end - start <= 1)
        {
            applyToParagraph(attributes, document.getParagraphElement(caretPosition));
        }
        else
        {
            int endOffset = Integer.MAX_VALUE;
            for (int n = start; n <= end; n = endOffset)
            {
                final Element paragraph = document.getParagraphElement(n);
                // step one further when the same paragraph comes back, so the loop always advances
                if (endOffset == paragraph.getEndOffset())
                {
                    ++endOffset;
                }
                else
                {
                    endOffset = paragraph.getEndOffset();
                }
                if (paragraph.getStartOffset() != end && paragraph.getEndOffset() - 1 != start)
                {
                    applyToParagraph(attributes, paragraph);
                }
            }
        }
    }

    /**
     * Styles a copy of the attributes, so the caller's set stays unchanged. With no new tag and an
     * implied paragraph, the parent element is changed instead, for example the element directly
     * holding the implied text. A style whose tag is IMPLIED is written as P.
     */
    private void applyToParagraph(MutableAttributeSet attributes, Element paragraph)
    {
        final MutableAttributeSet tagAttrSet = AttributeSets.copy(attributes);
        Element elementToChange = paragraph;
        final HTML.Tag newTag = ElementUtils.getTag(attributes);
        if (newTag == null && ElementUtils.getTag(paragraph.getAttributes()) == HTML.Tag.IMPLIED)
        {
            elementToChange = paragraph.getParentElement();
        }
        else if (newTag == HTML.Tag.IMPLIED)
        {
            HTML.Tag divTag = HTML.Tag.P;
            tagAttrSet.removeAttribute(StyleConstants.NameAttribute);
            tagAttrSet.addAttribute(StyleConstants.NameAttribute, divTag);
        }
        modifier.setElementAttributes(elementToChange, tagAttrSet, PRESERVED_ATTRIBUTES);
    }
}
