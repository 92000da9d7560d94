/*
 * Offers pasted RTF as HTML or plain-text strings by copying the source RTF into a UTF-8 temp file
 * and running the textutil command at /usr/bin on it. getTransferData maps the requested flavor to
 * a textutil target format. convertWithTextutil copies the RTF on a separate thread and joins it,
 * then reads the command's standard output and, for HTML, applies the fixed replacements. The temp
 * file is deleted afterwards. tempFile and writerThread are instance fields set on each
 * conversion, so calls that overlap on one instance share them.
 */
package com.lorvoria.editlive.plugins.rtfpaste;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.components.ComponentFactory;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;

/**
 * Converts pasted RTF into HTML or plain text using the textutil command.
 */
public class RtfPasteTransferable implements Transferable {

    private static final Log log = LogFactory.getLog(RtfPasteTransferable.class);

    private final DataFlavor htmlFlavor;
    private final DataFlavor textFlavor;
    private final DataFlavor rtfFlavor;
    /**
     * Source clipboard contents, read through rtfFlavor's text reader; it is package-visible.
     */
    final Transferable sourceTransferable;

    /**
     * These {pattern, replacement} pairs are applied in order to HTML output only. The first
     * element goes to String.replaceAll, so it is read as a regular expression.
     */
    private static final String[][] REPLACEMENTS = new String[][] {
            {"<html>", "<html urn:schemas-microsoft-com:office:office=''>"},
            {"<br></p>", "</p>"}
    };
    private File tempFile;
    private Thread writerThread;

    /**
     * ClassNotFoundException is declared because DataFlavor(String) declares it for the
     * representation class named in the MIME string.
     */
    public RtfPasteTransferable(DataFlavor rtfFlavor, Transferable sourceTransferable) throws ClassNotFoundException {
        this.rtfFlavor = rtfFlavor;
        this.sourceTransferable = sourceTransferable;
        this.htmlFlavor = new DataFlavor("text/html; class=java.lang.String");
        this.textFlavor = new DataFlavor("text/plain; class=java.lang.String");
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        // Only the two converted flavors are offered; the RTF flavor itself is not.
        return htmlFlavor.equals(flavor) || textFlavor.equals(flavor);
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[]{htmlFlavor, textFlavor};
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        String targetFormat;
        // Example: a request for htmlFlavor sets targetFormat to "html". That value is passed to
        // textutil's -convert option and also turns on the replacements.
        if (flavor.equals(htmlFlavor)) {
            targetFormat = "html";
        } else if (flavor.equals(textFlavor)) {
            targetFormat = "txt";
        } else {
            throw new UnsupportedFlavorException(flavor);
        }

        String result = convertWithTextutil(targetFormat); // Can return null.

        // The null and exists checks cover a failure before any temp file was created, and a file
        // that is already gone.
        if (tempFile != null && tempFile.exists()) {
            tempFile.delete();
        }
        return result;
    }

    private String convertWithTextutil(String targetFormat) {
        try {
            OutputStreamWriter fileWriter;
            // The temp file holds the raw RTF text, and textutil reads it by path.
            File file = File.createTempFile("acmeClipboard", ".txt");
            this.tempFile = file;
            FileOutputStream fos = new FileOutputStream(file);
            fileWriter = new OutputStreamWriter(fos, "UTF-8");

            // The copy runs on its own thread, but the join below blocks until it ends, so
            // textutil reads a file that is already written and closed. If the join is
            // interrupted, the interrupt flag is restored and conversion carries on.
            writerThread = new Thread() {
                @Override
                public final void run() {
                    try {
                        Reader reader = rtfFlavor.getReaderForText(sourceTransferable);
                        BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
                        try {
                            int c;
                            char[] buffer = new char[1024];
                            // The text is copied in 1024-char chunks until read returns -1.
                            // Closing the BufferedWriter also closes fileWriter and the
                            // FileOutputStream beneath it.
                            c = reader.read(buffer);
                            while (c >= 0) {
                                bufferedWriter.write(buffer, 0, c);
                                c = reader.read(buffer);
                            }
                            bufferedWriter.flush();
                        } finally {
                            bufferedWriter.close();
                        }
                        reader.close();
                    } catch (Exception e) {
                        log.error("Error getting reader from TextUtil.", e);
                    }
                }
            };
            writerThread.start();
            try {
                writerThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }

            if (log.isDebugEnabled())
                log.debug("Converting with textutil using target format " + targetFormat + " with temp file " + tempFile.getAbsolutePath());

            // -stdout sends the converted document to the process output instead of a file. Both
            // encodings are UTF-8 to match the temp file and the reader below.
            String[] args = {"/usr/bin/textutil", "-convert", targetFormat, "-stdout", "-encoding", "UTF-8", "-inputencoding", "UTF-8", tempFile.getAbsolutePath()};
            Process p = Runtime.getRuntime().exec(args);
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));

            StringBuilder result = new StringBuilder();
            String line;
            try {
                // readLine strips \n, \r and \r\n, and each line is rejoined with '\n'. Output is
                // therefore normalized to '\n', and any non-empty result ends with a newline.
                line = in.readLine();

                while (line != null) {
                    result.append(line);
                    result.append('\n');
                    line = in.readLine();
                }
            } finally {
                // The streams are closed and the process destroyed even when reading fails.
                in.close();
                p.getOutputStream().close();
                p.getErrorStream().close();
                p.destroy();
            }

            String stringResult = result.toString();
            if ("html".equals(targetFormat)) {
                // For html replace things.
                for (String[] replacement : REPLACEMENTS) {
                    stringResult = stringResult.replaceAll(replacement[0], replacement[1]);
                }
            }
            return stringResult;
        } catch (IOException e) {
            ComponentFactory.showError(Languages.getString(1706));
            log.error("IOException converting text.", e);
        }
        return null;
    }

}
