package com.lorvoria.editlive.java2.editor.actionhandler;

import java.beans.PropertyChangeListener;

/**
 * Tells whether an action may run now, and reports changes of that answer as "enabled" property
 * changes.
 */
public interface EnabledFilter {

    boolean isEnabled();

    void addPropertyChangeListener(PropertyChangeListener listener);

}
