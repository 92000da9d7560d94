package com.lorvoria.editlive.recovery.memory;

import com.lorvoria.editlive.recovery.form.ActionItem;

import java.awt.Container;
import java.util.Collection;

/**
 * A view whose container is rebuilt into a panel of action items
 */
public interface PanelView {

    /**
     * PanelBuilder clears and refills this container. prepare runs before clearing, refresh after
     * filling.
     */
    Container getContainer();

    void refresh();

    void prepare();

    Collection<ActionItem> getItems();
}
