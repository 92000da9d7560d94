/*
 * Wraps one container and adds each Baggie to it with the constraints the Baggie carries, either
 * singly or from a collection in its iteration order.
 */
package com.lorvoria.editlive.safetynet;

import java.awt.Container;
import java.util.Collection;
import java.util.Iterator;

/**
 * Adds components to a grid bag container, each with its own constraints.
 */
public final class GbcAdder {

    private final Container container;

    public GbcAdder(final Container container) {
        this.container = container;
    }

    public void add(final Baggie baggie) {
        container.add(baggie.getComponent(), baggie.getConstraints());
    }

    public void addAll(final Collection<Baggie> baggies) {
        // An empty collection adds nothing; a null one fails when its iterator is asked for.
        for (final Iterator<Baggie> i = baggies.iterator(); i.hasNext();) {
            add(i.next());
        }
    }
}
