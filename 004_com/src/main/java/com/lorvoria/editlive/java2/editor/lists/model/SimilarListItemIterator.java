/*
 * Splits a sorted set of list items into runs that a criteria object judges similar. The
 * constructor takes the first item, and each getLastItemInGroup call consumes the current run and
 * returns its last item. It then moves the first-item marker to the item that broke the run, or to
 * null when the set is used up. Callers alternate the two getters until the first item is null.
 */
package com.lorvoria.editlive.java2.editor.lists.model;

import java.util.Iterator;
import java.util.SortedSet;

public class SimilarListItemIterator
{
    public static final ListItemCriteria SAME_TYPE_AND_INDENT_LEVEL = new ListItemCriteria()
    {
        public boolean similar(ListItem item1, ListItem item2)
        {
            return (item1.isSameListType(item2) && item1.getIndentLevel() == item2
                    .getIndentLevel());
        }
    };

    private final Iterator _iterator;

    private ListItem _firstItemInGroup;

    private final ListItemCriteria _criteria;

    public SimilarListItemIterator(SortedSet items, ListItemCriteria criteria)
    {
        _iterator = items.iterator();

        if (_iterator.hasNext())
        {
            _firstItemInGroup = (ListItem) _iterator.next();
        }

        _criteria = criteria;
    }

    public ListItem getFirstItemInGroup()
    {
        return _firstItemInGroup;
    }

    public ListItem getLastItemInGroup()
    {
        ListItem lastItem = _firstItemInGroup;

        while (_iterator.hasNext())
        {
            ListItem item = (ListItem) _iterator.next();

            // Each item is compared with the run's first item, not the previous one. For example,
            // indent levels 1,1,2,1 give runs [1,1], [2], [1].
            if (!_criteria.similar(_firstItemInGroup, item))
            {
                _firstItemInGroup = item;

                return lastItem;
            }

            lastItem = item;
        }

        _firstItemInGroup = null;

        return lastItem;
    }
}
