/*
 * Task that holds the owner's spell checker lock while it removes each listed text range, then
 * each marker in the pair's right side, then each of the owner's pending markers.
 */
package com.lorvoria.editlive.java2.editor.ah.spellcheck;

import com.lorvoria.collections.immutable.SizedString;
import com.lorvoria.collections.tuple.Pair;
import com.lorvoria.functional.core.Task;

import java.util.Iterator;
import java.util.List;

final class RemoveMarkersTask extends Task {

    private SpellChecker2.RangeRefreshTask owner;
    private List ranges;
    private Pair markers;

    RemoveMarkersTask(SpellChecker2.RangeRefreshTask owner, List ranges, Pair markers) {
        this.owner = owner;
        this.ranges = ranges;
        this.markers = markers;
    }

    @Override
    public final void perform() {
        // Other code synchronizing on the same checker object cannot run between these removals.
        synchronized (owner.spellChecker) {
            for (java.util.Iterator j = ranges.iterator(); j.hasNext();)
                SpellChecker2.removeTextRange(owner.spellChecker, (SizedString) j.next());

            Iterator r = markers.right.iterator();
            for (Iterator i = r; i.hasNext();) {
                SpellChecker2.Marker marker = (SpellChecker2.Marker) i.next();
                SpellChecker2.removeMarker(owner.spellChecker, marker);
            }

            SpellChecker2.Marker marker;
            // The update clause runs after each body assignment, so every pending marker is
            // removed in iteration order.
            for (Iterator i = owner.pendingMarkers.iterator(); i.hasNext(); SpellChecker2.removeMarker(owner.spellChecker, marker))
                marker = (SpellChecker2.Marker) i.next();

        }
    }
}
