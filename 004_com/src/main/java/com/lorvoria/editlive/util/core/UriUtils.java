package com.lorvoria.editlive.util.core;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.javainternals.SystemProperties;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

/**
 * Contains utility methods related commonly used between editors for URIs.
 *
 */
 public class UriUtils implements Ferret {
	private static final Log log = LogFactory.getLog(UriUtils.class);

	/**
	 * Set of characters left unencoded in attribute values (all 7-bit ASCII characters).
	 */
	private static final BitSet attributeDontEncodeSet = new BitSet();
	
	static {
		// Every code point 0-127 is marked safe, control characters and '%' included, so
		// encodeAttribute escapes only characters from 128 up.
		for(int possibleValue = 0; possibleValue < 128; possibleValue++){
			attributeDontEncodeSet.set(possibleValue);
		}
	}
        
    /** BitSet of URL characters which should not be URL encoded */
    static final BitSet dontNeedEncoding = new BitSet(256);

    /**
     * Distance from lower to upper case (32). Subtracting it turns the 'a'-'f' that
     * Character.forDigit returns into 'A'-'F', e.g. 'e' (101) becomes 'E' (69).
     */
    static final int caseDiff = ('a' - 'A');
    /**
     * Read once when the class loads, so a later change to what SystemProperties.fileEncoding()
     * returns is not seen by encode(String) or decode(String).
     */
    static final String dfltEncName = SystemProperties.fileEncoding();
    
    /**
     * Matched exactly and case-sensitively by isLocalFileProtocol, so "FILE" or null gives false.
     */
    private static final List<String> LOCAL_PROTOCOLS = Arrays.asList("file", "jar", "bundleresource", "bundleentry");

    static {
        // Letters, digits and "-_.*~!()" pass through, and so do ':' and '/', which keeps schemes
        // and path slashes intact. Space is not in the set and becomes "%20", never '+'.
        int i;
        for (i = 'a'; i <= 'z'; i++) {
            dontNeedEncoding.set(i);
        }
        for (i = 'A'; i <= 'Z'; i++) {
            dontNeedEncoding.set(i);
        }
        for (i = '0'; i <= '9'; i++) {
            dontNeedEncoding.set(i);
        }
        dontNeedEncoding.set('-');
        dontNeedEncoding.set('_');
        dontNeedEncoding.set('.');
        dontNeedEncoding.set('*');
        dontNeedEncoding.set('~');
        dontNeedEncoding.set('!');
        dontNeedEncoding.set('(');
        dontNeedEncoding.set(')');
        dontNeedEncoding.set(':');
        dontNeedEncoding.set('/');
    }

    private UriUtils() {
    }

    /**
	 * Ensures the the given URL is a valid absolute URL. If it is not it
	 * attempts to use the base URL to calculate the absolute URL. If the
	 * absolute URL still doesn't make sense or can't be computed then null is
	 * returned.
	 * 
	 * @param base
	 *            The base URL to attempt to create an absolute URL with.
	 * @param sRelURL
	 *            The relative or absolute URL.
	 * @return The absolute URL or null.
	 */
	public static URL combineURL(URL base, String sRelURL) {
		// With no base, sRelURL must already be absolute. A null reference, or the "" the string
		// overload returns for an unparseable base, fails URL parsing here, so every failure ends
		// as null.
		String url = base == null ? sRelURL : combineURL(base.toExternalForm(), sRelURL);
        try {
            return new URL(url);
        } catch (MalformedURLException mue) {
            log.debug("Failed to create URL from string: " + sRelURL + " on base: " + base, mue);
            return null;
        }		
	}

    /**
     * Given an absolute URL and a relative URL (e.g. images/0.gif) work out what the 
     * absolute URL must be for the relative URL 
     * @param sAbsURL   the absolute URL
     * @param sRelURL   the relative URL
     * @return  The absolute URL. In the case of a PVID or a # anchor this will be 
     *          the absolute URL with the PVID or anchor string appended
     */
    public static String combineURL(String sAbsURL, String sRelURL) {
        if (sRelURL == null) return null;
        if (sRelURL.length() == 0) return sAbsURL;
        if (sRelURL.contains(":") || sAbsURL.equalsIgnoreCase("http:")) return sRelURL;
        
        // help out the *very* loose standards of some servers...
        sAbsURL = stripQueryFromURL(sAbsURL);
        if (!sAbsURL.endsWith("/"))
            if (sAbsURL.contains("/"))
                if (sAbsURL.indexOf('.',sAbsURL.lastIndexOf('/')) < 0)
                    sAbsURL += '/';

        // Read before the trim below, so a reference with leading whitespace falls to the default
        // case.
        char cFirstChar = sRelURL.charAt(0);
    	if (sRelURL.toLowerCase().startsWith("file:"))
    		return sRelURL;
        sRelURL = sRelURL.trim();
        URL uAbsURL;
        String sURL, sReturn;
        try {
            uAbsURL = new URL(sAbsURL);
            sURL = uAbsURL.toString();          
            if (sURL.indexOf('?') > 0)
                sURL = sURL.substring(0,sURL.indexOf('?'));
                if (uAbsURL.getPath().equalsIgnoreCase("")) {
                    sURL += "/";
                }
        } catch (Exception e) {
            log.error("Exception caught in URLUtils: ", e);
            // A malformed base yields "" rather than null; the URL overload turns this into null.
            return "";
        }
        
        switch (cFirstChar) {
            case '/':
                // absolute path
                if (uAbsURL.getAuthority() == null) {
                    // probably a file:// url
                	sReturn = uAbsURL.getProtocol() + "://" + sRelURL;
                } else {
                	sReturn = uAbsURL.getProtocol() + "://" + uAbsURL.getAuthority() + sRelURL;
                }
                break;
                
            case '.':   
                // careful now. It could be something like ../../
                if (sURL.lastIndexOf('.') > sURL.lastIndexOf('/'))
                    sURL = sURL.substring(0,sURL.lastIndexOf('/'));
                
                // check it hasn't got a trailing '/' 
            	if (sURL.charAt(sURL.length() - 1) == '/') {
            		sURL = sURL.substring(0, sURL.length() - 1);
            	}
            	
                while (sRelURL.startsWith("../"))   {
                    if ((sURL.charAt(sURL.lastIndexOf('/') - 1)) == '/') {
                        return "";
                    }
                    sURL = sURL.substring(0,sURL.lastIndexOf('/'));
                    sRelURL = sRelURL.substring(sRelURL.indexOf('/') + 1);
                }
                // Only one "./" is stripped, and only after all "../" prefixes.
                if (sRelURL.startsWith("./"))
                    sRelURL = sRelURL.substring(sRelURL.indexOf('/') + 1);
                sReturn = sURL + '/' + sRelURL;
                break;
           
            default:
                // it could be something like file.html
                // or images/1.gif
                // or ?PVID=3432242

                if (sURL.lastIndexOf('.') < sURL.lastIndexOf('/'))
                // file.html
                    sReturn = sURL + sRelURL; 
                else
                // images/1.gif (make sure we don't knock off any PVID info as we search
                    sReturn = sURL.substring(0,sURL.lastIndexOf('/') + 1) + sRelURL;   
       }
       return sReturn;
    }

    public static String encode(String s) {
        return encode(s, dfltEncName);
    }

    public static String encode(String s, String enc) {
        return encode(s, dontNeedEncoding, enc);
    }
    
	 /**
	  * Encode into an attribute safe URL. Unlike 'encode', 'decode' is not
	  * provided for the attribute safe encoded url as this is performed
	  * automatically by the xml attribute parser.
	  * 
	  * @param s
	  *            The attribute value.
	  * @return The attribute safe encoded URL.
	  */
    public static String encodeAttribute(String s) {
        // Only non-ASCII characters are escaped, always as UTF-8 bytes: "é" becomes "%C3%A9".
        return encode(s, attributeDontEncodeSet, "utf-8");
    }
    
    /**
     * Null s gives null. A null set falls back to dontNeedEncoding and a null encoding to the file
     * encoding. The same instance is returned when nothing was escaped.
     */
    public static String encode(String s, BitSet safe, String enc) {
        if (s == null) {
            return null;
        }
        if (safe == null) {
            safe = dontNeedEncoding;
        }
        if (enc == null) {
            enc = SystemProperties.fileEncoding();
        }
        // Rather than perform one byte encoding at a time we buffer up all consecutive
        // characters which may warrant it and write them as a quite efficient stream
        // from a java.io.Writer
        int maxBytesPerChar = 10;
        StringBuffer out = new StringBuffer(s.length());
        ByteArrayOutputStream buf = new ByteArrayOutputStream(maxBytesPerChar);
        OutputStreamWriter writer;
        try {
            writer = new OutputStreamWriter(buf, enc);
        } catch (Exception e) {
            log.warn("Unsupported encoding.", e);
            // fall back to the platform default encoding
            writer = new OutputStreamWriter(buf);
        }
        boolean needToChange = false;
        boolean wroteUnencodedChar = false;

        for (int i = 0; i < s.length(); i++) {
            int c = s.charAt(i);
            // c is one UTF-16 unit. Any unit whose bit is not set, including every value above the
            // highest set bit, is escaped.
            if (safe.get(c)) {
                out.append((char) c);
                wroteUnencodedChar = true;
            } else {
                try {
                    // check that we have previously written some unencoded bytes
                    // we do this so that we only create the OutputStreamWriter when
                    // we actually encounter an encodable character.
                    if (wroteUnencodedChar) {
                        try {
                            writer = new OutputStreamWriter(buf, enc);
                        } catch (UnsupportedEncodingException e) {
                            // fall back to the platform default encoding
                            writer = new OutputStreamWriter(buf);
                        }
                        wroteUnencodedChar = false;
                    }
                    // a high surrogate followed by a low surrogate is written
                    // out together as one character pair
                    writer.write(c);
                    // A pair such as U+1F600 therefore becomes "%F0%9F%98%80" in UTF-8 rather than
                    // two separate escapes.
                    if (c >= 0xD800 && c <= 0xDBFF) {
                        if (i+1 < s.length()) {
                            int d = s.charAt(i+1);
                            if (d >= 0xDC00 && d <= 0xDFFF) {
                                writer.write(d);
                                // realize we've consumed two characters
                                i++; 
                            }
                        }
                    }
                    // The writer buffers internally. Without this flush, buf could still be empty
                    // when it is read below.
                    writer.flush();
                } catch (IOException e) {
                    // The character is skipped and any partial bytes are discarded.
                    buf.reset();
                    continue;
                }
                // Each byte becomes '%' plus two uppercase hex digits. The & 0xF after the shift
                // removes sign extension, so byte 0xE9 (-23) gives "%E9".
                byte[] ba = buf.toByteArray();
                for (byte aBa : ba) {
                    out.append('%');
                    char ch = Character.forDigit((aBa >> 4) & 0xF, 16);
                    // converting to use uppercase letter as part of
                    // the hex value if ch is a letter.
                    if (Character.isLetter(ch)) {
                        ch -= caseDiff;
                    }
                    out.append(ch);
                    ch = Character.forDigit(aBa & 0xF, 16);
                    if (Character.isLetter(ch)) {
                        ch -= caseDiff;
                    }
                    out.append(ch);
                }
                // Reset for every character so the next escape starts from an empty buffer.
                buf.reset();
                needToChange = true;
            }
        }

        return (needToChange ? out.toString() : s);
    }


    public static String decode(String s) {
        return decode(s, true);
    }

    /**
     * Decodes the passed <code>String</code> using the default charset
     *
     * @param s the <code>String</code> to decode
     * @param treatPlusAsSpace will convert plus ('+') to spaces
     * @return the decoded <code>String</code>
     */
    public static String decode(String s, boolean treatPlusAsSpace) {
    	// An unsupported default encoding gives null. Malformed escapes still throw
    	// IllegalArgumentException.
    	String str = null;
    	try {
    		str = decode(s, dfltEncName, treatPlusAsSpace);
    	} catch (UnsupportedEncodingException e) {
    		// Ignore - just return null.
    	}
    	return str;
    }

    public static String decode(String s, String enc) 
                throws UnsupportedEncodingException {
    	return decode(s, enc, true);
    }
    
    /**
     * A null encoding is replaced first and a null s returns null; an empty encoding throws only
     * for a non-null s, even one with no escapes.
     */
    public static String decode(String s, String enc,  boolean treatPlusAsSpace)
		throws UnsupportedEncodingException {
        if (enc == null) {
            enc = dfltEncName;
        }
        if (s == null) {
            return null;
        }
        char plusCharacter = '+';
        if (treatPlusAsSpace) {
            plusCharacter = ' ';            
        }
        int numChars = s.length();
		StringBuffer sb = new StringBuffer(numChars / 2);
		if (enc.length() == 0) {
			throw new UnsupportedEncodingException("URLDecoder: empty string enc parameter");
		}
		char c;
		byte[] bytes = null;
		int i = 0;
        boolean needToChange = false;

		while (i < numChars) {
			c = s.charAt(i);

			switch (c) {
				case '+' :
					
                    // '+' becomes a space only when treatPlusAsSpace is set; otherwise it is
                    // copied unchanged.
                    sb.append(plusCharacter); 
                    i++;
                    needToChange = true;
					break;
				case '%' :
                    char next = (i + 1 < numChars) ? s.charAt(i+1) : '%';
                    if (next == 'u') {
                        // "%uXXXX" takes four hex digits as one UTF-16 unit and ignores enc:
                        // "%u00E9" gives 'é'. Fewer than four characters left, or non-hex digits,
                        // throw outside the try below.
                        int num = Integer.parseInt(s.substring(i + 2, i + 6), 16);
                        i += 6;
                        sb.append((char) num);
                    } else {
                       /*
                        *
                        * Starting with this instance of %, process all consecutive substrings
                        * of the form %xy. Each substring %xy will yield a byte. Convert all
                        * consecutive  bytes obtained this way to whatever character(s) they
                        * represent in the provided encoding.
                        *
                        */

                        try {

                            // numChars/3 is an upper bound for the number 
                            // of remaining bytes 
                            if (bytes == null) {
                                // Allocated once per call and reused by every run of escapes; pos
                                // restarts at 0 for each run.
                                bytes = new byte[numChars / 3];
                            }
                            int pos = 0;
                            
                            // Consecutive "%xy" escapes are gathered before decoding so multi-byte
                            // sequences stay whole: "%C3%A9" in UTF-8 gives one 'é'. A "%u" ends
                            // the run.
                            while (((i + 2) < numChars) && (c == '%') && s.charAt(i+1) != 'u') {
                                bytes[pos++] = (byte) Integer.parseInt(s.substring(i + 1, i + 3), 16);
                                i += 3;                            
                                if (i < numChars) // necessary to detect certain errors
                                    c = s.charAt(i);                               
                            }
                            
                            // A trailing, incomplete byte encoding such as
                            // "%x" will cause an exception to be thrown
                            if ((i < numChars) && (c == '%') && (i + 1 >= numChars || s.charAt(i+1) != 'u')) 
                                throw new IllegalArgumentException(
                                       "URLDecoder: Incomplete trailing escape (%) pattern");
                            
                            // An unknown enc throws UnsupportedEncodingException here, and only
                            // once an escape is met.
                            sb.append(new String(bytes, 0, pos, enc));
                            
                        } catch (NumberFormatException e) {
                            throw new IllegalArgumentException(
                            "URLDecoder: Illegal hex characters at position " + i + " in escape (%)" + 
                            		" pattern - " + e.getMessage());
                        }
                    }
                    needToChange = true;
					break;
				default :
					
                    sb.append(c);
                    i++;
					break;
			}
		}

        // Input with no '+' or '%' comes back as the same instance.
        return (needToChange? sb.toString() : s);
	}
    
	/**
	 * A configured "spellCheck.jar" wins and is resolved against the page URL. Otherwise a
	 * dictionary under the download URL is picked by locale, with US English as the fallback. The
	 * result is null when there is no download URL.
	 */
	public static String getSpellCheckURL(EditorCommandHandler edCommand) {
		XMLConfig config = edCommand.getConfig();
		String url = config.getItem("spellCheck.jar");

		if(url == null || "".equals(url)) {
			if (edCommand.getDownloadURL() == null)
				return null;
			String downloadURL = edCommand.getDownloadURL().toString();
			// The first matching locale wins, so "pt_pt" is tested before "pt".
			if (LocaleUtils.isLocale("sv"))
				return combineURL(downloadURL, "dictionaries/sw_4_0.jar"); // swedish
			else if (LocaleUtils.isLocale("es"))
				return combineURL(downloadURL, "dictionaries/sp_4_0.jar"); // spanish
			else if (LocaleUtils.isLocale("pt_pt"))
				return combineURL(downloadURL, "dictionaries/po_4_0.jar"); // portuguese	
			else if (LocaleUtils.isLocale("pt"))
				return combineURL(downloadURL, "dictionaries/pb_4_0.jar"); // portuguese Brazil	
			else if (LocaleUtils.isLocale("nb"))
				return combineURL(downloadURL, "dictionaries/no_4_0.jar"); // norwegian
			else if (LocaleUtils.isLocale("it"))
				return combineURL(downloadURL, "dictionaries/it_4_0.jar"); // italian
			else if (LocaleUtils.isLocale("de"))
				return combineURL(downloadURL, "dictionaries/ge_4_0.jar"); // german
			else if (LocaleUtils.isLocale("fr"))
				return combineURL(downloadURL, "dictionaries/fr_4_0.jar"); // french
			else if (LocaleUtils.isLocale("fi"))
				return combineURL(downloadURL, "dictionaries/fi_4_0.jar"); // finnish
			else if (LocaleUtils.isLocale("nl"))
				return combineURL(downloadURL, "dictionaries/du_4_0.jar"); // dutch
			else if (LocaleUtils.isLocale("da"))
				return combineURL(downloadURL, "dictionaries/da_4_0.jar"); // danish
			else if (LocaleUtils.isBritishEnglish()) {
				return combineURL(downloadURL, "dictionaries/en_br_4_0.jar"); // British-English
			} else {
				return combineURL(downloadURL, "dictionaries/en_us_4_0.jar"); // American-English
			}	
		} else {
			// the configured dictionary location is resolved relative to the page URL
			return combineURL(String.valueOf(edCommand.getPageURL()), url);			
		}
	}
    
    /**
     * Cuts from the first '?' to the end, so a fragment after the query is removed too. A null
     * name throws NullPointerException.
     */
    public static String stripQueryFromURL(String imageName) {
		if (imageName.indexOf('?') >= 0){
            imageName = imageName.substring(0,imageName.indexOf('?'));
        }
		return imageName;
	}
	
    public static boolean isLocalFileProtocol(String protocol) {
    	return LOCAL_PROTOCOLS.contains(protocol);
    } 
	
	/**
	 * Returns the external form of the specified URL or null if the URL was
	 * null.
	 * 
	 * @param url
	 *            The URL to get the external form for.
	 * @return The external form or null.
	 */
	public static String getExternalForm(URL url) {
		return url == null ? null : url.toExternalForm();
	}
}
