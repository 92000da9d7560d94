package com.lorvoria.editlive.view;

import java.awt.Point;
import java.awt.Shape;

import javax.swing.text.Element;
import javax.swing.text.View;

/**
 * Interface for a class that is responsible for all interaction with the view and view state.
 */
public interface ViewManager
{
    /**
     * Offset lookups take a position in the document model, not a screen point.
     */
    Shape getViewAllocationAt(int offset);

    View getViewAt(int offset);

    Shape getViewAllocationFor(View view);

    Shape getViewAllocationFor(Element element);

    View getViewAtPoint(Point p);

    ViewInfo getViewInfo(Element e);

    int getViewIndexInParent(View view);
}
