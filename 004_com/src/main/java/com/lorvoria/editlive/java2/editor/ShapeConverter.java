/*
 * Contract for turning any Shape into a Rectangle.
 */
package com.lorvoria.editlive.java2.editor;

import java.awt.Rectangle;
import java.awt.Shape;

public interface ShapeConverter {

    Rectangle convert(Shape rectangle);

}
