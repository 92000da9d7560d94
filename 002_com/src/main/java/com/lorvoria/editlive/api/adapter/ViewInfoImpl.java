/*
 * Holds a view together with two rectangles, its allocation and its inside allocation, exactly as
 * passed in. The rectangles are returned by reference, so a caller that changes one changes what
 * later callers see.
 */
package com.lorvoria.editlive.api.adapter;

import com.lorvoria.editlive.view.ViewInfo;

import java.awt.Rectangle;

import javax.swing.text.View;

public class ViewInfoImpl implements ViewInfo {
    
    private final View view;
    private final Rectangle allocation;
    private final Rectangle insideAllocation;

    public ViewInfoImpl(View view, Rectangle allocation, Rectangle insideAllocation) {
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
