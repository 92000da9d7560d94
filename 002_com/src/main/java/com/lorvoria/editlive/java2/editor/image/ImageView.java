/*
 * A BaseView subclass that adds no behaviour and passes the element and child view straight
 * through.
 */
package com.lorvoria.editlive.java2.editor.image;

import com.lorvoria.editlive.java2.editor.view.base.BaseView;

import javax.swing.text.Element;
import javax.swing.text.View;

public final class ImageView extends BaseView {

    public ImageView(Element e, View child) {
        super(e, child);
    }


}
