package com.lorvoria.editlive.util.core;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.custom.CustomTagController;
import com.lorvoria.editlive.java2.editor.spelling.wintertree.Range;
import com.lorvoria.editlive.java2.editor.CustomHtmlEditorKit;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.actions.SelectWordAction;
import com.lorvoria.editlive.java2.editor.attributes.AttributeFactory;
import com.lorvoria.editlive.java2.editor.caret.EditorCaret;
import com.lorvoria.editlive.java2.editor.contentmodel.TagListUtils;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.functional.function.Function;
import com.lorvoria.h.c.a.Maybe;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Utility methods for manipulating HTML element selections
 */

public final class HtmlSelectionUtils {
    private static final Log LOG = LogFactory.getLog(HtmlSelectionUtils.class);

    private HtmlSelectionUtils() {}

    /**
     * Changes the selection of the specified component to encompass
     * the tag at the current caret position or the word at the caret
     * position (where applicable).
     *
     * @param c Component
     * @param tag Tag to look for
     * @param attributes A list of attributes to consider
     * @param skipNlAtEndBlock Whether newlines are skipped while scanning for the tag boundaries
     */
    public static Maybe<Range> selectTagAtCaret(JTextComponent c, HTML.Tag tag, List<?> attributes, boolean skipNlAtEndBlock) {
        // The component's document must be an HTMLDocument, or this cast throws.
        HTMLDocument doc = (HTMLDocument)c.getDocument();
        int from = c.getSelectionStart();
        int to = c.getSelectionEnd();
        //update the range to include the whole tag.
        int start = 0;
        int end = 0;
        {
            Range range = findTagRange(doc, tag, attributes, from, to, skipNlAtEndBlock);
            start = range.getStart();
            end = range.getEnd();
        }
        // Empty when the found range is reversed. In that case the selection is left untouched.
        final Maybe<Range> rangeToSelect = Maybe.when(Range.range(start, end), start <= end);
        for (Range range : rangeToSelect) {
            int rangeStart = range.getStart();
            int rangeEnd = range.getEnd();
            // An empty range selects the word at the caret, unless the caret sits between two word
            // characters. Then the caret is only placed at the range.
            if (rangeStart == rangeEnd
                    && !(DocumentText.isWordCharAt(c, c.getCaretPosition() - 1)
                    && DocumentText.isWordCharAt(c, c.getCaretPosition()))) {
                //select the word if we haven't selected a whole tag.
                new SelectWordAction().actionPerformed(new ActionEvent(c, 1, "selectWordAction"));
            } else {
                // The component must be an EditorPane. setDot then moveDot leaves the selection
                // anchored at rangeStart with the dot at rangeEnd.
                EditorCaret caret =((EditorPane)c).getEditorCaret();
                caret.setDot(rangeStart, Position.Bias.Forward);
                caret.moveDot(rangeEnd);
            }
        }
        return rangeToSelect;
    }

    /**
     * The end is scanned rightwards from "to" and the start leftwards from "from". If the start
     * boundary lands after "from", the original from..to is returned unchanged.
     */
    public static Range findTagRange(HTMLDocument doc, HTML.Tag tag, List<?> attributes, int from, int to, boolean skipNlAtEndBlock) {
        int start = 0;
        int end = 0;
        int end2 = findTagBoundary(true, doc, tag, attributes, from, to, skipNlAtEndBlock);
        int start2 = findTagBoundary(false, doc, tag, attributes, from, to, skipNlAtEndBlock);
        //now lets ignore the final <br>
        while (end2 > start2 && ElementUtils.getTag(doc.getCharacterElement(end2 - 1)) == HTML.Tag.BR) {
            end2--;
        }
        if (start2 > from) {
            start2 = from;
            end2 = to;
        }
        start = start2;
        end = end2;
        return Range.range(start, end);
    }

    /**
     * Returns a list of intervals on which the specified tag occurs in the selection of the specified text component.
     * @param c Text component
     * @param tag Tag to look for
     * @param attributes A list of attributes to consider
     */
    public static List<Range> findTagRanges(JTextComponent c, HTML.Tag tag, List<?> attributes) {
        // Must run on the event dispatch thread.
        assert javax.swing.SwingUtilities.isEventDispatchThread();
        int from = c.getSelectionStart();
        int to = c.getSelectionEnd();
        List<Range> ranges = new ArrayList<Range>();
        // Each probe is a single point. A non-empty tag range is recorded and scanning resumes one
        // past its end; otherwise it steps by one. "from" always grows, so the loop ends. Recorded
        // ranges may reach beyond the selection.
        while (from < to) {
            HTMLDocument doc = (HTMLDocument)c.getDocument();
            final Range range = findTagRange(doc, tag, attributes, from, from, false);
            from = Maybe.when(range, range.getStart() != range.getEnd())
                    .mapOr(new Function<Range, Integer>() {
                        public Integer apply(Range range) {
                            ranges.add(range);
                            return range.getEnd() + 1;
                        }
                    }, from + 1);
        }
        return ranges;
    }

    /**
     * Returns the exclusive end (nextElement) or the start of the run around the selection that
     * carries "tag" with equal values for every entry of "attributes". A forward scan starts at to
     * - 1 for a non-empty selection. A backward scan starts at from - 1 for a caret.
     */
    private static int findTagBoundary(boolean nextElement,
                                HTMLDocument doc,
                                HTML.Tag tag,
                                List<?> attributes,
                                int from,
                                int to,
                                boolean skipNlAtEndBlock) {

        int index = from;
        boolean update = false;
        int docLength = doc.getLength();

        //the minimum position of the document...
        int minPos = 0;
        // Scanning is bounded below by the body start, not by offset 0.
        Element body = ElementUtils.getBodyElement(doc);
        if (null != body) {
            minPos = body.getStartOffset();
        }

        int delta = 0;
        int cfg;

        if (nextElement) {
            delta = 1;//move to the right
            index = to;
         if (from != to) {
             index--;
             update = true;
         }
            cfg = index;
        } else {
            delta = -1;//move to the left
            cfg = from == to ? from - 1 : from;
        }

        // step over newlines against the scan direction before reading the starting attributes
        int pos = skipNewlines(doc, cfg, -delta);
        MutableAttributeSet attrs = AttributeFactory.copyAttributes(doc.getCharacterElement(pos).getAttributes());
        AttributeSet beg = (AttributeSet)attrs.getAttribute(tag);

        //don't match <br>'s
        while (attrs.getAttribute(StyleConstants.NameAttribute) != HTML.Tag.BR) {
            int previous = pos;
            int next = skipNlAtEndBlock ? skipNewlines(doc, pos, delta) : pos;
            // Leaving the document ends the scan. If the previous position was also outside, the
            // result is clamped to minPos or docLength.
            if (isOutside(next, minPos, docLength)) {
             if (isOutside(previous, minPos, docLength)) {
              index = previous < minPos ? minPos : docLength;
             }
             break;
            }
            //if neighbouring tags aren't the same
            //break
            attrs = AttributeFactory.copyAttributes(doc.getCharacterElement(next).getAttributes());
            AttributeSet current = (AttributeSet)attrs.getAttribute(tag);
            // A neighbour outside the tag ends the run.
            if (null == current) {
             break;
            }
            // With an empty attribute list, any neighbour inside the tag continues the run.
            Object[] allAttributesUnderTests = attributes.toArray();
            boolean allSame = true;
            for (Object anAllAttributesUnderTests : allAttributesUnderTests) {
             Object lastValue = getDefinedAttribute(beg, anAllAttributesUnderTests);
             Object currentValue = getDefinedAttribute(current, anAllAttributesUnderTests);
             // Null-safe comparison; an attribute absent on both sides counts as equal.
             if (!(lastValue == null ? currentValue == null : lastValue.equals(currentValue))) {
              allSame = false;
              break;
             }
            }
            if (!allSame) {//if false, break.
             break;
            }
            index = next;
            update = true;
            //use the deeper attributes..
            if (attrs.getAttribute(tag) != null) {
                beg = (AttributeSet)attrs.getAttribute(tag);
            }
            // "next" may be past "pos" by skipped newlines, so stepping from "next" avoids
            // rereading them.
            pos = next + delta;
        }
        //increase until the last true one...
        if (nextElement) {
            // Makes the forward result exclusive. If offsets 10..14 matched, 15 is returned,
            // capped at docLength.
            if (update) {
                if (index < docLength) {
                    index++;
                }
            }
        }
        return index;
    }

    private static boolean isOutside(int i, int min, int max) {
        // The upper bound is exclusive: docLength itself is outside.
        return i < min || i >= max;
    }

    /**
     * Stops at the first non-newline. A position the document cannot read ends the loop there,
     * possibly outside the document, so callers test isOutside.
     */
    private static int skipNewlines(Document doc, int pos, int delta) {
        try {
            while ("\n".equals(doc.getText(pos, 1))) {
                pos += delta;
            }
        } catch (BadLocationException e) {
            LOG.debug("Unable to get text at current position (" + pos + ").");
        }
        return pos;
    }

    private static Object getDefinedAttribute(AttributeSet attSet, Object tag) {
        // isDefined looks only at this set, not at resolving parents, so inherited values read as
        // null.
        return attSet.isDefined(tag) ? attSet.getAttribute(tag) : null;
    }

    /**
     * Removes any inline tags in the current set
     * that aren't used at the current caret position from the current input attributes
     *
     * @param editor  The editor to clean
     * @param ctc     CustomTagController
     */
    public static void clearInlineInputTags(EditorPane editor, CustomTagController ctc) {
        // Input attributes are changed in place. Only tags of custom views are considered.
        MutableAttributeSet ia = editor.getInputAttributes();
        List tagList = TagListUtils.tagsOf(ctc.getCustomViews());

        //Iterate over input attributes, run a localised check and delete what we don't like
        for (Enumeration aName = Collections.enumeration(Collections.list(ia.getAttributeNames())); aName.hasMoreElements();) {
            Object name = aName.nextElement();
            if (name instanceof HTML.Tag && tagList.contains((HTML.Tag)name)) {
                HTML.Tag tag = (HTML.Tag)name;
                // A tag key holding a null value is never removed. The caret attributes are
                // refreshed if the text at the caret carries the tag.
                if (ia.getAttribute(tag) == null) {
                    if (editor.getCharacterAttributes().getAttribute(tag) != null) {
                        //refresh the caret's character attributes
                        CustomHtmlEditorKit editorKit = (CustomHtmlEditorKit)editor.getEditorKit();
                        editorKit.updateCaretAttributes(editor);
                    }
                    continue;
                }
                // Removed unless kept by one of three cases: the text at the selection end has the
                // tag away from a paragraph start; at a paragraph start, the character before the
                // previous paragraph's newline has the same value; or at the paragraph's last
                // position, the next character has the same value.
                boolean remove = true;
                EditorDocument doc = editor.getEditorDocument();
                int offset = editor.getCaretPosition();
                Element paragraph = doc.getParagraphElement(offset);
                try {
                    if (doc.getCharacterElement(editor.getSelectionEnd()).getAttributes().getAttribute(tag) != null && !startsAt(paragraph, offset)) {
                        remove = false;
                    }
                    if (startsAt(paragraph, offset) && hasSameTagAt(ia, tag, doc, offset - 2)) {
                        remove = false;
                    }
                    if (paragraph.getEndOffset() - 1 == offset && hasSameTagAt(ia, tag, doc, offset + 1)) {
                        remove = false;
                    }
                } catch (IllegalArgumentException e) {
                    // not working, just remove
                    LOG.debug("Unable to check for inline tag at cursor", e);
                    remove = true;
                }
                if (remove) {
                    ia.removeAttribute(tag);
                }
            }
        }
    }

    /**
     * Returns true if the specified paragraph element starts at the specified offset
     *
     * @param p Paragraph element
     * @param offset an offset
     */
    private static boolean startsAt(Element p, int offset) {
        return p.getStartOffset() == offset;
    }

    /**
     * Returns true if the specified offset has the same attribute on inline tag attribute set as
     * the specified input attribute mutable attribute set
     *
     * @param inputAs Mutable attribute set
     * @param tag HTML tag
     * @param doc Document
     * @param beforeCaretOffset Offset in the specified document
     */
    private static boolean hasSameTagAt(MutableAttributeSet inputAs, HTML.Tag tag, EditorDocument doc, int beforeCaretOffset) {
        // Needs a non-null tag value at the offset that equals the input attribute's value.
        return getTagAttributeAt(doc, tag, beforeCaretOffset) != null && (getTagAttributeAt(doc, tag, beforeCaretOffset)).equals(inputAs.getAttribute(tag));
    }

    /**
     * Returns the tag attribute at the specified offset of the specified document.
     *
     * @param doc Document
     * @param tag HTML tag
     * @param offset Offset
     */
    private static Object getTagAttributeAt(EditorDocument doc, HTML.Tag tag, int offset) {
        return doc.getCharacterElement(offset).getAttributes().getAttribute(tag);
    }
}
