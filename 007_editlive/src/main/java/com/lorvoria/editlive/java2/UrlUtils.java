package com.lorvoria.editlive.java2;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.BitSet;

/**
 * Utilities used for URL/URI resolution, encoding and decoding.
 */

public class UrlUtils {

    /**
     * Uppercase digits indexed by a 4-bit value, so encoded output always uses uppercase hex. For
     * example, byte 0xE9 becomes "%E9".
     */
    private static final char[] HEX_DIGITS =
    {'0','1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    private static final BitSet ALPHA = new BitSet(256);      // Alpha characters
    static {
        for (int i = 'a'; i <= 'z'; i++) {
            ALPHA.set(i);
        }
        for (int i = 'A'; i <= 'Z'; i++) {
            ALPHA.set(i);
        }
    }

    private static final BitSet ALPHA_NUMERIC = new BitSet(256);      // Alpha Numeric characters
    static {
        ALPHA_NUMERIC.or(ALPHA);
        for (int i = '0'; i <= '9'; i++) {
            ALPHA_NUMERIC.set(i);
        }
    }

    private static final BitSet RESERVED = new BitSet(256);  // reserved
    static {
        RESERVED.set(';');
        RESERVED.set('/');
        RESERVED.set('?');
        RESERVED.set(':');
        RESERVED.set('@');
        RESERVED.set('&');
        RESERVED.set('=');
        RESERVED.set('+');
        RESERVED.set('$');
        RESERVED.set(',');
    }

    private static final BitSet UNRESERVED_MARK = new BitSet(256);  // mark
    static {
        UNRESERVED_MARK.set('-');
        UNRESERVED_MARK.set('_');
        UNRESERVED_MARK.set('.');
        UNRESERVED_MARK.set('!');
        UNRESERVED_MARK.set('~');
        UNRESERVED_MARK.set('*');
        UNRESERVED_MARK.set('\'');
        UNRESERVED_MARK.set('(');
        UNRESERVED_MARK.set(')');
        UNRESERVED_MARK.set('/');
    }

    /**
     * This is the default set for encodeRange. Letters, digits, the marks (which include '/') and
     * ':' pass through unchanged. Every other byte, including '?', '&', '=' and space, is
     * percent-encoded.
     */
    private static final BitSet URI_CHARS = new BitSet(256);  // uric
    static {
        URI_CHARS.or(ALPHA_NUMERIC);
        URI_CHARS.or(UNRESERVED_MARK);
        URI_CHARS.set(':');
    }

    private static final BitSet UNSAFE = new BitSet(256);
    static {
        UNSAFE.set('<');
        UNSAFE.set('>');
        UNSAFE.set('#');
        UNSAFE.set('%');
        UNSAFE.set('\"');
    }

    private static final BitSet UNWISE = new BitSet(256);  // unwise
    static {
        UNWISE.set('{');
        UNWISE.set('}');
        UNWISE.set('|');
        UNWISE.set('\\');
        UNWISE.set('^');
        UNWISE.set('[');
        UNWISE.set(']');
        UNWISE.set('`');
    }

    private static final BitSet PATH_DELIMS = new BitSet(256);
    static {
        PATH_DELIMS.set('/');  // slash
        PATH_DELIMS.set(';');  // semicolon
        PATH_DELIMS.set('=');  // equals
        PATH_DELIMS.set('?');  // question mark
    }

    // A bitset of all characters which are allowed in a path.
    private static final BitSet PATH_CHARS = new BitSet(256);
    static {
        PATH_CHARS.or(URI_CHARS);
        PATH_CHARS.or(PATH_DELIMS);
    }

    private static final BitSet QUERY_CHARS = new BitSet(256);
    static{
        QUERY_CHARS.or(URI_CHARS);
    }

    private UrlUtils() {}

    //
    // Utility Methods
    //
    public static String resolveUrl(String baseUrl, String resolve) {
        // If the resolution URL begins with the file protocol then it is used as
        // it is.

        if (resolve.equals("")){
            // An empty reference returns the base unchanged, without parsing or checking it.
            return baseUrl;
        }

        // This is read from the trimmed reference, so leading spaces do not change the branch
        // taken below.
        final char firstChar = resolve.trim().length() == 0 ? ' ' : resolve.trim().charAt(0);

        String retval = new String();
        // The prefix check ignores case. Such a reference is returned untrimmed, and the base is
        // never parsed.
        if (resolve.toLowerCase().startsWith("file:")){
            retval = resolve;
        }
        else {
            resolve = resolve.trim();
            URL u;
            String basePath;
            String authority;
            try {
                u = new URL(baseUrl);
                // A file URL such as "file:/dir/" has no authority.
                authority = u.getAuthority() == null ? "" : u.getAuthority();
                basePath = u.getProtocol() + "://"  + authority + u.getPath();
                if (u.getPath().equalsIgnoreCase("")){
                    basePath = basePath + "/";
                }
            } catch (Exception e) {
                System.err.println("Exception caught in URLUtils: ");
                e.printStackTrace();

                // A malformed base gives an empty string, not null, after the stack trace is
                // printed.
                return new String();
            }
            switch (firstChar) {
                case '/':
                    // A reference starting with '/' keeps only the protocol and authority of the
                    // base.
                    retval = u.getProtocol() + "://"  + authority +  resolve;
                    break;
                case '.':
                    // assume it starts with ../ or ./
                    // assume if . or .. at the end, its a directory
                    // or that only files have extensions
                    if (basePath.lastIndexOf('.') > basePath.lastIndexOf('/')) {
                        // A dot after the last slash is taken to mark a file name, which is
                        // dropped to leave its directory.
                        basePath = basePath.substring(0, basePath.lastIndexOf('/'));
                    }

                    // determine whether the base dir is a file or not
                    if (basePath.charAt(basePath.length() - 1) == '/'){
                        // the file part does not exist so the basePath is really the base dir
                        basePath = basePath.substring(0, basePath.length() - 1);
                    }

                    while (resolve.startsWith("../")) {
                        // remove first level of directory heir
                        if (basePath.charAt(basePath.lastIndexOf('/') - 1) == '/'){
                            return new String();
                        }
                        else {
                            basePath = basePath.substring(0, basePath.lastIndexOf('/'));
                            resolve = resolve.substring(resolve.indexOf('/') + 1);
                        }
                    }
                    retval = basePath + "/" + resolve;

                    break;
                default:
                    if (resolve.matches("[A-Za-z][A-Za-z0-9+.\\-]*://.*")) {
                        // an absolute reference with its own scheme is used as it is
                        retval = resolve;
                        break;
                    }
                    // assume it starts with the filename
                    // assume that only filenames can have extensions
                    if (basePath.lastIndexOf('.') < basePath.lastIndexOf('/')) {
                        // With no dot after the last slash, the base path is treated as a
                        // directory and the reference is appended after a separating slash.
                        retval = basePath.endsWith("/") ? basePath + resolve : basePath + "/" + resolve;
                    }
                    else {
                        // the basepath has a file part
                        String path = basePath.substring(0, basePath.lastIndexOf('/') + 1);
                        // Keeps everything up to and including the last slash, so ".../a/b.html"
                        // with "c.html" gives ".../a/c.html".
                        retval = path + resolve;
                    }

            }
        }
        return retval;
    }

    /**
     * Translate the url encoded String.
     * @param enc String to translate
     * @return String translated
     */
    static public final String decode(String enc) {
        return decodeString(enc, true);
    }

    /**
     * Translate the url encoded String.
     * @param enc String to translate
     * @param sp '+' means ' '
     * @return String translated
     */
    static public final String decodeString(String enc, boolean sp) {
        try {
            // The platform default charset is used both to get the bytes and to build the result.
            return enc == null ? null : decodeBytes(enc.getBytes(), null, sp);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Default encoding not supported !?!");
        }
    }

    static public final String decodeBytes(byte[] bytes, String charset) throws
            UnsupportedEncodingException {
        return decodeRange(bytes, 0, bytes.length, charset, false);
    }

    static public final String decodeBytes(byte[] bytes, String charset, boolean sp) throws
            UnsupportedEncodingException {
        return decodeRange(bytes, 0, bytes.length, charset, sp);
    }

    static public final String decodeRange(byte[] bytes, int off, int len, String charset, boolean sp)
            throws UnsupportedEncodingException {

        if (null == bytes)
            return null;

        final int max = off + len;
        int i = off, ri = off;
        byte next;
        // Decodes in place and overwrites the caller's array. This works because the write index
        // ri never passes the read index i. A '%' takes the next two bytes as hex digits. A
        // non-hex byte throws IllegalArgumentException, and a '%' in the last two bytes of the
        // range reads beyond the range or throws ArrayIndexOutOfBoundsException.
        while (i < max) {
            next = bytes[i++];
            if (sp && next == '+')
                // Doesn't apply to '%2B'
                next = ' ';
            else if (next == '%') {
                // decode hex value
                bytes[ri++] = (byte) ((hexValue(bytes[i++]) << 4) + hexValue(bytes[i++]));
                continue;
            }
            bytes[ri++] = next;
        }

        if (charset != null) {
            // Only the first ri - off bytes hold decoded data. For example, "a%2Fb" shrinks from
            // five bytes to three, giving "a/b".
            return new String(bytes, off, ri - off, charset);
        } else {
            return new String(bytes, off, ri - off);
        }
    }

    static public final String encode(String s) {
        // Spaces are not turned into '+' here, so a space becomes "%20".
        return encodeString(s, null, false);
    }

    static public final String encodeString(String s, boolean sp) {
        return encodeString(s, null, sp);
    }

    static public final String encodeString(String s, BitSet bitSet, boolean sp) {
        // The bytes come from the platform default charset.
        return s == null ? null : encodeBytes(s.getBytes(), bitSet, sp);
    }

    static public final String encodeBytes(byte[] b, BitSet bitSet, boolean sp) {
        return b == null ? null : encodeRange(b, 0, b.length, bitSet, sp);
    }

    static public final String encodeRange(byte[] b, int off, int len, BitSet bitSet, boolean sp) {
        if (null == b)
            return null;

        // A null set means URI_CHARS.
        if (null == bitSet)
            bitSet = URI_CHARS;

        StringBuffer retval = new StringBuffer(len);
        char ch;
        byte next;

        for (int i = off, max = off + len; i < max; i++) {
            // A byte above 0x7F is negative, so the cast gives a char above 0xFF that no 256-bit
            // set holds. Such bytes are always percent-encoded.
            ch = (char) b[i];
            if (bitSet.get(ch)) {
                retval.append(ch);
            } else if (sp && ' ' == ch) {
                // A space becomes '+' only when the set does not already allow it.
                retval.append('+');
            } else {
                // encode hex value
                next = b[i];
                retval.append('%');
                // Masking before the shift removes sign extension, keeping the index within 0 to
                // 15.
                retval.append(HEX_DIGITS[(next & 0xF0) >> 4]);
                retval.append(HEX_DIGITS[(next & 0x0F)]);
            }
        }

        return retval.toString();
    }

    static public final String encodeString(String s, BitSet bitSet, String charset) {
        return encodeString(s, bitSet, charset, false);
    }

    static public final String encodeString(String s, BitSet bitSet, String charset, boolean sp) {
        try {
            return encodeBytes(s.getBytes(charset), bitSet, sp);
        } catch (UnsupportedEncodingException e) {
            System.err.println("Unsupported encoding "+charset+" requested, using default");
            // An unknown charset is reported and replaced by the platform default instead of
            // failing.
            return encodeBytes(s.getBytes(), bitSet, sp);
        }
    }


    /**
     * Accepts upper- and lower-case hex digits. Anything else throws IllegalArgumentException.
     */
    private static final byte hexValue(byte next) {

        switch (next) {
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
                return (byte) (next - '0');

            case 'A':
            case 'B':
            case 'C':
            case 'D':
            case 'E':
            case 'F':
                return (byte) (next - 'A' + 10);

            case 'a':
            case 'b':
            case 'c':
            case 'd':
            case 'e':
            case 'f':
                return (byte) (next - 'a' + 10);

            default:
                throw new IllegalArgumentException(next + " is not a hex value");
        }
    }
}
