package com.lorvoria.editlive.java2.editor.transfer;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.util.core.ExceptionUtils;
import com.lorvoria.either.Option2;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

/**
 * Utilities for reading clipboard contents
 */
public final class ClipboardUtil {

    private static final Log log = LogFactory.getLog(ClipboardUtil.class);

    private ClipboardUtil() { }

    /**
     * Determine if the system clipboard contains data that can be pasted.
     *
     * @return true if the clipboard appears to contain data useable by the editor.
     */
    public static synchronized boolean canPaste() {
        // Only string-readable content counts; clipboard data in other flavors reports false.
        return hasStringFlavor(getSystemClipboard());
    }

    /**
     * Test whether the given clipboard contains a string data flavour.
     *
     * @param clipboard the clipboard to inspect.
     * @return true if the clipboard content is readable as a string. False otherwise. False is also returned if a
     *         ClassFormatError is encountered.
     */
    private static boolean hasStringFlavor(final Clipboard clipboard) {
        try {
            final Transferable contents = clipboard.getContents(null);
            // An empty clipboard may return null contents, which reports false.
            if (contents == null) {
                return false;
            }
            return contents.isDataFlavorSupported(DataFlavor.stringFlavor);
        } catch (final ClassFormatError e) {
            // Only errors that rethrowIfUnsafe lets through are logged and turned into false.
            ExceptionUtils.rethrowIfUnsafe(e);
            log.debug("ClassFormatError attempting to read clipboard data for context menu, paste is disabled");
        }
        return false;
    }

    public static synchronized Option2<Transferable> getContentsAsync() {
        // A null clipboard content becomes an empty option.
        return Option2.ofNullable(readContents(getSystemClipboard()));
    }

    private static synchronized Transferable readContents(final Clipboard clipboard) {
        return clipboard.getContents(null);
    }

    /**
     * All methods lock the class, so clipboard access from these helpers is serialized.
     */
    public static synchronized Clipboard getSystemClipboard() {
        // Toolkit throws HeadlessException here in a headless environment.
        return Toolkit.getDefaultToolkit().getSystemClipboard();
    }

}
