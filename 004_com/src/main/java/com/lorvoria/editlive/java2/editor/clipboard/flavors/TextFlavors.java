package com.lorvoria.editlive.java2.editor.clipboard.flavors;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

/**
 * Understands the different text data flavors EditLive is willing to handle.
 */
public class TextFlavors {
    private static final Log log = LogFactory.getLog(TextFlavors.class);

    /**
     * The array order is the order of preference: String, then Reader, then unicode InputStream.
     */
    private static final DataFlavor[] PLAIN_FLAVORS = new DataFlavor[3];

    static {
        try {
            PLAIN_FLAVORS[0] = new DataFlavor("text/plain;class=java.lang.String");
            PLAIN_FLAVORS[1] = new DataFlavor("text/plain;class=java.io.Reader");
            PLAIN_FLAVORS[2] = new DataFlavor("text/plain;charset=unicode;class=java.io.InputStream");
        } catch (ClassNotFoundException e) {
            log.error("Failed to create plain text flavors.", e);
        }
    }

    private TextFlavors() {
    }

    /**
     * Returns the first DataFlavor from the transferable that matches the flavors we
     * accept. Returns null if no compatible flavor is found.
     *
     * @param t the transferable that we want to check for compatibility.
     * @return the first supported plain text flavor, or null
     */
    public static DataFlavor getTextImportFlavor(Transferable t) {
        // Returns the first supported flavor in array order.
        for (DataFlavor plainFlavor : PLAIN_FLAVORS) {
            if (t.isDataFlavorSupported(plainFlavor)) {
                return plainFlavor;
            }
        }
        return null;
    }
}
