/*
 * Adapts Swing text View objects to Child so that Nodester can walk the view hierarchy. Parents
 * are wrapped lazily, with a new wrapper made on each getParent call.
 */
package com.lorvoria.editlive.util.core.nodester;

import com.lorvoria.collections.immutable.Optional;

import javax.swing.text.View;

public class ViewN {
    private ViewN() {
    }

    public static Child<View> n(final View v) {
        return new Child<View>() {
            public Optional<Child<View>> getParent() {
                return v.getParent() != null ? Optional.some(n(v.getParent())) : Optional.<Child<View>>none();
            }

            public View unbox() {
                return v;
            }        
        };
    }
}
