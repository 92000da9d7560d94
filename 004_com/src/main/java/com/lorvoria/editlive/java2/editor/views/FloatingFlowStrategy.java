package com.lorvoria.editlive.java2.editor.views;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.util.core.VersionUtils;
import com.lorvoria.editlive.util.gui.ViewUtils;

import java.lang.reflect.Method;

import javax.swing.text.AbstractDocument;
import javax.swing.text.Element;
import javax.swing.text.FlowView;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;

/**
 * Layout strategy that hands row filling to FlowStrategyImpl and, for right-to-left paragraphs,
 * then puts each finished row's views into visual bidi order.
 */
public class FloatingFlowStrategy extends ETextLayoutStrategy implements EFlowStrategy {

    private static final Log log = LogFactory.getLog(FloatingFlowStrategy.class);
    private static final Method reorderVisually;
    private final FlowStrategyImpl impl = new FlowStrategyImpl(new ViewUtils());

    static {
        // Looked up once for all instances. The helper class name differs before Java 5, and the
        // field stays null if the lookup throws.
        Method m = null;
        if (VersionUtils.isJava5OrAbove()) {
            try {
                Class bidiUtils = Class.forName("sun.font.BidiUtils");
                m = bidiUtils.getDeclaredMethod("reorderVisually", new Class[] { byte[].class, Object[].class });
                // Lets the call go through even if the method is not public.
                m.setAccessible(true);
            } catch (Exception e) {
                log.error("Failed to get Bidi text methods.", e);
            }
        } else {
            try {
                Class bidiUtils = Class.forName("sun.awt.font.BidiUtils");
                m = bidiUtils.getDeclaredMethod("reorderVisually", new Class[] { byte[].class, Object[].class });
                m.setAccessible(true);
            } catch (Exception e) {
                log.error("Failed to get Bidi text methods.", e);
            }
        }
        reorderVisually = m;
    }

    public FlowStrategyImpl getImpl() {
        return impl;
    }

    public View getLogicalView(FlowView v) {
        return super.getLogicalView(v);
    }

    public void superClassLayout(FlowView fv) {
        super.layout(fv);
    }

    public View createView(FlowView fv, int pos, int spanLeft, int rowIndex) {
        return super.createView(fv, pos, spanLeft, rowIndex);
    }

    public void adjustRow(FlowView fv, int rowIndex, int availableSpan, int preX) {
        super.adjustRow(fv, rowIndex, availableSpan, preX);
    }

    public void layout(FlowView fv) {
        impl.layout(this, fv);
    }

    protected int layoutRow(FlowView fv, int rowIndex, int pos) {
        int nextRowStartPosition = impl.layoutRow(this, fv, rowIndex, pos);
        // Reordering runs after the row is completely filled, so it sees the final set of views,
        // including floats and fragments.
        reorderViewsIfRTL(fv, rowIndex);
        return nextRowStartPosition;
    }

    void reorderViewsIfRTL(FlowView fv, int rowIndex) {
        if (ElementUtils.isRTL(fv.getElement())) {
            reorderViews(fv, rowIndex);
        }
    }

    /**
    * Re-orders the views of a row into visual order for bi-directional text.
    * @param fv the <code>FlowView</code> holding the row
    * @param rowIndex index of the row to re-order
    */
    void reorderViews(FlowView fv, int rowIndex) {

        View row = fv.getView(rowIndex);
        int n = row.getViewCount();
        // A row with zero or one view has nothing to reorder.
        if (n > 1) {
            AbstractDocument d = (AbstractDocument)fv.getDocument();
            Element bidiRoot = d.getBidiRootElement();
            byte[] levels = new byte[n];
            View[] reorder = new View[n];
            getBidiLevels(row, bidiRoot, levels, reorder);

            try {
                // Rearranges the reorder array in place according to levels. If the lookup failed,
                // the null method makes this throw; the error is logged and the views keep their
                // logical order.
                reorderVisually.invoke(null, new Object[] { levels, reorder });
            } catch (Exception e) {
                log.error("Failed to support Bidi text.", e);
            }
            // Replaces all n children with the same views, now in the order left by the call
            // above.
            row.replace(0, n, reorder);
        }
    }

    /**
     * Gets levels for given row views.
     * @param row View representing row
     * @param bidiRoot Bidi root Element for document backing FlowView
     * @param levels levels array to be populated by this method
     * @param reorder View array of ordered views, also populated by this method
     */
    void getBidiLevels(View row, Element bidiRoot, byte[] levels, View[] reorder) {
        for (int i = 0; i < row.getViewCount(); i++) {
            View v = row.getView(i);
            // Floated views get level 0, which is left-to-right, so text direction never moves
            // them.
            if (isFloated(v)) {
                levels[i] = 0;
            } else {
                // The level comes from the bidi run that contains the view's start offset.
                int bidiIndex = bidiRoot.getElementIndex(v.getStartOffset());
                Element bidiElem = bidiRoot.getElement(bidiIndex);
                levels[i] = getBidiLevel(bidiElem);
            }
            reorder[i] = v;
        }
    }

    private boolean isFloated(View v) {
        return (v instanceof FloatableView && ((FloatableView) v).isFloated());
    }

    /**
     * Convinience method to grab standard Bidi level from given element.
     * @param bidiElem Attributes to extract BidiLevel from.
     * @return level of BidiLevel Attributes key or a default level if
     *         Attributes key is not defined.
     */
    byte getBidiLevel(Element bidiElem) {
        return (byte)StyleConstants.getBidiLevel(bidiElem.getAttributes());
    }
}
