/*
 * Wraps a single Swing text element and answers tag, script, custom-tag and attribute questions
 * about it by handing each to static helpers, so instances are cheap views with no state beyond
 * the element.
 */
package com.lorvoria.editlive.api.adapter;

import com.lorvoria.editlive.common.EditLiveUtils;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLWriter;
import com.lorvoria.editlive.model.ElementInfo;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;

public class HtmlElementInfo implements ElementInfo {

    private final Element element;

    public HtmlElementInfo(Element element) {
        this.element = element;
    }

    public HTML.Tag getTag() {
        return EditLiveUtils.getTag(element);
    }

    public boolean isUnknownCustomTag() {
        return EditLiveUtils.isUnknownCustomTag(element);
    }

    public boolean isScriptTag() {
        return EditLiveUtils.isScriptTag(element);
    }

    public String getAttributesAsString() {
        // The cast on null picks the getAttributesAsString overload that takes an XMLConfig.
        return LorvoriaHTMLWriter.getAttributesAsString(element.getAttributes(), (XMLConfig) null);
    }

    public int getAttributeAsInt(HTML.Attribute attribute) {
        // Parsing, and any default for a missing or non-numeric attribute, are left to
        // EditLiveUtils.getAttributeAsInt.
        return EditLiveUtils.getAttributeAsInt(element, attribute);
    }

}
