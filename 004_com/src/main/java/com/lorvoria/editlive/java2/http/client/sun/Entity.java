/*
 * Sends one file as a single multipart/form-data part over an output stream. The constructor keeps
 * the file, and send opens it through createInputStream. send then builds the part from the static
 * ASCII byte fragments, taking the form field name from getImageUploadFieldName and the file's own
 * name. It copies the file bytes after the headers and ends with the closing boundary. Subclasses
 * can override getImageUploadFieldName to change the field name.
 */
package com.lorvoria.editlive.java2.http.client.sun;

import org.apache.commons.httpclient.HttpConstants;
import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.http.HttpUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

/**
 * A request entity.
 */
public class Entity {
  private static final Log log = LogFactory.getLog(Entity.class);
  private final File file;
  /**
   * Per the multipart format, the request's Content-Type header must name this same boundary
   * string, or the server cannot find where the part starts and ends.
   */
  protected static final String BOUNDARY = "----------------314159265358979323846";
  protected static final byte[] BOUNDARY_BYTES = HttpConstants.getAsciiBytes(BOUNDARY);
  protected static final byte[] CRLF_BYTES = HttpConstants.getAsciiBytes("\r\n");
  protected static final byte[] QUOTE_BYTES = HttpConstants.getAsciiBytes("\"");
  protected static final byte[] EXTRA_BYTES = HttpConstants.getAsciiBytes("--");
  /**
   * The field name follows this prefix wrapped in QUOTE_BYTES, giving name="field".
   */
  protected static final byte[] CONTENT_DISPOSITION_BYTES = HttpConstants.getAsciiBytes("Content-Disposition: form-data; name=");
  protected static final byte[] CONTENT_TYPE_BYTES = HttpConstants.getAsciiBytes("Content-Type: ");
  protected static final byte[] CHARSET_BYTES = HttpConstants.getAsciiBytes("; charset=");
  protected static final byte[] CONTENT_TRANSFER_ENCODING_BYTES = HttpConstants.getAsciiBytes("Content-Transfer-Encoding: ");
  protected static final byte[] FILE_NAME_BYTES = HttpConstants.getAsciiBytes("; filename=");

  public Entity(File file) {
    this.file = file;
  }

  /**
   * Writes one multipart part: "--" BOUNDARY, the disposition and type headers, a blank line, the
   * file bytes, then "--" BOUNDARY "--". ProcessException is thrown when the file cannot be
   * opened, before anything is written, and when a write fails partway through. Both streams are
   * closed here, so outStream cannot be reused.
   */
  public void send(final OutputStream outStream, EditorCommandHandler edCommand, URL url) throws ProcessException {
    final FileInputStream fileInputStream = createInputStream();

    try {
      outStream.write(EXTRA_BYTES);
      outStream.write(BOUNDARY_BYTES);
      outStream.write(CRLF_BYTES);
      outStream.write(CONTENT_DISPOSITION_BYTES);
      outStream.write(QUOTE_BYTES);
      // The field name comes from the editor command handler, so different commands can post under
      // different form fields.
      final byte[] formFieldNameBytes = HttpConstants.getAsciiBytes(getImageUploadFieldName(edCommand));
      outStream.write(formFieldNameBytes);
      outStream.write(QUOTE_BYTES);
      outStream.write(FILE_NAME_BYTES);
      outStream.write(QUOTE_BYTES);
      // File.getName drops the directory, so only the bare file name reaches the server.
      final byte[] fileNameBytes = HttpConstants.getAsciiBytes(file.getName());
      outStream.write(fileNameBytes);
      outStream.write(QUOTE_BYTES);
      outStream.write(CRLF_BYTES);

      // The type is fixed whatever the file holds, so the server receives every upload as raw
      // bytes.
      final byte[] contentTypeBytes = HttpConstants.getAsciiBytes("application/octet-stream");
      outStream.write(CONTENT_TYPE_BYTES);
      outStream.write(contentTypeBytes);
      outStream.write(CRLF_BYTES);

      //no character set or transfer encoding needs to go here.

      outStream.write(CRLF_BYTES);
      // The CRLF just written leaves an empty line that ends the header block, so the file bytes
      // begin right after it.
      HttpUtils.copyFromStreamToStream(fileInputStream, outStream);
      // Under the multipart format this CRLF belongs to the closing delimiter, not to the file
      // data.
      outStream.write(CRLF_BYTES);
      outStream.write(EXTRA_BYTES);
      outStream.write(BOUNDARY_BYTES);
      // The trailing "--" marks this as the final part, so nothing more may follow in this body.
      outStream.write(EXTRA_BYTES);
      outStream.write(CRLF_BYTES);
    } catch (IOException e) {
      log.error("Failed to write to stream when posting data from '" + file.getAbsolutePath() + "'.", e);
      // Only the log keeps the IOException, so callers see a bare ProcessException with no cause.
      throw new ProcessException();
    } finally {
      try {
        fileInputStream.close();
        // Flushing before close pushes any buffered part bytes out to the connection.
        outStream.flush();
        outStream.close();
      } catch (IOException e1) {
        log.warn("Failed to close input and output streams from '" + file.getAbsolutePath() + "' to '" + url + "'.", e1);
      }
    }
  }

  /**
   * This runs before the try block in send, so a missing file throws with nothing written and
   * outStream left open.
   */
  private FileInputStream createInputStream() throws ProcessException {
    final FileInputStream fileInputStream;
    try {
      fileInputStream = new FileInputStream(file);
    } catch (FileNotFoundException e) {
      log.error("Could not find file '" + file.getAbsolutePath() + "' for entity.", e);
      throw new ProcessException();
    }
    return fileInputStream;
  }

  /**
   * This is an override hook, and by default the name comes from HttpUtils.
   */
  protected String getImageUploadFieldName(EditorCommandHandler edCommand) {
    return HttpUtils.getUploadFieldName(edCommand);
  }

}
