/*
 * Places toggle button models into shared ButtonGroups keyed by group id, so models added with the
 * same id become mutually exclusive.
 */
package com.lorvoria.editlive.java2.editor.htmlreader;

import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JToggleButton;

public class RadioButtonGrouper {

    private final Map _groups;

    public RadioButtonGrouper() {
        _groups = new HashMap();
    }

    public void addButton(
        final JToggleButton.ToggleButtonModel model,
        final String groupId)
    {
        final ButtonGroup grp = getGroupFor(groupId);
        model.setGroup(grp);
    }

    private ButtonGroup getGroupFor(final String groupId) {
        if (null == groupId) {
            return null;
        }
        // Ids are lower-cased both to look up and to store, so "Color" and "color" share one
        // group; a null id returns null and stores nothing.
        ButtonGroup grp = (ButtonGroup)_groups.get(groupId.toLowerCase());
        if (null == grp) {
            grp = new ButtonGroup();
            _groups.put(groupId.toLowerCase(), grp);
        }
        return grp;
    }
}
