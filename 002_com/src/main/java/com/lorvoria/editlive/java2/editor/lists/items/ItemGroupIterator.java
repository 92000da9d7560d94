package com.lorvoria.editlive.java2.editor.lists.items;

import java.util.Iterator;
import java.util.SortedSet;

/** ItemGroupIterator enables iteration over sets of sorted List items in predefinable groupings.
 */
public final class ItemGroupIterator {

  public static final GroupingRule SAME_GROUP = new GroupingRule() {
    public boolean isSameGroup(ListItem first, ListItem second) {
      return first.sameAttributesAs(second) && first.getDepth() == second.getDepth();
    }
  };

  /**
   * Raw iterator: every element must be a ListItem or the cast in nextGroup fails.
   */
  private final Iterator items;
  private ListItem current;
  private final GroupingRule rule;

  public ItemGroupIterator(final SortedSet items, final GroupingRule rule) {
    this.items = items.iterator();
    // An empty set leaves current null, so nextGroup returns null at once.
    if (this.items.hasNext()) this.current = (ListItem) this.items.next();
    this.rule = rule;
  }

  /** Returns the first item of the group that nextGroup() will consume next,
   * or null once all items have been consumed.
   */
  public final ListItem getCurrent() {
    return current;
  }

  /** Consumes the current group and returns its last item.
   * Groups are formed according to the grouping rule passed into the constructor.
   */
  public final ListItem nextGroup() {
    ListItem item = this.current;
    ListItem auxri;
    while (items.hasNext()) {
      auxri = (ListItem) items.next();
      // Each candidate is compared with the group's first item, not the previous one, so a chain
      // of pairwise matches does not extend a group.
      if (rule.isSameGroup(current, auxri)) {
        item = auxri;
      } else {
        this.current = auxri;
        return item;
      }
    }
    // Once exhausted, later calls keep returning null.
    this.current = null;
    return item;
  }

}
