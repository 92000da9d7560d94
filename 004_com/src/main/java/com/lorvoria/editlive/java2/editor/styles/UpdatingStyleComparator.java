package com.lorvoria.editlive.java2.editor.styles;

import java.util.Comparator;

import javax.swing.Action;

/**
 * Orders the styles of a style menu by the name they are shown with, ignoring case.
 */
public class UpdatingStyleComparator implements Comparator {

    public int compare(Object o1, Object o2) {
        return name(o1).compareToIgnoreCase(name(o2));
    }

    private static String name(Object style) {
        Object name = style instanceof Action ? ((Action) style).getValue(Action.NAME) : null;
        return String.valueOf(name != null ? name : style);
    }
}
