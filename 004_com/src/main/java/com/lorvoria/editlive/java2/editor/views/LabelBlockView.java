package com.lorvoria.editlive.java2.editor.views;

import com.lorvoria.editlive.common.CursorChangeView;
import com.lorvoria.editlive.common.ViewMouseListener;
import com.lorvoria.editlive.java2.editor.EPane;
import com.lorvoria.editlive.util.gui.ViewUtils;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;

import javax.swing.JTextPane;
import javax.swing.SizeRequirements;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;

/**
 * Block view that draws a start label above its children and an end label below them, and forwards
 * mouse clicks to the label delegate.
 */
public class LabelBlockView extends EBlockView implements ViewMouseListener, CursorChangeView {

    private final LabelViewDelegate _delegate;
    private final ViewUtils viewUtils = new ViewUtils();

    public LabelBlockView(Element e, Object data) {
        super(e, View.Y_AXIS);
        _delegate = new LabelViewDelegate(this, data);
    }

    public void setPropertiesFromAttributes() {
        super.setPropertiesFromAttributes();
        // Labels are rebuilt whenever attributes are re-read, using the current container.
        _delegate.createLabels(getContainer());
    }

    /**
     * Calculates the size requirements needed to represent the views major axis size
     * requirements.  This is called by the superclass whenever the preferred size
     * along the major axis is needed.
     *
     * @param axis the axis to represent
     * @param r   the SizeRequirements object; null implies one should be created
     */
    protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements r) {
        r = super.calculateMajorAxisRequirements(axis, r);
        return adjustRequirements(axis, r);
    }

    /**
     * Calculates the size requirements needed to represent the views minor axis size
     * requirements.  This is called by the superclass whenever the preferred size
     * along the minor axis is needed.
     *
     * @param axis the axis to represent
     * @param r   the SizeRequirements object; null implies one should be created
     */
    protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r) {
        r = super.calculateMinorAxisRequirements(axis, r);
        return adjustRequirements(axis, r);
    }

    /**
     * Along Y both label heights are added; for example labels of 14 and 12 raise a preferred
     * height of 100 to 126. Along X each size is raised to at least the wider label.
     */
    private SizeRequirements adjustRequirements(int axis, SizeRequirements r) {
        if (axis == View.Y_AXIS) {
            int extraHeight = _delegate.getStartLabelHeight() + _delegate.getEndLabelHeight();
            r.minimum += extraHeight;
            r.preferred += extraHeight;
            r.maximum += extraHeight;
        } else {
            int width = Math.max(_delegate.getStartLabelWidth(), _delegate.getEndLabelWidth());
            r.minimum = Math.max(r.minimum, width);
            r.preferred = Math.max(r.preferred, width);
            r.maximum = Math.max(r.maximum, width);
        }
        return r;
    }

    protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
        if (axis == View.Y_AXIS) {
            int extraHeight = _delegate.getStartLabelHeight() + _delegate.getEndLabelHeight();
            // Children get the target height minus the labels and are then shifted down by the
            // start label height. For example 200 with labels 14 and 12 leaves 174, with offsets
            // moved down by 14.
            int superTargetSpan = targetSpan - extraHeight;
            super.layoutMajorAxis(superTargetSpan, axis, offsets, spans);
            for (int i = 0; i < offsets.length; i++) {
                offsets[i] += _delegate.getStartLabelHeight();
            }
        } else {
            super.layoutMajorAxis(targetSpan, axis, offsets, spans);
        }
    }

    /** Render the view, then its start label at the top
     *  and its end label at the bottom.
     */
    public void paint(Graphics g, Shape a) {
        super.paint(g, a);

        Rectangle rect = viewUtils.convertToRectangle(a);
        _delegate.paintStartLabel(getContainer(), g, rect.x, rect.y);
        // The end label's top sits its own height above the bottom of the allocation.
        int imageTop = rect.y + rect.height - _delegate.getEndLabelHeight();
        _delegate.paintEndLabel(getContainer(), g, rect.x, imageTop);
    }

    public void setParent(View parent) {
        super.setParent(parent);
        // Assumes the container is a JTextPane or null. Without an enclosing EPane, no command
        // handler is set.
        JTextPane htmlPane = (JTextPane) getContainer();
        if (htmlPane != null) {
            Container c = htmlPane.getParent();
            // Find the enclosing EPane.
            while (c != null && !(c instanceof EPane)) {
                c = c.getParent();
            }
            if (c != null) {
                _delegate.setCommandHandler(((EPane)c).getEditorCommandHandler());
            }
        }
    }

    /**
     * Only clicks are forwarded; the other mouse events are ignored.
     */
    public void mouseClicked(MouseEvent e) {
        _delegate.mouseClicked(e);
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public int viewToModel(float x, float y, Shape a, Position.Bias[] bias) {
        return super.viewToModel(x, y, a, bias);
    }

    public Cursor getCursorForView() {
        return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
    }
}
