/*
 * Consumer that sends each string of a collection, in iteration order, to the given log at error
 * level; an empty collection logs nothing.
 */
package com.lorvoria.apache.commons.logging;

import java.util.Collection;

import com.lorvoria.functional.function.Consumer;

final class ErrorEachLogAction extends Consumer<Collection<String>> {

    ErrorEachLogAction(final Log log) {
        super();
        this.log = log;
    }

    @Override
    public final void perform(final Collection<String> list) {
        for(final String string : list) {
            log.error(string);
        }
    }

    private Log log;

}
