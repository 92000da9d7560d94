/*
 * Reads the whole text of a transferable in the given flavor through the flavor's text reader and
 * returns it as a value; an unsupported flavor or an I/O error is logged and returned as a failure
 * instead of thrown.
 */
package com.lorvoria.editlive.java2.editor.paste;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.util.io.TextReaders;
import com.lorvoria.either.LoggedOptional;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * Reads a text stream obtained from the transferable, specified by the flavor given.
 */
public final class TextFlavorReader {
    private static final Log log = LogFactory.getLog(TextFlavorReader.class);

    /**
     * Only static methods are offered, so no instance is needed.
     */
    private TextFlavorReader() {}

    public static LoggedOptional<String> readText(DataFlavor flavor, Transferable transferable) {
        try {
            String content;
            // getReaderForText throws UnsupportedFlavorException when the transferable does not
            // offer this flavor or the flavor is not text.
            content = TextReaders.readAll(flavor.getReaderForText(transferable));
            return LoggedOptional.of(content);
        } catch (UnsupportedFlavorException e) {
            log.error("Clipboard flavor not supported.", e);
            return LoggedOptional.failure(e);
        } catch (IOException e) {
            log.error("IO error while dropping.", e);
            return LoggedOptional.failure(e);
        }
    }
}
