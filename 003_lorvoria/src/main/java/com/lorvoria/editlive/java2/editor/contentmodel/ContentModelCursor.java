package com.lorvoria.editlive.java2.editor.contentmodel;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.VersionInfoHolder;
import com.lorvoria.editlive.util.core.reflect.ReflectionUtil;
import com.lorvoria.version.util.VersionComparator;
import com.lorvoria.version.platform.VersionNumber;

import java.lang.reflect.Field;

import javax.swing.text.html.parser.ContentModel;
import javax.swing.text.html.parser.Element;

import sun.awt.AppContext;

/**
 * Tracks a position within a {@link ContentModel} so that the elements allowed next can be checked.
 */
class ContentModelCursor {

    private static final Log log = LogFactory.getLog(ContentModelCursor.class);

    /**
     * The parent cursor
     */
    private ContentModelCursor parent;

    /**
     * The content model this cursor walks
     */
    private ContentModel model;

    /**
     * Position.
     * <ul>
     *
     * <li>Sequences (<code>','</code>) use the index of the next child; <code>'+'</code> models use
     * the number of matches made.
     *
     * <li>All models (<code>'&amp;'</code>) use a bitmask; so the
     * binary value <code>100001101</code> would indicate that children
     * <code>0</code>, <code>2</code>, <code>3</code> and <code>8</code> in
     * the list of models have already been matched.
     * </ul>
     */
    private long position;

    /**
     * Creates a root cursor at position 0. With no parent, an element the model cannot accept
     * makes advance return null.
     */
    public ContentModelCursor(ContentModel model) {
        // root cursor
        this(model, null, 0);
    }

    /**
     * Creates a child cursor at position 0. The cast in the three-argument constructor means
     * contentModel must be a ContentModel or null.
     */
    private ContentModelCursor(Object contentModel, ContentModelCursor parentCursor) {
        this(contentModel, parentCursor, 0);
    }

    /**
     * The last argument becomes this cursor's own position, which is read as a child index, a
     * match count or a bitmask depending on model.type.
     */
    private ContentModelCursor(Object contentModel, ContentModelCursor parentCursor, long positionInParent) {
        this.model = (ContentModel) contentModel;
        this.parent = parentCursor;
        this.position = positionInParent;
    }

    /**
     * @return The model reached by following <code>next</code> from this cursor's model <code>position</code>
     * times, or null if the chain ends before that.
     */
    public final ContentModel currentModel() {
        // Follows next position times, so position 2 returns model.next.next.
        ContentModel current = this.model;
        for (int i = 0; i < position; i++) {
            if (current.next == null) {
                return null;
            }
            current = current.next;
        }
        return current;
    }

    /**
     * @return Whether the content may end at this position, for this cursor and all its parents.
     */
    public final boolean isComplete() {
        switch (model.type) {
            case '&':
                {
                    // every child not yet matched must be optional
                    ContentModel cm = (ContentModel) model.content;
                    int i = 0;
                    for (; cm != null; cm = cm.next) {
                        // Bit i set means child i is already matched, so position 0b101 skips
                        // children 0 and 2.
                        if ((position & 1L << i) == 0L && !cm.empty()) {
                            return false;
                        }
                        i++;
                    }
                    return isParentComplete();
                }
            // '*' and '?' may match nothing, so only the parents decide.
            case '*':
            case '?':
                break;
            case '+':
                // A '+' that has matched nothing may end only if its content can be empty.
                if (position == 0L && !model.empty()) {
                    return false;
                }
                break;
            case ',':
                {
                    // skip the children already matched, then the remaining ones must be optional
                    ContentModel cm = (ContentModel) model.content;
                    int i = 0;
                    // Skips the children already consumed; position 2 starts the scan at the third
                    // child.
                    while (i < position) {
                        i++;
                        cm = cm.next;
                    }
                    for (; cm != null && cm.empty(); cm = cm.next) {}
                    if (cm == null && isParentComplete()) {
                        return true;
                    }
                    return false;
                }
            case '|':
                // A choice may end here if any one alternative can be empty.
                for (ContentModel cm = (ContentModel) model.content; cm != null; cm = cm.next) {
                    if (cm.empty()) {
                        return isParentComplete();
                    }
                }
                return false;
            // Plain content models and unknown types are never complete on their own.
            default:
                return false;
        }
        return isParentComplete();
    }

    /**
     * A root cursor is complete whenever its own model is.
     */
    private boolean isParentComplete() {
        if (parent != null && !parent.isComplete()) {
            return false;
        }
        return true;
    }

    /**
     * See {@link javax.swing.text.html.parser.ContentModel#first(java.lang.Object)}
     *
     * @return The first element this cursor expects in position.
     */
    public final Element firstElement() {
        // These types have no single expected element, so no element is returned.
        switch (model.type) {
            case '&':
            case '*':
            case '?':
            case '|':
                return null;
            case ',':
                {
                    // do this _explicitly_ rather than through `first()`
                    ContentModel cm = (ContentModel) model.content;
                    int i = 0;
                    while (i < position) {
                        i++;
                        cm = cm.next;
                    }

                    // Asks only the child at the current index, not the whole sequence.
                    return cm.first();
                }
            default:
                // if this is a CONTENT model, then our first is that content
                return model.first();
        }
    }

    /**
     * See {@link javax.swing.text.html.parser.ContentModel#first(java.lang.Object)}
     *
     * @return The cursor after accepting the given element.  Null if not allowed at this point.
     */
    public final ContentModelCursor advance(Object contentModel) {
        // The loop descends by replacing modelCursor with a cursor on the matching child until a
        // plain content model takes the element. The receiver is never changed; new cursors carry
        // the updated positions.
        ContentModelCursor modelCursor = this;
        boolean loop;

        do {
            loop = false;

            Element el = null;
            if (contentModel instanceof Element) {
                el = (Element) contentModel;
            }

            ContentModel ref = el == null ? null : el.content;
            // check is the current model's child list, or null when its content is an Element
            // rather than a model.
            ContentModel check = modelCursor.model.content instanceof ContentModel ? (ContentModel) modelCursor.model.content : null;

            // reset the cached version if needed
            resetCache(modelCursor.model);
            resetCache(ref);
            resetCache(check);

            switch (modelCursor.model.type) {
                case '&':
                    {
                        // check each child of our node
                        boolean done = true;
                        int childIndex = 0;
                        ContentModel sub = check;
                        while (sub != null) {
                            // Only children not yet matched are tried.
                            if ((modelCursor.position & (1L << childIndex)) == 0) {
                                if (checkFirst(sub, contentModel)) {
                                    // The parent copy records the matched bit, so later elements
                                    // skip this child. For example, 0b001 matching child 1 becomes
                                    // 0b011.
                                    modelCursor = new ContentModelCursor(
                                        sub,
                                        new ContentModelCursor(
                                            modelCursor.model,
                                            modelCursor.parent,
                                            modelCursor.position | (1L << childIndex))
                                    );
                                    loop = true;
                                    break;
                                }

                                if (!sub.empty()) {
                                    // this is not an OPTIONAL field; we cannot continue past this
                                    done = false;
                                }
                            }
                            sub = sub.next;
                            childIndex++;
                        }

                        // Nothing matched and every unmatched child is optional, so the element
                        // may belong to an enclosing model.
                        if (!loop && done) {
                            // check if we can accept
                            return modelCursor.advanceToParent(contentModel);
                        }
                    }
                    break;
                case '?':
                    // an optional model: go into its content if it matches, otherwise let the parent try
                    if (checkFirst(modelCursor.model, contentModel)) {
                        // The content gets the '?' cursor's parent, so after one match control
                        // leaves the '?' and it accepts at most one occurrence.
                        modelCursor = new ContentModelCursor(
                            modelCursor.model.content,
                            modelCursor.parent
                        );
                        loop = true;
                    } else {
                        return modelCursor.advanceToParent(contentModel);
                    }
                    break;
                case '*':
                    if (checkFirst(modelCursor.model, contentModel)) {
                        // The '*' stays as parent, so after its content matches, the same '*' is
                        // tried again for the next element.
                        modelCursor = new ContentModelCursor(
                            modelCursor.model.content,
                            modelCursor
                        );
                        loop = true;
                    } else {
                        return modelCursor.advanceToParent(contentModel);
                    }
                    break;
                case '|':
                    {
                        ContentModel sub = check;
                        while (sub != null) {
                            if (checkFirst(sub, contentModel)) {
                                // we have satisfied this choice; return one of it's components
                                modelCursor = new ContentModelCursor(sub, modelCursor.parent);
                                loop = true;
                                break;
                            }

                            sub = sub.next;
                        }
                    }
                    // If no alternative matched, the loop ends and null is returned without asking
                    // the parent.
                    break;
                case '+':
                    // The parent copy counts matches, e.g. position 0 becomes 1. Once position is
                    // non-zero, an element that does not match is handed to the parent. At 0 it is
                    // rejected.
                    if (checkFirst(modelCursor.model, contentModel)) {
                        modelCursor = new ContentModelCursor(
                            modelCursor.model.content,
                            new ContentModelCursor(modelCursor.model, modelCursor.parent, modelCursor.position + 1)
                        );
                        // go down now
                        loop = true;
                    } else if (modelCursor.position != 0) {
                        // we're OPTIONAL
                        return modelCursor.advanceToParent(contentModel);
                    }
                    break;
                case ',':
                    // A sequence whose content is not a ContentModel never accepts anything.
                    if (check != null) {
                        ContentModel sub = check;

                        // increment thru the sub nodes until we're there
                        int i = 0;
                        while (i < modelCursor.position) {
                            i++;
                            sub = sub.next;
                        }

                        // An optional child that does not match is still entered. Its cursor
                        // passes the element on to the parent, which already points at the next
                        // child.
                        if (!checkFirst(sub, contentModel)) {
                            // if this is ONLY an OPTIONAL, keep crawling; o/w
                            // this is not possible here.
                            if (sub.empty()) {
                                // keep crawling
                            } else {
                                // we cannot go down here
                                return null;
                            }
                        }

                        if (sub.next == null) {
                            // last child of the sequence; once it is matched the parent continues
                            modelCursor = new ContentModelCursor(sub, modelCursor.parent);
                        } else {
                            // follow go forth
                            modelCursor = new ContentModelCursor(
                                sub,
                                new ContentModelCursor(
                                    modelCursor.model,
                                    modelCursor.parent,
                                    modelCursor.position + 1)
                            );
                        }

                        // keep going down
                        loop = true;
                    }
                    break;
                default:
                    // This is an identity comparison, so only the exact Element object held in the
                    // model matches.
                    if (modelCursor.model.content == contentModel) {
                        // this content matches our current model; return the modelCursor
                        if (modelCursor.parent == null && el != null) {
                            // At the root, a matched element moves the cursor into that element's
                            // own content model.
                            return new ContentModelCursor(el.content);
                        } else {
                            // Otherwise the parent, already set past this child, is the next
                            // state.
                            return modelCursor.parent;
                        }
                    }
            }
        } while (loop);

        // it didn't match; tell them we don't know what's up
        return null;
    }

    /**
     * Reruns advance from the parent's recorded position. A root cursor has nowhere to go, so the
     * element is rejected.
     */
    private ContentModelCursor advanceToParent(Object contentModel) {
        if (parent == null) {
            return null;
        }
        return parent.advance(contentModel);
    }

    private static final Field maxIndexKey;
    private static final Field valSet;
    private static final Field valField;
    private static final VersionNumber appVersion;

    static {
        // Private fields are looked up by name: MAX_INDEX_KEY on Element, and the valSet and val
        // caches on ContentModel.
        maxIndexKey = ReflectionUtil.findField(Element.class, "MAX_INDEX_KEY");
        valSet = ReflectionUtil.findField(ContentModel.class, "valSet");
        valField = ReflectionUtil.findField(ContentModel.class, "val");
        appVersion = VersionInfoHolder.versionInfo.version;
    }

    /**
     * {@link ContentModel} caches the results of {@link ContentModel#first(java.lang.Object)}, and therefore
     * if the backing document changes, then the cache doesn't reflect the document.
     * <p/>
     * Hence, we clear the cache through reflection.
     * <p/>
     *
     * @param model The model to reset the cache for
     */
    private static void resetCache(ContentModel model) {
        // Cache clearing runs only when appVersion is at least 1.8.0.60.
        VersionNumber checkVersion = VersionNumber.of(1, 8, 0, 60);
        if (VersionComparator.compare(appVersion, checkVersion).isAtLeast()) {
            try {
                if (model != null) {
                    // Clearing both valSet and val makes first(Object) recompute instead of
                    // returning a stored answer.
                    if (((boolean[]) (valSet.get(model))) != null) {
                        valSet.set(model, null);
                        valField.set(model, null);
                    }
                }
            } catch (IllegalAccessException e) {
                // On failure the error is only logged, and first(Object) may use the cached
                // result.
                log.error("Error while resetting ContentModel cache", e);
            }
        }
    }

    /**
     * See {@link ContentModel#first(java.lang.Object)}
     *
     * @param model       The {@link ContentModel} to check the first element on
     * @param contentNode The content node to check
     * @return Whether the given <code>contentNode</code> is the valid first element according to <code>model</code>.
     */
    public static boolean checkFirst(ContentModel model, Object contentNode) {
        // raise the highest element index kept in the AppContext to cover this element
        Object checkElement = contentNode;
        // The AppContext index is raised only when appVersion is newer than 1.8.0.0.
        VersionNumber checkVersion = VersionNumber.of(1, 8, 0, 0);
        if (VersionComparator.compare(appVersion, checkVersion).isNewer()) {
            try {
                // On this path contentNode must be an Element, or the cast throws.
                int elementIndex = ((Element) checkElement).index;
                Object indexKey = maxIndexKey.get(null);

                Object appIndexKey = AppContext.getAppContext().get(indexKey);
                // The stored value only grows. A stored 40 with element index 12 stays 40, while
                // index 55 replaces it.
                if (appIndexKey == null || elementIndex > (Integer) appIndexKey) {
                    AppContext.getAppContext().put(indexKey, elementIndex);
                }
            } catch (IllegalAccessException e) {
                log.error("Error while updating AppContext", e);
            }
        }

        // The answer itself always comes from ContentModel.first(Object).
        return model.first(contentNode);
    }
}
