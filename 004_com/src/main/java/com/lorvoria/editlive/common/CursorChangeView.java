package com.lorvoria.editlive.common;

import java.awt.Cursor;

/**
 * A view that shows its own mouse cursor while the pointer is over it.
 */
public interface CursorChangeView {

    Cursor getCursorForView();
}
