package com.lorvoria.editlive.java2.editor.views;

import javax.swing.text.Element;
import javax.swing.text.html.BlockView;

/**
 * A block view whose insets other views read, to place floats and nested blocks.
 */
public class InsetBlockView extends BlockView {

    public InsetBlockView(Element element, int axis) {
        super(element, axis);
    }

    public short getTopInset() {
        return super.getTopInset();
    }

    public short getBottomInset() {
        return super.getBottomInset();
    }

    public short getLeftInset() {
        return super.getLeftInset();
    }

    public short getRightInset() {
        return super.getRightInset();
    }
}
