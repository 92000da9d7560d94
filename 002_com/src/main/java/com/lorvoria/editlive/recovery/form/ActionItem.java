/*
 * Immutable entry that FormBuilder turns into one form row: an icon label, then a button showing
 * the label and bound to the action.
 */
package com.lorvoria.editlive.recovery.form;

import javax.swing.Icon;

/**
 * a control entry - buttonLabel, action, icon
 */
public final class ActionItem {
    private final String label;
    private final com.lorvoria.functional.core.Task action;
    private final Icon icon;

    public ActionItem(String label, final com.lorvoria.functional.core.Task action, Icon icon) {
        this.label = label;
        this.action = action;
        this.icon = icon;
    }

    public String getLabel() {
        return label;
    }

    public com.lorvoria.functional.core.Task getAction() {
        return action;
    }

    public Icon getIcon() {
        return icon;
    }
}
