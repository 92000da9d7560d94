/*
 * Offers RTF clipboard or drag data as HTML or plain text strings by converting it with the
 * textutil command. Each getTransferData call writes the RTF to a new temporary file on a worker
 * thread and joins that thread. It then runs textutil on the file with output to standard output,
 * reads the result as UTF-8, applies HTML cleanup when HTML was asked for, and deletes the file.
 * The temp file and thread fields are overwritten on every call.
 */
package com.lorvoria.editlive.plugins.rtfpaste;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

public class RtfConvertingTransferable implements Transferable {

    private static final Log log = LogFactory.getLog(RtfConvertingTransferable.class);

    /**
     * The two flavors offered to consumers; the RTF flavor is used only to read the wrapped data.
     */
    private final DataFlavor _htmlFlavor;
    private final DataFlavor _plainFlavor;
    final Transferable _transferable;
    private final DataFlavor _rtfFlavor;
    
    /**
     * Pattern and replacement pairs, applied in order with replaceAll to HTML output. The second
     * pair removes a classed paragraph that holds only a line break, so <p class="p1"><br></p>
     * becomes empty.
     */
    private static final String[][] HTML_CLEANUP_REGEX = new String[][] {
            { "<html>", "<html urn:schemas-microsoft-com:office:office=''>" },
            {"(<p class=\"[^\"]+\">)<br></p>", ""}
    };

    Thread _thread;
    private File clipboardOutputFile;

    public RtfConvertingTransferable(DataFlavor rtfFlavor, Transferable transferable) throws ClassNotFoundException {
        this._rtfFlavor = rtfFlavor;
        this._transferable = transferable;

        // Supported Export Types:
        _htmlFlavor = new DataFlavor("text/html; class=java.lang.String");
        _plainFlavor = new DataFlavor("text/plain; class=java.lang.String");
    }


    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return _htmlFlavor.equals(flavor) || _plainFlavor.equals(flavor);
    }

    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] { _htmlFlavor, _plainFlavor };

    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        String targetFormat;
        // The strings html and txt are passed to textutil as its -convert target.
        if (flavor.equals(_htmlFlavor)) {
            targetFormat = "html";
        } else if (flavor.equals( _plainFlavor)) {
            targetFormat = "txt";
        } else
            throw new UnsupportedFlavorException(flavor);


        // Null when the conversion hit an IOException, and that null is then returned as the
        // transfer data.
        String output = convertToFormat(targetFormat);

        // The file is deleted only after the output has been read in full and the reader closed.
        if (clipboardOutputFile != null && clipboardOutputFile.exists()) {
            clipboardOutputFile.delete();
        }

        return output;
    }


    private String convertToFormat(String targetFormat) {
        try {

            final BufferedReader result = getReaderFromTextUtil(targetFormat);

            StringBuffer convertedHTML = new StringBuffer();
            String currentLine;
            try {
                currentLine = result.readLine();
                while (currentLine != null) {
                    // readLine strips line endings, so every line, the last one included, ends
                    // with a single newline.
                    convertedHTML.append(currentLine).append("\n");
                    currentLine = result.readLine();
                }
            } finally {
                result.close();
            }

            currentLine = convertedHTML.toString();

            if (targetFormat.equals("html")) {
                for (int i = 0; i < HTML_CLEANUP_REGEX.length; i++) {
                    String[] cleanup = HTML_CLEANUP_REGEX[i];
                    currentLine =   currentLine.replaceAll( cleanup[0], cleanup[1]);
                }
            }
            return  currentLine;
        } catch (IOException e) {
            // The IOException is logged and null returned rather than thrown to the caller.
            log.error("IOException converting text.", e);
        }

        return null;
    }

    BufferedReader getReaderFromTextUtil(String targetFormat) throws IOException {
        // create temp file
    	clipboardOutputFile = File.createTempFile("lorvoriaClipboard", ".txt");
        // The RTF is written on its own thread, which finishes before textutil is launched on the
        // same file.
        startWriterThread(clipboardOutputFile);
        try {
            // If interrupted, the thread's interrupt flag is restored and textutil is still
            // started.
            _thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Process process = createProcess(targetFormat, clipboardOutputFile);

        // Decoded as UTF-8, matching the -encoding option passed to textutil.
        return new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));        
    }
    

    private void startWriterThread(final File clipboardTemp) throws FileNotFoundException,
            UnsupportedEncodingException {
        // The streams are opened on the calling thread, so a file error is thrown to the caller
        // before the thread starts.
        final FileOutputStream fos = new FileOutputStream(clipboardTemp);
        final BufferedWriter input = new BufferedWriter(new OutputStreamWriter(fos, "UTF-8"));
        _thread = new Thread() {
            public void run() {
                Reader rtfData = null;
                try {
                    // The worker copies the RTF text in chunks of 1024 characters until read
                    // returns -1. Failures are logged, not rethrown, and closing the writer also
                    // closes the file stream.
                    rtfData = _rtfFlavor.getReaderForText(_transferable);
                    char[] buffer = new char[1024];
                    int read = rtfData.read(buffer);
                    while (read >= 0) {
                        input.write(buffer, 0, read);
                        read = rtfData.read(buffer);
                    }
                    input.flush();
                } catch (Exception e) {
                    log.error("Error getting reader from TextUtil.", e);
                } finally {
                    try {
                        if (rtfData != null) {
                            rtfData.close();
                        }
                        input.close();
                    } catch (IOException e) {
                        log.error("Error closing clipboard data.", e);
                    }
                }
            }
        };
        _thread.start();
    }

    protected Process createProcess(String targetFormat, File tempFile) throws IOException {
    	if (log.isDebugEnabled()) {
                    log.debug("Converting with textutil using target format " + targetFormat +
                              " with temp file " + tempFile.getAbsolutePath());
    	}

        // Passed as an argument array with no shell, so a temp path with spaces stays one
        // argument; input and output are both UTF-8.
        String[] params = {
                "/usr/bin/textutil",
                "-convert",
                targetFormat,
                "-stdout",
                "-encoding",
                "UTF-8",
                "-inputencoding",
                "UTF-8",
                tempFile.getAbsolutePath()
                };
        return Runtime.getRuntime().exec(params);
    }
}
