package com.lorvoria.editlive.common;

import java.awt.event.MouseListener;

/**
 * A view that takes the mouse events over it, passed on by the pane's TagClicker.
 */
public interface ViewMouseListener extends MouseListener {
}
