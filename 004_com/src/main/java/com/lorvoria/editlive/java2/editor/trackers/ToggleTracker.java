/*
 * Holds an ordered collection of Toggle objects and forwards every event they produce to one
 * broadcaster. updateToggles asks each toggle in turn for its events for the given pane and
 * broadcasts them in the order returned. invalidateState passes the invalidation on to every
 * toggle. disableForCleanup stops updates and replaces the collection with an empty one, after
 * which both methods do nothing.
 */
package com.lorvoria.editlive.java2.editor.trackers;

import com.lorvoria.editlive.common.EditorEventBroadcaster;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.formatting.EmphaticStyleUtils;
import com.lorvoria.editlive.java2.editor.formatting.FontColorUtils;
import com.lorvoria.editlive.java2.editor.formatting.FontFaceUtils;
import com.lorvoria.editlive.java2.editor.formatting.FontSizeUtils;
import com.lorvoria.editlive.java2.editor.formatting.FontStyleToggle;
import com.lorvoria.editlive.java2.editor.formatting.HighlightUtils;
import com.lorvoria.editlive.java2.editor.formatting.StrikeUtils;
import com.lorvoria.editlive.java2.editor.formatting.SupSubUtils;
import com.lorvoria.editlive.java2.editor.formatting.UnderlineUtils;
import com.lorvoria.editlive.java2.editor.forms.FormToggle;
import com.lorvoria.editlive.java2.editor.lists.ListActions;
import com.lorvoria.editlive.java2.editor.lists.ListToggle;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.editor.table.TableToggle;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * The toggle tracker maintains a list of toggles to be initialised causing events to be fired based on various
 * caret positions.  It allows the caret handler to trigger an update of these toggles. It also allows the toggles to
 * all be disabled for cleanup operations.
 */
public class ToggleTracker {
    private final EditorEventBroadcaster broadcaster;
    /**
     * Not final because disableForCleanup replaces it. The first constructor keeps the caller's
     * collection as given, so later changes by the caller show up here.
     */
    private Collection toggles;
    private boolean enabled = true;

    public ToggleTracker(EditorEventBroadcaster broadcaster, Collection toggles) {
        this.broadcaster = broadcaster;
        this.toggles = toggles;
    }

    /**
     * The order of these additions is the order in which events are broadcast. For example, font
     * colour events always precede alignment events, and InTagToggle's events follow those of
     * TrackChangesToggle. The manager is passed only to TrackChangesToggle.
     */
    public ToggleTracker(EditorEventBroadcaster broadcaster, OperationManager manager) {
        this.broadcaster = broadcaster;
        toggles = new LinkedList();
        toggles.add(new FontColorUtils());
        toggles.add(new HighlightUtils());
        toggles.add(EmphaticStyleUtils.bold());
        toggles.add(EmphaticStyleUtils.italic());
        toggles.add(new UnderlineUtils());
        toggles.add(new StrikeUtils());
        toggles.add(new SupSubUtils(true));
        toggles.add(new SupSubUtils(false));
        toggles.add(new FontFaceUtils());
        toggles.add(new FontSizeUtils());
        toggles.add(new TrackChangesToggle(manager));
        toggles.add(new AlignmentToggle());
        toggles.add(new ListToggle(new ListActions()));
        toggles.add(new InTagToggle());
        toggles.add(new SelectionToggle());
        toggles.add(new FormToggle());
        toggles.add(new FontStyleToggle());
        toggles.add(new TableToggle());
    }

    public void updateToggles(HTMLPane htmlPane) {
        // enabled is checked before each toggle, so disabling during a pass stops before the next
        // toggle. The current toggle's events are all still broadcast.
        for (Iterator iterator = toggles.iterator(); iterator.hasNext() && enabled;) {
            Toggle toggle = (Toggle)iterator.next();
            // Each element must be a Toggle whose collection holds TextEvents; anything else
            // throws ClassCastException.
            for (Iterator it = toggle.getUpdateEvent(htmlPane).iterator(); it.hasNext();) {
                broadcaster.broadcastEvent((TextEvent)it.next());
            }
        }
    }

    /**
     * Package-private, and it returns the live collection rather than a copy.
     */
    Collection getToggles() {
        return toggles;
    }

    public void invalidateState() {
        // It does not check enabled, but after disableForCleanup the collection is empty, so this
        // loop has nothing to do.
        for (final Iterator iterator = toggles.iterator(); iterator.hasNext();) {
            Toggle toggle = (Toggle)iterator.next();
            toggle.invalidateState();
        }
    }

    public void disableForCleanup() {
        enabled = false;
        // A new list is assigned rather than the old one cleared, so a collection passed to the
        // first constructor is left unchanged.
        toggles = new LinkedList();
    }
}
