/*
 * Handles Delete and Backspace in the HTML editor, removing a selection, one character or one
 * surrogate pair through the DocumentModifier. Backspace is refused at the start of the body and
 * across a table boundary; forward delete is refused at the document end. After any removal that
 * contained a newline, each paragraph container around the deletion point, other than BODY, is
 * re-normalised. Lone attribute-free P elements collapse to implied paragraphs, and implied ones
 * next to P or implied siblings expand into real paragraphs.
 */
package com.lorvoria.editlive.java2.editor.editorActions;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.util.core.AttributeUtils;

import java.awt.event.ActionEvent;

import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;
import javax.swing.text.html.HTML;

/**
 * Deletes the next character, or the previous one for backspace.
 */
public class DeleteCharAction extends TextAction {
    /**
     * Shared by all instances; records any exception thrown while deleting.
     */
    private static final Log log = LogFactory.getLog(DeleteCharAction.class);
    private final DocumentModifier _documentModifier;
    private final boolean _backspace;
    private static final long serialVersionUID = -7779001893871156274L;

    /**
     * Create a DeleteCharAction.
     * @param backspace True if backspace being pressed, false if delete.
     */
    public DeleteCharAction(final boolean backspace, DocumentModifier documentModifier) {
        super("delete-next");
        _documentModifier = documentModifier;
        _backspace = backspace;
    }

    /**
     * Deletes the next character (or previous if they pressed backspace)
     */
    public void actionPerformed(final ActionEvent e) {
        final JTextComponent target = getTextComponent(e);
        boolean beep = true;
        if (target != null && target.isEditable()) {
            final Caret caret = target.getCaret();
            try {
                // A document that is not an LorvoriaHTMLDocument throws here. That exception is
                // logged below and the user gets error feedback.
                LorvoriaHTMLDocument doc = (LorvoriaHTMLDocument)target.getDocument();
                // The selection start and end are used, so the range is already ordered; they
                // differ only when text is selected.
                final int dot = target.getSelectionStart();
                final int mark = target.getSelectionEnd();

                if (dot != mark) {
                    performRemove(doc, caret, dot, mark);
                    beep = false;

                } else if (_backspace) {
                    if (allowBackspace(doc, dot)) {
                        doBackspace(doc, caret, dot);
                        beep = false;
                    }

                } else {
                    if (allowForwardDelete(doc, dot)) {
                        doForwardDelete(doc, caret, dot);
                        beep = false;
                    }
                }
            } catch (final Exception bl) {
                log.error("Failed to delete character.", bl);
            }
        }
        // The flag is cleared only on a successful removal, so a refused delete, a missing or
        // read-only target, or any exception all end in error feedback.
        if (beep) {
            UIManager.getLookAndFeel().provideErrorFeedback(target);
        }
    }

    /* Backspace is not allowed at the start of the body or when it would
       delete into a different table */

    private boolean allowBackspace(final LorvoriaHTMLDocument doc, final int dot) {
        // The table check compares the paragraph at the caret with the one at dot - 1, the
        // character backspace would remove.
        return dot != ElementUtils.getBodyElement(doc).getStartOffset()
                && notDeletingIntoTable(doc, dot, dot - 1);
    }

    private boolean allowForwardDelete(final LorvoriaHTMLDocument doc, final int dot) {
        // Forward delete is possible only while a character follows the caret, so dot == length is
        // refused.
        return dot < doc.getLength();
    }

    private boolean notDeletingIntoTable(final LorvoriaHTMLDocument doc, final int dot, final int otherOffset) {
        final Element dotParagraph = doc.getParagraphElement(dot);
        final Element nextParagraph = doc.getParagraphElement(otherOffset);

        // Paragraphs outside any table both yield null here, so they compare equal and the delete
        // is allowed.
        return ElementUtils.getAncestorWithTag(HTML.Tag.TABLE, dotParagraph) ==
                ElementUtils.getAncestorWithTag(HTML.Tag.TABLE, nextParagraph);
    }

    private void doBackspace(final LorvoriaHTMLDocument doc, final Caret caret, final int dot) throws BadLocationException {
        // The pair check starts two characters back so the two chars just before the caret are
        // tested. With the caret at 10 and a pair at 8 and 9, delChars is 2 and 8 to 10 is
        // removed.
        final int delChars = getCharactersToRemove(doc, dot - 2);
        performRemove(doc, caret, dot - delChars, dot);
    }

    private void doForwardDelete(final LorvoriaHTMLDocument doc, final Caret caret, final int dot) throws BadLocationException {
        final int delChars = getCharactersToRemove(doc, dot);
        performRemove(doc, caret, dot, dot + delChars);
    }

    /**
     * Returns 2 when the two chars starting at the given offset form a UTF-16 surrogate pair, and
     * otherwise 1.
     */
    private int getCharactersToRemove(final LorvoriaHTMLDocument doc, final int startRetrieveText) throws BadLocationException {
        int delChars = 1;
        // The surrogate check runs only when the start is between 0 and length - 2. Otherwise a
        // single character is removed.
        if (startRetrieveText >= 0 && startRetrieveText < doc.getLength() - 1) {
            final String dotChars = doc.getText(startRetrieveText, 2);
            if (isDecomposedCharacter(dotChars.charAt(0), dotChars.charAt(1))) {
                delChars = 2;
            }
        }
        return delChars;
    }

    private boolean isDecomposedCharacter(final char c0, final char c1) {
        // High surrogate followed by low surrogate, the two code units that make up one
        // supplementary character.
        return (c0 >= 0xd800 && c0 <= 0xdbff) && (c1 >= 0xdc00 && c1 <= 0xdfff);
    }

    private void performRemove(final LorvoriaHTMLDocument doc, final Caret caret, final int offset1, final int offset2) throws BadLocationException {
        final int endOffset = Math.max(offset1, offset2);
        final int startOffset = Math.min(offset1, offset2);

        // The text is read before removal because it is no longer available afterwards, and it is
        // needed to check for a removed newline.
        final String removedText = doc.getText(startOffset, endOffset - startOffset);

        final boolean changesApplied = _documentModifier.remove(startOffset, endOffset);
        changeParagraphsToImpliedIfIncludesNewline(doc, startOffset, removedText);
        // Backspace always leaves the caret at the start of the removed range.
        if (_backspace) {
            caret.setDot(startOffset);
        } else if (!changesApplied) {
            // If the removal made no changes, move the caret past the range
            caret.setDot(endOffset);
        }
    }

    /**
     * Also usable from other editing code after a removal; it does nothing unless the removed text
     * held a '\n'.
     */
    public static void changeParagraphsToImpliedIfIncludesNewline(LorvoriaHTMLDocument doc, int startOffset, String removedText) {
        if(includesANewline(removedText)) {
            changeParagraphsToImplied(doc, startOffset);
        }
    }

    private static void changeParagraphsToImplied(LorvoriaHTMLDocument doc, int startOffset) {
        final Element paragraphElementAtStartOfDelete = doc.getParagraphElement(startOffset);
        final Element parent = paragraphElementAtStartOfDelete.getParentElement();
        // ElementIterator walks the parent itself and then all of its descendants depth first.
        // Every container among them that can hold paragraphs, other than BODY, is re-normalised.
        final ElementIterator iterator = new ElementIterator(parent);
        while(iterator.next() != null) {
            Element child = iterator.current();
            HTML.Tag name = ElementUtils.getTag(child);

            if(ElementUtils.canContainParagraphs(name) && name != HTML.Tag.BODY) {
                convertParagraphsThatShouldBeConverted(doc, child);
            }
        }
    }

    private static boolean includesANewline(String text) {
        return text.indexOf('\n') != -1;
    }

    /**
     * Each child index is judged against its neighbours in the same parent and then converted in
     * one direction or the other.
     */
    private static void convertParagraphsThatShouldBeConverted(final LorvoriaHTMLDocument doc,
                                                               final Element parent) {
        for(int i = 0 ; i < parent.getElementCount(); i++) {
            Element paragraph = parent.getElement(i);

            if(paragraphShouldBeCollapsed(paragraph, parent, i)) {
                ElementUtils.convertParagraphToImplied(doc, paragraph);
            }
            else if(impliedShouldBeExpanded(paragraph, parent, i)) {
                ElementUtils.convertImpliedToParagraph(doc, paragraph);
            }
        }
    }

    /**
     * Only a bare P with no other P before or after it in the same parent collapses. Children of a
     * FORM are always left as P.
     */
    static boolean paragraphShouldBeCollapsed(Element paragraph, Element parent, int i) {
        return isParagraphWithNoAttributes(paragraph)
                && ElementUtils.noPreviousP(parent, i)
                && ElementUtils.noSubsequentP(parent, i)
                && ElementUtils.getTag(parent) != HTML.Tag.FORM;
    }

    private static boolean isParagraphWithNoAttributes(Element paragraph) {
        AttributeSet paragraphAttributes = AttributeUtils.getAttributeSetWithoutInternalAttributes(paragraph.getAttributes());

        // After internal attributes are stripped, a count of exactly one means the P carries
        // nothing but that single remaining attribute.
        return ElementUtils.getTag(paragraph) == HTML.Tag.P &&
                paragraphAttributes.getAttributeCount() == 1;
    }

    /**
     * A candidate must pass mightBeExpandable, and then either its previous sibling or its next
     * sibling must be an implied non-HR element or a P.
     */
    static boolean impliedShouldBeExpanded(Element paragraph, Element parent, int i)
    {
        if(mightBeExpandable(paragraph, parent)) {
            if(notFirstElementInParent(i)) {
                Element previousElement = parent.getElement(i-1);
                if(neighboringTagShouldCauseExpansion(paragraph, previousElement)) {
                    return true;
                }
            }

            // The next sibling is fetched without a bounds check. The null test below is what
            // guards the last child.
            Element subsequentElement = parent.getElement(i+1);
            if(subsequentElement != null) {
                if(neighboringTagShouldCauseExpansion(paragraph, subsequentElement)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean notFirstElementInParent(int i)
    {
        return i > 0;
    }

    private static boolean mightBeExpandable(Element paragraph, Element parent)
    {
        return doesElementHaveSiblings(parent)
               && ElementUtils.isImpliedNotHR(paragraph)
                       && elementDoesNotContainOnlyElementThatCanHaveBlockAsParent(paragraph);
    }

    private static boolean neighboringTagShouldCauseExpansion(Element paragraph, Element sibling) {
        HTML.Tag paragraphTag = ElementUtils.getTag(paragraph);
        HTML.Tag neighboringTag = ElementUtils.getTag(sibling);

        // The last test only matters when both tags are IMPLIED. It catches an implied HR sibling
        // that the first test rejects.
        return ElementUtils.isImpliedNotHR(sibling) || neighboringTag == HTML.Tag.P || siblingImplied(paragraphTag, neighboringTag);
    }

    private static boolean siblingImplied(HTML.Tag paragraphTag, HTML.Tag neighboringTag) {
        return paragraphTag == HTML.Tag.IMPLIED && neighboringTag == HTML.Tag.IMPLIED;
    }

    private static boolean doesElementHaveSiblings(Element parent)
    {
        return parent.getElementCount() > 1;
    }

    private static boolean elementDoesNotContainOnlyElementThatCanHaveBlockAsParent(Element paragraph)
    {
        // Returns false only for exactly two children: an IMG, BR or A followed by a one-character
        // element, for example one spanning 5 to 6. Such an implied paragraph stays implied.
        if(paragraph.getElementCount() == 2)
        {
            Element firstElement = paragraph.getElement(0);
            Element lastElement = paragraph.getElement(1);
            HTML.Tag firstTag = ElementUtils.getTag(firstElement);
            if(tagCanHaveBlockAsParent(firstTag) && elementIsNewline(lastElement))
            {
                return false;
            }
        }

        return true;
    }

    private static boolean elementIsNewline(Element lastElement)
    {
        return lastElement.getStartOffset()+1 == lastElement.getEndOffset();
    }

    private static boolean tagCanHaveBlockAsParent(HTML.Tag tag)
    {
        return tag == HTML.Tag.IMG || tag == HTML.Tag.BR || tag == HTML.Tag.A;
    }
}
