/*
 * A JList subtype whose constructors pass straight to JList's: empty, over a model, or over an
 * array or Vector of values.
 */
package com.lorvoria.components.widgets;

import java.util.Vector;

import javax.swing.JList;
import javax.swing.ListModel;

/**
 * The editor's list.
 */
public class ListView<T> extends JList<T> {
    public ListView() {
    }

    public ListView(ListModel<T> model) {
        super(model);
    }

    public ListView(T[] values) {
        super(values);
    }

    public ListView(Vector<T> values) {
        super(values);
    }
}
