package com.lorvoria.editlive.java2.editor.lists.model;

/**
 * Decides whether two list items belong to the same group.
 */
public interface ListItemCriteria
{
    boolean similar(ListItem item1, ListItem item2);
}
