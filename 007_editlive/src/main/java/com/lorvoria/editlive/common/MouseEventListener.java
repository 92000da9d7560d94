/*
 * Extends MouseListener and adds no methods of its own.
 */
package com.lorvoria.editlive.common;

import java.awt.event.MouseListener;

public interface MouseEventListener extends MouseListener {
}
