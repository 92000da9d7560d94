/*
 * Holds the description of one custom tag and links it to the HTML.Tag obtained for its name,
 * which also drives its hashing and equality.
 */
package com.lorvoria.editlive.common;

import com.lorvoria.editlive.java2.editor.htmlparse.CustomTag;

import javax.swing.text.html.HTML;

public final class CustomTagData
{
    private final HTML.Tag htmlTag;
    private final CustomTagType type;
    private final Object extraData;
    private final CustomTagBehaviour behaviour;
    private final String tagName;
    private final Class<?> viewClass;

    public CustomTagData(String tagName, CustomTagType type, Class<?> viewClass, Object extraData, 
                         CustomTagBehaviour behaviour) {
        this.tagName = tagName;
        this.type = type;
        this.viewClass = viewClass;
        this.extraData = extraData;
        // The type picks the flags: BLOCK passes (true, false), EMPTY and COLLAPSIBLE pass (false,
        // true), and INLINE passes (false, false).
        htmlTag = CustomTag.getOrCreateTag(tagName, type == CustomTagType.BLOCK, type == CustomTagType.EMPTY || type == CustomTagType.COLLAPSIBLE);
        this.behaviour = behaviour;
    }
    
    public final String getTagName() {
        return tagName;
    }
    
    public final CustomTagType getType() {
        return type;
    }
    
    public final Class<?> getViewClass() {
        return viewClass;
    }
    
    // arbitrary data supplied by the caller
    public final Object getExtraData() {
        return extraData;
    }

    public final CustomTagBehaviour getBehaviour() {
        return behaviour;
    }

    public final int hashCode() {
        // Uses the tag's hash so that it agrees with equals, which may match the HTML.Tag itself.
        return htmlTag.hashCode();
    }

    /**
     * True when other is this instance or this instance's own HTML.Tag object.
     */
    public final boolean equals(Object other) {
        // Two separate instances are never equal, even with the same tag name.
        return this == other || htmlTag == other;
    }
}
