package com.lorvoria.editlive.common;

import java.awt.event.MouseEvent;

/**
 * Told when the user clicks the view of a custom tag registered with it.
 */
public interface ViewClickListener {

    void mouseClicked(CustomView view, MouseEvent event);
}
