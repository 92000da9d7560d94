/*
 * Forwards each call to the CommentingToolTip it wraps, so the docking manager can remove, query
 * and hit-test the tooltip that created it.
 */
package com.lorvoria.editlive.plugins.commenting;

class RemoveToolTipAdapter {

    private final CommentingToolTip toolTip;

    public RemoveToolTipAdapter(CommentingToolTip toolTip) {
        this.toolTip = toolTip;
    }
    
    public void removeToolTip() {
        toolTip.removeToolTip();
    }

    public CommentingPanel getPanel() {
        return toolTip.getPanel();
    }
    
    /**
     * Tests only the panel's own rectangle, without the padding used when deciding whether a
     * hovering mouse has left the tooltip.
     */
    boolean isPointInToolTipBounds(int x, int y) {
        return toolTip.isPointInToolTipBounds(x, y);
    }

    CommentingStore getCommentingStore() {
        return toolTip.getCommentingStore();
    }
}
