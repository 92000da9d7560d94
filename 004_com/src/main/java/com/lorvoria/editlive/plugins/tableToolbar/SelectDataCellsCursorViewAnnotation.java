/*
 * Supplies a custom mouse cursor over tables while its annotation controller is enabled, and null
 * otherwise. The cursor is built once and shared by all instances through a static field.
 */
package com.lorvoria.editlive.plugins.tableToolbar;

import com.lorvoria.editlive.plugins.viewannotations.AbstractViewAnnotation;
import com.lorvoria.editlive.plugins.viewannotations.AnnotationController;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;

/**
 * A view controlled by a {@link AnnotationController} which displays a custom cursor on the table view when toggle button is
 * activated.
 */
public class SelectDataCellsCursorViewAnnotation extends AbstractViewAnnotation {
    private static Cursor _customCursor;
    private final AnnotationController _annotationController;

    public SelectDataCellsCursorViewAnnotation(Object annotationController) {
        super();
        this._annotationController = (AnnotationController) annotationController;
    }

    /**
     * Only the controller's enabled state decides the result; the event, position, point and
     * bounds arguments are ignored.
     */
    public Cursor getCursorFor(MouseEvent e, int pos, Point point, Rectangle tBounds) {
        return (_annotationController.isEnabled()) ? getCustomCursor() : null;
    }

    public static Cursor getCustomCursor() {
        // Built on the first request and reused by every later call.
        if (_customCursor == null) {
            _customCursor = createCustomCursor();
        }
        return _customCursor;
    }

    private static Cursor createCustomCursor() {
        Toolkit t = Toolkit.getDefaultToolkit();
        // The image is looked up as a resource beside ApplyHeadersButton, and the hotspot at 0,0
        // is the image's top-left corner.
        Image img = t.getImage(ApplyHeadersButton.class.getResource("customCursor.gif"));
        Point p = new Point(0, 0);
        return t.createCustomCursor(img, p, "ApplyHeaders");
    }

}
