/*
 * Collects Swing ElementSpec records from HTML parsing callbacks into a list, then applies them to
 * an EditorDocument in one step. handleEndTag, handleSimpleTag, insertText, insertComment and
 * endBlockTag append start, content and end specs. Loose content is wrapped in IMPLIED paragraphs,
 * and the paragraphOpen and endsWithNewline flags record whether a paragraph is open and whether a
 * newline must be added before it closes. adjustDepth or closeParagraphsAt emit the end specs and
 * JoinNext start specs that move from the insertion point to the right nesting level. flush then
 * either creates an empty document from the list or inserts the list at an offset, trimming
 * trailing end specs and changing spec directions so the new content joins the surrounding
 * paragraphs.
 */
package com.lorvoria.editlive.java2.editor.elementspec;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.text.CharUtil;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.html.attributes.AttributeCopier;
import com.lorvoria.editlive.java2.editor.html.style.sets.AttributeSetImpl;
import com.lorvoria.editlive.java2.editor.html.buffer.SpecBuffer;
import com.lorvoria.editlive.java2.editor.contentmodel.CustomHtmlTag;
import com.lorvoria.editlive.model.html.SectionTag;
import com.lorvoria.editlive.util.core.AttributeUtils;
import com.lorvoria.util.collections.CollectionsUtil;

import java.awt.font.TextAttribute;
import java.text.Bidi;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument.ElementSpec;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTML.Tag;
import javax.swing.text.html.StyleSheet;

public class ElementSpecRulesEngine
{
    private static final Log LOG = LogFactory.getLog(ElementSpecRulesEngine.class);

    /**
     * Single-character payload for content specs that stand for non-text items such as rules,
     * simple tags and comments, so each item takes one document position.
     */
    private static final char[] SPACE = {' '};
    /**
     * Payload that ends a paragraph's content; addContentSpec sets endsWithNewline when content
     * ends with this character.
     */
    private static char[] NEWLINE = {'\n'};

    /**
     * Paragraph-level tags: handleEndTag marks a paragraph open after starting one of these,
     * closeParagraph emits no extra implied close for them, and flush lets any two of them merge
     * with each other.
     */
    private static final List<HTML.Tag> BLOCK_TAGS = Arrays.asList(new Tag[] {
       HTML.Tag.IMPLIED,
       HTML.Tag.P ,
       HTML.Tag.H1 ,
       HTML.Tag.H2 ,
       HTML.Tag.H3 ,
       HTML.Tag.H4 ,
       HTML.Tag.H5 ,
       HTML.Tag.H6 ,
       HTML.Tag.ADDRESS
    });

    /**
     * True while a paragraph-level start spec has been emitted and not yet closed; the
     * one-argument addStartElement opens an IMPLIED paragraph only when this is false.
     */
    private boolean paragraphOpen;
    /**
     * True when the last content spec ended in a newline, or after a rule or comment, so
     * startParagraph adds no further newline.
     */
    private boolean endsWithNewline;
    /**
     * Specs in emission order; flush turns them into the array passed to the document.
     */
    private final List<ElementSpec> specs;
    private EditorDocument document;
    private final SpecBuffer specBuffer = new SpecBuffer();
    /**
     * Count of end specs adjustDepth emits to climb out of the element at the insertion point;
     * flush also uses popDepth + pushDepth as the index of the first spec after this depth
     * adjustment.
     */
    private int popDepth;
    /**
     * Count of JoinNext start specs adjustDepth emits to descend back into existing elements.
     */
    private int pushDepth;

    /**
     * Leaves document unset, so setDocument must be called before any method that reads the
     * document, such as flush or addStyleRule.
     */
    public ElementSpecRulesEngine()
    {
        this.specs = new ArrayList<ElementSpec>();
    }

    public ElementSpecRulesEngine(EditorDocument document, int popDepth, int pushDepth)
    {
        this();
        if (LOG.isTraceEnabled())
        {
            LOG.trace("Created ElementSpecRulesEngine. Pop depth: " + popDepth + " Push depth: " + pushDepth);
        }
        this.document = document;
        this.popDepth = popDepth;
        this.pushDepth = pushDepth;
    }

    public final void setPushDepth(int pushDepth)
    {
        this.pushDepth = pushDepth;
    }

    public final void setPopDepth(int popDepth)
    {
        this.popDepth = popDepth;
    }

    /**
     * Emits a one-character content spec named after the tag, inside an IMPLIED paragraph if none
     * is open; an HR first closes any open paragraph so the rule does not share the paragraph of
     * the text before it.
     */
    public final void handleSimpleTag(HTML.Tag tag, MutableAttributeSet attributes)
    {
        if (LOG.isTraceEnabled())
        {
            LOG.trace("Handle simple tag: " + tag);
        }

        if (tag == HTML.Tag.HR)
        {
            closeParagraph(null);
        }
        // Opens an IMPLIED paragraph only if none is open; otherwise the empty set is ignored.
        addStartElement(new AttributeSetImpl());
        // ISINDEX gets an extra IMPLIED start spec pushed directly; this does not set
        // paragraphOpen, and no end spec for it is emitted here.
        if (tag == HTML.Tag.ISINDEX)
        {
            final AttributeSetImpl indexed = new AttributeSetImpl();
            indexed.addAttribute(AttributeSet.NameAttribute, HTML.Tag.IMPLIED);
            addStartElement(indexed, ElementSpec.OriginateDirection);
        }

        // Starts from the current SpecBuffer attributes so the tag carries the surrounding
        // character formatting, then layers the tag's own copied attributes on top.
        final MutableAttributeSet copy = specBuffer.currentAttributes();
        copy.addAttributes(AttributeCopier.copy(attributes));

        // Source and destination are the same set, so the style declarations are merged in once
        // and the raw STYLE attribute is dropped.
        resolveStyleAttribute(copy, copy);
        addContent(tag, copy, SPACE);
        // After a rule, the next startParagraph adds no newline; addContentSpec instead opens a
        // fresh paragraph when it finds the rule as the last spec.
        if (tag == HTML.Tag.HR)
        {
            endsWithNewline = true;
        }
    }

    /**
     * Emits an Originate start spec for tag. Any open paragraph is first closed with a newline and
     * an end spec, except for MAP, which stays inside it. Opening one of BLOCK_TAGS marks a
     * paragraph open, so following content is not wrapped in another IMPLIED paragraph.
     */
    public final void handleEndTag(HTML.Tag tag, MutableAttributeSet attributes)
    {
        if (paragraphOpen && tag != HTML.Tag.MAP)
        {
            endBlockTag(HTML.Tag.IMPLIED);
        }

        MutableAttributeSet copy = AttributeCopier.copy(attributes);
        // The name attribute tells the document which element type to build for this spec.
        copy.addAttribute(AttributeSet.NameAttribute, tag);
        resolveStyleAttribute(copy, copy);

        addStartElement(copy, ElementSpec.OriginateDirection);
        if (isBlockTag(tag))
        {
            paragraphOpen = true;
        }
        // The new element has no content yet, so the startParagraph that closes it must add a
        // newline.
        endsWithNewline = false;
    }

    private static boolean isBlockTag(HTML.Tag tag)
    {
        return BLOCK_TAGS.contains(tag);
    }

    /**
     * Closes an element: ensures the content ends with a newline, closes any implied paragraph
     * nested in a non-block element, then emits the element's own end spec. Example: for a DIV
     * holding the text 'ab', endBlockTag(DIV) adds a newline, an end spec for the IMPLIED
     * paragraph and an end spec for the DIV.
     */
    public final void endBlockTag(HTML.Tag tag)
    {
        if (tag == HTML.Tag.P && !paragraphOpen)
        {
            //ignore paragraph tag if no paragraph is open.
            return;
        }
        startParagraph(tag);
        closeParagraph(tag);
        addEndElement();
    }

    /**
     * For a null or non-block tag, an open paragraph is an IMPLIED one nested inside that element,
     * so it gets its own newline and end spec; for a block tag the caller's end spec closes the
     * paragraph itself. The flag is cleared in both cases.
     */
    private void closeParagraph(HTML.Tag tag)
    {
        if (paragraphOpen && !isBlockTag(tag))
        {
            startParagraph(null);
            addEndElement();
        }
        paragraphOpen = false;
    }

    /**
     * Adds a newline content spec unless the last content already ended with one, opening an
     * IMPLIED paragraph first if needed.
     */
    public final void startContent()
    {
        startParagraph(null);
    }

    /**
     * Ensures the content so far ends with a newline, adding one inside an IMPLIED paragraph when
     * needed; it emits no start spec for tag itself.
     */
    private void startParagraph(HTML.Tag tag)
    {
        // A table cell or section right after a rule would get no newline, because the rule left
        // endsWithNewline set; closing the paragraph and clearing the flag forces one.
        if ((ElementUtils.isATableCell(tag) || SectionTag.isSection(tag))
                && precededByRule())
        {
            closeParagraph(null);
            // there must be a newline in between the rule and a section / cell
            endsWithNewline = false;
        }

        if (!endsWithNewline)
        {
            addStartElement(new AttributeSetImpl());
            addText(NEWLINE);
        }
    }

    /**
     * Only the last spec is checked, so any spec emitted after the rule, such as an end spec,
     * makes this false.
     */
    private boolean precededByRule()
    {
        final int specCount = getSpecCount();
        if (specCount > 0)
        {
            final ElementSpec last = specs.get(specCount - 1);
            final Tag tag = ElementUtils.getTag(last.getAttributes());
            return tag == HTML.Tag.HR;
        }
        return false;
    }

    public final void insertText(char[] data)
    {
        insertText(data, 0, data.length, false);
    }

    /**
     * Text takes the current SpecBuffer attributes as its character attributes.
     */
    public final void insertText(char[] data, int offset, int length, boolean spaceBefore)
    {
        insertContent(specBuffer.currentAttributes(), data, offset, length, spaceBefore);
    }

    /**
     * spaceBefore only affects a newly opened IMPLIED paragraph, giving it white-space pre; if a
     * paragraph is already open, that set is ignored. The given attributes receive the CONTENT
     * name, so the caller's set is modified.
     */
    public final void insertContent(MutableAttributeSet attributes, char[] data, int offset, int length, boolean spaceBefore)
    {
        // Runs before the spec is added, so the document is flagged for complex layout as soon as
        // such text arrives.
        checkI18nEnabled(data);
        MutableAttributeSet atts = new AttributeSetImpl();
        if (spaceBefore)
        {
            atts.addAttribute(CSS.Attribute.WHITE_SPACE, "pre");
        }
        addStartElement(atts);
        addContentSpec(HTML.Tag.CONTENT, attributes, data, offset, length, ElementSpec.OriginateDirection);
    }

    /**
     * The comment text is stored as an attribute on a one-space content element, and
     * endsWithNewline is set afterwards, so the next startParagraph adds no newline after the
     * comment.
     */
    public final void insertComment(char[] data)
    {
        addStartElement(new AttributeSetImpl());
        final AttributeSetImpl attrs = new AttributeSetImpl();
        attrs.addAttribute(HTML.Attribute.COMMENT, new String(data));
        addContent(HTML.Tag.COMMENT, attrs, SPACE);

        endsWithNewline = true;
    }

    public final void addStyleRule(String rule)
    {
        // Goes straight to the document's stylesheet rather than through the spec list, so it
        // takes effect even if flush is never called.
        document.getStyleSheet().addRule(rule);
    }

    public final void putDocumentProperty(Object key, Object value)
    {
        document.putProperty(key, value);
    }

    /**
     * Emits end specs that climb from the paragraph before offset up to BODY or HTML. Example:
     * with the offset just after a P inside a DIV inside BODY, two end specs are emitted. If the
     * walk stops at HTML, a JoinNext start spec then re-enters the following element.
     */
    public final void closeParagraphsAt(int offset)
    {
        // isLineStart is true at offset 0 and whenever the preceding character is not a newline,
        // so a newline is added in those cases.
        if (isLineStart(document, offset))
        {
            // start new paragraph for subsequent insertion
            addText(NEWLINE);
        }

        // move to previous paragraph to see how many parent elements to close
        Element p = document.getParagraphElement(offset - 1);
        int npop = 0;
        // Counts one pop per ancestor below BODY or HTML, including the paragraph itself.
        while (ElementUtils.getTag(p) != HTML.Tag.BODY && ElementUtils.getTag(p) != HTML.Tag.HTML)
        {
            npop++;
            p = p.getParentElement();
        }
        for (int i = 0; i < npop; i++)
        {
            addEndElement();
        }
        if (ElementUtils.getTag(p) == HTML.Tag.HTML)
        {
            addStartElement(null, ElementSpec.JoinNextDirection);
        }
    }

    /**
     * Emits popDepth end specs, then pushDepth JoinNext start specs. Example: with popDepth 2,
     * pushDepth 1 and a non-newline character before offset, the specs are a JoinPrevious newline,
     * two end specs and one JoinNext start.
     */
    public final void adjustDepth(int offset)
    {
        if (popDepth != 0)
        {
            if (isLineStart(document, offset))
            {
                // The newline joins the existing paragraph so the text before offset is ended
                // before popping; its null attributes leave it unnamed.
                addContent(null, null, NEWLINE, ElementSpec.JoinPreviousDirection);
            }
            int popCount = 0;
            while (popCount < popDepth)
            {
                addEndElement();
                popCount++;
            }
        }
        int pushCount = 0;
        while (pushCount < pushDepth)
        {
            addStartElement(null, ElementSpec.JoinNextDirection);
            pushCount++;
        }
    }

    /**
     * Resets the SpecBuffer and pushes one tag onto it. Style declarations from STYLE go into both
     * sets, and only LANG and DIR are copied from the local set to the document-level set before
     * that set is applied.
     */
    public final void addTagWithAttributes(HTML.Tag tag, MutableAttributeSet localAttributes, MutableAttributeSet documentAttributes)
    {
        specBuffer.reset();
        resolveStyleAttribute(localAttributes, documentAttributes);
        specBuffer.pushTag(tag, localAttributes);

        // setup the other attributes

        for (Object name : CollectionsUtil.listOf(
                HTML.Attribute.LANG, // language
                HTML.Attribute.DIR   // direction
                ))
        {
            final Object attr = localAttributes.getAttribute(name);
            if (attr != null)
            {
                documentAttributes.addAttribute(name, attr);
            }
        }
        specBuffer.applyAttributes(documentAttributes);
    }

    public final void flushSpecBuffer()
    {
        specBuffer.flush();
    }

    public final StyleSheet getStyleSheet()
    {
        return document.getStyleSheet();
    }

    /**
     * Hands the collected specs to the document. An empty document is built directly with create.
     * Otherwise the specs are inserted at p0 after trimming and direction changes so the first and
     * last new paragraphs join the existing ones. overwrite enables the merge search, and insert
     * keeps a trailing newline spec.
     */
    public final void flush(int p0, final boolean overwrite, final boolean insert) throws BadLocationException
    {
        if (document.getLength() == 0)
        {
            // we can go direct to create
            final ElementSpec[] eltSpecs = new ElementSpec[specs.size()];
            final ElementSpec[] finalSpecs = specs.toArray(eltSpecs);
            traceSpecs(finalSpecs);
            document.create(finalSpecs);
            if (overwrite)
            {
                // postCreate runs only in overwrite mode.
                document.postCreate();
            }
        }
        else
        {
            // iterate until we hit an element that starts a content section as
            // this may require merging
            int indxNewContentStart = popDepth + pushDepth;

            // Trimming applies only when the first spec after the depth adjustment is content
            // other than a lone newline, so the insertion begins with real text that must run into
            // the paragraph at p0.
            if (!this.specs.isEmpty() && indxNewContentStart < specs.size() && specAt(indxNewContentStart).getType() == ElementSpec.ContentType)
            {
                final char[] startData = specAt(indxNewContentStart).getArray();
                if (startData.length != 1 || startData[0] != '\n')
                {
                    // walk backwards from the end eliminating all end tag specs
                    int lastValidIndx = specs.size() - 1;
                    // Dropping trailing end specs leaves the last new element open so it continues
                    // into the existing content after p0. Example: [start, 'ab', newline, end,
                    // end] becomes [start, 'ab', newline], and [start, 'ab'] when insert is false.
                    while (lastValidIndx >= 0 && specAt(lastValidIndx).getType() == ElementSpec.EndTagType)
                    {
                        specs.remove(lastValidIndx--);
                    }
                    if (!insert && lastValidIndx >= 0)
                    {
                        // if we're not doing an insert then remove the trailing newline
                        if (specAt(lastValidIndx).getType() == ElementSpec.ContentType)
                        {
                            final ElementSpec contentSpec = specAt(lastValidIndx);
                            if (contentSpec.getLength()== 1 && contentSpec.getArray()[0] == '\n')
                            {
                                specs.remove(lastValidIndx);
                            }
                        }
                    }
                }
            }

            // when overwriting, look for a paragraph to merge with
            Element mergeWith = null;
            if (overwrite)
            {
                // find the first unmatched start element
                int startCount = 0;
                int fc = -1;
                // fc ends as the index of the last Originate start spec seen while no other start
                // was open; the count never drops below zero, so leading end specs are ignored.
                // Example: [start P, content, end, start H1, content] gives fc = 3.
                for (int i = 0; i < specs.size(); i++)
                {
                    final ElementSpec spec = specAt(i);
                    if (spec.getType() == ElementSpec.StartTagType && spec.getDirection() == ElementSpec.OriginateDirection)
                    {
                        if (startCount == 0)
                        {
                            fc = i;
                        }
                        startCount++;
                    }
                    else if (spec.getType() == ElementSpec.EndTagType)
                    {
                        startCount = Math.max(0, startCount - 1);
                    }
                }
                if (fc >= 0 )
                {
                    // we want to join with the element with the same name as the first opening unmatched tag
                    final ElementSpec firstTagSpec = specAt(fc);
                    final Tag firstSpecTag = (Tag) firstTagSpec.getAttributes().getAttribute(AttributeSet.NameAttribute);

                    // An IMPLIED first tag never looks for a merge target.
                    final boolean alterNecessary = firstSpecTag != HTML.Tag.IMPLIED;
                    Element startParElement = null;
                    if (alterNecessary)
                    {
                        // an implied paragraph is replaced by its parent, unless the offset
                        // is at the start of that parent
                        startParElement = document.getParagraphElement(p0);
                        boolean candidate = true;
                        if (ElementUtils.getTag(startParElement) == HTML.Tag.IMPLIED)
                        {
                            startParElement = startParElement.getParentElement();
                            // The parent is a candidate only when p0 is not at its start offset.
                            candidate = startParElement == null || p0 != startParElement.getStartOffset();
                        }
                        if (candidate && firstSpecTag != null)
                        {
                            final HTML.Tag tag = ElementUtils.getTag(startParElement);
                            // Tags must match exactly, or both be in BLOCK_TAGS, for example P and
                            // H2.
                            candidate = firstSpecTag == tag ||
                                    (BLOCK_TAGS.contains(firstSpecTag) && BLOCK_TAGS.contains(tag));
                        }
                        // The target is kept only when p0 sits on its last position, the newline
                        // that ends it; otherwise no merge is attempted.
                        if (!candidate || startParElement == null || p0 < startParElement.getStartOffset() ||
                                p0 != startParElement.getEndOffset() - 1)
                        {
                            startParElement = null;
                        }
                    }

                    if (LOG.isDebugEnabled())
                    {
                        LOG.debug("Required to merge: " + firstSpecTag);
                        LOG.debug("Element to merge with: " + startParElement);
                    }
                    if (startParElement != null)
                    {
                        // The direction changes below run only when isMergeBlocked returns true,
                        // meaning the element reached by replaying the leading pops and pushes is
                        // the target's parent.
                        boolean isMergeBlocked = isMergeBlocked(p0, startParElement);
                        if (isMergeBlocked)
                        {
                            // This is the first unmatched start spec; the branches below may
                            // change its direction to JoinFracture or JoinNext.
                            final ElementSpec startSpec = specAt(fc);

                            if (document.getLength() == p0)
                            {
                                // join with the previous element
                                LOG.debug("Length is offset");
                                // The specs are inserted unchanged, and the target paragraph is
                                // removed after the insert.
                                mergeWith = startParElement;
                            }
                            else if (p0 != startParElement.getStartOffset() && AttributeUtils.attributesMatch(startSpec.getAttributes(), startParElement.getAttributes()))
                            {
                                // fracture-join with the existing content if the attributes match
                                startSpec.setDirection(ElementSpec.JoinFractureDirection);

                                // if there is a start element after then join with that too
                                if (fc + 1 < specs.size())
                                {
                                    // Only an immediately following start spec is fractured too;
                                    // content or end specs are left as they are.
                                    final ElementSpec se = specAt(fc + 1);
                                    if (se.getType() == ElementSpec.StartTagType)
                                    {
                                        se.setDirection(ElementSpec.JoinFractureDirection);
                                    }
                                }
                            }
                            else if (specAt(0).getDirection() == ElementSpec.JoinPreviousDirection)
                            {
                                LOG.debug("Join previous direction");
                                // When the specs begin with a JoinPrevious spec, the target is
                                // removed after the insert instead of redirecting the start spec.
                                mergeWith = startParElement;
                            }
                            else
                            {
                                //change direction to join with the following element
                                startSpec.setDirection(ElementSpec.JoinNextDirection);

                                // during insert there can be a superfluous newline at the start
                                removeRedundantNewline(fc);
                            }

                        }
                    }

                }
            }

            final ElementSpec[] eltSpecs = new ElementSpec[specs.size()];
            final ElementSpec[] finalSpecs = specs.toArray(eltSpecs);
            // Runs on the array after all list edits, so the check sees the final trailing content
            // spec.
            replaceTrailingNbsp(p0, finalSpecs);
            traceSpecs(finalSpecs);
            // The length before insertion lets the merge step work out how many characters the
            // insert added.
            final int oldLength = document.getLength();
            document.insert(p0, finalSpecs);

            // remove the merged paragraph
            if (mergeWith != null)
            {
                int inserted = document.getLength() - oldLength;
                // A target spanning one character holds only its newline.
                if ((mergeWith.getEndOffset() - mergeWith.getStartOffset()) == 1)
                {
                    // no content so can be deleted via regular remove
                    document.removeElement(mergeWith);
                }
                else
                {
                    // The target's end offset plus the inserted length locates its newline, which
                    // is removed only while content follows it; otherwise the last paragraph is
                    // removed instead.
                    if (mergeWith.getEndOffset() + inserted < document.getLength())
                    {
                        // remove the newline that separates the merged paragraph from the following content
                        document.remove(mergeWith.getEndOffset() + inserted - 1, 1);
                        document.postMerge();
                    }
                    else
                    {
                        // need to make sure we remove the correct paragraph - merge target could be
                        // an implied (parentElement of the one we really want to remove in this case)
                        Element paragraphElement = document.getParagraphElement(document.getLength());
                        if (ElementUtils.getTag(paragraphElement) == HTML.Tag.IMPLIED)
                        {
                            paragraphElement = paragraphElement.getParentElement();
                        }
                        document.removeElement(paragraphElement);
                    }
                }

            }
        }
    }

    /**
     * When the insertion is followed by ordinary text that does not start with a space, a trailing
     * non-breaking space in the last inserted content becomes a regular space. Example: 'ab' plus
     * a non-breaking space, inserted before existing 'cd', ends as 'ab cd'.
     */
    private void replaceTrailingNbsp(int p0, ElementSpec[] finalSpecs) throws BadLocationException
    {
        // skip markers before the text following the insertion point
        while (p0 < document.getLength() && getTagAt(p0) == CustomHtmlTag.MARKER)
        {
            // p0 is a local copy, so skipping MARKER characters only moves the position being
            // examined.
            p0++;
        }
        // Nothing is replaced at or past the last document position, or when the element there is
        // not CONTENT, including when getTagAt returns null.
        if (!(p0 < document.getLength() - 1 && getTagAt(p0) == HTML.Tag.CONTENT))
        {
            return;
        }
        if (" ".equals(document.getText(p0, 1)))
        {
            return;
        }

        // replace any trailing non-breaking space with a regular one
        for (int i = finalSpecs.length - 1; i >= 0; i--)
        {
            final ElementSpec el = finalSpecs[i];
            if (el.getType() == ElementSpec.EndTagType)
            {
                continue;
            }
            else if (el.getType() == ElementSpec.StartTagType)
            {
                break;
            }
            else if (el.getType() == ElementSpec.ContentType)
            {
                final char[] data = el.getArray();
                if (data.length > 1)
                {
                    final int off = data.length - 1;
                    // The preceding character must not be whitespace according to CharUtil, so a
                    // run of spaces ending in a non-breaking one is left unchanged.
                    if (data[off] == '\u00A0' && !CharUtil.isWhitespace(data[off-1]))
                    {
                        data[off] = ' ';
                    }
                    break;
                }
            }
        }
    }

    /**
     * Returns null instead of throwing when the document has no character element at p0; callers
     * then treat the position as neither CONTENT nor MARKER.
     */
    private HTML.Tag getTagAt(int p0)
    {
        try
        {
            return ElementUtils.getTag(document.getCharacterElement(p0));
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            LOG.debug("Exception looking for content tag.  This is normal when deleting the contents of a table cell, use trace level for details");
            if (LOG.isTraceEnabled())
            {
                LOG.trace("Search offset was " + p0, e);
            }
            return null;
        }
    }

    /**
     * Logs each spec with its index, attributes and payload, printing a lone newline as \n so it
     * stays visible; does nothing unless trace logging is enabled.
     */
    private static void traceSpecs(ElementSpec[] specs)
    {
        if (LOG.isTraceEnabled())
        {
            LOG.trace("---- Element Specs ----");
            for (int i = 0; i < specs.length; i++)
            {
                final ElementSpec spec = specs[i];

                final String data;
                if (spec.getArray() == null)
                {
                    data = "";
                }
                else
                {
                    final String stringData = new String(spec.getArray());
                    if ("\n".equals(stringData))
                    {
                        data = " data=:\\n:";
                    }
                    else
                    {
                        data = " data=:" + stringData + ":";
                    }
                }
                LOG.trace(i + ": " + spec + " " + spec.getAttributes() + data);
            }
            LOG.trace("-- End Element Specs --");
        }
    }

    /**
     * Removes at most one spec: the first lone-newline content spec at or after indxOfStartElSpec
     * that is directly followed by an end spec. The last spec is never examined because it has no
     * successor. Example: [start, newline, end] from fc drops the newline.
     */
    private void removeRedundantNewline(int indxOfStartElSpec)
    {
        final List<ElementSpec> elSpecs = specs;
        int curIndx = indxOfStartElSpec;
        while (curIndx < elSpecs.size() )
        {
            if (curIndx < elSpecs.size() - 1)
            {
                final ElementSpec elSpecAt = elSpecs.get(curIndx);
                final char[] data = elSpecAt.getArray();
                if (data != null && data.length == 1 && data[0] == '\n')
                {
                    // check that the next element type is an end tag - otherwise we need to leave the newline in place
                    final ElementSpec nextSpec = elSpecs.get(curIndx + 1);
                    if (nextSpec.getType() == ElementSpec.EndTagType)
                    {
                        elSpecs.remove(curIndx);
                        break;
                    }
                }
            }
            curIndx++;
        }
    }

    /**
     * Replays the leading specs against the existing tree. Starting from the paragraph before
     * offset, each leading end spec moves to the parent and each following JoinNext start spec
     * moves to the child containing offset. Returns true when the element reached is target's
     * parent. Example: [end, JoinNext start] from a P inside a DIV moves to the DIV, then to the
     * DIV's child at offset.
     */
    private boolean isMergeBlocked(int offset, Element target)
    {
        final Element startElement = document.getParagraphElement(offset - 1);
        Element pushedTo = startElement;
        if (LOG.isDebugEnabled())
        {
            LOG.debug("Start element: " + startElement);
        }

        // first check if we need to bump past first newline in insertion spec
        int elCount = 0;
        // A leading lone newline, like the JoinPrevious one from adjustDepth, does not change the
        // nesting level, so it is skipped.
        if (getSpecCount() > 0 && specAt(0).getType() == ElementSpec.ContentType &&
            specAt(0).getLength() == 1 && specAt(0).getArray()[specAt(0).getOffset()] == '\n')
        {
            // advance to next element
            elCount++;
        }

        // pop past the end elements from the starting element
        while (elCount < getSpecCount() && specAt(elCount).getType() == ElementSpec.EndTagType && pushedTo != null)
        {
            // Stops early if the walk runs past the root, since pushedTo becomes null.
            pushedTo = pushedTo.getParentElement();
            if (LOG.isDebugEnabled())
            {
                LOG.debug("Pop to: " + pushedTo);
            }
            elCount++;
        }

        // now bump past all push elements

        while (elCount < getSpecCount() && specAt(elCount).getType() == ElementSpec.StartTagType &&
                specAt(elCount).getDirection() == ElementSpec.JoinNextDirection && pushedTo != null)
        {
            // getElementIndex picks the child covering offset, following the path the JoinNext
            // spec takes.
            pushedTo = pushedTo.getElement(pushedTo.getElementIndex(offset));
            if (LOG.isDebugEnabled())
            {
                LOG.debug("Push to: " + pushedTo);
            }
            elCount++;
        }

        if (LOG.isDebugEnabled())
        {
            LOG.debug("Inserting into element: " + pushedTo + "  " + target.getParentElement());
        }
        if (pushedTo == target.getParentElement())
        {
            LOG.debug("Not allowed to merge because elements are not on the same level");
            return true;
        }

        return false;
    }

    private ElementSpec specAt(int i)
    {
        return specs.get(i);
    }

    /**
     * Parses the inline STYLE value through the document's stylesheet and adds the resulting CSS
     * attributes to dest, and also to source when the two differ. STYLE is removed from source in
     * every case, so a later call finds no style to apply again.
     */
    private void resolveStyleAttribute(MutableAttributeSet source, MutableAttributeSet dest)
    {
        final String style = (String) source.getAttribute(HTML.Attribute.STYLE);
        if (style != null)
        {
            final StyleSheet sheet = document.getStyleSheet();
            final AttributeSet styleAttrs = sheet.getDeclaration(style);
            dest.addAttributes(styleAttrs);
            if (source != dest)
            {
                source.addAttributes(styleAttrs);
            }
        }
        source.removeAttribute(HTML.Attribute.STYLE);
    }

    /**
     * Opens an IMPLIED paragraph with attrs only when none is open; when one is open, the call
     * does nothing and attrs is discarded.
     */
    private void addStartElement(MutableAttributeSet attrs)
    {
        if (!paragraphOpen)
        {
            handleEndTag(HTML.Tag.IMPLIED, attrs);
        }
    }

    /**
     * True at offset 0 or when the character before offset is not a newline. An invalid offset is
     * logged and rethrown as an unchecked exception.
     */
    private static boolean isLineStart(EditorDocument document, int offset)
    {
        try
        {
            return offset == 0 || !"\n".equals(document.getText(offset - 1, 1));
        }
        catch (BadLocationException e)
        {
            LOG.error("Inserting at invalid location.", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * End specs carry no attributes and close the innermost open element.
     */
    private void addEndElement()
    {
        final ElementSpec es = new ElementSpec(null, ElementSpec.EndTagType);
        specs.add(es);
    }

    private void addStartElement(MutableAttributeSet attrs, short direction)
    {
        final ElementSpec es = new ElementSpec(attrs, ElementSpec.StartTagType);
        es.setDirection(direction);
        specs.add(es);
    }

    private void addText(char[] data)
    {
        addContent(HTML.Tag.CONTENT, new AttributeSetImpl(), data, ElementSpec.OriginateDirection);
    }

    private void addContent(HTML.Tag tag, MutableAttributeSet attrs, char[] data)
    {
        addContent(tag, attrs, data, ElementSpec.OriginateDirection);
    }

    private void addContent(HTML.Tag tag, MutableAttributeSet attrs, char[] data, short direction)
    {
        addContentSpec(tag, attrs, data, 0, data.length, direction);
    }

    /**
     * Every content path ends here. Example: data 'ab' plus a newline, with offs 0 and length 3,
     * sets endsWithNewline; 'ab' alone clears it.
     */
    private void addContentSpec(HTML.Tag tag, MutableAttributeSet attrs, char[] data, int offs, int length, short direction)
    {
        // Content after a rule goes into a new IMPLIED paragraph, so the rule keeps a paragraph of
        // its own.
        if (precededByRule())
        {
            closeParagraph(null);
            // start a new paragraph after the rule
            addStartElement(new AttributeSetImpl());
        }
        // name the element
        if (attrs != null)
        {
            // Null attrs, as passed for the JoinPrevious newline, leave the spec unnamed.
            attrs.addAttribute(AttributeSet.NameAttribute, tag);
        }

        endsWithNewline = data.length > 0 && data[offs + length - 1] == '\n';
        final ElementSpec es = new ElementSpec(attrs, ElementSpec.ContentType, data, offs, length);
        es.setDirection(direction);
        specs.add(es);
    }

    /**
     * Sets the flag without emitting a start spec, so following content is not wrapped in a new
     * IMPLIED paragraph.
     */
    public final void markParagraphOpen()
    {
        paragraphOpen = true;
    }

    public final EditorDocument getDocument()
    {
        return document;
    }

    public final void setDocument(EditorDocument document)
    {
        this.document = document;
    }

    public final int getPopDepth()
    {
        return popDepth;
    }

    public final int getPushDepth()
    {
        return pushDepth;
    }


    public final int getSpecCount()
    {
        return specs.size();
    }

    /**
     * Sets the document property "i18n" to TRUE once any inserted text needs complex layout: when
     * the document's run direction is right-to-left, when Bidi reports that the characters need
     * bidirectional processing, or when they include complex-script characters. Once the property
     * is TRUE, later calls skip these checks.
     */
    private void checkI18nEnabled(char[] chars)
    {
        // mark the document as needing complex text layout
        final Object key = "i18n";
        if (document.getProperty(key) != Boolean.TRUE)
        {
            final Object runDirection = document.getProperty(TextAttribute.RUN_DIRECTION);
            if ((TextAttribute.RUN_DIRECTION_RTL.equals(runDirection)) ||
                (Bidi.requiresBidi(chars, 0, chars.length)) ||
                (containsComplexScriptsCharacters(chars)))
            {
                document.putProperty(key, Boolean.TRUE);
            }
        }
    }

    /**
     * Test if the chars contain characters from languages which need a non-simple text layout policy.
     */
    private static boolean containsComplexScriptsCharacters(final char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            final char c = chars[i];
            // The ranges are the Unicode blocks from Devanagari through Malayalam, plus the Thai
            // block; one matching character is enough.
            if (('\u0900' <= c && c <= '\u0d7f') || ('\u0e00' <= c && c <= '\u0e7f'))
            {
                return true;
            }
        }
        return false;

    }




}
