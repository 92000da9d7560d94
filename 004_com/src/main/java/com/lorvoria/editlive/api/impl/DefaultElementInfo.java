/*
 * Reports facts about one Swing element. Tag lookup, the custom, unknown and script tag checks,
 * and integer attribute reads go to ElementUtils, and the attribute text comes from
 * LorvoriaHTMLWriter.
 */
package com.lorvoria.editlive.api.impl;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLWriter;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.model.ElementInfo;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;

public final class DefaultElementInfo implements ElementInfo {

    private final Element element;
    private final AttributeSetFactory asf = new DefaultAttributeSetFactory();

    public DefaultElementInfo(Element element) {
        this.element = element;
    }

    public HTML.Tag getTag() {
        return ElementUtils.getTag(element);
    }
    
    public boolean isUnknownCustomTag() {
        return ElementUtils.isUnknownCustomTag(element);
    }
    
    public boolean isScriptTag() {
        return ElementUtils.isScriptTag(element);
    }
    
    public String getAttributesAsString() {
        // Uses the attribute ordering from the attribute set factory and passes null as the third
        // argument; each instance creates its own factory.
        return LorvoriaHTMLWriter.getAttributesAsString(element.getAttributes(), asf.ordered(), null);
    }
    
    public int getAttributeAsInt(HTML.Attribute attribute) {
        return ElementUtils.getAttributeAsInt(element, attribute);
    }
    
}
