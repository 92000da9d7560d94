package com.lorvoria.editlive.java2.editor;

import java.io.PrintStream;

/**
 * Classes implementing this interface can dump their state to a stream
 * for debugging purposes.
 */
public interface Dumpable {

    /**
     * <p>Dump the contents of the <code>Dumpable</code> interface to
     * the supplied <code>PrintStream</code>.  It is up to the implementers
     * decision as to what is dumped or what time of printout to use e.g.
     * tree, flat, list, etc.</p>
     *
     * @param out the <code>PrintStream</code> to dump to
     */
    void dump(PrintStream out);
}
