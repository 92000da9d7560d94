/*
 * Holds a view together with its outer and inner allocation rectangles, set once at construction.
 */
package com.lorvoria.editlive.api.impl;

import com.lorvoria.editlive.view.ViewInfo;

import java.awt.Rectangle;

import javax.swing.text.View;

public class DefaultViewInfo implements ViewInfo {
    private final View view;
    private final Rectangle allocation;
    private final Rectangle insideAllocation;

    /**
     * The rectangles are stored as given, not copied, so a caller that changes one afterwards
     * changes what the getters return.
     */
    public DefaultViewInfo(final View view, final Rectangle allocation, final Rectangle insideAllocation) {
        this.view = view;
        this.allocation = allocation;
        this.insideAllocation = insideAllocation;
    }

    public View getView() {
        return view;
    }

    public Rectangle getAllocation() {
        return allocation;
    }

    public Rectangle getInsideAllocation() {
        return insideAllocation;
    }
}
