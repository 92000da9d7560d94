/*
 * Keeps an editable HTML element tree and changes it in response to text inserts, removals,
 * attribute changes and parsed HTML fragments. Most public mutators first check isWritable, take
 * the write lock, and build a DefaultDocumentEvent. They then rearrange children with
 * BranchElement.replace, record matching ElementEdits, end the event, and fire change and
 * undoable-edit notifications. Structural edits for ordinary inserts, removes and changes go
 * through the inner ParagraphBuffer, which runs resetState, one update method and commitEdits in
 * that order, keeping per-call state in transient fields. HTML fragments are parsed through
 * readers built by createReader, positioned with ElementSpecPath pop and push depths.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.ui.pane.EditorPane;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.editable.ContentEditableChecker;
import com.lorvoria.editlive.handlers.HandlerChain;
import com.lorvoria.editlive.java2.editor.html.attributes.AttributeCopier;
import com.lorvoria.editlive.java2.editor.attributes.editable.EditableAttributes;
import com.lorvoria.editlive.java2.editor.html.style.sets.AttributeSetImpl;
import com.lorvoria.editlive.java2.editor.attributes.layered.LayeredAttributeSet;
import com.lorvoria.editlive.java2.editor.attributes.merge.AttributeMerger;
import com.lorvoria.editlive.java2.editor.attributes.nested.NestedAttributeRemover;
import com.lorvoria.editlive.java2.editor.attributes.view.AttributeViews;
import com.lorvoria.editlive.java2.editor.base.BaseHtmlDocument;
import com.lorvoria.editlive.java2.editor.base.DocumentLock;
import com.lorvoria.editlive.java2.editor.bidi.BidiUtils;
import com.lorvoria.editlive.java2.editor.caret.EditorCaret;
import com.lorvoria.editlive.java2.editor.elementspec.ElementSpecPath;
import com.lorvoria.editlive.java2.editor.elementspec.ElementSpecRulesEngine;
import com.lorvoria.editlive.java2.editor.elementspec.HtmlReader;
import com.lorvoria.editlive.java2.editor.lists.ListActions;
import com.lorvoria.editlive.java2.editor.media.parse.EmbedElements;
import com.lorvoria.editlive.java2.editor.styling.ElementStyleResolver;
import com.lorvoria.editlive.java2.editor.contentmodel.CustomHtmlTag;
import com.lorvoria.editlive.java2.editor.tags.TagKeys;
import com.lorvoria.editlive.util.core.AttributeUtils;
import com.lorvoria.editlive.util.core.pending.PendingChanges;
import com.lorvoria.h.c.a.ActionResult;
import com.lorvoria.fn.bind.Bindings;
import com.lorvoria.fn.func.Action;
import com.lorvoria.functional.function.Callback;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.functional.core.ThrowingRunnable;
import com.lorvoria.functional.function.ThrowingSupplier;
import com.lorvoria.fn.lock.Lockable;
import com.lorvoria.h.j.Lists;
import com.lorvoria.fn.util.CollectionsUtil;
import com.lorvoria.fn.util.Listeners;
import com.lorvoria.reflect.Reflection;

import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Stack;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.undo.UndoableEdit;

/**
 * Document class whose element buffer is replaced by ParagraphBuffer in the constructor, so every
 * structural insert, remove and change goes through the code below.
 */
public class EditorDocument extends BaseHtmlDocument implements Lockable {
    private static final Log LOG = LogFactory.getLog(EditorDocument.class);
    /**
     * Combined with batchMode in isWritable; when both are false, every mutator that checks
     * isWritable returns without changing anything.
     */
    private boolean editsAllowed = true;
    /**
     * Set only while runBatched is executing its work, so edits inside the batch pass isWritable
     * even when editsAllowed is false.
     */
    private boolean batchMode;

    /**
     * Element buffer that turns an offset range and an ElementSpec array into per-branch lists of
     * removed and added children, then applies them in commitEdits. Each public entry point runs
     * resetState, one update method, then commitEdits, so the transient fields below only hold
     * state for a single operation.
     */
    public final class ParagraphBuffer extends ElementBuffer {


        /*
         * This is the list of tags that we consider being paragraphs.
         */
        private final List<String> paragraphTags = Arrays.asList("p",
                "p-implied", "h1", "h2", "h3", "h4", "h5", "h6");

        /**
         * Root captured at construction; insertUpdate, removeUpdate and splitElementAt all start
         * their descent here.
         */
        private Element rootElement;

        /** Offset at which the insertion occurs. */
        private transient int offset;

        /** Start of the changed region. */
        private transient int changeStart;

        /**  Length of the changed region. */
        private transient int changeLength;

        /** End of the changed region. */
        private transient int changeEnd;

        /**
         *  List of ElementPath representing the edits to be committed
         *  on the Element.
         */
        private transient List<ElementPath> pendingPaths;

        /**
         *  Used to hold the paths while the edits are calculated
         *  for them.
         */
        private transient Stack<ElementPath> pathStack;

        /**
         * Set when the leaf touched by the first spec still has text after changeEnd; repairPaths
         * reads it as whether the trailing part has to be rebuilt into a new element chain.
         */
        private transient boolean needsRepair;

        /** Used to hold the current path we're working on. */
        private transient ElementPath[] pathArray;

        /**
         * Becomes true once repairPaths runs during an insert, so a JoinFracture start tag and the
         * end of insertUpdate trigger the repair at most once per insert.
         */
        private transient boolean rootAdded;

        /**
         * Branch that receives joinElement from repairPaths; insertUpdate adds joinElement to the
         * added list of the path whose element is this branch.
         */
        private transient Element joinParent;

        /**
         * Element built by repairPaths to hold the content that follows the insertion;
         * JoinFracture start tags descend into it when the current path was not entered by a join.
         */
        private transient Element joinElement;

        /**
         * Records that the leaf touched by the first spec ends exactly at changeEnd, so
         * repairPaths does not need to keep a tail of that leaf.
         */
        private transient boolean endsAtChangeEnd;

        /**
         * Set together with endsAtChangeEnd when a JoinPrevious first spec already reaches the
         * leaf end; both together advance the innermost path index by one after insertion.
         */
        private transient boolean atEnd;


        /**
         * Creates a new ParagraphBuffer.
         *
         * @param root  The element to serve as a root.
         */
        public ParagraphBuffer(Element root) {
            super(root);
            rootElement = root;
            // These lists are replaced or cleared again by resetState and commitEdits, so their
            // initial contents only matter before the first operation.
            pendingPaths = new ArrayList<ElementPath>();
            pathStack = new Stack<ElementPath>();
        }

        /**
         * @return the root element of this buffer.
         */
        @Override
        public final Element getRootElement() {
            return rootElement;
        }

        /**
         * <p>Modification of default insert to track paragraph end separately </p>
         * @param offset The position of the modification with respect to the
         *   start of the document
         * @param length The modification length.
         * @param specs The ElementSpecs describing the elements
         *   inserted
         */
        @Override
        public final void insert(int offset, int length,
                           ElementSpec[] specs,
                           javax.swing.text.AbstractDocument.DefaultDocumentEvent ev) {

            // A zero-length insert produces no element change, so the event is left without
            // element edits and no state is touched.
            if (length == 0) {
                return;
            }    // no need to update anything

            // When the specs end by joining into the following paragraph, check whether that
            // paragraph holds only a newline. Example: inserting text whose specs contain a single
            // content spec in front of a paragraph spanning one character '\n' changes the last
            // spec to OriginateDirection, so a new element is created instead of merging into the
            // empty paragraph.
            if (specs[specs.length - 1].getDirection() == ElementSpec.JoinNextDirection) {
                ElementSpec lastSpec = specs[specs.length - 1];
                Element paragraph = getParagraphElement(offset + length);
                // an empty paragraph holding only a newline is not joined when a single content spec is inserted
                if (paragraph.getEndOffset() - paragraph.getStartOffset() == 1
                        && paragraph.getElementCount() == 1
                        && isNewlineText(paragraph.getStartOffset(), 1)) {
                    // Counts content specs; finding a second one clears singleContent and stops
                    // the scan early, which leaves the last spec's join direction as it was.
                    boolean seenContent = false;
                    boolean singleContent = true;
                    for (ElementSpec spec : specs) {
                        if (spec.getType() == ElementSpec.ContentType) {
                            if (seenContent) {
                                singleContent = false;
                                break;
                            }
                            seenContent = true;
                        }
                    }
                    if (singleContent) {
                        lastSpec.setDirection(ElementSpec.OriginateDirection);
                    }
                }
            }

            // The order is required: resetState clears the previous call's paths, insertUpdate
            // records removals and additions per path, and only commitEdits applies them to the
            // tree and records them on ev.
            resetState(offset, length);
            insertUpdate(specs);
            commitEdits(ev);
        }

        @Override
        public final void remove(int offset, int length,
                           javax.swing.text.AbstractDocument.DefaultDocumentEvent ev) {
            // Same three-step sequence as insert; removeUpdate only collects paths for elements
            // that the range covers fully or joins across.
            resetState(offset, length);
            removeUpdate();
            commitEdits(ev);
        }

        @Override
        public final void change(int offset, int length,
                           javax.swing.text.AbstractDocument.DefaultDocumentEvent ev) {
            // changeUpdate splits leaves so that element boundaries fall at offset and offset +
            // length; the resulting replacements are applied and recorded by commitEdits.
            resetState(offset, length);
            changeUpdate();
            commitEdits(ev);
        }

        @Override
        protected final void insertUpdate(ElementSpec[] specs) {
            // Descend from the root to the leaf containing changeStart, pushing one ElementPath
            // per branch. For a branch whose child is a leaf, the path index is that leaf; for a
            // branch whose child is another branch, the index is one past it, where new sibling
            // branches will be inserted.
            Element root = this.rootElement;
            int index = root.getElementIndex(this.changeStart);

            while (!root.isLeaf()) {
                Element child = root.getElement(index);
                pushPath(root, child.isLeaf() ? index : index + 1, false);
                root = child;
                index = root.getElementIndex(this.changeStart);
            }

            // Snapshot of the stack before the specs change it; repairPaths and the pending-path
            // pass below work on this array, while the stack itself grows and shrinks as start and
            // end tags are applied.
            pathArray = new ElementPath[pathStack.size()];
            pathStack.copyInto(pathArray);
            rootAdded = false;
            needsRepair = false;

//we're examining the first spec to determine whether the break was in the
//middle of an element or not, so the first spec has a special case.
            int startPoint = 0;

//if this spec is a leaf content, its got a special case to deal with.
            if (specs[0].getType() == ElementSpec.ContentType) {
                EditorDocument hDoc = EditorDocument.this;
                startPoint = 1;
                ElementPath cPath = pathStack.peek();
                Element e = cPath.element.getElement(cPath.index);
                ElementSpec firstSpec = specs[0];
                // End of the text added by the first spec, e.g. changeStart 10 and a first spec of
                // length 3 give 13.
                int endOffset = this.changeStart + firstSpec.getLength();
                boolean isLastSpec = (specs.length == 1);
                switch (firstSpec.getDirection()) {
                    case ElementSpec.JoinPreviousDirection:
                        // JoinPrevious extends the existing leaf e. When e does not already end at
                        // endOffset and more specs follow, e is replaced by a leaf from its start
                        // to endOffset, and whatever followed is either marked as ending at
                        // changeEnd or left for repairPaths.
                        if (e.getEndOffset() != endOffset && !isLastSpec) {
                            Element newE1 = hDoc.createLeafElement(cPath.element,
                                    e.getAttributes(),
                                    e.getStartOffset(),
                                    endOffset);
                            cPath.added.add(newE1);
                            cPath.removed.add(e);
                            if (e.getEndOffset() == this.changeEnd) {
                                this.endsAtChangeEnd = true;
                            } else {
                                this.needsRepair = true;
                            }
                        } else {
                            // The leaf already covers the new text, so it is kept; atEnd later
                            // moves the innermost path index past this leaf.
                            this.endsAtChangeEnd = true;
                            this.atEnd = true;
                        }
                        break;
                    case ElementSpec.JoinNextDirection:
                        // At offset 0 there is no text before the insertion to split off, so
                        // nothing is recorded for JoinNext.
                        if (this.changeStart != 0) {
                            // JoinNext keeps e's text before changeStart and rebuilds the next
                            // sibling oldE2 so that it starts at changeStart, giving the inserted
                            // text oldE2's attributes. With only one spec oldE2 keeps its own end;
                            // otherwise it ends at endOffset.
                            Element newE1 = hDoc.createLeafElement(cPath.element,
                                    e.getAttributes(),
                                    e.getStartOffset(),
                                    this.changeStart);
                            cPath.added.add(newE1);
                            Element oldE2 = cPath.element.getElement(cPath.index + 1);
                            Element newE2;
                            if (isLastSpec) {
                                newE2 = hDoc.createLeafElement(cPath.element,
                                        oldE2.getAttributes(),
                                        this.changeStart,
                                        oldE2.getEndOffset());
                            } else {
                                newE2 = hDoc.createLeafElement(cPath.element,
                                        oldE2.getAttributes(),
                                        this.changeStart,
                                        endOffset);

                            }
                            cPath.added.add(newE2);
                            cPath.removed.add(e);
                            cPath.removed.add(oldE2);
                        }
                        break;
                    default:
                        // Originate: split off e's text before changeStart, mark e removed, and
                        // create a new leaf for the inserted text whose attributes are derived
                        // from both the spec and e.
                        if (e.getStartOffset() != this.changeStart) {
                            Element newE1 = hDoc.createLeafElement(cPath.element,
                                    e.getAttributes(),
                                    e.getStartOffset(),
                                    this.changeStart);
                            cPath.added.add(newE1);
                        }
                        cPath.removed.add(e);
                        AttributeSet spAS = firstSpec.getAttributes();
                        AttributeSet oldAS = e.getAttributes();

                        AttributeSet pAS;

// if the new spec carries the default tag its attribute set replaces the old one,
// otherwise the two attribute sets are merged.
                        if (ElementUtils.getTag(spAS) == defaultTag) {
                            pAS = spAS;
                        } else {
                            int specLen = firstSpec.getLength();
                            HTML.Tag oldTag = ElementUtils.getTag(oldAS);
                            HTML.Tag newTag = ElementUtils.getTag(spAS);
                            // merge is false when the spec defines an anchor, when it is one
                            // character of plain content, when the old leaf is an image, object or
                            // atomic custom tag, or when the new tag is a form control or a
                            // placeholder.
                            boolean merge = !spAS.isDefined(HTML.Tag.A)
                                    && (specLen != 1 || newTag != HTML.Tag.CONTENT)
                                    && oldTag != HTML.Tag.IMG && oldTag != HTML.Tag.OBJECT
                                    && newTag != HTML.Tag.INPUT && newTag != HTML.Tag.TEXTAREA
                                    && newTag != HTML.Tag.SELECT
                                    && newTag != CustomHtmlTag.PLACEHOLDER
                                    && !(oldTag instanceof CustomHtmlTag && ((CustomHtmlTag) oldTag).isAtomic());
                            // When both sides carry SPAN values and merging is allowed, the spec's
                            // attributes are given to AttributeMerger first; in every other case
                            // the old element's attributes come first.
                            if (spAS.getAttribute(HTML.Tag.SPAN) != null &&
                                    oldAS.getAttribute(HTML.Tag.SPAN) != null &&
                                    merge) {
                                pAS = AttributeMerger.merge(spAS, oldAS, merge);
                            } else {
                                pAS = AttributeMerger.merge(oldAS, spAS, merge);
                            }
                        }
                        // A mutable copy is taken so the anchor removal below changes only the new
                        // leaf's attributes, not pAS, which can be the spec's or the old element's
                        // own set.
                        MutableAttributeSet mAS = AttributeCopier.copy(pAS);

                        if (ElementUtils.getTag(firstSpec.getAttributes()) == HTML.Tag.BR) {
                            // A BR inserted as the last character of a linked leaf does not carry
                            // the link. Example: e spans 5..6 and changeStart is 5, so
                            // e.getEndOffset() equals changeStart + 1 and the A attribute is
                            // dropped.
                            if (mAS.isDefined(HTML.Tag.A) && e.getEndOffset() == this.changeStart + 1) {
                                mAS.removeAttribute(HTML.Tag.A);
                            }
                        }

                        Element newE1 = hDoc.createLeafElement(cPath.element,
                                mAS,
                                this.changeStart,
                                endOffset);
                        cPath.added.add(newE1);
                        // If e ended at changeEnd, nothing of it remains after the inserted text;
                        // otherwise its tail must be rebuilt by repairPaths.
                        if (e.getEndOffset() == this.changeEnd) {
                            this.endsAtChangeEnd = true;
                        } else {
                            this.needsRepair = true;
                        }
                        break;
                }
                // offset now points past the first spec's text, where the remaining specs continue
                // inserting.
                this.offset += specs[0].getLength();

            } else {
                // First spec is a tag: keep only the part of the current leaf before changeStart
                // and mark the leaf removed; its tail is rebuilt later unless the leaf ended at
                // changeEnd.
                ElementPath cPath = pathStack.peek();
                Element e = cPath.element.getElement(cPath.index);
                if (this.changeStart != 0) {
                    Element newE = EditorDocument.this.createLeafElement(cPath.element,
                            e.getAttributes(),
                            e.getStartOffset(),
                            this.changeStart);
                    cPath.added.add(newE);
                }
                cPath.removed.add(e);
                if (e.getEndOffset() == this.changeEnd) {
                    this.endsAtChangeEnd = true;
                } else {
                    this.needsRepair = true;
                }
            }

            // Remaining specs are applied one at a time; an empty stack means more end tags
            // arrived than paths were open, and such a spec is dropped with a debug message.
            for (int counter = startPoint, maxCounter = specs.length;
                 counter < maxCounter; counter++) {
                ElementSpec spec = specs[counter];
                if (pathStack.isEmpty()) {
                    LOG.debug("Attempted to insert an empty path, discarding");
                } else {
                    insert(spec);
                }
            }

            if (!rootAdded) {
// repairPath hasn't repaired any paths. This may happen if newlines
// are inserted at the end or beginning of the insertion and only
// one element was previously in the insertion.
                repairPaths(-1);
            }
            // Popping moves every path that recorded changes into pendingPaths and drops empty new
            // branches from their parents.
            while (!pathStack.isEmpty()) {
                popPath();
            }

            // The first spec joined a leaf that already ended at the insertion end, so the
            // innermost replacement must start one slot after that leaf.
            if (this.endsAtChangeEnd && this.atEnd) {
                ElementPath ePath = pathArray[pathArray.length - 1];
                ePath.index++;
            }

            // Walk the snapshot from innermost to outermost, attaching joinElement to its parent
            // path and queuing each changed path that popPath has not already queued.
            for (int counter = pathArray.length - 1; counter >= 0; counter--) {
                ElementPath ePath = pathArray[counter];

                if (ePath.element == this.joinParent) {
                    ePath.added.add(this.joinElement);
                }
                if ((ePath.added.isEmpty() && ePath.removed.isEmpty()) ||
                        pendingPaths.contains(ePath)) {
                    /* if a path has no new children, or
                     * it has already been included in the edit then continue */
                    continue;
                }
                this.pendingPaths.add(ePath);
            }

//if the insert was at the beginning of the buffer, and the thing actually inserted
//wasn't a paragraph, then the end element should be added to the removed
//collection.
            if (this.changeStart == 0 && this.joinParent != null &&
                    specs[0].getType() == ElementSpec.EndTagType) {
                // Count the leading end tags. With n of them, the path n levels above the
                // innermost one also loses the element just before its index, which is placed
                // first in its removed list and moves the index back by one.
                int counter = 0;
                for (int maxCounter = specs.length; counter < maxCounter; counter++) {
                    if (specs[counter].getType() != ElementSpec.EndTagType) {
                        break;
                    }
                }
                ElementPath ePath = pathArray[pathArray.length - counter - 1];
                Element leaf = ePath.element.getElement(--ePath.index);
                ePath.removed.add(0, leaf);
            }

        }

        @Override
        protected final void removeUpdate() {
            // Only collects removals and joins for the covered elements; the tree is changed later
            // in commitEdits.
            addRangeElements(this.rootElement, this.changeStart,
                    this.changeStart + this.changeLength);
        }

        @Override
        protected final void changeUpdate() {
            // splitElementAt returns true when it already split at both range ends; otherwise the
            // stack is flushed and a second, zero-length split is made at the range end, so both
            // boundaries fall on element edges.
            if (!splitElementAt(this.changeStart, this.changeLength)) {
//if we didn't have to split anything,
//we have to move the path to the next element.
                while (!pathStack.isEmpty()) {
                    popPath();
                }
                splitElementAt(this.changeStart + this.changeLength, 0);
            }
            while (!pathStack.isEmpty()) {
                popPath();
            }
        }

        /**
         * Walks to the leaf containing start, then records replacements on the innermost path so
         * element boundaries fall at start and at start + length. Returns true when the end
         * boundary was handled too; a start that already lies on a leaf edge records nothing and
         * returns false.
         */
        private boolean splitElementAt(int start, int length) {
//first we prepare the path that the character occurs in.
            Element e = this.rootElement;
            int index = e.getElementIndex(start);
            while (!e.isLeaf()) {
                pushPath(e, index, false);

                e = e.getElement(index);
                index = e.getElementIndex(start);
            }
            ElementPath requestPath = pathStack.peek();
            Element element = requestPath.element.getElement(requestPath.index);
            int startIndex = requestPath.index;
            int endIndex = startIndex;
            boolean returnValue = false;

//if the element actually contains the offset.
//If the offset is at the beginning of the element, the start offset is equal to
//the element's end, then we don't need to modify anything.
            if (element.getStartOffset() < start && start < element.getEndOffset()) {
                if (start + length < requestPath.element.getEndOffset() &&
                        length != 0) {
                    endIndex = requestPath.element.getElementIndex(start + length);

//if the end index equals the start index, the whole range lies in one leaf.
                    if (startIndex == endIndex) {
                        requestPath.removed.add(element);
                        Element newElement1 =
                                EditorDocument.this.createLeafElement(requestPath.element,
                                        element.getAttributes(),
                                        element.getStartOffset(),
                                        start);
                        requestPath.added.add(newElement1);

                        Element newElement2 =
                                EditorDocument.this.createLeafElement(requestPath.element,
                                        element.getAttributes(),
                                        start, start + length);
                        requestPath.added.add(newElement2);

                        Element newElement3 =
                                EditorDocument.this.createLeafElement(requestPath.element,
                                        element.getAttributes(),
                                        start + length, element.getEndOffset());
                        requestPath.added.add(newElement3);

                        return true;
                    }
//else if the start comes up with an end of a new element, shift the end
//back a bit.
                    if (start + length ==
                            requestPath.element.getElement(endIndex).getStartOffset()) {
                        endIndex = startIndex;
                    }

                    returnValue = true;
                }
                // Split the start leaf in two at start.
                this.offset = start;
                Element oldE1 = requestPath.element.getElement(startIndex);
                requestPath.removed.add(oldE1);
                Element newE1 =
                        EditorDocument.this.createLeafElement(requestPath.element,
                                oldE1.getAttributes(),
                                oldE1.getStartOffset(),
                                this.offset);
                requestPath.added.add(newE1);

                Element newE2 =
                        EditorDocument.this.createLeafElement(requestPath.element,
                                oldE1.getAttributes(),
                                this.offset, oldE1.getEndOffset());
                requestPath.added.add(newE2);
                // Leaves lying fully inside the range are listed as both removed and added, so the
                // replacement covers the whole run up to endIndex while keeping them unchanged.
                for (int counter = startIndex + 1;
                     counter < endIndex; counter++) {
                    Element oldE = requestPath.element.getElement(counter);
                    requestPath.removed.add(oldE);
                    requestPath.added.add(oldE);
                }
                // Split the end leaf at start + length, as with the start leaf.
                if (endIndex != startIndex) {
                    Element oldE2 = requestPath.element.getElement(endIndex);
                    this.offset = start + length;
                    requestPath.removed.add(oldE2);
                    Element newE3 =
                            EditorDocument.this.createLeafElement(requestPath.element,
                                    oldE2.getAttributes(),
                                    oldE2.getStartOffset(),
                                    this.offset);
                    requestPath.added.add(newE3);
                    Element newE4 =
                            EditorDocument.this.createLeafElement(requestPath.element,
                                    oldE2.getAttributes(),
                                    this.offset, oldE2.getEndOffset());
                    requestPath.added.add(newE4);
                }
            }
            return returnValue;
        }

        /**
         * Each pending path replaces removed.size() children from its index with its added list,
         * and the same arrays are recorded as an ElementEdit on ev for listeners and undo. The
         * lists are cleared afterwards so the next call starts empty.
         */
        private void commitEdits(javax.swing.text.AbstractDocument.DefaultDocumentEvent ev) {
            AbstractDocument.ElementEdit newElementEdit;
            for (ElementPath removedEntry : pendingPaths) {

                Element[] removed =
                        removedEntry.removed.toArray(new Element[removedEntry.removed.size()]);

                Element[] added = removedEntry.added.toArray(new Element[removedEntry.added.size()]);

                int startingDex = removedEntry.index;
                ((AbstractDocument.BranchElement) removedEntry.element).replace(startingDex, removed.length, added);

                newElementEdit =
                        new AbstractDocument.ElementEdit(removedEntry.element, startingDex, removed, added);

                ev.addEdit(newElementEdit);
            }
            pendingPaths = new ArrayList<ElementPath>();
            pathStack.removeAllElements();
        }

        /**
         * changeEnd is fixed at off + len, while offset is the cursor that content specs advance
         * during insertion.
         */
        private void resetState(int off, int len) {
            this.changeStart = off;
            this.changeLength = len;
            this.changeEnd = off + len;
            this.offset = off;
            pendingPaths = new ArrayList<ElementPath>();
            if (pathStack == null) {
                pathStack = new Stack<ElementPath>();
            } else {
                pathStack.removeAllElements();
            }
            this.joinParent = null;
            this.joinElement = null;
            this.atEnd = false;
            this.endsAtChangeEnd = false;
        }

        /**
         * The flag marks a path entered by a join; insert(spec) checks it to reuse the existing
         * first child instead of joinElement.
         */
        private void pushPath(Element elem, int Index, boolean pNB) {
            ElementPath ePath = new ElementPath(elem, Index, pNB);
            pathStack.push(ePath);
        }

        /**
         * A path with changes is queued for commit. An unchanged path whose branch has no children
         * is taken out of its parent's added list, so an empty branch opened by a start tag is
         * never inserted.
         */
        private void popPath() {
            ElementPath ePath = pathStack.pop();
            if (!ePath.added.isEmpty() || !ePath.removed.isEmpty()) {
                pendingPaths.add(ePath);
            } else {
//or we must remove this element if its parent doesn't already.
                Element e;
                if (!pathStack.isEmpty() &&
                        (e = ePath.element).getElementCount() == 0) {
                    pathStack.peek().added.remove(e);
                }
            }
        }

        /**
         * Recursively records removals for start..end under e and returns true when all of e's
         * children are removed, telling the caller to remove e itself. Leaves always return false.
         */
        private boolean addRangeElements(Element e, int start, int end) {
            if (!e.isLeaf()) {
                int startDex = e.getElementIndex(start);
                int endDex = e.getElementIndex(end);
                pushPath(e, startDex, false);

                ElementPath ePath = pathStack.peek();
                // Range within one child: remove it when the range covers it completely, or when
                // the recursive call removed all of its children.
                if (startDex == endDex) {
                    Element child = e.getElement(startDex);
                    if ((start <= child.getStartOffset() &&
                            end >= child.getEndOffset()) ||
                            addRangeElements(child, start, end)) {
                        ePath.removed.add(child);
                    }
                } else {
                    Element startChild = e.getElement(startDex);
                    Element endChild = e.getElement(endDex);
                    // noPrevious is true when the range ends before e ends, so e keeps content
                    // after the range and the start and end children may be joined.
                    boolean noPrevious = end < e.getEndOffset();
                    if (noPrevious &&
                            canJoin(startChild, endChild)) {
                        // Joinable children: everything from startDex to endDex is removed and
                        // replaced by one element built by joinBranches.
                        for (int counter = startDex; counter <= endDex;
                             counter++) {
                            Element remover = e.getElement(counter);
                            ePath.removed.add(remover);
                        }
                        Element newOne = joinBranches(e, startChild, endChild,
                                start, end);
                        ePath.added.add(newOne);
                    } else {
                        // Otherwise remove the children strictly between the two ends, and add
                        // startChild or endChild only when the range covers them fully or the
                        // recursion empties them.
                        int sindex = startDex + 1;
                        int eindex = endDex - 1;
                        // A startChild beginning exactly at start, or a first child that lies
                        // wholly inside the range, is removed with the middle run, so sindex steps
                        // back to include it.
                        if (startChild.getStartOffset() == start ||
                                (startDex == 0 &&
                                        startChild.getStartOffset() > start &&
                                        startChild.getEndOffset() <= end)) {
                            startChild = null;
                            sindex--;
                        }
                        // When the range reaches e's end, endChild is also removed together with
                        // the middle run.
                        if (!noPrevious) {
                            endChild = null;
                            eindex++;
                        } else if (endChild.getStartOffset() == end) {
                            endChild = null;
                        }
                        if (sindex <= eindex) {
                            ePath.index = sindex;
                        }

                        for (int counter = sindex; counter <= eindex; counter++) {
                            ePath.removed.add(e.getElement(counter));
                        }
                        // A partially covered start child that the recursion emptied is put first
                        // in the removed list and the path index moves back to it.
                        if (startChild != null &&
                                addRangeElements(startChild, start, end)) {
                            ePath.removed.add(0, startChild);
                            ePath.index = startDex;
                        }
                        if (endChild != null &&
                                addRangeElements(endChild, start, end)) {
                            ePath.removed.add(endChild);
                        }
                    }
                }
                // popPath queues the path. The result compares child count with net removals, e.g.
                // 3 children with 3 removed and 0 added returns true.
                popPath();
                return e.getElementCount() ==
                        ePath.removed.size() - ePath.added.size();
            }
            return false;
        }

        /**
         * Leaves join only when their attributes are equal; branches join when their names match
         * or when both names are paragraph or heading tags from paragraphTags, e.g. h2 with p. A
         * null element or a leaf paired with a branch never joins.
         */
        private boolean canJoin(Element e1, Element e2) {
            if (e1 == null || e2 == null) {
                return false;
            } else {
                if ((e1.isLeaf()) != (e2.isLeaf())) {
                    return false;
                }
                if (e1.isLeaf()) {
                    return e1.getAttributes().isEqual(e2.getAttributes());
                } else {
                    String name1 = e1.getName();
                    String name2 = e2.getName();
                    boolean isPairOfParagraphs = this.isParagraphPair(name1, name2);
                    if (!isPairOfParagraphs && (name1 == null ? name2 != null : !name1.equals(name2))) {
                        return false;
                    } else {
                        return true;
                    }
                }
            }
        }

        private boolean isParagraphPair(String name1, String name2) {
            if (this.paragraphTags.contains(name1) && this.paragraphTags.contains(name2)) {
                return true;
            }
            return false;
        }

        /**
         * Builds one replacement for e1 and e2 around the deleted range start..end. Two leaves
         * become one leaf from e1's start to e2's end. Two branches become a new branch holding
         * e1's children before start, a joined or copied middle, and e2's children after end.
         */
        final Element joinBranches(Element parent,
                             Element e1,
                             Element e2,
                             int start,
                             int end) {
            //if both are leaves, then create a leaf of nonstart->nonend
            if (e1.isLeaf() && e2.isLeaf()) {
                return EditorDocument.this.createLeafElement(parent, e1.getAttributes(), e1.getStartOffset(), e2.getEndOffset());
            } else if (e1.isLeaf() || e2.isLeaf()) {
                throw new RuntimeException("No support to join leaf element with non-leaf element");
            } else {
                AttributeSet attrs;

                MutableAttributeSet pAS;

                Element body = ElementUtils.getBodyElement(EditorDocument.this);

                // When the deletion covers the whole body and both elements are direct body
                // children, the result starts as an empty P.
                if (body.getElementCount() > 1 && start == body.getStartOffset() &&
                        end >= body.getEndOffset() - 1 &&
                        e1.getParentElement() == body &&
                        e2.getParentElement() == body) {

                    //if the whole body was selected, begin with a P.
                    pAS = ElementUtils.getEmptyAttributeSetForTag(HTML.Tag.P);
                } else {

                    // Attributes come from e1 when the deletion starts inside it, otherwise from
                    // e2.
                    Element returnPAS = start > e1.getStartOffset() ? e1 : e2;
                    pAS = AttributeCopier.copy(returnPAS.getAttributes());
                    // If the range starts at or before e1, the tags differ and are not both
                    // paragraph tags, e1 is longer than one character, and the source is not an
                    // implied paragraph, the result is renamed to P.
                    if (start <= e1.getStartOffset()
                            && ElementUtils.getTag(e1) != ElementUtils.getTag(e2)
                            && !isParagraphPair(e1.getName(), e2.getName())
                            && e1.getEndOffset() - e1.getStartOffset() != 1
                            && !ElementUtils.isImpliedP(returnPAS)) {
                        pAS.addAttribute(StyleConstants.NameAttribute, HTML.Tag.P);
                    }
                }
                attrs = pAS;
                Element e = EditorDocument.this.createBranchElement(parent, attrs);
                int e1Dex = e1.getElementIndex(start);
                int e2Dex = e2.getElementIndex(end);

                Element child = e1.getElement(e1Dex);

                // A child starting at or after start lies inside the deleted part of e1, so it is
                // not carried over.
                if (child.getStartOffset() >= start) {
                    child = null;
                }

                Element endChild = e2.getElement(e2Dex);
                List<Element> tempList = new ArrayList<>();

                for (int counter = 0; counter < e1Dex; counter++) {
                    tempList.add(clone(e, e1.getElement(counter)));
                }
                // The two boundary children are joined recursively when canJoin allows it;
                // otherwise the part of each that lies outside the range is copied.
                if (canJoin(child, endChild)) {
                    tempList.add(joinBranches(e, child, endChild, start, end));
                } else {
                    if (child != null) {
                        tempList.add(copyRange(e, child, start, end));
                    }
                    if (endChild != null) {
                        tempList.add(copyRange(e, endChild, start, end));
                    }
                }
                int e2ChildCount = e2.getElementCount();

                // e2's children after the boundary child are cloned into the new branch; when
                // endChild is null, copying starts at e2Dex itself.
                for (int counter = endChild == null ? e2Dex : e2Dex + 1;
                     counter < e2ChildCount; counter++) {
                    tempList.add(clone(e, e2.getElement(counter)));
                }
                Element[] returnArray = tempList.toArray(
                        new Element[tempList.size()]);
                ((AbstractDocument.BranchElement) e).replace(0, 0, returnArray);

                return e;
            }
        }

        @Override
        public final Element clone(Element parent, Element e) {
            return EditorDocument.this.cloneElement(parent, e);
        }

        /**
         * Leaves are copied whole; branches keep only children that reach before start or after
         * end, recursively, so children lying wholly inside start..end are left out.
         */
        private Element copyRange(Element parent, Element e,
                                  int start, int end) {
            if (e.isLeaf()) {
                return EditorDocument.this.createLeafElement(parent, e.getAttributes(), e.getStartOffset(), e.getEndOffset());
            } else {

                Element newE = EditorDocument.this.createBranchElement(parent, e.getAttributes());
                int numElements = e.getElementCount();
                List<Element> returnList = new ArrayList<Element>(numElements);
                for (int counter = 0; counter < numElements; counter++) {

                    Element tempE = e.getElement(counter);
                    // only children reaching outside the range are copied
                    if (tempE.getStartOffset() < start ||
                            tempE.getEndOffset() > end) {
                        returnList.add(copyRange(newE, tempE, start, end));
                    }

                }
                Element[] eArray = returnList.toArray(new Element[returnList.size()]);
                ((AbstractDocument.BranchElement) newE).replace(0, 0, eArray);
                return newE;
            }
        }


        /**
         * Rebuilds the part of the tree following the insertion so text after changeEnd moves into
         * a new element chain rooted at joinElement under joinParent. focus forces the path at
         * that depth to count as changed; -1 means none. addsEnd starts from needsRepair, and
         * setFirst records whether the innermost path has siblings after its index.
         */
        private void repairPaths(int focus) {
            int numPaths = pathArray.length;
            boolean addsEnd = needsRepair;
            ElementPath ePath = pathArray[numPaths - 1];
            boolean setFirst = ePath.index + 1 < ePath.element.getElementCount();
            int addDex = addsEnd ? numPaths : -1;
            int elementDex = numPaths - 1;
            int startRepair = -1;
            this.rootAdded = true;
            // Scan outer paths from innermost to outermost; the outermost changed path ends up as
            // startRepair. When siblings follow the insertion, addDex marks one level below the
            // deepest such path, limiting how deep the chain is built.
            for (int counter = numPaths - 2; counter >= 0;
                 counter--) {
                ePath = pathArray[counter];
                if (!ePath.added.isEmpty() || counter == focus) {
                    startRepair = counter;
                    if (!addsEnd && setFirst) {
                        addsEnd = true;
                        addDex = elementDex + 1;
                    }
                }
                if (!setFirst && ePath.index < ePath.element.getElementCount()) {
                    setFirst = true;
                    elementDex = counter;
                }
            }

            // Nothing after the insertion needs rebuilding, so the recorded paths are left as they
            // are.
            if (!addsEnd) {
                return;
            }
            if (startRepair == -1) {
                startRepair = numPaths - 1;
            }

            ePath = pathArray[startRepair];
            int pathLength = pathArray.length;
            // The template is the element at the index for the innermost path, or the one just
            // before the index for outer paths, whose indices point past the branch that was
            // descended into.
            Element tempElement = ePath.element.getElement((startRepair +
                    1 == pathLength) ? ePath.index : ePath.index - 1);
            Element newRoot;

            AttributeSet attrs = tempElement.getAttributes();

            // A leaf template starts at changeEnd or later; a branch copy drops its ID so the two
            // halves of the split element do not share one.
            if (tempElement.isLeaf()) {
                newRoot = EditorDocument.this.createLeafElement(ePath.element,
                        attrs, Math.max(this.changeEnd, tempElement.getStartOffset()), tempElement.getEndOffset());
            } else {
                MutableAttributeSet pAS = AttributeCopier.copy(attrs);
                pAS.removeAttribute(HTML.Attribute.ID);
                newRoot = EditorDocument.this.createBranchElement(ePath.element, pAS);
            }
            this.joinParent = ePath.element;
            this.joinElement = newRoot;
            Element child = newRoot;

            // For each deeper level, build the next nested element and move that level's following
            // siblings into the current child as clones starting no earlier than changeEnd,
            // marking the originals removed.
            for (int counter2 = startRepair + 1; counter2 < addDex; counter2++) {
                boolean lastNotAdded = (counter2 + 1 == addDex);
                boolean createdFromLast = (counter2 + 1 == pathLength);
                ePath = pathArray[counter2];
                tempElement = null;

                if (lastNotAdded) {
                    if (!this.endsAtChangeEnd && createdFromLast) {
                        tempElement = ePath.element.getElement(ePath.index);
                    }
                } else {
                    tempElement = ePath.element.getElement(ePath.index - 1);
                }

                if (tempElement == null) {
                    newRoot = null;
                } else if (tempElement.isLeaf()) {
                    newRoot = EditorDocument.this.createLeafElement(child,
                            tempElement.getAttributes(),
                            Math.max(this.changeEnd,
                                    tempElement.getStartOffset()),
                            tempElement.getEndOffset());
                } else {
                    newRoot = EditorDocument.this.createBranchElement(child, tempElement.getAttributes());
                }
                Element[] payloadArray;
                // payloadLength counts children from the path index to the end; it grows by one
                // when a new nested element goes first and shrinks by one when the index child
                // itself is skipped.
                int payloadLength = ePath.element.getElementCount() -
                        ePath.index;
                int offsetDex;
                int counter3 = 1;
                if (newRoot == null) {
                    if (createdFromLast) {
                        payloadLength--;
                        offsetDex = ePath.index + 1;
                    } else {
                        offsetDex = ePath.index;
                    }
                    counter3 = 0;
                    payloadArray = new Element[payloadLength];
                } else if (lastNotAdded) {
                    offsetDex = ePath.index + 1;
                    payloadArray = new Element[payloadLength];
                    payloadArray[0] = newRoot;
                } else {
                    offsetDex = ePath.index;
                    payloadLength++;
                    payloadArray = new Element[payloadLength];
                    payloadArray[0] = newRoot;
                }

                for (; counter3 < payloadLength; counter3++) {
                    Element originator = ePath.element.getElement(offsetDex++);
                    payloadArray[counter3] = cloneWithOffset(child, originator);
                    ePath.removed.add(originator);
                }

                // replace fills the still-empty child; newRoot then becomes the parent for the
                // next level, or null after the last one.
                assert child != null;
                ((AbstractDocument.BranchElement) child).replace(0, 0, payloadArray);
                child = newRoot;
            }
        }


        /**
         * Deep copy whose leaves start at changeEnd at the earliest, e.g. a leaf 8..15 with
         * changeEnd 10 becomes 10..15, while a leaf 12..15 stays 12..15.
         */
        private Element cloneWithOffset(Element parent, Element e) {

            if (e.isLeaf()) {
                return EditorDocument.this.createLeafElement(parent, e.getAttributes(), Math.max(e.getStartOffset(), this.changeEnd), e.getEndOffset());
            }

            Element newE = EditorDocument.this.createBranchElement(parent, e.getAttributes());

            Element[] payload = new Element[e.getElementCount()];

            for (int counter = 0, maxCounter = payload.length; counter < maxCounter; counter++) {
                payload[counter] =
                        cloneWithOffset(newE, e.getElement(counter));
            }

            ((AbstractDocument.BranchElement) newE).replace(0, 0, payload);
            return newE;
        }

        /**
         * One branch being edited: on commit, removed.size() children from index onward are
         * replaced by added.
         */
        final class ElementPath {
            /** Element modifying the children of. */
            final Element element;
            /** Index newChildren start getting placed at. */
            int index;
            /** Children being added. */
            final ArrayList<Element> added;
            /** Children being removed. */
            final ArrayList<Element> removed;

            /**
             * True when the path was entered by a join direction rather than by a newly created
             * branch.
             */
            final boolean flag;

            ElementPath(Element element, int index, boolean newBranch) {
                this.element = element;
                this.index = index;
                this.flag = newBranch;
                this.added = new ArrayList<Element>();
                this.removed = new ArrayList<Element>();
            }

            @Override
            public final String toString() {
                StringBuilder word = new StringBuilder();
                word.append("added: ").append(this.added);
                word.append("\nremoved: ").append(this.removed);
                word.append('\n');
                return word.toString();
            }
        }


        /**
         * Applies a single ElementSpec to the path on top of the stack.
         */
        private void insert(ElementSpec spec) {
            // Start tags open a path: JoinNext reuses an existing element, JoinFracture enters the
            // repaired chain, and other directions create a new branch. End tags pop the top path.
            // Content creates or replaces leaves at offset, which then advances by the spec
            // length.
            Element e;
            ElementPath path = pathStack.peek();
            AttributeSet sas = spec.getAttributes();
            switch (spec.getType()) {
                case ElementSpec.StartTagType:
                    switch (spec.getDirection()) {
                        case ElementSpec.JoinNextDirection:
                            // JoinNext copies the spec's attributes onto the existing element; if
                            // the index points at a leaf, the element after it is used, and having
                            // none is an error.
                            e = path.element.getElement(path.index);
                            if (sas != null) {
                                setElementAttributes(e, AttributeCopier.copy(sas), Collections.emptyList());
                            }
                            if (e.isLeaf()) {
                                if (path.index + 1 >= path.element.getElementCount()) {
                                    throw new RuntimeException("Join next to leaf");
                                }
                                e = path.element.getElement(path.index + 1);
                            }
                            pushPath(e, 0, true);
                            break;
                        case ElementSpec.JoinFractureDirection:
                            // Fracture needs the trailing chain, so repairPaths runs once with the
                            // current depth as focus.
                            if (!rootAdded) {
                                repairPaths(pathStack.size() - 1);
                            }
                            if (path.flag) {
                                pushPath(path.element.getElement(0), 0, true);
                            } else {
                                pushPath(this.joinElement, 0, true);
                            }
                            break;
                        default:
                            e = EditorDocument.this.createBranchElement(path.element, sas);
                            path.added.add(e);
                            pushPath(e, 0, false);
                            break;
                    }
                    break;
                case ElementSpec.EndTagType:
                    popPath();
                    break;
                case ElementSpec.ContentType:
                    int len = spec.getLength();
                    // Content joining the next leaf replaces that leaf with one starting at offset
                    // and ending where it ended, so the inserted text takes its attributes.
                    if (spec.getDirection() == ElementSpec.JoinNextDirection) {
                        if (path.flag) {
                            Element child = path.element.getElement(0);
                            Element newLeaf = EditorDocument.this.createLeafElement(path.element, child.getAttributes(),
                                    this.offset,
                                    child.getEndOffset());
                            path.added.add(newLeaf);
                            path.removed.add(child);
                        } else {
                            Element newLeaf;
                            Element e1 = null;
                            if (pathArray != null) {
                                // the path's own index is used unless it is the innermost path
                                for (int counter = pathArray.length - 1; counter >= 0; counter--) {
                                    if (pathArray[counter] == path) {
                                        if (counter != pathArray.length - 1) {
                                            e1 = path.element.getElement(path.index);
                                        }
                                        break;
                                    }
                                }
                            }
                            if (e1 == null) {
                                e1 = path.element.getElement(path.index + 1);
                            }

                            newLeaf = EditorDocument.this.createLeafElement(path.element, e1.getAttributes(),
                                    this.offset,
                                    e1.getEndOffset());
                            path.added.add(newLeaf);
                            path.removed.add(e1);
                        }
                    } else {
                        // Originate content becomes a new leaf of length len at offset, with the
                        // spec's attributes.
                        Element newE = EditorDocument.this.createLeafElement(
                                path.element,
                                sas,
                                this.offset,
                                this.offset + len);
                        path.added.add(newE);
                    }
                    this.offset += len;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Supplies the base URL in getBase when the document has none of its own.
     */
    protected EditorCommandHandler commandHandler;
    private boolean dirty;
    /**
     * Told about every spec insert before it happens and flushed by endBufferUpdate; may be null,
     * in which case both calls do nothing.
     */
    private ElementSpecInserter bufferListener;
    private static final HTML.Tag defaultTag;
    private final NestedAttributeRemover attributeHelper;
    private final ElementStyleResolver elementFactory;
    /**
     * Applied to the buffer after create has built the document from specs.
     */
    private final Callback<Object> pendingChanges;
    /**
     * Runs work between lock calls that map onto this document's own read and write locks.
     */
    private final ScopedRunner lock;
    /**
     * Handler chain that internalListener calls on each document event.
     */
    public final HandlerChain<Function<ActionResult, ActionResult>, ActionResult> handlers;
    private DocumentListener internalListener;
    /**
     * Lower-case body texts that isDocumentEmpty treats as an empty document.
     */
    private static final List<String> emptyMarkers;

    static {
        emptyMarkers = CollectionsUtil.listOf("",
                "&nbsp;",
                "&#160;",
                " ");
        defaultTag = CustomHtmlTag.DEFAULT;
    }

    /**
     * Wires locking, the handler chain and the custom buffer; buffer is replaced with a
     * ParagraphBuffer over a freshly created default root.
     */
    private EditorDocument(OperationStyleSheet sheet) {
        super(sheet);

        attributeHelper = new NestedAttributeRemover();
        elementFactory = new ElementStyleResolver(this);
        pendingChanges = PendingChanges.create();
        // Each lock operation forwards to this document's readLock, readUnlock, writeLock or
        // writeUnlock.
        lock = new ScopedRunner(new DocumentLock() {
            private final EditorDocument editor = EditorDocument.this;

            @Override
            public final void acquireReadLock() {
                editor.readLock();
            }

            @Override
            public final void releaseReadLock() {
                editor.readUnlock();
            }

            @Override
            public final void acquireWriteLock() {
                editor.writeLock();
            }

            @Override
            public final void releaseWriteLock() {
                editor.writeUnlock();
            }
        });
        handlers = HandlerChain.create();
        // internalListener passes document events into the handler chain, bound with
        // ActionResult.EMPTY.
        internalListener = Listeners.documentListener(Bindings.bind(handlers.handler, ActionResult.EMPTY));
        // Unknown tags are kept in the tree, and a charset directive inside parsed HTML is
        // ignored.
        setPreservesUnknownTags(true);
        putProperty("IgnoreCharsetDirective", Boolean.TRUE);
        buffer = new ParagraphBuffer(createDefaultRoot());
    }

    /**
     * After building the document, removes the top margin of the first P in the body by passing
     * MARGIN_TOP as a key to remove with an empty attribute set, bypassing the style resolver.
     */
    public EditorDocument(EditorCommandHandler commandHandler, OperationStyleSheet sheet) {
        this(sheet);
        this.commandHandler = commandHandler;
        Element root = getDefaultRootElement();
        Element body = ElementUtils.getElementByTag(HTML.Tag.BODY, root);
        applyElementAttributes(ElementUtils.getElementByTag(HTML.Tag.P, body), new AttributeSetImpl(), Collections.singleton(CSS.Attribute.MARGIN_TOP));
    }

    @Override
    public void addDocumentListener(DocumentListener dl) {
        if (LOG.isDebugEnabled() && dl instanceof EditorPane) {
            DocumentListener listeners[] = getListeners(DocumentListener.class);
            for (int i = 0, len = listeners.length; i < len; i++)
                if (listeners[i] instanceof EditorPane) {
                    LOG.debug("Added second epane document listener.", new Exception());
                }

        }
        removeDocumentListener(internalListener);
        super.addDocumentListener(dl);
        super.addDocumentListener(internalListener);
    }

    /**
     * Fires a change event over the whole text so views update; the element tree is not modified.
     */
    public final void refreshAll() {
        fireChangedRange(0, getLength());
    }

    public final void fireChangedRange(int start, int len) {
        fireChangedUpdate(new AbstractDocument.DefaultDocumentEvent(start, len, DocumentEvent.EventType.CHANGE));
    }


    public final boolean isDirty() {
        return dirty;
    }

    @Override
    public void fireChangedUpdate(DocumentEvent dde) {
        super.fireChangedUpdate(dde);
    }

    /**
     * dirty is only ever set to true in this class; nothing here clears it.
     */
    public final void markDirty() {
        dirty = true;
    }

    /**
     * Returns false only when the i18n property is TRUE and the bidi run at startOffset reaches
     * endOffset with an odd, right-to-left level.
     */
    public final boolean isBidiCompatible(int startOffset, int endOffset) {
        boolean bidi = getProperty("i18n").equals(Boolean.TRUE);
        if (!bidi)
            return true;
        Element rootElem = getBidiRootElement();
        int index = rootElem.getElementIndex(startOffset);
        Element elem = rootElem.getElement(index);
        if (elem.getEndOffset() >= endOffset && StyleConstants.getBidiLevel(elem.getAttributes()) % 2 != 0)
            return false;
        return true;
    }

    /**
     * The locked variants run work through lock, which takes this document's locks around it and
     * returns the work's result.
     */
    public final <T> T runLocked(Supplier<T> work) {
        return lock.getLocked(work);
    }

    private <T, C extends Throwable> T runLockedThrowing(ThrowingSupplier<T, C> work) throws C {
        return lock.getLockedThrowing(work);
    }

    public final <A, B> B runLockedFunction(Function<A, B> work, A arg) {
        return lock.applyLocked(work, arg);
    }

    /**
     * batchMode is reset in finally, so an exception from work still restores normal writability;
     * the flag is a plain boolean, so a nested call clears it when the inner call returns.
     */
    public final <X extends Throwable> void runBatched(ThrowingRunnable<X> work) throws X {
        batchMode = true;
        try {
            work.run();
        } finally {
            batchMode = false;
        }
    }

    /**
     * Attributes are resolved by ElementStyleResolver for this element first, then applied with
     * toRemove as described for applyElementAttributes.
     */
    public final void setElementAttributes(final Element element, final AttributeSet attrs, Collection<?> toRemove) {
        applyElementAttributes(element, elementFactory.resolve(element, attrs), toRemove);
    }

    /**
     * Under the write lock, removes the toRemove keys from the element's attributes, or every
     * attribute when toRemove is null, adds the bidi-adjusted new set, and fires one change event
     * that also carries an undo edit.
     */
    private void applyElementAttributes(Element element, AttributeSet attrs, Collection<?> toRemove) {
        if (!isWritable())
            return;
        Collection<?> adjustedRemove = toRemove;
        // When the new attributes define an anchor, the anchor key is added to the removal list;
        // the caller's collection is copied and left unchanged.
        if (adjustedRemove != null && attrs.isDefined(HTML.Tag.A) && !adjustedRemove.contains(HTML.Tag.A)) {
            List<Object> withAnchor = new ArrayList<Object>(adjustedRemove);
            withAnchor.add(HTML.Tag.A);
            adjustedRemove = withAnchor;
        }

        // Copy of the new attributes that is handed to AttributeUndoableEdit.
        AttributeSet old = attrs.copyAttributes();

        try {
            writeLock();
            AbstractDocument.DefaultDocumentEvent dde = new AbstractDocument.DefaultDocumentEvent(element.getStartOffset(), element.getEndOffset() - element.getStartOffset(), DocumentEvent.EventType.CHANGE);
            addAttributeEdit(element, attrs, dde);
            MutableAttributeSet elementAttribute = (MutableAttributeSet) element.getAttributes();
            dde.addEdit(new AttributeUndoableEdit(element, old, true));
            // Layered view of the same attributes; when it is layered, nested and plain keys are
            // also removed from its editable layer.
            AttributeSet previous = AttributeViews.viewOf(elementAttribute);

            if (adjustedRemove == null) {
                elementAttribute.removeAttributes(elementAttribute);
            } else {
                for (Object key : adjustedRemove) {
                    if (previous instanceof LayeredAttributeSet) {
                        EditableAttributes mAttrs = ((LayeredAttributeSet) previous).getEditable();
                        if (key instanceof AttributeSet) {
                            this.attributeHelper.removeNested(mAttrs, (AttributeSet) key, HTML.Tag.SPAN);
                        } else {
                            NestedAttributeRemover.removeKey(mAttrs, key);
                        }
                    }
                    // Repeats while the key is still defined, so a value that shows again after
                    // one removal is removed as well.
                    while (elementAttribute.isDefined(key))
                        elementAttribute.removeAttribute(key);
                }
                // The marker key is removed whenever a removal list is given.
                elementAttribute.removeAttribute(TagKeys.MARKER);
            }
            elementAttribute.addAttributes(BidiUtils.bidiAttributes(element, attrs));
            dde.end();
            fireChangedUpdate(dde);
            UndoableEditEvent udee = new UndoableEditEvent(this, dde);
            fireUndoableEditUpdate(udee);
        } catch (Exception e) {
            LOG.error("Unable to set element attributes", e);
        } finally {
            writeUnlock();
        }
    }


    /**
     * Only for content leaves whose new attributes contain a nested AttributeSet value, records an
     * ElementEdit that removes and re-adds the same element at its index, so listeners see it as
     * replaced.
     */
    private static void addAttributeEdit(Element element, AttributeSet attrs, AbstractDocument.DefaultDocumentEvent dde) {
        Object tag = element.getAttributes().getAttribute(StyleConstants.NameAttribute);

        if (tag != HTML.Tag.CONTENT)
            return;

        boolean hasNest = false;
        Enumeration<?> names = attrs.getAttributeNames();
        while (names.hasMoreElements()) {
            Object name = names.nextElement();
            Object value = attrs.getAttribute(name);
            if (value instanceof AttributeSet) {
                hasNest = true;
                break;
            }
        }

        if (hasNest) {
            Element[] removes = new Element[]{element};
            Element[] adds = removes;
            ElementEdit ee = new ElementEdit(element.getParentElement(), ElementUtils.getIndexInParent(element), removes, adds);
            dde.addEdit(ee);
        }
    }


    /**
     * Splits leaf elements at begin and end through the buffer's change step and fires the result
     * as a change and an undoable edit; errors are logged at debug level only.
     */
    public final void changeRange(int begin, int end) {
        if (!isWritable())
            return;
        try {
            writeLock();
            AbstractDocument.DefaultDocumentEvent dde = new AbstractDocument.DefaultDocumentEvent(begin, end - begin, DocumentEvent.EventType.CHANGE);
            this.buffer.change(begin, end - begin, dde);
            dde.end();
            fireChangedUpdate(dde);
            UndoableEditEvent udee = new UndoableEditEvent(this, dde);
            fireUndoableEditUpdate(udee);
        } catch (Exception ex) {
            LOG.debug("Unable to prepare for formatting changes", ex);
        } finally {
            writeUnlock();
        }
    }

    /**
     * Applies attrs to each paragraph from the one at start through the one at start + length,
     * clamped to the document length, keeping each paragraph's tag unless attrs names one.
     */
    public final void setStyleAttributes(int start, int length, AttributeSet attrs) {
        if (!isWritable())
            return;
        try {
            writeLock();
            // The event spans from the first paragraph's start to the last paragraph's end;
            // biggest is that span, or 0 if it is not positive.
            int startOffset = Math.min(start + length, getLength());
            int lastParLength = getParagraphElement(start).getStartOffset();
            int newLength = getParagraphElement(startOffset).getEndOffset();
            int biggest = 0;
            if (newLength - lastParLength > biggest)
                biggest = newLength - lastParLength;
            AbstractDocument.DefaultDocumentEvent dde;
            dde = new AbstractDocument.DefaultDocumentEvent(lastParLength, biggest, DocumentEvent.EventType.CHANGE);

            AttributeSet old = attrs.copyAttributes();
            // nextPar holds the previous paragraph's end so the loop moves forward; if two passes
            // see the same end, it advances by one so the same element is not visited forever.
            int nextPar = Integer.MAX_VALUE;
            while (lastParLength <= startOffset) {
                Element paragraph = getParagraphElement(lastParLength);
                AttributeSet elementAttributes = paragraph.getAttributes();
                if (elementAttributes.getAttribute(CSS.Attribute.WHITE_SPACE) != null) {
                    // paragraphs with a white-space setting are styled through their parent
                    paragraph = paragraph.getParentElement();
                }

                for (int counter = 0, maxCounter = paragraph.getElementCount();
                     counter < maxCounter; counter++) {
                    // ADDRESS keys are stripped from each content leaf of the paragraph before
                    // styling.
                    if ("content".equalsIgnoreCase(paragraph.getElement(counter).getName())) {
                        Element content = paragraph.getElement(counter);
                        Object cTag =
                                content.getAttributes().getAttribute(HTML.Tag.ADDRESS);
                        if (cTag != null) {
                            MutableAttributeSet mAS = (MutableAttributeSet) content.getAttributes();
                            mAS.removeAttribute(HTML.Tag.ADDRESS);
                        }
                    }
                }
                if (nextPar == paragraph.getEndOffset()) {
                    nextPar++;
                } else {
                    nextPar = paragraph.getEndOffset();
                }

                MutableAttributeSet pAS =
                        (MutableAttributeSet) paragraph.getAttributes();

                Object aTag = attrs.getAttribute(AttributeSet.NameAttribute);

                // With no tag in attrs, an implied paragraph is styled through its parent; a
                // requested IMPLIED tag is written as P.
                if (aTag == null && paragraph.getAttributes().getAttribute(AttributeSet.NameAttribute) ==
                        HTML.Tag.IMPLIED) {
                    paragraph = paragraph.getParentElement();
                    pAS = (MutableAttributeSet) paragraph.getAttributes();
                } else if (aTag == HTML.Tag.IMPLIED) {
                    aTag = HTML.Tag.P;
                }

                if (aTag == null) {
                    aTag = pAS.getAttribute(AttributeSet.NameAttribute);
                }
                dde.addEdit(new AttributeUndoableEdit(
                        paragraph, old, false));

                // CLASS is dropped before attrs are added, and the name is removed and written
                // back last, so the chosen tag wins over any name that attrs carries.
                pAS.removeAttribute(HTML.Attribute.CLASS);

                pAS.addAttributes(attrs);
                pAS.removeAttribute(AttributeSet.NameAttribute);
                pAS.addAttribute(AttributeSet.NameAttribute, aTag);
                lastParLength = nextPar;
            }
            dde.end();
            fireChangedUpdate(dde);
            UndoableEditEvent udee = new UndoableEditEvent(this, dde);
            fireUndoableEditUpdate(udee);
        }
        catch (Exception e) {
            LOG.error("Caught exception while applying style attributes.", e);
        } finally {
            writeUnlock();
        }
    }

    public final boolean isWritable() {
        return batchMode || editsAllowed;
    }

    public final void setEditsAllowed(boolean editsAllowed) {
        this.editsAllowed = editsAllowed;
    }

    /**
     * Parses the trimmed htmlText with a fresh reader at at, closing and opening as many levels as
     * ElementSpecPath computes between parent and that offset; flush pushes the collected specs
     * into the document.
     */
    public final void parseHtmlInto(int at, String htmlText, HTML.Tag htmlTag, boolean htmlTagGenerated, Element parent) throws BadLocationException, IOException {
        if (!isWritable())
            return;

        ElementSpecPath parentLevels = new ElementSpecPath(this, parent, at);

        int startingDepth = parentLevels.getPopDepth();
        int endingDepth = parentLevels.getPushDepth();
        /*Create a fresh callback.*/
        HTMLEditorKit.ParserCallback reader = createReader(
                at,
                startingDepth,
                endingDepth,
                htmlTag,
                htmlTagGenerated);
        String preparedText = htmlText.trim();

        StringReader sreader
                = new StringReader(preparedText);
        HTMLEditorKit.Parser parser = getParser();
        parser.parse(sreader, reader, true);
        reader.flush();
    }

    /**
     *
     * @param parent The <code>Element</code> whose children will be replaced.
     * @param htmlText The <code>String</code> with which the inner html will be replaced
     */
    @Override
    public void setInnerHTML(Element parent, String htmlText) throws BadLocationException, IOException {
        // New content is inserted at the parent's start, before the old children. If the count
        // grew, the trailing oldCount children, which are the old ones, are removed; e.g. 2 old
        // and 3 new children give 5, and children 3 and 4 are removed.
        if (!isWritable())
            return;
        if ((parent != null) && (parent.isLeaf()))
            throw new IllegalArgumentException("Can not set inner HTML of a leaf");
        if ((parent != null) && (htmlText != null)) {
            int oldCount = parent.getElementCount();
            int offset = parent.getStartOffset();
            insertHtmlAt(parent, offset, htmlText, true, false);
            int newCount = parent.getElementCount();
            if (newCount > oldCount) {
                removeChildren(parent, parent.getElementCount() - oldCount, oldCount);
            }
        }
    }


    /**
     *
     * @param elem The <code>Element</code> whose mark-up is to be replaced.
     * @param htmlText The <code>String</code> with which the outer html will be replaced.
     */
    @Override
    public void setOuterHTML(Element elem, String htmlText) throws BadLocationException, IOException {
        // atStart is true for branches, for elements reaching past the document length, and for
        // elements whose last character is a newline. After insertion the original element has
        // moved right by the inserted length, so its index is looked up at offset plus that growth
        // and this one child is removed.
        if (!isWritable())
            return;
        if ((elem != null) && (elem.getParentElement() != null) && (htmlText != null)) {
            int offset = elem.getStartOffset();
            int endOffset = elem.getEndOffset();
            int docLength = getLength();
            boolean atStart = false;
            if (!elem.isLeaf() || endOffset > docLength
                    || getText(endOffset - 1, 1).charAt(0) == '\n') {
                atStart = true;
            }
            Element parent = elem.getParentElement();
            int oldCount = parent.getElementCount();
            insertHtmlAt(parent, offset, htmlText, atStart, false);
            int newLength = getLength();
            if (oldCount != parent.getElementCount()) {
                int index = parent.getElementIndex(offset + (newLength - docLength));
                removeChildren(parent, index, 1);
            }
        }
    }

    /**
     * Removes the specified number of children from the <code>Element</code> starting at the specified index.
     * @param parent The parent <code>Element</code>
     * @param index Which child to begin removing children from.
     * @param count How many child <code>Element</code>'s to remove.
     */
    private void removeChildren(final Element parent, final int index, final int count) {
        // Calls HTMLDocument.removeElements through reflection; any failure is logged and not
        // rethrown.
        if (!isWritable())
            return;
        //delegate to the HTMLDocument method removeElements.
        try {
            final java.lang.Class<?>[] argTypes = new java.lang.Class<?>[]{Element.class, int.class, int.class};
            Reflection.findMethod(HTMLDocument.class, "removeElements", argTypes).invoke(this, parent, index, count);
        } catch (Exception e) {
            LOG.error("Failed to remove elements.", e);
        }
    }

    /**
     * <p>Using the method <code>getParser</code> attempt to parse the <code>String</code> and insert it as
     * <code>Element</code>'s into the Document.  </p>
     * @param parent The parent <code>Element</code> in which to add the new child <code>Element</code>'s
     * @param offset The location where to add the new <code>Element</code>'s
     * @param htmlText The <code>String</code> containing the HTML which will be inserted into the document.
     * @param atStart passed on to the reader as its outer tag flag.
     * @param generatedTag passed on to the reader as its trim flag.
     */
    private void insertHtmlAt(Element parent, final int offset, final String htmlText, boolean atStart, boolean generatedTag) throws BadLocationException, IOException {

        // A reader is created only when ElementSpecPath finds a valid level path from parent to
        // offset; otherwise nothing is parsed.
        if (!isWritable())
            return;
        if ((parent == null) || (htmlText == null))
            return;
        HTMLEditorKit.Parser p = getParser();
        if (p == null)
            throw new IllegalStateException("No HTMLEditorKit.Parser");

        ElementSpecPath levelSpec
                = new ElementSpecPath(this, parent, offset);
        if (levelSpec.isValid()) {
            HTMLEditorKit.ParserCallback reader = createReader(offset, levelSpec.getPopDepth(), levelSpec.getPushDepth(), null, true, atStart, generatedTag);
            p.parse(new StringReader(htmlText), reader, true);
            reader.flush();
        }
    }


    @Override
    public void insert(int offset, ElementSpec[] e) throws BadLocationException {
        // The buffer listener sees the specs before the base class inserts them.
        if (isWritable()) {
            notifyBufferInsert(offset, e);
            super.insert(offset, e);
        }
    }

    private void notifyBufferInsert(int offset, ElementSpec[] e) {
        if (this.bufferListener != null)
            bufferListener.beforeInsert(offset, e);
    }

    public final void endBufferUpdate() {
        if (this.bufferListener != null)
            bufferListener.flush();
    }

    @Override
    public void create(final ElementSpec[] data) {
        notifyBufferInsert(0, data);
        super.create(data);

        // apply the pending changes that have built up
        pendingChanges.apply(buffer);
    }

    @Override
    public void insertAfterEnd(Element elem, String htmlText) throws BadLocationException, IOException {
        if (!isWritable())
            return;
        if (elem == null)
            return;
        Element parent = elem.getParentElement();
        if (parent == null)
            return;
        int end = elem.getEndOffset();
        if (end > getLength() || (elem.isLeaf() && getText(end - 1, 1).charAt(0) == '\n'))
            end--;
        insertHtmlAt(parent, end, htmlText, false, true);
    }

    @Override
    public void insertAfterStart(Element elem, String htmlText) throws BadLocationException, IOException {
        if (!isWritable())
            return;
        super.insertAfterStart(elem, htmlText);
    }

    @Override
    public void insertBeforeEnd(Element elem, String htmlText) throws BadLocationException, IOException {
        if (!isWritable())
            return;
        super.insertBeforeEnd(elem, htmlText);
    }

    @Override
    public void insertBeforeStart(Element elem, String htmlText) throws BadLocationException, IOException {
        if (!isWritable())
            return;
        if (elem == null)
            return;
        Element parent = elem.getParentElement();
        if (parent == null)
            return;
        // Inserts at the element's start through insertHtmlAt with the trim flag set, unlike the
        // two methods above that defer to the base class.
        insertHtmlAt(parent, elem.getStartOffset(), htmlText, false, true);
    }

    @Override
    public void setCharacterAttributes(int offset, int length, AttributeSet s, boolean replace) {
        if (!isWritable())
            return;
        super.setCharacterAttributes(offset, length, s, replace);
    }

    @Override
    public void setParagraphAttributes(int offset, int length, AttributeSet s, boolean replace) {
        if (!isWritable())
            return;
        super.setParagraphAttributes(offset, length, s, replace);
    }

    @Override
    public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
        if (isWritable()) {
            boolean isAfterHr = (getCharacterElement(offset - 1).getAttributes().getAttribute(AttributeSet.NameAttribute)
                    == HTML.Tag.HR);

            if (isAfterHr) {
                try {
                    ElementSpecPath levels = new ElementSpecPath(this, this.getParagraphElement(offset), offset);
                    int EndTagCount = levels.getPushDepth();

                    int elemSpecLength = EndTagCount + levels.getPopDepth() + 1;
                    ElementSpec[] specs = new ElementSpec[elemSpecLength];
                    specs[0] = new ElementSpec(null, ElementSpec.EndTagType);
                    short controller = ElementSpec.JoinNextDirection;
                    int index = fillSpacerSpecs(EndTagCount, specs);
                    AttributeSetImpl aSet = null;
                    if ("\n".equals(str)) {
                        aSet = new AttributeSetImpl();
                        aSet.addAttribute(AttributeSet.NameAttribute, HTML.Tag.P);
                        controller = 1;
                    }
                    specs[index] = new ElementSpec(aSet, ElementSpec.StartTagType);
                    specs[index++].setDirection(controller);
                    specs[index] = new ElementSpec(a,
                            ElementSpec.ContentType,
                            str.toCharArray(), 0, str.length());

                    this.insert(offset, specs);
                } catch (Exception ex) {
                    LOG.error("Failed to insert after a HR.", ex);
                }
            } else {
                super.insertString(offset, str, a);
            }
        }
        // After the insert, the character element at offset is fixed under the write lock: a
        // String name "content" is replaced by the CONTENT tag. This step runs whether or not the
        // document is writable.
        this.writeLock();
        try {
            MutableAttributeSet mAttrs = (MutableAttributeSet) this.getCharacterElement(offset).getAttributes();

            // a plain "content" name is replaced by the CONTENT tag
            Object name = mAttrs.getAttribute(StyleConstants.NameAttribute);
            if ((name instanceof String) && ("content".equals(name))) {
                mAttrs.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
            }
        }
        finally {
            this.writeUnlock();
        }
    }

    /**
     * Detects a newline inserted into a content element and splits the paragraph
     * around it.
     *
     * @param ev
     * @param attr
     */
    @Override
    protected void insertUpdate(AbstractDocument.DefaultDocumentEvent ev, AttributeSet attr) {
        // A newline inserted as content that is not directly before a paragraph start is handed to
        // the buffer as content, an end tag, and a start tag copying the paragraph's attributes,
        // which splits the paragraph after the newline.
        boolean isContentElement = (attr != null && attr.getAttribute(StyleConstants.NameAttribute) == HTML.Tag.CONTENT);
        int offset = ev.getOffset();
        int length = ev.getLength();
        Element paragraphElement = getParagraphElement(offset + length);
        boolean atParagrapheEnd = (offset + length == paragraphElement.getStartOffset());
        if (!atParagrapheEnd && isContentElement && isNewlineText(offset, length)) {
            // Insert a paragraph break after the content
            AttributeSet a = paragraphElement.getAttributes();
            ElementSpec[] insetText = {
                    new ElementSpec(attr, ElementSpec.ContentType, 1),
                    new ElementSpec(null, ElementSpec.EndTagType),
                    new ElementSpec(a, ElementSpec.StartTagType),
            };
            buffer.insert(offset, length, insetText, ev);
        } else
            super.insertUpdate(ev, attr);
    }

    /**
     * true iff the text at offset with the given length is '\n'
     * @param offset
     * @param length
     * @return
     */
    private boolean isNewlineText(int offset, int length) {
        // Any BadLocationException is logged at debug level and treated as not a newline.
        try {
            String text = getText(offset, length);
            return "\n".equals(text);
        } catch (BadLocationException e) {
            LOG.debug("Unable to detect if newline was inserted", e);
        }
        return false;
    }

    /**
     * Writes aEndTagCount - 1 JoinNext start tags from index 1 and returns the next free index,
     * e.g. 3 gives tags at 1 and 2 and returns 3.
     */
    private static int fillSpacerSpecs(int aEndTagCount, ElementSpec[] aSpecs) {
        int index = 1;
        for (int i = 0; i < aEndTagCount - 1; i++) {
            ElementSpec e = new ElementSpec(null, ElementSpec.StartTagType);
            e.setDirection(ElementSpec.JoinNextDirection);
            aSpecs[index++] = e;
        }
        return index;
    }

    @Override
    public void remove(int offset, int length) throws BadLocationException {
        if (!isWritable())
            return;
        Element e = getCharacterElement(offset + length);

        boolean allow = true;

        if (ElementUtils.getTag(e) == HTML.Tag.HR) {
            if (length == 1) {
                Element bodyDiv = e.getParentElement();
                removeElement(bodyDiv);
                allow = false;
            } else {
                int actualLength = e.getStartOffset() - offset - 1;
                if (actualLength > 0) {
                    super.remove(offset, actualLength);
                    allow = false;
                }
            }
            if (allow)
                LOG.debug("Ignoring remove at hr start.");
        } else {
            super.remove(offset, length);
        }
    }

    @Override
    protected void styleChanged(Style style) {
        if (SwingUtilities.isEventDispatchThread()) {
            try {
                writeLock();
                DefaultDocumentEvent dde = new DefaultDocumentEvent(0, getLength(), javax.swing.event.DocumentEvent.EventType.CHANGE);
                dde.end();
                fireChangedUpdate(dde);
            } finally {
                writeUnlock();
            }
        }
    }

    @Override
    public HTMLEditorKit.ParserCallback getReader(int pos) {
        Object base = getProperty(StreamDescriptionProperty);
        if (base instanceof URL) {
            setBase((URL) base);
        }
        return getReader(pos, 0, 0, null);
    }

    @Override
    public HTMLEditorKit.ParserCallback getReader(int pos,
                                           int popDepth,
                                           int pushDepth,
                                           HTML.Tag insertTag) {
        // The insert tag itself is emitted as the first spec only when it is CONTENT.
        return createReader(pos, popDepth, pushDepth, insertTag, insertTag == HTML.Tag.CONTENT);
    }

    private HTMLEditorKit.ParserCallback createReader(int pos,
                                                 int popDepth,
                                                 int pushDepth,
                                                 HTML.Tag insertTag,
                                                 boolean insertInsertTag) {
        // Defaults for readers made here: the outer-tag flag off and trimming on.
        return createReader(pos, popDepth, pushDepth, insertTag, insertInsertTag, false, true);
    }

    /**
     * Create a new ParserCallback instance.
     *
     * @param pos the position to start reading HTML content at.
     * @param popDepth the number of elements to close before the content that
     *     will be read in.
     * @param pushDepth the number of elements to open before the content that
     *     will be read in.
     * @param insertTag the tag to set for the first tag parsed.
     * @param insertInsertTag whether or not to use the <code>insertTag</code> as the tag of the
     * first <code>ElementSpec</code> generated.
     */
    private HTMLEditorKit.ParserCallback createReader(int pos,
                                                 int popDepth,
                                                 int pushDepth,
                                                 HTML.Tag insertTag,
                                                 boolean insertInsertTag, boolean useOutsterTag, boolean trim) {
        ElementSpecRulesEngine ourLevel = new ElementSpecRulesEngine(this, popDepth, pushDepth);

        HtmlReader htmlReader = new HtmlReader(ourLevel, this, pos, insertTag, insertInsertTag, trim, useOutsterTag);

        return htmlReader;
    }

    /**
     * Steps from start element by element; reaching the document end counts as editable, and any
     * non-editable position makes the whole range non-editable. A collapsed range checks a single
     * position.
     */
    public final boolean isRangeEditable(int start, int end) {
        if (start != end) {
            while (start <= end) {
                if (start >= getLength())
                    return true;
                Element e = getCharacterElement(start);
                if (!ContentEditableChecker.isContentEditableAt(this, start))
                    return false;
                start = e.getEndOffset();
            }
        } else {
            return ContentEditableChecker.isContentEditableAt(this, start);
        }
        return true;
    }

    /**
     * Tells whether any of the caret's selected elements is an embed.
     */
    public static boolean isCaretPlaceable(EditorCaret caret) {
        // True when any element the caret has selected is an embed.
        List<Element> selectEmbeds = caret.getSelectedElementsInRange();
        return (Lists.anyMatch(EmbedElements.IS_EMBED, selectEmbeds));
    }

    /**
     * Every element start visited up to end must lie inside an embed; unlike isRangeEditable,
     * reaching the document end returns false. A collapsed range checks a single position.
     */
    public final boolean isRangeAllowed(int start, int end) {
        if (start == end) {
            return EmbedElements.isInEmbedAt(this, start);
        }

        while (start <= end) {
            if (start >= getLength())
                return false;
            Element e = getCharacterElement(start);
            if (!EmbedElements.isInEmbedAt(this, start)) {
                return false;
            }
            start = e.getEndOffset();
        }
        return true;
    }

    @Override
    public URL getBase() {
        URL base = super.getBase();
        if (base == null && commandHandler != null) {
            base = commandHandler.getDocumentBaseURL();
        }
        return base;
    }


    /**
     * The specified elements are removed from the <code>EditorDocument</code>,
     * together with the content between <code>offs</code> and <code>length</code>.
     *
     * @param elems
     *            the element's to remove
     * @param offs
     *            the start offset of the range.
     * @param length
     *            the end offset of the range.
     */
    public final void removeElementRange(final Element[] elems, int offs, int length) throws BadLocationException
    {
        // length is an end offset, not a count: the event and the text removal span offs..length,
        // clamped to the document length. The elements are taken out of their parent first, then
        // the text; if the parent became empty, an implied paragraph is parsed in at offs.
        if (elems.length == 0 || !isWritable())
            return;

        writeLock();
        try
        {
            javax.swing.text.AbstractDocument.DefaultDocumentEvent dde;

            dde = new AbstractDocument.DefaultDocumentEvent(offs, length - offs, javax.swing.event.DocumentEvent.EventType.REMOVE);
            Element parent = elems[0].getParentElement();
            // The element count comes from elems.length, starting at the first element's index, so
            // elems must be consecutive children of one parent.
            boolean removeApplied = removeFromParent(dde, parent, ElementUtils.getIndexInParent(elems[0]), elems.length);

            int removeLength = length - offs;
            if (length > getLength()){
                removeLength = getLength() - offs;
            }
            UndoableEdit contentEdit = getContent().remove(offs, removeLength);
            if (contentEdit != null)
            {
                dde.addEdit(contentEdit);
            }

            if (removeApplied)
            {
                // the parent became empty, so an implied paragraph is inserted in its place
                ElementSpecPath es = new ElementSpecPath(this, parent, offs);

                int endCount = es.getPushDepth();
                int startCount = es.getPopDepth();

                HTMLEditorKit.ParserCallback cb = createReader(
                        offs,
                        startCount,
                        endCount,
                        HTML.Tag.IMPLIED,
                        false,
                        true,
                    false);

                // A single empty IMPLIED start and end pair is fed to the reader, and flush
                // inserts the resulting specs.
                cb.handleStartTag(HTML.Tag.IMPLIED, new AttributeSetImpl(), 0);
                cb.handleEndTag(HTML.Tag.IMPLIED, 0);
                cb.flush();
            }

            // The remove event is completed and fired only after both element and text changes
            // have been recorded on it.
            postRemoveUpdate(dde);
            dde.end();
            fireRemoveUpdate(dde);
            UndoableEditEvent udee = new UndoableEditEvent(this, dde);
            fireUndoableEditUpdate(udee);
        }
        finally
        {
            writeUnlock();
        }
    }


    /**
     * Removes an element from the document.
     *
     * @param elemStart the <code>Element</code> to be removed from
     * the document.
     */
    public final void removeElement(Element elemStart)
    {
        // An element reaching past the document length goes to removeAtDocumentEnd, unless it is a
        // list or table part inside a div or table. Otherwise its own span is removed with
        // removeElementRange; a BadLocationException becomes IllegalStateException.
        try
        {
            if(elemStart.getEndOffset() > getLength())
            {
                if(!(ElementUtils.isListStructureElement(elemStart) || ElementUtils.isATable(elemStart))
                        || ElementUtils.getAncestorDivOrTable(elemStart) == null)
                {
                    removeAtDocumentEnd(elemStart);
                    return;
                }
            }

            Element[] elems = {elemStart};
            removeElementRange(elems, elemStart.getStartOffset(), elemStart.getEndOffset());
        }
        catch (BadLocationException ex)
        {
          LOG.debug("Unable to remove element", ex);
          throw new IllegalStateException(ex);
        }


    }

    /**
     * Removes <code>len</code> children of <code>parent</code> starting at <code>index</code>,
     * adding a replacement element where the parent would otherwise become empty.
     * Returns true if the parent was left empty without a replacement.
     */
    private boolean removeFromParent(final AbstractDocument.DefaultDocumentEvent ev,
                                       Element parent,
                                       int index,
                                       int len
                                     ) {
        // Loops up the tree. When removing len children would empty a parent that is a table row
        // or reaches the document end, it either substitutes placeholder content or retries one
        // level up, removing that parent from its own parent.
        boolean isEmpty;

        Element[] added;

        while (true)
        {
            isEmpty = false;
            if (!isWritable())
                return isEmpty;

            // The range must lie inside the parent's children, e.g. index 2 and len 2 need at
            // least 4 children.
            if ((index < 0) ||
                 (index >= parent.getElementCount()) ||
                 ((index + len) > parent.getElementCount()))
            {
                throw new IndexOutOfBoundsException("Invalid range to remove from element: " + parent +
                                                     " Offset: " + index +
                                                     " Length: " + len);
            }

            if (parent.getElementCount() - len == 0)
            {
                if ((parent.getEndOffset() >= getLength()) ||
                     ElementUtils.getTag(parent) == HTML.Tag.TR)
                {
                    HTML.Tag ptag = ElementUtils.getTag(parent);

                    // Paragraphs and headings are not emptied: one leaf with the first leaf's
                    // attributes, covering the character before its start, is put in place.
                    if (ElementUtils.isParagraphOrHeading(ptag))
                    {
                        Element leaf = parent.getElement(0);
                        AttributeSet paragraphAttributes =
                                leaf.getAttributes();

                        Element emptyParagraph = createLeafElement(parent, paragraphAttributes, leaf.getStartOffset() - 1, leaf.getStartOffset());
                        added = new Element[]{emptyParagraph};
                        break;
                    }
                    if (ElementUtils.canContainParagraphs(ptag))
                    {
                        // A container ending exactly at the document length is left empty and
                        // reported as such to the caller.
                        if (parent.getEndOffset() == getLength())
                        {
                            added = new Element[0];
                            isEmpty = true;
                            break;
                        }

                        // Otherwise a P for BODY, or an implied paragraph elsewhere, holding one
                        // content leaf over the container's last character replaces the removed
                        // children.
                        MutableAttributeSet pAS = new AttributeSetImpl();
                        HTML.Tag tag = (ptag == HTML.Tag.BODY) ?
                                HTML.Tag.P : HTML.Tag.IMPLIED;

                        pAS.addAttribute(AttributeSet.NameAttribute, tag);
                        BranchElement newElem =
                                (BranchElement)createBranchElement(parent,
                                        pAS);

                        AttributeSetImpl contentAttribute =
                                new AttributeSetImpl();

                        contentAttribute.addAttribute(AttributeSet.NameAttribute,
                                HTML.Tag.CONTENT);

                        Element[] leaves = new Element[1];

                        leaves[0] = createLeafElement(newElem, contentAttribute, parent.getEndOffset() - 1, parent.getEndOffset());

                        newElem.replace(0, 0, leaves);

                        added = new Element[] {newElem};
                        break;
                    }
                    // remove the parent itself from its own parent
                    Element grandParent = parent.getParentElement();
                    index = ElementUtils.getIndexInParent(parent);
                    len = 1;
                    parent = grandParent;
                    continue;
                }
                // A parent emptied elsewhere in the document is reported as empty, and nothing is
                // added.
                isEmpty = true;
            }
            added = new Element[0];
            break;
        }

        // Children are captured before replace so the ElementEdit holds the removed elements in
        // order.
        Element[] removedElems = new Element[len];
        for (int i = 0; i < removedElems.length; i++)
        {
            removedElems[i] = parent.getElement(index + i);
        }

        int where = index;

        ElementEdit ee = new ElementEdit(parent, where,
                 removedElems, added);

        ev.addEdit(ee);

        ((BranchElement)parent).replace(index,
                                         removedElems.length,
                                         added);

        return isEmpty;
    }

    /**
     * @param elementToRemoveFromTheEndOfDocument Element to be removed from document end
     */
    public final void removeAtDocumentEnd(final Element elementToRemoveFromTheEndOfDocument) throws BadLocationException
    {
        // Runs removeAtEnd under the document lock; a BadLocationException from it is passed
        // through to the caller.
        if(isWritable())
        {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Removing element from end of document: " + elementToRemoveFromTheEndOfDocument);
            }

            runLockedThrowing(new ThrowingRunnable<BadLocationException>()
            {
                @Override
                public void run()
                    throws BadLocationException
                {
                    removeAtEnd(elementToRemoveFromTheEndOfDocument);
                }
            });

        }
    }

    /**
     * Works on the last child of the element's parent, which is the element itself only when it is
     * that last child.
     */
    private void removeAtEnd(Element element) throws BadLocationException
    {
        Element parentElement = element.getParentElement();
        if (parentElement != null)
        {
            Element removeElement = parentElement.getElement(parentElement.getElementCount() - 1);

            Element rootElement = getDefaultRootElement();
            Element body = null;
            for (int i = 0; i < rootElement.getElementCount(); i++)
            {
                if (ElementUtils.getTag(rootElement.getElement(i)) == HTML.Tag.BODY)
                {
                    body = rootElement.getElement(i);
                    break;
                }
            }
            assert body != null;

            // the last child of the parent is the only child of the body
            boolean setUpBlock = body.getElementCount() == 1 && body.getElement(0) == removeElement;

            // When that child is the body's only child, its text except the final character is
            // removed. If it is not the paragraph at the document end, it is replaced by an empty
            // P holding one content leaf at the document end.
            if (setUpBlock)
            {
                boolean parentWrapperNeeded = removeElement != getParagraphElement(getLength());
                int removeLength = removeElement.getEndOffset() - 1 - removeElement.getStartOffset();
                remove(removeElement.getStartOffset(), removeLength);

                if (parentWrapperNeeded)
                {
                    AbstractDocument.DefaultDocumentEvent dde = new DefaultDocumentEvent(removeElement.getStartOffset(), removeElement.getEndOffset() - removeElement.getStartOffset(), DocumentEvent.EventType.CHANGE);
                    int position = ElementUtils.getIndexInParent(removeElement);

                    AttributeSetImpl emptyAttributes = new AttributeSetImpl();
                    emptyAttributes.addAttribute(AttributeSet.NameAttribute, HTML.Tag.P);

                    Element newParagraphElement = createBranchElement(parentElement, emptyAttributes);
                    Element[] addedElems = new Element[]{newParagraphElement};
                    AttributeSetImpl contentAttributeSet = new AttributeSetImpl();
                    contentAttributeSet.addAttribute(AttributeSet.NameAttribute, HTML.Tag.CONTENT);

                    Element[] addElems = new Element[]{createLeafElement(newParagraphElement, contentAttributeSet, getLength(), getLength() + 1)};
                    ((BranchElement) newParagraphElement).replace(0, 0, addElems);
                    dde.addEdit(new ElementEdit(parentElement, position, new Element[]{removeElement}, addedElems));
                    ((BranchElement) parentElement).replace(position, 1, addedElems);
                    fireChangedUpdate(dde);
                    fireUndoableEditUpdate(new UndoableEditEvent(this, dde));
                }
                return;
            }

            // Otherwise the last child is detached, a content leaf at the document end is appended
            // to the last paragraph, and replace then deletes the detached child's text starting
            // one character before its start.
            DefaultDocumentEvent dde = new DefaultDocumentEvent(removeElement.getStartOffset(), removeElement.getEndOffset() - removeElement.getStartOffset(), DocumentEvent.EventType.CHANGE);
            removeChildWithEdit(parentElement, dde, parentElement.getElementCount() - 1);
            Element paragraphAfterCharactersToRemove = getParagraphElement(getLength() - 1);
            AttributeSetImpl contentAS = new AttributeSetImpl();
            contentAS.addAttribute(AttributeSet.NameAttribute, HTML.Tag.CONTENT);
            Element[] leafArray = new Element[]{createLeafElement(paragraphAfterCharactersToRemove, contentAS, getLength(), getLength() + 1)};
            int edge = paragraphAfterCharactersToRemove.getElementCount();
            ((BranchElement) paragraphAfterCharactersToRemove).replace(edge, 0, leafArray);
            dde.addEdit(new ElementEdit(paragraphAfterCharactersToRemove, edge, new Element[0], leafArray));
            fireChangedUpdate(dde);
            fireUndoableEditUpdate(new UndoableEditEvent(this, dde));
            replace(removeElement.getStartOffset() - 1, removeElement.getEndOffset() - removeElement.getStartOffset(), "", new AttributeSetImpl());
        }
    }

    /**
     * If the root's last two children are both BODY elements, the last one is removed from the
     * document end; fewer than two children means nothing to check.
     */
    public final void removeEmptyTrailing()
        throws BadLocationException
    {
        Element bodyElement = getDefaultRootElement();

        if(bodyElement.getElementCount() < 2)
            return;

        Element childInBodyAtTwoFromEnd = bodyElement.getElement(bodyElement.getElementCount() - 1);
        Element earlierChild = bodyElement.getElement(bodyElement.getElementCount() - 2);
        if(ElementUtils.getTag(childInBodyAtTwoFromEnd) == HTML.Tag.BODY && ElementUtils.getTag(earlierChild) == HTML.Tag.BODY)
            removeAtDocumentEnd(childInBodyAtTwoFromEnd);
    }

    /**
     * Records the removal as an ElementEdit with an empty added array after replacing the child
     * with nothing.
     */
    private static void removeChildWithEdit(final Element parent, final AbstractDocument.DefaultDocumentEvent dde, final int position)
    {
        Element child = parent.getElement(position);
        Element[] old = new Element[]{child};
        Element[] none = new Element[0];
        ((BranchElement)parent).replace(position, 1, none);
        dde.addEdit(new ElementEdit(parent, position, old, none));
    }

    public final void setBufferListener(ElementSpecInserter bufferListener)
    {
        this.bufferListener = bufferListener;
    }

    /**
     * Counts parent steps from the paragraph at offset up to the body, e.g. a paragraph inside a
     * list item inside a list gives 3.
     */
    public final int getParagraphDepth(int offset) {
        Element body = ElementUtils.getBodyElement(this);
        Element par = getParagraphElement(offset);
        int structureLength = 0;
        while (par != body) {
            par = par.getParentElement();
            structureLength++;
        }
        return structureLength;
    }

    /**
     * Merges two adjacent elements, continuing with following list elements that
     * carry the same attributes.
     *
     * @param first the first <code>Element</code> to modify
     * @param second the second <code>Element</code> to modify
     * @param preserve when true <code>second</code> is cloned as a whole into the parent of <code>first</code>.
     */
    public final void joinAdjacent(Element first, Element second, boolean preserve) throws BadLocationException {
        // After each join, if the result sits inside a list element whose next sibling is a list
        // element with the same attributes, those two are joined next, with preserve off, so
        // matching lists merge level by level.
        Element toRemove;
        while ((toRemove = ElementUtils.getListElementAncestor(joinParent2(first, second, preserve))) != null) {
            int sisterOffset = ElementUtils.getIndexInParent(toRemove);
            Element s = toRemove.getParentElement();
            if (s.getElementCount() > sisterOffset + 1) {
                s = s.getElement(sisterOffset + 1);
                if (ListActions.isListElement(s) && AttributeUtils.sameAttributes(s.getAttributes(), toRemove.getAttributes())) {
                    first = toRemove;
                    second = s;
                    preserve = false;
                    continue;
                }
            }
            break;
        }
    }

    private Element joinParent2(final Element first, final Element second, final boolean preserve) throws BadLocationException {
        // Under the lock, moves second's children, or second whole when preserve is true, into
        // first, removes second's emptied ancestor chain, and fires one change event.
        final Element toReturn = runLockedThrowing(new ThrowingSupplier<Element, BadLocationException>() {
            @Override
            public Element get() throws BadLocationException {
                //these are the elements we will be merging with the second element.
                Element first2 = first;
                Element second2 = second;
                Element[] sisters;

                // With preserve, the target is first's parent and second is cloned whole into it.
                if (preserve) {
                    first2 = first2.getParentElement();
                    sisters = new Element[] {cloneElement(first2, second2)};
                }
                else {
                    sisters = cloneChildren(first2, second2);
                }

                // Offset of the separator character at the end of first, removed below unless
                // first ends with a branch.
                int joinOffset = first2.getEndOffset() - 1;
                Element par = second2.getParentElement();
                // climb while the parent holds only the element being moved
                while (par.getElementCount() == 1) {
                    second2 = par;
                    par = par.getParentElement();
                }

                AbstractDocument.DefaultDocumentEvent dde =
                        new AbstractDocument.DefaultDocumentEvent(first2.getEndOffset(), second2.getEndOffset(), DocumentEvent.EventType.CHANGE);

                int index = ElementUtils.getIndexInParent(second2);
                removeChildWithEdit(par, dde, index);

                // New children go after first2's existing ones, except with preserve, where the
                // last child is replaced, and when first2 is an empty paragraph, where its whole
                // content is replaced.
                int replaceIndex = first2.getElementCount();
                Element[] removedElements = new Element[0];
                if (preserve) {
                    replaceIndex--;
                    removedElements = new Element[] {first2.getElement(first2.getElementCount() - 1)};
                }
                boolean removeJoinCharacter = true;
                if (!preserve) {
                    Element lastChild = first2.getElement(first2.getElementCount() - 1);
                    // A last child that is a branch means there is no join character between the
                    // two parts to delete.
                    if (!lastChild.isLeaf()) {
                        removeJoinCharacter = false;
                    } else if (isMergeable(first2)) {
                        replaceIndex = 0;
                    }
                }
                ((BranchElement) first2).replace(replaceIndex, first2.getElementCount() - replaceIndex, sisters);
                dde.addEdit(new ElementEdit(first2, replaceIndex, removedElements, sisters));

                if (removeJoinCharacter) {
                    dde.addEdit(EditorDocument.this.getContent().remove(joinOffset, 1));
                }

                EditorDocument.this.fireChangedUpdate(dde);
                return first2;
            }
        });

        return toReturn;
    }

    /**
     * True only when the body holds a single P with at most two children, the first a content
     * leaf, and the body text without its final character, lowercased, is one of emptyMarkers.
     */
    public final boolean isDocumentEmpty()
    {
        Element bodyElement = ElementUtils.getBodyElement(this);
        if(bodyElement.getElementCount() == 1)
        {
            Element bodyFirstChild = bodyElement.getElement(0);
            if(ElementUtils.getTag(bodyFirstChild) == HTML.Tag.P && bodyFirstChild.getElementCount() < 3)
                if(ElementUtils.getTag(bodyFirstChild.getElement(0)) == HTML.Tag.CONTENT)
                {
                    try
                    {
                        String text = getText(bodyElement.getStartOffset(), bodyElement.getEndOffset() - bodyElement.getStartOffset()-1);
                        return emptyMarkers.contains(text.toLowerCase());
                    }
                    catch (BadLocationException e)
                    {
                        LOG.debug("bad location exception will checking for empty document",e);
                    }
                }
        }
        return false;
    }

    /**
     * True for a non-implied element with one child that has length 0 or is a single newline
     * character, meaning a paragraph with no text.
     */
    final boolean isMergeable(final Element e1) {
        if (e1.getElementCount() == 1 && !ElementUtils.isImpliedP(e1)) {
            Element child = e1.getElement(0);
            int length = child.getEndOffset() - child.getStartOffset();
            if (length == 0) return true;
            if (length != 1) return false;
            try {
                String text = getText(child.getStartOffset(), 1);
                return "\n".equals(text);
            } catch (BadLocationException e) {
                LOG.debug("Error while merging paragraphs", e);
            }
        }
        return false;
    }

    /**
     * Requires two adjacent leaves under one parent, then joins them under the lock into one leaf
     * with a's attributes spanning both.
     */
    public final void mergeLeaves(final Element a, final Element b) {
        if (!a.isLeaf() || !b.isLeaf())
            throw new IllegalArgumentException("Both elements must be leaf elements");
        if (a.getParentElement() != b.getParentElement())
            throw new IllegalArgumentException("Cannot merge between paragraphs");
        else if (a.getEndOffset() != b.getStartOffset())
            throw new IllegalArgumentException("Character elements must be adjacent to merge");
        runLocked(new Action() {
            @Override
            public final void perform() {
                joinLeaves(a, b);
            }
        });
    }

    /**
     * joinBranches with two leaves returns a leaf from a's start to b's end, which replaces both
     * at a's index in a single change event.
     */
    private void joinLeaves(Element a, Element b) {
        Element parent = a.getParentElement();
        int index = ElementUtils.getIndexInParent(a);
        Element newBase = ((ParagraphBuffer) buffer).joinBranches(parent, a, b, a.getEndOffset(), b.getStartOffset());
        Element[] added = new Element[] {newBase};
        Element[] removed = new Element[] {a, b};
        ((BranchElement) parent).replace(index, 2, added);
        ElementEdit edit = new ElementEdit(parent, index, removed, added);
        DefaultDocumentEvent de = new DefaultDocumentEvent(a.getEndOffset(), a.getEndOffset(), DocumentEvent.EventType.CHANGE);
        de.addEdit(edit);
        fireChangedUpdate(de);
    }

    /**
     * Deep copy that keeps each leaf's offsets and attributes, with parent set as the new root's
     * parent.
     */
    final Element cloneElement(final Element parent, final Element originator) {

        if (originator.isLeaf()) {
            return createLeafElement(parent, originator.getAttributes(), originator.getStartOffset(), originator.getEndOffset());
        } else {
            Element newE = createBranchElement(parent, originator.getAttributes());
            int numElements = originator.getElementCount();
            Element[] elements = new Element[numElements];
            for (int counter = 0; counter < numElements; counter++) {
                elements[counter] = cloneElement(newE, originator.getElement(counter));
            }
            ((BranchElement) newE).replace(0, 0, elements);
            return newE;
        }
    }

    public final void addCssRule(String selector, String rule) {
        ((OperationStyleSheet) getStyleSheet()).addRule(selector, rule);
    }

    /**
     * Each child of originator is deep-copied with target as parent; originator itself is left
     * unchanged.
     */
    private Element[] cloneChildren(Element target, Element originator) {
        Element[] newChildren = new Element[originator.getElementCount()];
        for (int counter = 0; counter < originator.getElementCount(); counter++) {
            newChildren[counter] = cloneElement(target, originator.getElement(counter));
        }
        return newChildren;
    }

}
