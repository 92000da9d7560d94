/*
 * Holds one ChangeListener, built from a function by SwingListeners, and attaches it to or
 * detaches it from the models of both scroll bars of one scroll pane. create detaches the listener
 * once before returning. After that, callers pair addListeners and removeListeners themselves;
 * FloatingToolbar does this with its listening flag.
 */
package com.lorvoria.editlive.api.toolbar;

import com.lorvoria.functional.function.Function;
import com.lorvoria.either.Unit;
import com.lorvoria.functional.SwingListeners;

import java.util.Arrays;
import java.util.List;

import javax.swing.BoundedRangeModel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class ScrollBarListener {

    private final JScrollPane scrollPane;
    private final ChangeListener changeListener;

    private ScrollBarListener(JScrollPane scrollPane, ChangeListener changeListener) {
        this.scrollPane = scrollPane;
        this.changeListener = changeListener;
    }

    public static ScrollBarListener create(JScrollPane pane, Function<ChangeEvent, Unit> listener) {
        ScrollBarListener bl = new ScrollBarListener(pane, SwingListeners.changeListener(listener));
        // Removing a listener that was never added leaves the models as they were, so the instance
        // starts detached.
        bl.removeListeners();
        return bl;
    }

    public final void addListeners() {
        for (BoundedRangeModel brm : getScrollBarModels()) {
            brm.addChangeListener(changeListener);
        }
    }

    public final void removeListeners() {
        for (BoundedRangeModel brm : getScrollBarModels()) {
            brm.removeChangeListener(changeListener);
        }
    }

    /**
     * The models are fetched fresh from the scroll bars on every call rather than stored at
     * creation, horizontal first and then vertical.
     */
    private List<BoundedRangeModel> getScrollBarModels() {
        return Arrays.asList(new BoundedRangeModel[] {scrollPane.getHorizontalScrollBar().getModel(),
                                                      scrollPane.getVerticalScrollBar().getModel()});
    }
}
