package com.lorvoria.editlive.java2.editor.hyperlink;

import com.lorvoria.functional.function.Function;
import com.lorvoria.either.Option2;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.BufferedReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Read the URL from the clipboard if possible.
 */
final class ClipboardUrlReader implements Function<Transferable, Option2<String>> {
    /**
     * Read the first line of text from the clipboard contents and return it
     * if it is a valid url.
     */
    private static Option2<String> readClipboardUrl(Transferable clipContents) {
        HyperlinkDialog.log.debug("got clipContents");
        try {
            // Clipboard contents with no plain-text flavor throw UnsupportedFlavorException, which
            // is caught below.
            BufferedReader reader = new BufferedReader(DataFlavor.stringFlavor.getReaderForText(clipContents));
            try{
                // Only the first line is checked and returned. Text after the first line break is
                // ignored.
                String url = reader.readLine();
                try {
                    // The URL object is built only to validate the text. The string is returned
                    // exactly as read, not in a normalised form.
                    new URL(url);
                } catch (MalformedURLException ex) {
                    // this should happen if it's not a URL at all
                    HyperlinkDialog.log.debug("Malformed URL reading clipboard, not setting default hyperlink");
                    return Option2.none();
                }
                HyperlinkDialog.log.debug("Using clipboard URL as default hyperlink");
                return Option2.some(url);
            } finally {
                // Closed in finally so the reader is released on the early return as well.
                reader.close();
            }
        } catch (IOException ex) {
            HyperlinkDialog.log.debug("I/O Error reading clipboard for hyperlink dialog.", ex);
        } catch (UnsupportedFlavorException ex) {
            HyperlinkDialog.log.debug("Unsupported Flavor reading clipboard for hyperlink dialog.", ex);
        }
        // Read and flavor failures are logged at debug level only and yield none, just like text
        // that is not a URL.
        return Option2.none();
    }

    /**
     * Apply this function. In particular, read the url from the clipboard.
     */
    @Override
    public final Option2<String> apply(Transferable t) {
        return readClipboardUrl(t);
    }
}
