package com.lorvoria.editlive.java2.editor.clipboard.flavor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

@SuppressWarnings({"JavaDoc"})
public final class PlainTextFlavors
{
    private static final Log log = LogFactory.getLog(PlainTextFlavors.class);

    /** Plain text flavors in order of preference */
    private static final DataFlavor[] plainTextFlavors = new DataFlavor[3];

    // The array order is the preference order: String first, then Reader, then a unicode
    // InputStream.
    static
    {
        try
        {
            plainTextFlavors[0] = new DataFlavor("text/plain;class=java.lang.String");
            plainTextFlavors[1] = new DataFlavor("text/plain;class=java.io.Reader");
            plainTextFlavors[2] = new DataFlavor("text/plain;charset=unicode;class=java.io.InputStream");
        }
        catch(ClassNotFoundException e)
        {
            log.error("Failed to create plain text flavors.", e);
        }
    }

    private PlainTextFlavors()
    {
    }

    /**
     * Try get the best possible plain text flavor from the given transfer.
     *
     * @param t the transferable to search
     * @return the first supported plain text flavor, or null if there is none
     */
    public static DataFlavor findPlainTextFlavor(Transferable t)
    {
        // Returns the first supported flavor in array order. Returns null when none is supported,
        // so callers must check.
        for(DataFlavor flavor : plainTextFlavors)
        {
            if (t.isDataFlavorSupported(flavor))
            {
                return flavor;
            }
        }
        return null;
    }
}
