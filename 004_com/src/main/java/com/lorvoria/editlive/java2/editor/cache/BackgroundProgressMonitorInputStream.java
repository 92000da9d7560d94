/*
 * Wraps an input stream to count bytes as they are read and pass each new running total to a
 * BackgroundProgressMonitor. Closing the stream disposes the monitor's dialog before the wrapped
 * stream is closed.
 */
package com.lorvoria.editlive.java2.editor.cache;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.ProgressMonitor;

public class BackgroundProgressMonitorInputStream extends FilterInputStream {

    private final BackgroundProgressMonitor progressMonitor;
    /**
     * Running total, read and written only under this object's lock.
     */
    private long bytesRead;

    public BackgroundProgressMonitorInputStream(InputStream in, BackgroundProgressMonitor monitor) {
        super(in);
        progressMonitor = monitor;
    }

    public int read(byte b[], int off, int len) throws IOException {
        int nread;
        nread = super.read(b, off, len);
        // End of stream (-1) and zero-byte reads leave the total as it was.
        if (nread > 0) {
            incrementBytesRead(nread);
        }
        return nread;
    }

    public int read() throws IOException {
        int readByte = super.read();
        if (readByte >= 0) {
            incrementBytesRead(1);
        }
        return readByte;
    }

    public boolean markSupported() {
        return false;
    }

    public void close() throws IOException {
        // The monitor is disposed first, so its dialog is still queued for disposal when closing
        // the wrapped stream throws.
        progressMonitor.dispose();
        super.close();
    }

    public ProgressMonitor getProgressMonitor() {
        return null;
    }

    private synchronized void incrementBytesRead(int bytesAdded) {
        bytesRead += bytesAdded;
        // The monitor gets the full long total and caps it at Integer.MAX_VALUE itself.
        progressMonitor.setValue(bytesRead);
    }

    public synchronized long getBytesRead() {
        return bytesRead;
    }

}
