package com.lorvoria.editlive.model;

import javax.swing.text.html.HTML;

/**
 * Read-only facts about one element of the document.
 */
public interface ElementInfo {

    HTML.Tag getTag();

    boolean isUnknownCustomTag();

    boolean isScriptTag();

    String getAttributesAsString();

    int getAttributeAsInt(HTML.Attribute attribute);
}
