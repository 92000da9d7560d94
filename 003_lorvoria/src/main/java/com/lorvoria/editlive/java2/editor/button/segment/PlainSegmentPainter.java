package com.lorvoria.editlive.java2.editor.button.segment;

import java.awt.Color;

/**
 * A raised segment: light at the top, shading down.
 */
final class PlainSegmentPainter extends SegmentPainter {

    protected Color topColor() {
        return new Color(0xfdfdfd);
    }

    protected Color bottomColor() {
        return new Color(0xe3e3e3);
    }
}
