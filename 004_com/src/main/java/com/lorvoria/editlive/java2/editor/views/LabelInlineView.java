/*
 * Wraps inline content between a start label image and an end label image. The preferred span is
 * widened by both label widths, and the shape passed to the superclass is narrowed so the content
 * lays out between the labels. Superclass code can call back into the overridden methods, so the
 * counters _adjusted and _adjustedSpan make sure only the outermost call adjusts; every adjust
 * call is paired with a pop. paint caches the drawn bounds, and click hit-testing and caret
 * placement at the end label reuse them. The end offset with backward bias stands for the position
 * just after the end label.
 */
package com.lorvoria.editlive.java2.editor.views;

import com.lorvoria.editlive.common.ViewMouseListener;
import com.lorvoria.editlive.java2.editor.EPane;
import com.lorvoria.editlive.util.gui.ViewUtils;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;

import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;

public class LabelInlineView extends AView implements ViewMouseListener {
    /**
     * Nesting depth of adjustShape calls; the shape is narrowed only at depth 0.
     */
    private int _adjusted;
    /**
     * Nesting depth of adjustSpan calls; labels are added only at depth 0.
     */
    private int _adjustedSpan;
    private final LabelViewDelegate _delegate;
    private final Rectangle _bounds = new Rectangle();
    private final ViewUtils viewUtils = new ViewUtils();
    
    /**
     * Create the view.
     */
    public LabelInlineView(Element el, Object data) {
        super(el);
        _delegate = new LabelViewDelegate(this, data);
        // When a neighbouring element has an equal tag value, the labels on that side are not
        // built, so a run split across elements shows only its outer pair.
        _delegate.setHideLabelsOnAdjacentView(true);
    }
    
    public void setPropertiesFromAttributes() {
        super.setPropertiesFromAttributes();
        _delegate.createLabels(getContainer());
    }

    public float getPreferredSpan(int axis) {
        // For example, content 50 wide with a 12-wide start label and a 10-wide end label gives 72
        // on the X axis.
        float result = adjustSpan(axis, super.getPreferredSpan(axis));             
        popAdjustSpan();
        return result;
    }
    
    private float adjustSpan(int axis, float span) {
        if(_adjustedSpan == 0) {
            if(axis == View.X_AXIS) {
                span += (_delegate.getStartLabelWidth() + _delegate.getEndLabelWidth());  
            } else {
                // On the Y axis the span is the tallest of the two labels and the content.
                span = Math.max(Math.max(_delegate.getStartLabelHeight(), _delegate.getEndLabelHeight()), span);              
            }            
        }
        // The counter is raised even when nothing was adjusted, so the paired popAdjustSpan always
        // brings it back to its earlier value.
        _adjustedSpan += 1;
        return span;
    }
    
    private void popAdjustSpan() {
        _adjustedSpan -= 1;
    }
    
    private void popAdjusted() {
        _adjusted -= 1;
    }
    
    public void paint(Graphics g, Shape a) {
        Rectangle rect = viewUtils.convertToRectangle(a);
        _delegate.paintStartLabel(getContainer(), g, rect.x, rect.y);
        // The end label is aligned to the right edge; with x=100, width=72 and an end width of 10,
        // it is drawn at 162.
        int imgLeft = rect.x + rect.width - _delegate.getEndLabelWidth();
        _delegate.paintEndLabel(getContainer(), g, imgLeft, rect.y);
        // These cached bounds drive mouseClicked, inEndLabel and modelToView; until the first
        // paint they are an empty rectangle at the origin.
        _bounds.setBounds(rect);
        super.paint(g, adjustShape(a));
        popAdjusted();
    }
    
    public void setParent(View parent) {
        super.setParent(parent);
        JTextPane htmlPane = (JTextPane)getContainer();
        if (htmlPane != null) {
            Container c = htmlPane.getParent();
            while (c != null && ! (c instanceof EPane)) {
                c = c.getParent();
            }
            
            if (c != null) {
                _delegate.setCommandHandler(((EPane)c).getEditorCommandHandler());
            }
        }
    }
    
    public void mouseClicked(MouseEvent e) {
        // Clicks that land on the content between the labels are ignored.
        if (inStartLabel(e.getX()) || inEndLabel(e.getX())) {
            _delegate.mouseClicked(e);
        }
    }
    
    private boolean inStartLabel(float x) {
        return x < _bounds.x + _delegate.getStartLabelWidth();
    }
    
    private boolean inEndLabel(float x) {
        return x > _bounds.x + _bounds.width - _delegate.getEndLabelWidth();
    }

    public void mouseEntered(MouseEvent e) {}

    public void mouseExited(MouseEvent e) {}

    public void mousePressed(MouseEvent e) {}

    public void mouseReleased(MouseEvent e) {}
    
    private Shape adjustShape(Shape a) {
        if(_adjusted == 0) {
             // adjust the shape by the width of the start/end labels
             Rectangle r = viewUtils.convertToRectangle(a);
             // Continuing the example, r.x=100 and width=72 become x=112 and width=50, which is
             // exactly the content area.
             r.translate(_delegate.getStartLabelWidth(), 0);
             r.setSize(r.width - (_delegate.getStartLabelWidth() + _delegate.getEndLabelWidth()), r.height);
             a = r;
        }
        _adjusted += 1;
        return a;
    }
    
    public Shape getChildAllocation(int index, Shape a) {
        a = super.getChildAllocation(index, adjustShape(a));
        popAdjusted();
        return a;
    }
    
    public int getNextVisualPositionFrom(int pos, Position.Bias b, Shape a, int direction, Position.Bias[] biasRet) throws BadLocationException {
        // Moving west from the end offset, or entering at -1, lands on the end offset with
        // backward bias, so the caret stops just after the content before the end label.
        if (_delegate.getEndLabel() != null && (pos == getEndOffset() || pos == -1) && b == Position.Bias.Forward && direction == SwingConstants.WEST) {
            biasRet[0] = Position.Bias.Backward;
            return getEndOffset();
        }
        // Moving west from the start offset with forward bias keeps the start offset and switches
        // to backward bias.
        if (_delegate.getStartLabel() != null && pos == getStartOffset() && b == Position.Bias.Forward && direction == SwingConstants.WEST) {
            biasRet[0] = Position.Bias.Backward;
            return getStartOffset();
        }
        // Entering from outside while moving east lands on the start offset with backward bias.
        if (_delegate.getStartLabel() != null && pos == -1 && b == Position.Bias.Forward && direction == SwingConstants.EAST) {
            biasRet[0] = Position.Bias.Backward;
            return getStartOffset();
        }
        int result;
        try {
            result = super.getNextVisualPositionFrom(pos, b, adjustShape(a), direction, biasRet);          
        } finally {
            popAdjusted();
        }
        // When the superclass leaves the view (-1) from the last character, the caret stops at the
        // end offset with backward bias instead.
        if (_delegate.getEndLabel() != null && result == -1 && pos == getEndOffset() - 1) {
            biasRet[0] = Position.Bias.Backward;
            result = getEndOffset();
        }
        return result;
    }
    
    public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
        Shape result;
        try {
            result = super.modelToView(pos, adjustShape(a), b);
        } finally {
            popAdjusted();
        }
        // At the end offset with backward bias, the caret rectangle is placed zero wide at the end
        // label's left edge and as tall as the last painted bounds.
        if (pos == getEndOffset() && b == Position.Bias.Backward) {
            Rectangle rect = viewUtils.convertToRectangle(result);
            rect.x = _bounds.x + _bounds.width - _delegate.getEndLabelWidth();
            rect.y = _bounds.y;
            rect.width = 0;
            rect.height = _bounds.height;
        }
        return result;
    }
    
    public int viewToModel(float x, float y, Shape a, Position.Bias[] biasReturn) {
        // The end label is tested before the shape is narrowed, because the narrowed shape no
        // longer covers it.
        if (inEndLabel(x)) {
            biasReturn[0] = Position.Bias.Backward;
            return getEndOffset();
        }
        int result = super.viewToModel(x, y, adjustShape(a), biasReturn);
        popAdjusted();
        return result;
    }
    
    /**
     * Two views count as equal when their delegates have the same icons and label strings.
     */
    public boolean equals(Object o) {
        if (o instanceof LabelInlineView) {
            LabelInlineView other = (LabelInlineView) o;
            return _delegate.equals(other._delegate);
        }
        return false;
    }
}
