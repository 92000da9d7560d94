/*
 * Reads a stream fully into bytes and decodes them as a String in the configured charset, UTF-8 by
 * default. When XML detection is on, it decodes once, asks EditorCommandHandler for the charset
 * the text declares, and decodes again if that differs. Custom readObject and writeObject store
 * the two settings under the names _charset and _detectXmlCharset.
 */
package com.lorvoria.cache;

import com.lorvoria.editlive.common.EditorCommandHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class StringConverter implements ContentConverter {
    
    static final long serialVersionUID = 1128684167L;
    
    private String charset;
    private boolean detectXmlCharset;
    
    public StringConverter(boolean detectXmlCharset) {
        this("UTF-8", detectXmlCharset);
    }

    public StringConverter(String charset, boolean detectXmlCharset) {
        this.charset = charset;
        this.detectXmlCharset = detectXmlCharset;
    }

    public Object convert(InputStream data) throws IOException {
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        // read returns -1 at end of stream, which ends the loop; a read of 0 bytes just loops
        // again.
        int count = data.read(b);
        while (count >= 0) {
            s.write(b, 0, count);
            count = data.read(b);
        }
        byte[] bytes = s.toByteArray();
        // A charset name the platform does not support throws UnsupportedEncodingException, an
        // IOException.
        String result = new String(bytes, charset);
        if (detectXmlCharset) {
            String declaredCharset = EditorCommandHandler.detectXMLCharset(result);
            // The comparison is case-sensitive, so a declared "utf-8" against "UTF-8" still causes
            // a second decode of the same bytes.
            if (!declaredCharset.equals(charset)) {
                result = new String(bytes, declaredCharset);
            }
        }
        return result;
    }

    public String getCharset() {
        return charset;
    }
    
    public void setCharset(String charset) {
        this.charset = charset;
    }
    
    //for backwards compatability with old serialization ids
    private final String _charset = null;
    private final boolean _detectXmlCharset = false;
    //for backwards compatability with old serialization ids
    private static final transient String CHARSET_SERIALISED_NAME = "_charset";
    private static final transient String DETECT_CHARSET_SERIALIZED_NAME = "_detectXmlCharset";
    /**
     * Reads the stream's fields by name into the live fields; a name the stream lacks yields null
     * or false.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException  {
        ObjectInputStream.GetField fields = in.readFields();
        charset = (String)fields.get(CHARSET_SERIALISED_NAME, null);
        detectXmlCharset = fields.get(DETECT_CHARSET_SERIALIZED_NAME, false);
    }
    /**
     * Writes charset and detectXmlCharset under the underscore names, so they line up with the
     * names readObject looks up.
     */
    private void writeObject(ObjectOutputStream out) throws IOException  {
        ObjectOutputStream.PutField fields = out.putFields();
        fields.put(CHARSET_SERIALISED_NAME, charset);
        fields.put(DETECT_CHARSET_SERIALIZED_NAME, detectXmlCharset);
        out.writeFields();
    }
}
