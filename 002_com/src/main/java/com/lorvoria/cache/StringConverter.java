package com.lorvoria.cache;

import com.lorvoria.editlive.util.core.XmlEncodings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.Charset;

/**
 * ContentConverter that converts a byte stream to a java.lang.String object using the specified
 * encoding, optionally overridden by the encoding declared in xml content.
 */
public class StringConverter implements ContentConverter<String> {

  private static final long serialVersionUID = -1808929386599304798L;

  private String charset;

  private boolean detectXmlCharset;

  /**
   * Constructs a new StringConverter using UTF-8.  If detectXmlCharSets is true then xml documents
   * specifying an encoding will be an overriding factor on determining what encoding to load the xml with.
   *
   * @param detectXmlCharSets whether xml charset detection will override communicated charsets
   */
  public StringConverter(boolean detectXmlCharSets) {
    this("UTF-8", detectXmlCharSets);
  }

  /**
   * Constructs a StringConverter based on the supplied charSet and whether xml overrides
   * should be enabled.
   *
   * @param charSet          the charset to use as the initial encoding for the text content.
   * @param detectXmlCharSet whether xml charset detection will override communicated charsets
   */
  public StringConverter(String charSet, boolean detectXmlCharSet) {
    this.charset = charSet;
    this.detectXmlCharset = detectXmlCharSet;
  }

  public String convert(InputStream stream) throws IOException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    byte[] b = new byte[1024];
    int bytesRead = 0;

    // Reads until read returns -1 at end of stream. A zero-byte read just loops again.
    while ((bytesRead = stream.read(b)) >= 0) {
      baos.write(b, 0, bytesRead);
    }

    b = baos.toByteArray();

    // The first decode uses the configured charset so the XML declaration can be read. An unknown
    // charset name throws UnsupportedEncodingException, which is an IOException.
    String s = new String(b, charset);
    if (detectXmlCharset) {
      Charset xmlCharset = XmlEncodings.detectCharset(s);

      // Re-Convert.
      if (!xmlCharset.toString().equals(charset)) {
        // The same bytes are decoded again only when the detected charset name differs from the
        // configured one, e.g. ISO-8859-1 against UTF-8.
        s = new String(b, 0, b.length, xmlCharset);
      }
    }
    return s;
  }

  /**
   * Retrieve the charset currently used to implement this converter.
   *
   * @return the charset currently used by the converter
   */
  public String getCharset() {
    return charset;
  }

  /**
   * Set the charset used to implement this converter.
   *
   * @param charset the charset to use.
   */
  public void setCharset(String charset) {
    this.charset = charset;
  }

  /**
   * Serialized fields; their values are written and read by writeObject and readObject.
   */
  private final String _charset = null;
  /**
   * These two fields only name the serialized form. The working state lives in charset and
   * detectXmlCharset.
   */
  private final boolean _detectXmlCharset = false;

  /*
   * Serialization methods, uses named fields to store meaningful data.
   */
  private static final transient String CHARSET_SERIALISED_NAME = "_charset";
  private static final transient String DETECT_CHARSET_SERIALIZED_NAME = "_detectXmlCharset";

  private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
    ObjectInputStream.GetField getField = ois.readFields();
    // If a stream lacks a field, charset becomes null and detection becomes false.
    this.charset = (String) getField.get(CHARSET_SERIALISED_NAME, null);
    this.detectXmlCharset = getField.get(DETECT_CHARSET_SERIALIZED_NAME, false);
  }

  /**
   * Values are written under the names _charset and _detectXmlCharset, and readObject reads the
   * same names, so both methods must change together.
   */
  private void writeObject(ObjectOutputStream oos) throws IOException {
    ObjectOutputStream.PutField putFields = oos.putFields();
    putFields.put(CHARSET_SERIALISED_NAME, this.charset);
    putFields.put(DETECT_CHARSET_SERIALIZED_NAME, this.detectXmlCharset);
    oos.writeFields();
  }
}
