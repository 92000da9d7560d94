package com.lorvoria.editlive.java2.editor.download;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream that keeps track of the number of bytes read.
 * When the stream is closed it will dismiss the progress dialog.
 */
public final class CountingInputStream extends FilterInputStream {

    /**
     * This is the progress dialog that is informed of new bytes read.
     */
    private final ProgressDialog progressDialog;
    /**
     * The number of bytes read so far.
     */
    private long count;

    /**
     * Construct a new CountingInputStream
     *
     * @param input          the stream to pass calls to.
     * @param progressDialog the dialog that should be informed of the bytes read.
     */
    public CountingInputStream(final InputStream input, final ProgressDialog progressDialog) {
        super(input);
        this.progressDialog = progressDialog;
    }


    @Override
    public final int read(final byte[] bytes, final int off, final int len) throws IOException {
        final int result;
        // Only positive counts are added, so -1 at end of stream or 0 from a zero-length read
        // leaves the total unchanged.
        if ((result = super.read(bytes, off, len)) > 0) {
            addBytes(result);
        }
        return result;
    }


    @Override
    public final int read() throws IOException {
        final int result;
        // Any byte value from 0 to 255 counts as one byte; -1 marks end of stream.
        if ((result = super.read()) >= 0) {
            addBytes(1);
        }
        return result;
    }


    @Override
    public final void close() throws IOException {
        // The dialog is dismissed first, so it still closes if closing the wrapped stream throws.
        progressDialog.dismiss();
        super.close();
    }

    /**
     * Mark and reset are not supported by this stream.
     *
     * @return false always
     */
    @Override
    public final boolean markSupported() {
        // A reset would replay bytes already counted, so mark support is refused.
        return false;
    }

    /**
     * Add number of bytes to the running total and notify the progress dialog of the progress.
     *
     * @param extraCount the number of extra bytes to be added
     */
    private synchronized void addBytes(final int extraCount) {
        // The dialog gets the running total, not the increment: reads of 4096 then 1000 report
        // 4096, then 5096.
        count += extraCount;
        progressDialog.updateProgress(count);
    }

}
