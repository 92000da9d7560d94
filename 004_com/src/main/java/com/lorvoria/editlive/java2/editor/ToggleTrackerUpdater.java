/*
 * Runnable that refreshes the toggle tracker for the pane, then reports on each inline custom tag.
 * For every such tag it broadcasts one of two TextEvents carrying the tag name, chosen by whether
 * CustomInlineUtils finds that tag custom at the pane.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.common.CustomTagData;
import com.lorvoria.editlive.common.EditorEventBroadcaster;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.custom.CustomTagController;
import com.lorvoria.editlive.java2.editor.formatting.CustomInlineUtils;
import com.lorvoria.editlive.java2.editor.trackers.ToggleTracker;

import java.util.Map;

import javax.swing.text.html.HTML;

final class ToggleTrackerUpdater implements Runnable {

    private final ToggleTracker _toggleTracker;
    private final CustomTagController _customTagController;
    private final HTMLPane _htmlPane;
    private final EditorEventBroadcaster _eventBroadcaster;


    /**
     * Holds the four collaborators that run uses; the getters below expose them.
     */
    public ToggleTrackerUpdater(ToggleTracker toggleTracker, CustomTagController customTagController,
                                HTMLPane htmlPane, EditorEventBroadcaster eventBroadcaster) {
        _toggleTracker = toggleTracker;
        _customTagController = customTagController;
        _htmlPane = htmlPane;
        _eventBroadcaster = eventBroadcaster;
    }

    ToggleTracker getToggleTracker() {
        return _toggleTracker;
    }

    CustomTagController getCustomTagController() {
        return _customTagController;
    }

    HTMLPane getHtmlPane() {
        return _htmlPane;
    }

    EditorEventBroadcaster getEventBroadcaster() {
        return _eventBroadcaster;
    }

    public void run() {
        // Toggle state is refreshed before any custom tag events are sent.
        _toggleTracker.updateToggles(_htmlPane);

        Map customViews = _customTagController.getCustomViews();
        if (!customViews.isEmpty()) {
            for (Object o : customViews.keySet()) {
                HTML.Tag tag = (HTML.Tag) o;
                CustomTagData data = (CustomTagData) customViews.get(tag);
                // Only INLINE custom tags produce events; tags of other types are skipped.
                if (data.getType() == CustomTagData.INLINE) {
                    // Each inline tag yields exactly one event, with the tag's string form as its
                    // payload.
                    if (CustomInlineUtils.isCustom(_htmlPane, tag)) {
                        _eventBroadcaster.broadcastEvent(new TextEvent(this, 114, tag.toString(), -1));
                    } else {
                        _eventBroadcaster.broadcastEvent(new TextEvent(this, 113, tag.toString(), -1));
                    }
                }
            }
        }
    }
}
