package com.lorvoria.editlive.java2.http.form;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.util.text.StringConstants;
import com.lorvoria.either.Option2;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;

/**
 * Writes multipart encoded http post bodies.
 */
public final class MultipartWriter {

    private final static Log log = LogFactory.getLog(MultipartWriter.class);

    /**
     * Part content must not contain CRLF followed by "--" and this value, or the receiver splits
     * the body there.
     */
    private static final byte[] boundary = encode("----------------314159265358979323846");

    private static final byte[] crlf = encode("\r\n");

    private static final byte[] quote = encode("\"");

    private static final byte[] dashes = encode("--");

    private static final byte[] contentDisposition = encode("Content-Disposition: form-data; name=");

    private static final byte[] contentTypeHeader = encode("Content-Type: ");

    private static final byte[] charsetParam = encode("; charset=");

    private static final byte[] filenameParam = encode("; filename=");

    /**
     * Encodes a string into bytes using the normal editlive encoding.
     * @param value a string to encode
     * @return a byte array of encoded text.
     */
    private static byte[] encode(final String value) {
        // Only checked when assertions are enabled.
        assert value != null;
        return value.getBytes(StringConstants.CHARSET);
    }

    private MultipartWriter() {
    }

    /**
     * Writes out a multipart http request body.
     * @param outputStream the stream to write to, closed afterwards.
     * @param parts a non empty list of parts, to include in the body.
     * @throws FormPostException when a problem writing to the stream occurs.
     */
    public static void writeMultipart(final OutputStream outputStream,
                                      final List<MultipartPart> parts) throws FormPostException {

        // An empty list is rejected before anything is written, and the stream is then left open.
        if (parts.size() <= 0) {
            throw new IllegalArgumentException();
        }

        // The stream is flushed and closed on every path, and any IOException, including one from
        // close, becomes a FormPostException whose detail is only in the log.
        try {
            try {
                outputStream.write(dashes);
                outputStream.write(boundary);
                outputStream.write(crlf);

                // With parts P1 and P2 and boundary X the body is "--X\r\n" P1 "\r\n--X\r\n" P2
                // "\r\n--X--\r\n"; only the last delimiter gets the trailing dashes.
                for (final Iterator<MultipartPart> i = parts.iterator(); i.hasNext();) {
                    writePart(outputStream, i.next());
                    outputStream.write(i.hasNext() ? crlf : dashes);
                }

                outputStream.write(crlf);

            } finally {
                outputStream.flush();
                outputStream.close();
            }
        } catch (IOException e) {
            MultipartWriter.log.error("Error posting http data", e);
            throw new FormPostException();
        }
    }

    /**
     * Write out a single part to a multipart body.
     * @param outputStream the stream to write to.
     * @param part the part to write to the stream.
     * @throws IOException when a problem with the stream is encountered.
     */
    private static void writePart(final OutputStream outputStream,
                                  final MultipartPart part) throws IOException {

        // Write content-disposition
        outputStream.write(contentDisposition);
        writeQuoted(outputStream, part.getName());
        for (final String fileName : part.getFilenames()) {
            outputStream.write(filenameParam);
            writeQuoted(outputStream, fileName);
        }
        outputStream.write(crlf);

        // Write content-type
        outputStream.write(contentTypeHeader);
        outputStream.write(encode(part.getContentType().getLabel()));
        final Option2<Charset> charsets = part.getCharsets();
        // The charset name is written unquoted, e.g. "; charset=UTF-8".
        for (final Charset charset : charsets) {
            outputStream.write(charsetParam);
            outputStream.write(encode(charset.name()));
        }
        outputStream.write(crlf);
        // The blank line ends the part headers; the content follows unmodified.
        outputStream.write(crlf);

        // Write content
        part.getWriter().accept(outputStream);

        // Write boundary
        outputStream.write(crlf);
        outputStream.write(dashes);
        outputStream.write(boundary);
    }

    /**
     * Write out a quoted part of a multipart body.
     * @param outputStream the stream to write to.
     * @param value the value to write out quoted.
     * @throws IOException when a stream error occurs.
     */
    private static void writeQuoted(final OutputStream outputStream, final String value) throws IOException {
        outputStream.write(quote);
        outputStream.write(encode(value));
        outputStream.write(quote);
    }
}
