package com.lorvoria.editlive.java2.editor.views;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.util.gui.ViewUtils;

import javax.swing.text.FlowView;
import javax.swing.text.Position;
import javax.swing.text.View;

/**
 * Strategy that uses the shared float-aware row layout without any bidi reordering.
 */
public class LRFloatingFlowStrategy extends FlowView.FlowStrategy implements EFlowStrategy {

    private static final Log log = LogFactory.getLog(LRFloatingFlowStrategy.class);
    /**
     * The row layout keeps its own ViewUtils, separate from the one passed to the constructor.
     */
    private final FlowStrategyImpl impl = new FlowStrategyImpl(new ViewUtils());
    private final ViewUtils _viewUtils;

    public LRFloatingFlowStrategy(ViewUtils viewUtils) {
        this._viewUtils = viewUtils;
    }

    public FlowStrategyImpl getImpl() {
        return impl;
    }

    public void layout(FlowView fv) {
        FloatManager floatManager = _viewUtils.getFloatManagerForContext(fv);
        // Walks the whole subtree and unregisters every floatable view, so floats from the
        // previous layout do not affect the spans of the rebuilt rows.
        removeFloatingReference(fv, floatManager);
        impl.layout(this, fv);
    }

    private void removeFloatingReference(View fv, FloatManager floatManager) {
        if (fv != null) {
            for (int childIndex = 0; childIndex < fv.getViewCount(); childIndex++) {
                View child = fv.getView(childIndex);
                if (child instanceof FloatableView) {
                    floatManager.removeView(child);
                }
                removeFloatingReference(child, floatManager);
            }
        }
    }

    public void superClassLayout(FlowView fv) {
        super.layout(fv);
    }

    public View createView(FlowView fv, int startOffset, int spanLeft, int rowIndex) {
        // Get a view to represent the child view that is
        // appropriate to use for the given span. If the view
        // fits, it will be used, otherwise there will be a
        // need to fragment the view.
        View lv = getLogicalView(fv);
        int childIndex = lv.getViewIndex(startOffset, Position.Bias.Forward);
        View v = lv.getView(childIndex);
        if (v.getElement().getStartOffset() == v.getElement().getEndOffset()) {
            if (childIndex + 1 < lv.getViewCount()) {
                log.debug("Skipping view in layout that has equal starting and ending offsets");
                v = lv.getView(childIndex + 1);
            }
        }
        // A child that starts exactly at the offset is returned whole. Otherwise a fragment
        // running from the offset to the child's end is created.
        if (startOffset == v.getStartOffset()) {
            return v;
        }

        // The view does not represent the child that needs to
        // be represented. This can happen if the paragraph
        // has attributes that effect the row breaking.
        // fragment the view to make it fit, but try to use
        // the cheapest thing that will work.
        v = v.createFragment(startOffset, v.getEndOffset());
        return v;
    }

    public void adjustRow(FlowView fv, int rowIndex, int availableSpan, int preX) {
        super.adjustRow(fv, rowIndex, availableSpan, preX);
    }

    protected int layoutRow(FlowView fv, int rowIndex, int pos) {
        return impl.layoutRow(this, fv, rowIndex, pos);
    }

}
