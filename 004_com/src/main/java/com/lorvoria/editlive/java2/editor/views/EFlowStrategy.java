package com.lorvoria.editlive.java2.editor.views;

import javax.swing.text.FlowView;
import javax.swing.text.View;

/**
 * Strategy a flow view delegates to. It creates row views, fits rows to a span and runs the
 * superclass layout; getImpl returns the backing FlowStrategyImpl.
 */
public interface EFlowStrategy {
    /**
     * Determine the next view to be displayed.
     *
     * @param fv the current flow view
     * @param startOffset the offset in the document >= 0
     * @param pos the position in the view >= 0
     * @param len the length in the view >= 0
     * @return the view to be displayed
     */
    View createView(FlowView fv, int startOffset, int pos, int len);

    /**
     * Adjusts the given row if possible to fit the given span.
     *
     * @param fv the flow view to operate on
     * @param rowIndex the row to adjust >= 0
     * @param pos the position to start the row >= 0
     * @param targetSpan the target span to fit >= 0
     */
    void adjustRow(FlowView fv, int rowIndex, int pos, int targetSpan);

    /**
     * Performs the superclass layout of the given flow view.
     */
    void superClassLayout(FlowView fv);

    FlowStrategyImpl getImpl();
}
