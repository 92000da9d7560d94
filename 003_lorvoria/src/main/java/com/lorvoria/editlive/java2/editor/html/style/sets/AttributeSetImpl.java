/*
 * A SimpleAttributeSet with an emptiness check and a way to remove all of its attributes at once.
 */
package com.lorvoria.editlive.java2.editor.html.style.sets;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.text.SimpleAttributeSet;

/**
 * The editor's mutable attribute set.
 */
public class AttributeSetImpl extends SimpleAttributeSet
{
    public boolean hasNoAttributes()
    {
        return isEmpty();
    }

    /**
     * Removes every attribute, the resolve parent included.
     */
    public void clear()
    {
        // The names are gathered first so that attributes are not removed while their names are
        // still being enumerated.
        List<Object> names = new ArrayList<Object>();
        for (Enumeration<?> e = getAttributeNames(); e.hasMoreElements();)
        {
            names.add(e.nextElement());
        }
        for (Object name : names)
        {
            removeAttribute(name);
        }
    }
}
