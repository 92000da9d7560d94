/*
 * Holds a named HTML bookmark with its description and document element; two bookmarks are equal
 * when their names match ignoring case, and toString shows the description rather than the name.
 */
package com.lorvoria.editlive.java2.editor.hyperlink;

import javax.swing.text.Element;

/**
 * A representation of an HTML bookmark. Not to be confused with an interface to the system tray.
 */
public class Bookmark {
    private final Element _element;
    private final String _desc;
    private final String _name;

    public Bookmark(String name, String desc, Element element) {
        _name = name;
        _desc = desc;
        _element = element;
    }

    public String getName() {
        return _name;
    }

    public boolean equals(Object obj) {
        return obj instanceof Bookmark && _name.equalsIgnoreCase(((Bookmark)obj).getName());
    }

    public int hashCode() {
        int h = 0;
        for (int i = 0; i < _name.length(); i++) {
            // Folding each char through upper then lower case makes "Top" and "TOP" hash alike,
            // matching equalsIgnoreCase in equals; the name must be non-null.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(_name.charAt(i)));
        }
        return h;
    }

    public String toString() {
        return _desc;
    }

    public Element getElement() {
        return _element;
    }
}
