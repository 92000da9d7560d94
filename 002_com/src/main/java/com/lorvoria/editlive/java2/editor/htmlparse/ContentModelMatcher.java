/*
 * Matches a DTD content model one element at a time, as the parser needs when checking child
 * elements. Each matchElement call takes the next element and returns the matcher to use for the
 * element after it, or null if the element cannot appear at this point. Nested groups become
 * chains of matchers linked through parent, and depth records each group's progress. isSatisfied
 * asks whether the model and every enclosing group may end now. Before it relies on
 * ContentModel.first, the class uses reflection to clear the JDK's first-element caches and to
 * raise the parser's maximum element index kept in AppContext, each only on certain runtime
 * versions.
 */
package com.lorvoria.editlive.java2.editor.htmlparse;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.EditorConstants;
import com.lorvoria.editlive.util.core.reflect.ReflectionUtil;
import com.lorvoria.version.platform.VersionNumber;
import com.lorvoria.version.util.VersionComparator;

import java.lang.reflect.Field;

import javax.swing.text.html.parser.ContentModel;
import javax.swing.text.html.parser.Element;

import sun.awt.AppContext;

/**
 * Matches elements one by one against a DTD {@link ContentModel}, keeping the position reached
 * within the model and the enclosing matcher to continue with once this model is done.
 */
class ContentModelMatcher {

  private static final Log log = LogFactory.getLog(ContentModelMatcher.class);

  /**
   * Node being matched. Its type is one of '?', '*', '+', ',', '&' or '|', or any other value for
   * a leaf whose content is a single element.
   */
  private ContentModel model;
  // position within a ',' sequence, count for '+', or bit set of matched members of an '&' group
  private long depth;
  /**
   * Matcher that continues once this model is finished. It is null at the top level.
   */
  private ContentModelMatcher parent;

  /**
   * Public entry point: starts at depth 0 with no enclosing matcher.
   */
  public ContentModelMatcher(final ContentModel model) {
    this(model, null);
  }

  private ContentModelMatcher(final Object model, final ContentModelMatcher parent) {
    this(model, parent, 0);
  }

  private ContentModelMatcher(final Object model, final ContentModelMatcher parent, final long depth) {
    this.model = (ContentModel) model;
    this.parent = parent;
    this.depth = depth;
  }

  /**
   * Follows next links from the model itself depth times, so depth 2 gives model.next.next.
   * Returns null if the chain ends early.
   */
  public final ContentModel getCurrentModel() {
    ContentModel ptr = model;
    for (int i = 0; i < depth; i++)
      if (ptr.next == null)
        return null;
      else
        ptr = ptr.next;
    return ptr;
  }

  /**
   * '?' and '*' may end at any point, and '+' may end once it has matched at least once or its
   * content can be empty. ',' needs all remaining members to be emptiable, '&' needs all unmatched
   * members to be emptiable, and '|' needs any alternative to be emptiable. Each of these also
   * requires the parents to be satisfied. A pending leaf is never satisfied.
   */
  public final boolean isSatisfied() {
    final boolean result;
    switch (model.type) {
      case '?':
      case '*':
        result = isParentSatisfied();
        break;

      case '+':
        if (depth == 0 && !model.empty())
          result = false;
        else
          result = isParentSatisfied();
        break;

      case ',':
        result = remainingEmpty() && isParentSatisfied();
        break;

      case '&':
        result = allEmpty() && isParentSatisfied();
        break;

      case '|':
        result = anyEmpty() && isParentSatisfied();
        break;

      default:
        result = false;
        break;
    }
    return result;
  }

  /**
   * Bit i of depth marks member i as already matched. For example, depth 0b101 skips members 0 and
   * 2 and tests only the others with empty().
   */
  private boolean allEmpty() {
    int i = 0;
    for (ContentModel ic = (ContentModel) model.content; ic != null; ic = ic.next) {
      if ((depth & 1L << i) == 0 && !ic.empty())
        return false;
      i++;
    }
    return true;
  }

  /**
   * Skips the depth members already consumed, then succeeds if everything after them can be empty.
   * For (a, b?, c*) at depth 1, only b? and c* are checked, so the result is true.
   */
  private boolean remainingEmpty() {
    ContentModel ic = (ContentModel) model.content;
    for (int i = 0; i < depth; i++)
      ic = ic.next;
    while (ic != null && ic.empty())
      ic = ic.next;
    return ic == null;
  }

  /**
   * Checks every alternative of the choice, stopping at the first one that can be empty.
   */
  private boolean anyEmpty() {
    for (ContentModel mp = (ContentModel) model.content, ic = mp; ic != null; ic = ic.next) {
      if (ic.empty())
        return true;
    }
    return false;
  }

  /**
   * A null parent counts as satisfied. Otherwise this recurses up the whole chain through
   * isSatisfied.
   */
  private boolean isParentSatisfied() {
    return !(parent != null && !parent.isSatisfied());
  }

  /**
   * Returns the one element that must come next, or null where several could start. For ',' it
   * asks the member at position depth; '+' and leaves use model.first().
   */
  public final Element first() {
    switch (model.type) {
      case '|':
      case '&':
      case '*':
      case '?':
        return null;
      case ',':
        ContentModel ctm = (ContentModel) model.content;
        for (int i = 0; i < depth; i++)
          ctm = ctm.next;
        return ctm.first();
      case '+':
      default:
        return model.first();
    }
  }

  /**
   * Clears the cached valSet/val lookup of the given content model on newer runtimes.
   */
  private static void resetCache(final ContentModel contentModel) {
    // Only runtimes at or above this version have their caches cleared. val is reset only when
    // valSet is non-null, and both are nulled together so they stay consistent. A null model is
    // skipped.
    VersionNumber lowVersion = VersionNumber.of(1, 8, 0, 60);
    if (VersionComparator.compare(apiVersion, lowVersion).isAtLeast()) {
      try {
        if (contentModel != null && ((boolean[]) valSetField.get(contentModel)) != null) {
          valSetField.set(contentModel, null);
          valField.set(contentModel, null);
        }
      } catch (IllegalAccessException e) {
        // Failure is only logged, and matching goes on with whatever cache is present.
        log.error("Error while resetting ContentModel cache", e);
      }
    }

  }

  /**
   * Uses a loop rather than recursion: each case either returns, or replaces matcher with a child
   * or sibling and re-examines the same element. Descending through nested groups therefore costs
   * one pass per level. A non-Element argument can still match by identity in the leaf case.
   */
  public final ContentModelMatcher matchElement(final Object element) {
    ContentModelMatcher matcher = this;
    matching:
    while (true) {
      Element eElement = null;
      if (element instanceof Element) {
        eElement = (Element) element;
      }

      ContentModel eElementContentModel = null;
      if (eElement != null) {
        eElementContentModel = eElement.content;
      }


      ContentModel ct = matcher.model;
      ContentModel contentCt = null;
      if (ct.content instanceof ContentModel)
        contentCt = (ContentModel) ct.content;

      // Clears the current node's cache, the element's own model cache and the first child's cache
      // before any first() lookups in this pass.
      resetCache(ct);
      resetCache(eElementContentModel);
      resetCache(contentCt);

      switch (matcher.model.type) {

        // Tries the unmatched members in order. On a match it descends into that member with a
        // parent copy whose depth has bit i set, so the member is never offered again. For
        // example, depth 0b01 matching member 1 gives a parent at 0b11. With no match, the element
        // passes to the parent if every unmatched member can be empty, and otherwise the result is
        // null.
        case '&': {
          int emptyMarker = 1;
          int i = 0;
          for (ContentModel ic = contentCt; ic != null; ic = ic.next) {
            if ((matcher.depth & 1L << i) == 0) {
              if (matchFirst(ic, element)) {
                matcher = new ContentModelMatcher(ic, new ContentModelMatcher(matcher.model, matcher.parent, matcher.depth | 1L << i));
                continue matching;
              }
              if (!ic.empty())
                emptyMarker = 0;
            }
            i++;
          }
          if (emptyMarker != 0)
            return matcher.matchParent(element);
          return null;
        }

        // Each match descends into the content under a parent copy with depth increased by one,
        // which counts repetitions. With at least one repetition, a non-match passes the element
        // to the parent; with none, the result is null.
        case '+':
          if (matchFirst(matcher.model, element)) {
            matcher = new ContentModelMatcher(matcher.model.content, new ContentModelMatcher(matcher.model, matcher.parent, matcher.depth + 1));
            continue;
          } else if (matcher.depth != 0) {
            return matcher.matchParent(element);
          }
          return null;

        // The first alternative that can start with the element takes the choice's place, and its
        // parent is the choice's own parent, so the choice is consumed.
        case '|':
          for (ContentModel ic = contentCt; ic != null; ic = ic.next) {
            if (matchFirst(ic, element)) {
              matcher = new ContentModelMatcher(ic, matcher.parent);
              continue matching;
            }
          }
          return null;

        // On a match, the content's parent is this same matcher at unchanged depth, so the star is
        // offered again after each repetition. Otherwise the element goes to the parent.
        case '*':
          if (matchFirst(matcher.model, element)) {
            matcher = new ContentModelMatcher(matcher.model.content, matcher);
            continue;
          } else {
            return matcher.matchParent(element);
          }

        // On a match, the content links straight to the '?' group's parent, which allows at most
        // one occurrence.
        case '?':
          if (matchFirst(matcher.model, element)) {
            matcher = new ContentModelMatcher(matcher.model.content, matcher.parent);
            continue;
          } else {
            return matcher.matchParent(element);
          }

        // Moves to the member at position depth. If that member can start with the element, or can
        // be empty, it is entered. For (a, b, c) at depth 1 and element b, the matcher for b gets
        // a parent at depth 2, while the last member links to the sequence's parent directly. An
        // emptiable member that does not match hands the element on to the next position through
        // that parent.
        case ',': {
          if (contentCt != null) {
            ContentModel ic = contentCt;
            for (int i = 0; i < matcher.depth; i++)
              ic = ic.next;
            if (matchFirst(ic, element) || ic.empty()) {
              if (ic.next == null) {
                matcher = new ContentModelMatcher(ic, matcher.parent);
                continue;
              }
              matcher = new ContentModelMatcher(ic, new ContentModelMatcher(matcher.model, matcher.parent, matcher.depth + 1));
              continue;
            }
          }
          return null;
        }

        // The leaf matches by identity with the element and returns the parent to continue there.
        // At the top level it starts a new matcher on the matched element's own content model, or
        // returns null if there is none.
        default:
          if (matcher.model.content == element) {
            if (matcher.parent != null) {
              return matcher.parent;
            }
            if (eElementContentModel != null)
              return new ContentModelMatcher(eElementContentModel);
            return matcher.parent;
          }
          return null;
      }
    }
  }

  /**
   * Hands the element to the enclosing matcher once this group is done, or returns null at the top
   * level.
   */
  private ContentModelMatcher matchParent(final Object element) {
    return parent == null ? null : parent.matchElement(element);
  }


  /**
   * Reflective access to the JDK parser internals: the AppContext key holding the highest element
   * index, and the first-element cache of a content model.
   */
  private static final Field maxIndexKeyField = ReflectionUtil.findField(Element.class, "MAX_INDEX_KEY");
  private static final Field valSetField = ReflectionUtil.findField(ContentModel.class, "valSet");
  private static final Field valField = ReflectionUtil.findField(ContentModel.class, "val");
  /**
   * Runtime API version, shared by the cache-reset check and the index update in matchFirst.
   */
  private static final VersionNumber apiVersion = EditorConstants.runtime.apiVersion;

  /**
   * On runtimes newer than 1.8.0, raises the AppContext maximum to at least the element's index
   * before calling cm.first. For example, a stored 40 with index 57 becomes 57, while a stored 80
   * is left as it is. On those runtimes the element must be an Element, because of the cast.
   */
  public static boolean matchFirst(ContentModel cm, Object element) {
    final VersionNumber minJavaVersion = VersionNumber.of(1, 8, 0, 0);
    if (VersionComparator.compare(apiVersion, minJavaVersion).isNewer()) {
      // keep the AppContext's maximum element index at least as large as this element's index
      try {
        Element e = (Element) element;
        int currentIndex = e.index;

        // MAX_INDEX_KEY is static, so it is read with a null target.
        Object maxIndexKey = maxIndexKeyField.get(null);
        Integer maxval = (Integer) AppContext.getAppContext().get(maxIndexKey);
        if (maxval == null || currentIndex > maxval) {
          AppContext.getAppContext().put(maxIndexKey, currentIndex);
        }
      } catch (IllegalAccessException e) {
        log.error("Error while updating AppContext", e);
      }
    }

    // Whether or not the index was updated, the answer comes from the content model's own
    // first(element).
    return cm.first(element);
  }
}
