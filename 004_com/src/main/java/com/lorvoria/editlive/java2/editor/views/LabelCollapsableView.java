/*
 * Draws a fixed text string in blue with an underline as a leaf view, sized to the string's
 * measured width and to the font's maximum ascent plus maximum descent. Font metrics are cached in
 * setPropertiesFromAttributes, and paint and the span methods read them, so that method must run
 * first. A click left of the view's midpoint maps to the start offset and any other click maps to
 * the end offset.
 */
package com.lorvoria.editlive.java2.editor.views;

import com.lorvoria.editlive.util.core.Ferret;
import com.lorvoria.editlive.util.gui.ViewUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;

import javax.swing.SwingUtilities;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;

public class LabelCollapsableView extends AView implements Ferret {
    private String _text;
    private FontMetrics _metrics;
    /**
     * Stays -1 until setPropertiesFromAttributes measures the display text.
     */
    private int _prefSpan = -1;
    private final ViewUtils viewUtils = new ViewUtils();
    
    /**
     * Create the view.
     */
    public LabelCollapsableView(Element el, Object text) {
        super(el);
        // The data object is cast directly, so a value that is not a String (or null) throws
        // ClassCastException here.
        _text = (String)text;
    }
    
    protected String getDisplayText() {
        return _text;
    }

    public void paint(Graphics g, Shape a) {
        g.setColor(Color.blue);
        Rectangle bounds = viewUtils.convertToRectangle(a);
        // The baseline sits one maximum ascent below the top, so the tallest glyph fits inside the
        // bounds.
        int baseLine = bounds.y + _metrics.getMaxAscent();
        g.setFont(getFont());
        g.drawString(getDisplayText(), bounds.x, baseLine);
        int d = _metrics.getDescent();
        // The underline is drawn one pixel below the point that is one descent above the bottom
        // edge. For example, with y=10, height=20 and descent 4, y is 26 and the line is drawn at
        // 27.
        int y = bounds.y + bounds.height - d;
        int yTmp = y;
        yTmp++;
        g.drawLine(bounds.x, yTmp, bounds.x + bounds.width, yTmp);
    }

    protected void setPropertiesFromAttributes() {
        super.setPropertiesFromAttributes();
        Font f = getFont();
        // Metrics are rebuilt only the first time or when the font changes, but the width is
        // measured again on every call.
        if((_metrics == null) || (!f.equals(_metrics.getFont()))) {
            Component c = getContainer();
            Toolkit kit;
            // The container's toolkit is used when the view is attached, and the default toolkit
            // is used otherwise.
            if(c != null) {
                kit = c.getToolkit();
            } else {
                kit = Toolkit.getDefaultToolkit();
            }
            _metrics = kit.getFontMetrics(f);
        }
        _prefSpan = SwingUtilities.computeStringWidth(_metrics, getDisplayText());
    }

    public float getPreferredSpan(int axis) {
        if(axis == View.X_AXIS) return _prefSpan;
        return _metrics.getMaxAscent() + _metrics.getMaxDescent();
    }
    
    /**
     * Minimum, maximum and preferred spans are all equal, so layout can neither shrink nor stretch
     * this view.
     */
    public float getMinimumSpan(int axis) {
        return getPreferredSpan(axis);
    }

    public float getMaximumSpan(int axis) {
        return getPreferredSpan(axis);
    }

    public int viewToModel(float x, float y, Shape a, Position.Bias[] biasReturn) {
        Rectangle bounds = viewUtils.convertToRectangle(a);
        // With bounds.x=100 and width=40, x=115 gives 15 < 20 and returns the start offset, while
        // x=125 returns the end offset.
        if ((x - bounds.x) <  (bounds.width / 2))	{
        	return getStartOffset();
        }
        return getEndOffset();
    }
}
