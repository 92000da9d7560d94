/*
 * Decides whether two list items belong in the same group.
 */
package com.lorvoria.editlive.java2.editor.lists.items;

public interface GroupingRule {
  boolean isSameGroup(final ListItem first, final ListItem second);
}
