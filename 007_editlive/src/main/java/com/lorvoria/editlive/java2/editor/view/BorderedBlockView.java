/*
 * A block view that also draws a border through a BorderPainter built over the same element and
 * view. When attributes are read, the painter re-parses its border settings and its insets become
 * the block's insets, so content is laid out inside the border. Painting draws the block first and
 * the border after it, and caret movement between positions is handed to ViewPositionFinder.
 */
package com.lorvoria.editlive.java2.editor.view;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.html.BlockView;

public class BorderedBlockView extends BlockView{

    private Element element;
    private BorderPainter painter;

    public BorderedBlockView(Element elem, int axis) {
       super(elem, axis);
       this.element = elem;
       // The painter must exist before setPropertiesFromAttributes runs, since that method calls
       // it.
       painter = new BorderPainter(element,this);
    }

    public void setPropertiesFromAttributes(){
        super.setPropertiesFromAttributes();

        // Re-parsed on every attribute refresh, so style changes reach the border widths used
        // next.
        painter.parseAttributes();

        Insets own = painter.getBorderInsets();

        // Replaces whatever insets the super call just set, and each side is narrowed to a short.
        setInsets((short) own.top, (short) own.left, (short) own.bottom, (short) own.right);

    }
    /**
     * Renders this view at the given location in the graphics context.
     * @param g        Graphics context
     * @param allocation    Outer allocation of this view
     */
    public void paint(Graphics g, Shape allocation) {
        super.paint(g, allocation);
        // Drawn after the content, so the border lies on top of anything painted at the edges.
        painter.paint(g, allocation);
   }

    public int getNextVisualPositionFrom(int pos,
                        Position.Bias b,
                        Shape a,
                        int direction,
                        Position.Bias[] biasRet)
                              throws BadLocationException {

        return ViewPositionFinder.nextVisualPosition(this, pos, b, a, direction, biasRet);
    }

}
