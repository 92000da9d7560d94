/*
 * Keeps the bounds of floated views in two weakly keyed maps, one for left floats and one for
 * right floats. Each view is sorted into a side by its CSS float value or, failing that, its
 * element's HTML align attribute. getOrCreateRect hands out the Rectangle that callers then fill
 * in and keep editing, so a view's entry is the live record of its float box. Entries leave the
 * maps when the view is garbage collected, through clearStale, or through invalidateRange when an
 * edit covers the view's whole offset range. The static helpers decide whether two views share a
 * float context: a paragraph-order test plus the same nearest table-cell ancestor.
 */
package com.lorvoria.editlive.java2.editor.flow;

import com.lorvoria.editlive.util.view.ViewUtils;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.functional.function.BinaryFunction;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.compose.FunctionFactory;
import com.lorvoria.collections.maps.MapKeyRemover;
import com.lorvoria.editlive.java2.editor.grid.TableCellView;
import com.lorvoria.editlive.java2.editor.layout.EditableParagraphView;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public final class FloatAlignmentMapping {

    /**
     * Weak keys let a discarded view drop out without an explicit remove. A view sits in at most
     * one of the two maps, because getOrCreateRect removes it from the opposite side.
     */
    final Map<FloatableView, Rectangle> leftFloats = new WeakHashMap<FloatableView, Rectangle>(0);
    final Map<FloatableView, Rectangle> rightFloats = new WeakHashMap<FloatableView, Rectangle>(0);

    /**
     * Performs lookup of float maintained by this object.
     *
     * @param floatView  an element to lookup Rectangle for
     * @return rectangle or null in case of novel target
     */
    final Rectangle findRect(FloatableView floatView) {
        Rectangle r;
        // Left is searched first; null means the view is in neither map.
        r = leftFloats.get(floatView);
        if (r != null) {
            return r;
        }
        r = rightFloats.get(floatView);
        return r;
    }

    /**
     * Returns false for the same view, so a float never constrains itself. Otherwise v2's
     * enclosing paragraph must start at or before v1's: a float in a paragraph at offset 10
     * affects a line in a paragraph at 40, but not the reverse. Both views must also share the
     * nearest table cell. Boolean.TRUE is passed to Maybe.combine alongside the paragraph test.
     */
    static boolean sameFloatContext(View v1, View v2) {
        if (v1 == v2) {
            return false;
        }
        return Maybe.combine(ViewUtils.findAncestor(EditableParagraphView.class, v1),
                ViewUtils.findAncestor(EditableParagraphView.class, v2), new BinaryFunction() {
            @Override
            public final Object apply(Object o1, Object o2) {
                final EditableParagraphView ep1 = (EditableParagraphView) o1;
                final EditableParagraphView ep2 = (EditableParagraphView) o2;
                final int start1 = ep1.getStartOffset();
                final int start2 = ep2.getStartOffset();
                return start2 <= start1;
            }
        },
                         Boolean.TRUE).booleanValue() && FloatAlignmentMapping.sameFloatParent(v1, v2);
    }

    /**
     * Two views outside any table cell both resolve to null and so count as sharing a parent.
     */
    static boolean sameFloatParent(View vRem1, View vRem2) {
        return findFloatParent(vRem1) == findFloatParent(vRem2);
    }

    private static View findFloatParent(View v) {
        // The search starts at the parent, so a TableCellView passed in is not its own float
        // parent.
        View candidate = v.getParent();
        while (candidate != null && !(candidate instanceof TableCellView)) {
            candidate = candidate.getParent();
        }
        return candidate;
    }

    final void clearStale() {
        removeStale(leftFloats);
        removeStale(rightFloats);
    }

    private static void removeStale(Map<FloatableView, Rectangle> floats) {
        // An entry is dropped when the composed ViewUtils.orphanPredicate and
        // ViewPredicate.INSTANCE yields TRUE. Removal goes through the iterator, so the key-set
        // walk stays valid.
        Function isStale = FunctionFactory.compose(ViewUtils.orphanPredicate, ViewPredicate.INSTANCE);
        for (Iterator i = floats.keySet().iterator(); i.hasNext();) {
            final FloatableView it = (FloatableView) i.next();
            if (((Boolean) isStale.apply(it)).booleanValue()) {
                i.remove();
            }
        }
    }

    /**
     * Clears cached float bounds if the floats lie within the specified offset range.
     * @param startOffset Position representing start of range
     * @param endOffset Position representing end of range
     */
    final void invalidateRange(int startOffset, int endOffset) {
        invalidateIn(startOffset, endOffset, this.leftFloats);
        invalidateIn(startOffset, endOffset, this.rightFloats);
    }

    private static void invalidateIn(int startOffset, int endOffset, Map<FloatableView, Rectangle> floats) {
        Iterator i = floats.keySet().iterator();
        List toClear = new ArrayList();
        View p;
        while (i.hasNext()) {
            final FloatableView floatView = (FloatableView) i.next();
            final View view = floatView.getView();
            // Only floats whose view lies wholly inside the range are cleared. With range 10 to
            // 30, a view spanning 12 to 20 is cleared, but one spanning 5 to 20 is not.
            if (startOffset <= view.getStartOffset() && endOffset >= view.getEndOffset()) {
                toClear.add(floatView);
                final View floatingView = floatView.getView();
                p = floatingView.getParent();
                // The parent is told both spans changed and, if it is an EditableParagraphView, is
                // reset, so layout runs again without the cached bounds. A view with no parent is
                // only removed.
                if (p != null) {
                    p.preferenceChanged(floatingView, true, true);
                    FloatManager.refreshFloat(p);
                }
            }
        }
        // Removal waits until the walk ends, so the key-set iterator is never invalidated.
        MapKeyRemover.removeAll(floats, toClear);
    }

    public final Rectangle getOrCreateRect(final FloatableView v) {
        Map<FloatableView, Rectangle> match = null;
        Map<FloatableView, Rectangle> other = null;
        final View view = v.getView();
        final Element e = view.getElement();
        AttributeSet leaf = view.getAttributes();
        AttributeSet container = e.getAttributes();
        String floatAlignment = (String) leaf.getAttribute(CSS.Attribute.FLOAT);
        String align;
        // The CSS float value wins unless it is absent or "none". In that case the element's HTML
        // align is used, and with neither the code is 2. A float of "center" or no alignment at
        // all therefore throws below.
        switch (floatAlignment != null && !"none".equalsIgnoreCase(floatAlignment) ? parseAlignment(floatAlignment)
                : (align = (String) container.getAttribute(HTML.Attribute.ALIGN)) != null ? parseAlignment(align) : 2) {
        case 0:
            match = leftFloats;
            other = rightFloats;
            break;

        case 1:
            match = rightFloats;
            other = leftFloats;
            break;

        case 2:
            throw new IllegalArgumentException("Adding a non-floating view to the Float Manager");

        default:
            break;
        }
        // Dropping the entry from the opposite side stops a view whose alignment changed from
        // being counted on both sides.
        if (other.containsKey(v)) {
            other.remove(v);
        }
        // Every call purges stale entries from both maps before the lookup.
        clearStale();
        Rectangle r;
        // Later calls return the same Rectangle instance, so callers' writes to it update the
        // stored bounds. A new one starts at 0,0 with zero size.
        if (match.containsKey(v)) {
            r = (Rectangle) match.get(v);
        } else {
            r = new Rectangle();
            match.put(v, r);
        }
        return r;
    }

    private static int parseAlignment(String alignment) {
        // Matching ignores case, so "LEFT" maps to 0; anything other than left or right maps to 2.
        alignment = alignment.toLowerCase();
        if ("left".equals(alignment)) {
            return 0;
        } else if ("right".equals(alignment)) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * A view with no entry on this side has height 0.
     */
    private static int getHeight(FloatableView view, Map<FloatableView, Rectangle> map) {
        Rectangle r = (Rectangle) map.get(view);
        if (r == null) {
            return 0;
        } else {
            return r.height;
        }
    }

    final int getLeftHeight(FloatableView view) {
        return getHeight(view, leftFloats);
    }

    final int getRightHeight(FloatableView view) {
        return getHeight(view, rightFloats);
    }

    @Override
    public final String toString() {
        return (new StringBuilder()).append("FloatAlignmentMapping{left=").append(leftFloats).append(", right=").append(rightFloats).append('}').toString();
    }
}
