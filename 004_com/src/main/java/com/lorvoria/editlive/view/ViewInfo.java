package com.lorvoria.editlive.view;

import java.awt.Rectangle;

import javax.swing.text.View;

/**
 * A view with the area it is painted in, with and without its insets.
 */
public interface ViewInfo {

    View getView();

    Rectangle getAllocation();

    Rectangle getInsideAllocation();
}
