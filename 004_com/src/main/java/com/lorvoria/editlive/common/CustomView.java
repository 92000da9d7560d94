package com.lorvoria.editlive.common;

import java.util.Map;

import javax.swing.text.Element;

/**
 * The view of a registered custom tag: the element it shows and that element's attributes.
 */
public interface CustomView {

    Map<String, ?> getTagAttributes();

    void setTagAttributes(Map<String, ?> attributes);

    Element getElement();
}
