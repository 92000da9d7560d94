package com.lorvoria.editlive.java2.editor.views;

import com.lorvoria.editlive.java2.editor.view.HorizontalRuleView;

import javax.swing.text.Element;

/**
 * The view of a horizontal rule: the styled rule view of the editor's view package.
 */
public class HRView extends HorizontalRuleView {

    public HRView(Element element) {
        super(element);
    }
}
