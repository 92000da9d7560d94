/*
 * Writes parts with MultipartWriter.writeMultipart into an in-memory stream that notes its
 * closing, and compares the exact text: each part opens with -- and the boundary, gives
 * Content-Disposition and Content-Type headers, a blank line and its content, and the body ends
 * with the boundary followed by --. It also checks that a failing content writer surfaces as
 * FormPostException with the stream closed, and that an empty part list is refused.
 */
package com.lorvoria.editlive.java2.http.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import com.lorvoria.either.Option2;
import com.lorvoria.functional.fn.ThrowingConsumer;

/**
 * The body of a multipart form post, as the image upload and form submission send it.
 */
public class MultipartWriterTest {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * The boundary is not passed to the writer, so the expected text must repeat it exactly.
     */
    private static final String BOUNDARY = "----------------314159265358979323846";

    private static final class ClosingStream extends ByteArrayOutputStream {
        boolean closed;

        @Override
        public void close() {
            closed = true;
        }
    }

    @Test
    public void partsAreFramedByTheBoundaryAndTheLastOneClosesIt() throws Exception {
        final ClosingStream out = new ClosingStream();
        MultipartWriter.writeMultipart(out, Arrays.asList(
            MultipartPart.create("text", ContentType.text_plain, Option2.<String>none(), Option2.some(UTF8),
                new TextContentWriter("caf\u00e9", UTF8)),
            MultipartPart.create("file", ContentType.application_octet_stream, Option2.some("a.png"), Option2.<Charset>none(),
                new TextContentWriter("PNG", UTF8))));
        // charset appears only for the part given some(UTF8) and filename only for the part given
        // some name; CRLF ends each part's content before the next boundary line.
        final String expected = "--" + BOUNDARY + "\r\n"
            + "Content-Disposition: form-data; name=\"text\"\r\n"
            + "Content-Type: text/plain; charset=UTF-8\r\n\r\n"
            + "caf\u00e9\r\n--" + BOUNDARY + "\r\n"
            + "Content-Disposition: form-data; name=\"file\"; filename=\"a.png\"\r\n"
            + "Content-Type: application/octet-stream\r\n\r\n"
            + "PNG\r\n--" + BOUNDARY + "--\r\n";
        assertEquals(expected, new String(out.toByteArray(), UTF8));
        assertTrue(out.closed);
    }

    @Test
    public void aFailingPartBecomesAFormPostExceptionAndTheStreamIsStillClosed() {
        final ClosingStream out = new ClosingStream();
        final ThrowingConsumer<OutputStream, IOException> broken = new ThrowingConsumer<OutputStream, IOException>() {
            public void accept(final OutputStream o) throws IOException {
                throw new IOException("disk gone");
            }
        };
        try {
            MultipartWriter.writeMultipart(out, Collections.singletonList(
                MultipartPart.create("f", ContentType.application_octet_stream, Option2.<String>none(), Option2.<Charset>none(), broken)));
            fail();
        }
        catch(FormPostException expected) {
            assertTrue(out.closed);
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void anEmptyBodyIsRefused() throws Exception {
        MultipartWriter.writeMultipart(new ByteArrayOutputStream(), Collections.<MultipartPart>emptyList());
    }
}
