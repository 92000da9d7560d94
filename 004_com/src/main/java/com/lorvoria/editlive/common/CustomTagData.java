package com.lorvoria.editlive.common;

import com.lorvoria.editlive.java2.editor.parser.ETag;

import javax.swing.text.html.HTML;

public class CustomTagData {

    /**
     * EMPTY and COLLAPSABLE both build an empty ETag, BLOCK a block one, INLINE neither.
     */
    public static final int INLINE = 0;
    public static final int BLOCK = 1;
    public static final int EMPTY = 2;
    public static final int COLLAPSABLE = 3;

    private final String _tagName;
    private final int _type;
    private final Class<?> _viewClass;
    private final Object _extraData;
    private final HTML.Tag _etag;
    private final CustomTagBehaviour _behaviour;

    /**
     * Creates a new instance of CustomTagData
     * @param name the name of the tag
     * @param type the type, INLINE, BLOCK, EMPTY or COLLAPSABLE
     * @param viewClass the class we should use (can be null)
     * @param extraData any additional data ...
     * @param behaviour the behaviour related to the tag
     */
    public CustomTagData(String name, int type, Class<?> viewClass, Object extraData, CustomTagBehaviour behaviour) {
        _tagName = name;
        _type = type;
        _viewClass = viewClass;
        _extraData = extraData;
        // The ETag depends only on name and type; view class, extra data and behaviour do not
        // affect it.
        _etag = ETag.getETag(name, type == BLOCK, type == EMPTY || type == COLLAPSABLE);
        _behaviour = behaviour;
    }

    public String getTagName() {
        return _tagName;
    }

    public int getType() {
        return _type;
    }

    public Class<?> getViewClass() {
        return _viewClass;
    }

    public Object getExtraData() {
        return _extraData;
    }

    public CustomTagBehaviour getBehaviour() {
        return _behaviour;
    }

    /**
     * Matches the ETag's hash so lookups keyed by that HTML.Tag land on the same bucket.
     */
    public int hashCode() {
        return _etag.hashCode();
    }

    public boolean equals(Object o) {
        // Equal to itself and to its own ETag instance, never to another CustomTagData.
        return this == o || _etag == o;
    }

}
