/*
 * Turns the data held under one clipboard flavor into an HTML string for the editor pane, choosing
 * a path by mime type and content: plain text, Word or Excel HTML, or any other markup. On each
 * path the mode resolver picks an ImportMode for the pane, and importWith uses it to return null,
 * fall back to the transferable's plain text, or run that path's own importer. importData and
 * importWith call each other through that fallback. An empty or null result from any path is
 * returned as null.
 */
package com.lorvoria.editlive.java2.editor.clipboard.importer;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.apache.commons.logging.CollectionLogActions;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.EditorHtmlWriter;
import com.lorvoria.editlive.java2.editor.clipboard.flavor.PlainTextFlavors;
import com.lorvoria.editlive.java2.editor.clipboard.importer.converter.PlainTextConverter;
import com.lorvoria.editlive.java2.editor.pasteas.FlavorImportResolver;
import com.lorvoria.editlive.java2.editor.pasteas.ImportMode;
import com.lorvoria.editlive.java2.editor.wordhtml.WordHtmlCleaner;
import com.lorvoria.editlive.view.LorvoriaEditorPane;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.h.c.a.Validation;
import com.lorvoria.paste.PasteHelper;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

public class TransferableImporter
{
    static final Log log = LogFactory.getLog(TransferableImporter.class);

    /**
     * Chooses the ImportMode from the pane, a path key ("plainText", "wordImport", "excelImport"
     * or "htmlImport") and the flavor's mime type.
     */
    private final FlavorImportResolver modeResolver;
    private final EditorCommandHandler commandHandler;
    /**
     * Shared by the plain text branch and by the fallback in importWith when the transferable
     * offers no plain text flavor.
     */
    final PlainTextConverter plainTextConverter;

    final PasteHelper helper = new PasteHelper();

    public TransferableImporter(EditorCommandHandler commandHandler_)
    {
        this.modeResolver = new FlavorImportResolver(commandHandler_);
        this.commandHandler = commandHandler_;
        this.plainTextConverter = new PlainTextConverter(this.commandHandler);

    }

    /**
     * Import data from the transferable that matches with the given flavor as an html string.
     *
     * @param flavor to import the data for
     * @param representation of that flavor
     * @param convertee the editor pane
     * @param t transferable
     * @param wordHtmlCleaner the html cleaner
     * @return the converted html as a string buffer or null if not capable to convert this type
     */
    public final StringBuilder importData(final DataFlavor flavor, String representation, LorvoriaEditorPane convertee, final Transferable t, final WordHtmlCleaner wordHtmlCleaner)
    {

        String convertedHtml = null;
        String mimeType = flavor.getMimeType();

        if (mimeType.startsWith("text/plain"))
        {
            // The whole buffer is passed, from offset 0 to its full length; a null result from the
            // writer falls back to the unescaped representation.
            final char[] buffer = representation.toCharArray();
            final char[] escapedBuff = EditorHtmlWriter.replaceSpacesWithNbsp(buffer, 0, buffer.length, false, false);
            final String bufferString = (escapedBuff == null) ? representation : new String(escapedBuff);

            final ImportMode mode = modeResolver.resolve(convertee, "plainText", mimeType);

            // Any other mode gives an empty string, which the final check turns into a null
            // return.
            if(mode == ImportMode.PLAIN_TEXT)
            {
                convertedHtml = plainTextConverter.convert(bufferString);
            }
            else
            {
                convertedHtml = "";
            }
        }
        else if( representation.contains("<html")
                 && (representation.contains("xmlns:o=\"urn:schemas-microsoft-com:office:office\"")
                     || representation.contains("xmlns:x=\"urn:schemas-microsoft-com:office:excel\"")))
        {
            // Word is assumed unless the Excel namespace appears anywhere, so markup that declares
            // both the office and the excel namespaces is treated as Excel.
            final boolean isWord    = !representation.contains("urn:schemas-microsoft-com:office:excel");
            final String mode = (isWord ? "wordImport" : "excelImport");
            final ImportMode importMode = modeResolver.resolve(convertee, mode, mimeType);
            // Read now, outside the supplier; the cast requires the pane's document to be an
            // HTMLDocument.
            final boolean isXml = commandHandler.getConfig().isXMLOutput();
            final StyleSheet styleSheet = ((HTMLDocument)convertee.getDocument()).getStyleSheet();
            final Supplier<String> importer = new Supplier<String>()
            {
                public String get()
                {
                    // Starts as the full markup, head included, and is replaced by the cleaned
                    // body only in styled XHTML mode when the cleaner returns a result.
                    String input = representation;
                    StringBuilder htmlBuffer = null;
                    final String body = Word2Html.extractBody(representation);

                    if(importMode == ImportMode.WORD_STYLED_XHTML)
                    {
                        log.debug("Styled xhtml import initiated.");
                        htmlBuffer = wordHtmlCleaner.cleanAbleText(body, isWord);
                        if(htmlBuffer != null)
                        {
                            input = htmlBuffer.toString();
                        }
                    }

                    return helper.convert(input, isWord, isXml, styleSheet);
                }
            };

            // The supplier runs only if importWith resolves to a mode other than NONE or
            // PLAIN_TEXT.
            convertedHtml = importWith(importMode, importer, convertee, t, representation, wordHtmlCleaner);
        }
        else
        {
            // All that else.
            final ImportMode importMode = modeResolver.resolve(convertee, "htmlImport", mimeType);
            final Supplier<String> importer = new Supplier<String>()
            {
                public String get()
                {
                    if(importMode == ImportMode.WORD_STYLED_XHTML)
                    {
                        log.debug("Styled xhtml import initiated.");
                        final String body = Word2Html.extractBody(representation);
                        final StringBuilder htmlBuffer = wordHtmlCleaner.cleanAbleText(body, false);
                        // A null result from the cleaner is passed on, and importData returns null
                        // for it.
                        if(htmlBuffer == null) return null;
                        return htmlBuffer.toString();
                    }
                    else
                    {
                        // Modes other than styled XHTML keep only the body of the markup.
                        return EditorUtils.findBody(representation);
                    }
                }
            };
            convertedHtml = importWith(importMode, importer, convertee, t, representation, wordHtmlCleaner);
        }

        // Null and empty are treated alike, so callers get a single null value meaning nothing was
        // converted.
        if ((convertedHtml != null) && (!convertedHtml.isEmpty()))
        {
            return new StringBuilder(convertedHtml);
        }

        return null;
    }

    /**
     * Returns the converted html or null if cannot convert for some reason.
     *
     * @param importMode mode
     * @param importer importing action
     * @param ccrouter editor pane
     * @param t transferable
     * @param al all html string
     * @param wordHtmlCleaner cleaner
     * @return html or null
     */
    private String importWith(final ImportMode importMode, final Supplier<String> importer,
                              final LorvoriaEditorPane ccrouter, final Transferable t, final String al,
                              final WordHtmlCleaner wordHtmlCleaner)
    {

        // Built lazily and evaluated only in PLAIN_TEXT mode.
        final Supplier<String> plainer = new Supplier<String>()
        {
            public String get()
            {
                final DataFlavor flavor = PlainTextFlavors.findPlainTextFlavor(t);
                // With no plain text flavor, the original markup in al is run through the plain
                // text converter as it is.
                if(flavor == null)
                {
                    log.error("No plain text version available.");
                    return plainTextConverter.convert(al);
                }

                // Each flavor PlainTextFlavors can return has a text/plain mime type, so the
                // recursive importData call takes its first branch and does not come back here. If
                // that branch resolves to a mode other than PLAIN_TEXT, the empty result becomes
                // Validation.empty().
                return TransferableReader.readString(flavor, t).flatMap(new Function<String, Validation<String>>()
                {
                    public Validation<String> apply(String s)
                    {
                        // A failed read or an empty conversion is passed to the debug logging
                        // action, and the unconverted string al is returned in its place.
                        StringBuilder converted = importData(flavor, s, ccrouter, t, wordHtmlCleaner);

                        if(converted == null)
                        {
                            return Validation.empty();
                        }

                        return Validation.of(converted.toString());
                    }
                }).orElse(CollectionLogActions.debugEach(log)).getOrElse(al);
            }
        };


        // NONE means this flavor is not imported in the current mode; importData turns the null
        // into its own null return.
        if(importMode == ImportMode.NONE)
        {
            // This flavour not supported for whatever mode we are in.
            return null;
        }
        else if(importMode == ImportMode.PLAIN_TEXT)
        {
            return plainer.get();
        }
        else
        {
            return importer.get();
        }
    }
}
