/*
 * Reshapes paragraph markup in the block around a document offset, switching elements between
 * explicit P and implied paragraphs. fixParagraphs walks the elements under the parent of the
 * paragraph at that offset. It passes each paragraph-capable container other than BODY to
 * fixChildren. fixChildren demotes a lone P to an implied paragraph, and promotes an implied block
 * to a P when an adjacent sibling passes isMergeableBlock. Each conversion is applied to editorDoc
 * through ElementUtils.
 */
package com.lorvoria.editlive.util.html;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.util.core.AttributeUtils;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.html.HTML;

public final class HtmlParagraphFixer {
    public static void fixParagraphs(EditorDocument editorDoc, int test) {
        // Check to see blocks with embedded toplevel Pnodes.
        Element pivotEl = editorDoc.getParagraphElement(test);
        Element parent = pivotEl.getParentElement();
        // ElementIterator returns the parent itself first and then its descendants depth-first, so
        // nested containers are fixed as well as direct children.
        ElementIterator it = new ElementIterator(parent);
        while(it.next() != null) {
            Element e = it.current();
            HTML.Tag tag = ElementUtils.getTag(e);

            if(
                ElementUtils.canContainParagraphs(tag) &&
                tag != HTML.Tag.BODY
                ) {
                fixChildren(editorDoc, e);
            }
        }

    }

    private static void fixChildren(EditorDocument editorDoc, Element parent) {
        for (int i = 0; i < parent.getElementCount(); i++) {
            final Element e = parent.getElement(i);

            AttributeSet attributes = e.getAttributes();
            // Only the size of the filtered set is used below: a P whose filtered attributes
            // number exactly one counts as a hard paragraph.
            AttributeSet aMinus = AttributeUtils.filterAttributes(attributes);

            boolean isHardParagraph =
                    ElementUtils.getTag(e) == HTML.Tag.P &&
                    aMinus.getAttributeCount() == 1;

            // A hard P is demoted only when it is the sole P among its siblings and the parent is
            // not a FORM; two sibling Ps both stay explicit.
            if(isHardParagraph &&
                ElementUtils.noPreviousP(parent, i) &&
                ElementUtils.noSubsequentP(parent, i) &&
                ElementUtils.getTag(parent) != HTML.Tag.FORM
                ) {
                ElementUtils.convertToImplied(editorDoc, e);
            }
            else {
                boolean convert = false;
                // Condition for conversion to a paragraph:
                {
                    // Require that other elements exist alongside this one.
                    boolean other = parent.getElementCount() > 1;

                    // Promotion candidates are implied non-HR blocks that share their parent with
                    // at least one other child.
                    if(other && ElementUtils.isImpliedNotHR(e)) {
                        if(e.getElementCount() == 2) {
                            // Check to see if there is a nested candidate

                            Element e1 = e.getElement(0);
                            Element e2 = e.getElement(1);

                            HTML.Tag tag = ElementUtils.getTag(e1);
                            boolean restrictedTag =
                                tag == HTML.Tag.IMG ||
                                tag == HTML.Tag.BR ||
                                tag == HTML.Tag.A;


                            // make sure we don't fix a block that consists of an <img>, <br> or <a>
                            // only, followed by one character
                            boolean oneChar =
                                e2.getStartOffset() + 1 == e2.getEndOffset();

                            // Suppose the first child is an IMG and the second spans offsets 10 to
                            // 11. Then oneChar is true and the block stays implied, while a
                            // two-character tail would allow promotion.
                            if(restrictedTag && oneChar) {
                                convert = false;
                            }
                            else {
                                convert = true;
                            }
                        }
                        else {
                            convert = true;
                        }
                    }
                }

                boolean markFor = false;

                if(convert) {
                    boolean shouldMark = false;

                    // The previous sibling is tried first, and the next sibling only when that
                    // fails.
                    if(i > 0 && isMergeableBlock(e, parent.getElement(i-1))) {
                        shouldMark = true;
                    }
                    else {
                        // For the last child, i+1 is past the end, and the null check below
                        // handles whatever getElement returns there.
                        Element next = parent.getElement(i+1);

                        if(next != null && isMergeableBlock(e, next)) {
                            shouldMark = true;
                        }
                    }
                    markFor = shouldMark;
                }
                if(markFor) {
                    ElementUtils.convertToParagraph(editorDoc, e);
                }
            }

        }
    }

    private static boolean isMergeableBlock(Element call, Element test) {
        HTML.Tag t1 = ElementUtils.getTag(call);
        HTML.Tag t2 = ElementUtils.getTag(test);

        // Also true when both tags are IMPLIED, whatever isImpliedNotHR says about test.
        boolean result =
            ElementUtils.isImpliedNotHR(test) ||
            t2 == HTML.Tag.P ||
            t1 == HTML.Tag.IMPLIED && t2 == HTML.Tag.IMPLIED;

        return result;
    }

}
