/*
 * Wraps the generic enable filter with a bypass switch controlled by two named events, so the
 * filter can be told to ignore its usual enable and disable events until it is released.
 */
package com.lorvoria.editlive.plugins.tableToolbar;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.ephoxaction.filter.GenericEnabledFilter;

class MutipleCellSelectionFilter extends GenericEnabledFilter {
    private boolean _bypassed;

    MutipleCellSelectionFilter(int enableEvent, int disableEvent, boolean initialState) {
        super(enableEvent, disableEvent, initialState);
    }

    /**
     * Both control events use action command 82 with extra int 0. While bypassed, no event reaches
     * the generic handler. Releasing the bypass forces the filter on rather than restoring the
     * state it held before.
     */
    public void raiseEvent(TextEvent e) {
        if (e.getActionCommand() == 82 &&
                e.getExtraInt() == 0 &&
                "disableMutipleCellSelectionFilter".equals(e.getExtraString()))
        {
            _bypassed = true;
            e.setHandled(true);
        }

        if (e.getActionCommand() == 82 &&
                e.getExtraInt() == 0 &&
                "enableMutipleCellSelectionFilter".equals(e.getExtraString()))
        {
            _bypassed = false;
            setEnabled(true);
            e.setHandled(true);
        }

        if (!_bypassed) {
            super.raiseEvent(e);
        }
    }
}
