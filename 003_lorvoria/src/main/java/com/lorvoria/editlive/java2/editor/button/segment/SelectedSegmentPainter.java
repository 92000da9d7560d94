package com.lorvoria.editlive.java2.editor.button.segment;

import java.awt.Color;

/**
 * A pressed or selected segment: darker, shaded from the top.
 */
final class SelectedSegmentPainter extends SegmentPainter {

    protected Color topColor() {
        return new Color(0xb4b4b4);
    }

    protected Color bottomColor() {
        return new Color(0xd2d2d2);
    }
}
