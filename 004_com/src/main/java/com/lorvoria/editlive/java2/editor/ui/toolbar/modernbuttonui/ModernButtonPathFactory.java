/*
 * Builds Swing Shapes for segmented toolbar buttons from a style string: "only", "first", "middle"
 * or "last". getClipShape returns a closed outline for filling the body, rounded only on the outer
 * side or sides. getBorderBounds returns the outline to stroke: a closed shape for standalone, an
 * open curved edge for first or last, and null otherwise. The closed shapes take their corner size
 * from ModernButtonUI.ARC, while the open edges use the arc passed to the constructor.
 */
package com.lorvoria.editlive.java2.editor.ui.toolbar.modernbuttonui;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

public class ModernButtonPathFactory {

    private final float _arc;

    public static final String BUTTONSTYLE_TOOLBAR_LEFT = "first";
    public static final String BUTTONSTYLE_TOOLBAR_CENTER = "middle";
    public static final String BUTTONSTYLE_TOOLBAR_RIGHT = "last";
    public static final String BUTTONSTYLE_TOOLBAR_STANDALONE = "only";

    public ModernButtonPathFactory(float arc) {
        _arc = arc;
    }

    /**
     * A middle segment gets a plain rectangle with no rounding. A null or unrecognised style
     * returns null, which callers treat as "nothing to fill".
     */
    public Shape getClipShape(int x, int y, int w, int h, String style) {
        if (style != null) {
            if (style.equals(BUTTONSTYLE_TOOLBAR_STANDALONE)) {
                return createButtonClipShape(x, y, w, h, true, true);
            } else if (style.equals(BUTTONSTYLE_TOOLBAR_LEFT)) {
                return createButtonClipShape(x, y, w, h, true, false);
            } else if (style.equals(BUTTONSTYLE_TOOLBAR_RIGHT)) {
                return createButtonClipShape(x, y, w, h, false, true);
            } else if (style.equals(BUTTONSTYLE_TOOLBAR_CENTER)) {
                return new Rectangle(x, y, w, h);
            }
        }

        return null;
    }

    public Shape getBorderBounds(int x, int y, int w, int h, String style) {
        if (style != null) {
            if (style.equals(BUTTONSTYLE_TOOLBAR_STANDALONE)) {
                // Width and height are reduced by one so the right and bottom edges fall on the
                // last pixel column and row (for w=30, x2=29) rather than just outside the
                // component.
                return createButtonClipShape(x, y, w - 1, h - 1, true, true);
            } else if (style.equals(BUTTONSTYLE_TOOLBAR_LEFT)) {
                return generateRoundedRectBorderLeft(x, y, w, h);
            } else if (style.equals(BUTTONSTYLE_TOOLBAR_RIGHT)) {
                return generateRoundedRectBorderRight(x, y, w, h);
            }
        }

        return null;
    }

    /**
     * Traces the outline clockwise from the left side of the top edge, using a quadratic curve at
     * each rounded corner with its control point at the square corner. A false flag sets that
     * side's arc to zero and skips its curves, leaving square corners.
     */
    private Shape createButtonClipShape(float x1, float y1, float width, float height, boolean leftArc, boolean rightArc) {
        float x2 = x1 + width;
        float y2 = y1 + height;

        float arcLeft = ModernButtonUI.ARC;
        if (!leftArc) arcLeft = 0.0f;
        float arcRight = ModernButtonUI.ARC;
        if (!rightArc) arcRight = 0.0f;

        GeneralPath gp = new GeneralPath();
        gp.moveTo(x1, y1 + arcLeft);
        if (leftArc) gp.quadTo(x1, y1, x1 + arcLeft, y1);
        gp.lineTo(x2 - arcRight, y1);
        if (rightArc) gp.quadTo(x2, y1, x2, y1 + arcRight);
        gp.lineTo(x2, y2 - arcRight);
        if (rightArc) gp.quadTo(x2, y2, x2  - arcRight, y2);
        gp.lineTo(x1 + arcLeft, y2);
        if (leftArc) gp.quadTo(x1, y2, x1, y2 - arcLeft);
        gp.closePath();

        return gp;
    }

    /**
     * Open path running from the bottom edge, around the lower-left corner, up the left side and
     * around the upper-left corner. Because it is not closed, stroking it draws only the left
     * edge.
     */
    private Shape generateRoundedRectBorderLeft(float x, float y, float w, float h) {
        float y2 = y + h - 1;
        GeneralPath gp = new GeneralPath();
        gp.moveTo(x + _arc, y2);
        gp.quadTo(x, y2, x, y2 - _arc);
        gp.lineTo(x, y + _arc);
        gp.quadTo(x, y, x + _arc, y);

        return gp;
    }

     /**
      * Mirror of the left edge, running from the top edge down the right side at x+w-1.
      */
     private Shape generateRoundedRectBorderRight(float x, float y, float w, float h) {
        float x2 = x + w - 1;
        float y2 = y + h - 1;

        GeneralPath gp = new GeneralPath();
        gp.moveTo(x2 - _arc, y);
        gp.quadTo(x2, y, x2, y + _arc);
        gp.lineTo(x2, y2 - _arc);
        gp.quadTo(x2, y2, x2 - _arc, y2);

        return gp;
     }
}
