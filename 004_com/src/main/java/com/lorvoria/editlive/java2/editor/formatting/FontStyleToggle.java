/*
 * Reports the pane's current font style as one text event whenever the toggle is asked for an
 * update, keeping no state between calls.
 */
package com.lorvoria.editlive.java2.editor.formatting;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.trackers.Toggle;

import java.util.Collection;
import java.util.Collections;

public class FontStyleToggle implements Toggle {
    public Collection<TextEvent> getUpdateEvent(HTMLPane pane) {
        return Collections.singleton(new TextEvent(this, 21, FontUtils.getFontStyle(pane), 1));
    }

    /**
     * Empty because the style is read fresh from the pane on each update, so nothing cached needs
     * clearing.
     */
    public void invalidateState() {
    }
}
