package com.lorvoria.editlive.actions;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * The settings a plugin gives one of its editor actions (ActionController.updateAction copies
 * them onto the action): its text, its icon from the plugin's own resources (a blank placeholder
 * where the plugin ships none) and, for a toggle, whether it starts selected.
 */
public final class EditorAction extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    public EditorAction(final Class<?> owner, final String iconName, final String text) {
        this(owner, iconName, text, null);
    }

    public EditorAction(final Class<?> owner, final String iconName, final String text, final Boolean selected) {
        if(text != null) {
            put(Action.NAME, text);
            put(Action.SHORT_DESCRIPTION, text);
        }
        if(iconName != null) {
            final URL url = owner.getResource(iconName);
            put(Action.SMALL_ICON, url != null ? new ImageIcon(url) : new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB)));
        }
        if(selected != null) {
            put(Action.SELECTED_KEY, selected);
        }
    }
}
