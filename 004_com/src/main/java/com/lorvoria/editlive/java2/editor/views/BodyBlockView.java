package com.lorvoria.editlive.java2.editor.views;

import com.lorvoria.editlive.util.gui.ViewUtils;

import javax.swing.text.Element;

/**
 * The view of the body: the block that holds the float manager of everything not inside a
 * floated block.
 */
public class BodyBlockView extends EBlockView {

    public BodyBlockView(Element element, ViewUtils utils) {
        super(element, Y_AXIS);
        viewUtils = utils;
        setFloatManager(new FloatManager());
    }
}
