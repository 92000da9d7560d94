package com.lorvoria.editlive.java2.editor.views;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;

/**
 * A view that custom tag annotations (icons, tool tips, cursors) are drawn on. The view factory
 * hands each one the annotation manager of its element.
 */
public interface AnnotatableView {

    void setViewAnnotationManager(ViewAnnotationManager viewAnnotationManager);

    ViewAnnotationManager getViewAnnotationManager();

    void updateAnnotationManager();

    /**
     * The cursor an annotation wants at the point, or null.
     */
    Cursor getCursorFor(MouseEvent event, int pos, Point point, Rectangle allocation);

    String getToolTipText(float x, float y, Shape allocation);
}
