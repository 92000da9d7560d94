package com.lorvoria.editlive.util.core.fixers;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.lang.reflect.Field;

import javax.swing.TransferHandler;

/**
 * The internal JRE TransferHandler for Swing has a static
 * field that is never set to null and results in memory
 * leaks for any components referenced by it.
 */
public class TransferHandlerMemoryLeakFixer {

    private static final Log log = LogFactory.getLog(TransferHandlerMemoryLeakFixer.class);

    private static final Field _recognizer;

    static {
        // The lookup runs once, at class load. If it fails, _recognizer stays null and fixLeak
        // does nothing.
        Field recognizer;
        try {
            Class transferHandlerClass = TransferHandler.class;
            recognizer = transferHandlerClass.getDeclaredField("recognizer");
            recognizer.setAccessible(true);
        }
        catch (Throwable t) {
            recognizer = null;
            log.debug("Unable to access internal TransferHandler variable, memory leaks will ensue", t);
        }
        _recognizer = recognizer;
    }

    public void fixLeak() {
        // clear the static recognizer field so it no longer references any component
        if (_recognizer != null) {
            try {
                // A null receiver is valid only for a static field. If the field is not static,
                // set throws and the catch below logs it.
                _recognizer.set(null, null);
            }
            catch (Throwable t) {
                log.debug("Unable to fix JRE memory leak", t);
            }
        }
    }
}
