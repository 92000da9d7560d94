package com.lorvoria.editlive.java2.editor.button.segment;

import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.RoundRectangle2D;

/**
 * The outlines of the segments of a segmented button row. The segment position ("first",
 * "middle", "last", anything else meaning a lone button) says which ends are rounded.
 */
final class SegmentShapes {

    private static final float ARC = 8f;

    static Shape getFillShape(int width, int height, String segmentType) {
        return shape(0, 0, width, height, segmentType);
    }

    /**
     * The border lies half a pixel inside the fill so the 1 px stroke stays within the button.
     */
    Shape getBorderShape(int width, int height, String segmentType) {
        return shape(0.5f, 0.5f, width - 1f, height - 1f, segmentType);
    }

    private static Shape shape(float x, float y, float w, float h, String segmentType) {
        if (w <= 0 || h <= 0) {
            return null;
        }
        final boolean roundLeft = !"middle".equals(segmentType) && !"last".equals(segmentType);
        final boolean roundRight = !"middle".equals(segmentType) && !"first".equals(segmentType);
        if (roundLeft && roundRight) {
            return new RoundRectangle2D.Float(x, y, w, h, ARC, ARC);
        }
        final float r = ARC / 2;
        final Path2D.Float path = new Path2D.Float();
        if (roundLeft) {
            path.moveTo(x + r, y);
        } else {
            path.moveTo(x, y);
        }
        if (roundRight) {
            path.lineTo(x + w - r, y);
            path.quadTo(x + w, y, x + w, y + r);
            path.lineTo(x + w, y + h - r);
            path.quadTo(x + w, y + h, x + w - r, y + h);
        } else {
            path.lineTo(x + w, y);
            path.lineTo(x + w, y + h);
        }
        if (roundLeft) {
            path.lineTo(x + r, y + h);
            path.quadTo(x, y + h, x, y + h - r);
            path.lineTo(x, y + r);
            path.quadTo(x, y, x + r, y);
        } else {
            path.lineTo(x, y + h);
        }
        path.closePath();
        return path;
    }
}
