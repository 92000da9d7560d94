/*
 * Resolves relative URLs against a base, percent-encodes and decodes strings, and picks the
 * spell-check dictionary JAR URL for an editor. The URL overload of combineURL turns its base into
 * text and passes it to the String overload, and getSpellCheckURL builds its result the same way.
 * encode and decode share the safe-character set and the file.encoding default, both set once in
 * the static block. Each returns its input unchanged when no character needed converting.
 */
package com.lorvoria.editlive.util.core;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.config.XMLConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

public class URLUtils implements Ferret{
	
	private static final Log log = LogFactory.getLog(URLUtils.class);
	/**
	 * Characters that encode copies as they are; BitSet.get returns false past the set bits, so
	 * any char above 255 is encoded.
	 */
	static BitSet dontNeedEncoding;
	/**
	 * Equal to 32: subtracting it from the lowercase hex letters from Character.forDigit gives
	 * uppercase escapes such as %3A.
	 */
	static final int caseDiff = ('a' - 'A');
	static String dfltEncName = null;

    /**
     * Checked with List.contains, so matching is exact and case-sensitive: "FILE" does not count
     * as local.
     */
    private static final List LOCAL_PROTOCOLS = Arrays.asList(new Object[]{ "file", "jar", "bundleresource", "bundleentry"});

	static {
		dontNeedEncoding = new BitSet(256); 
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
		dfltEncName = System.getProperty("file.encoding");
	}
	
	private URLUtils() {
		super();
	}

	/**
	 * Returns null instead of throwing when the combined text is not a valid URL; with a null base
	 * the relative string must itself be absolute.
	 */
	public static URL combineURL(URL base, String sRelURL) {
		String url;
		if (base == null) {
			url = sRelURL;
		}
		else {
			url = combineURL(base.toExternalForm(), sRelURL);
		}

		try {
			URL newUrl = new URL(url);
			return newUrl;
		}
		catch (MalformedURLException mue) {
			log.debug("Failed to create URL from string: " + sRelURL + " on base: " + base, mue);
			return null;
		}
	}

	public static String combineURL(String sAbsURL, String sRelURL) {
		if (sRelURL == null)
			return null;

		if (sRelURL.equals(""))
			return sAbsURL;

		// A colon anywhere means the part already has a scheme, so it is returned unchanged.
		if (sRelURL.indexOf(":") >= 0)
			return sRelURL;

		if (sAbsURL.equalsIgnoreCase("http:"))
			return sRelURL;

		sAbsURL = stripQueryFromURL(sAbsURL);
		if (!sAbsURL.endsWith("/") && (sAbsURL.indexOf("/") >= 0) &&
				(sAbsURL.indexOf(".", sAbsURL.lastIndexOf("/")) < 0)) {
			sAbsURL += "/";
		}
		char cFirstChar = sRelURL.charAt(0);
		String sReturn = "";

		if (sRelURL.toLowerCase().startsWith("file:"))
			return sRelURL;

		sRelURL = sRelURL.trim();
		URL uAbsURL;
		String sURL;
		try {
			uAbsURL = new URL(sAbsURL);
			sURL = uAbsURL.toString();

			if (sURL.indexOf("?") > 0)
				sURL = sURL.substring(0, sURL.indexOf("?"));

			if (uAbsURL.getPath().equalsIgnoreCase(""))
				sURL += "/";
		}
		catch (Exception e) {
			log.error("Exception caught in URLUtils: ", e);
			return "";
		}
		switch (cFirstChar) {
			case '/':
				if (uAbsURL.getAuthority() != null) {
					sReturn = uAbsURL.getProtocol() + "://" + uAbsURL.getAuthority() +
							  sRelURL;
				}else {
					sReturn = uAbsURL.getProtocol() + "://" + sRelURL;
				}
				break;

			case '.':
				if (sURL.lastIndexOf('.') > sURL.lastIndexOf('/')) {
					sURL = sURL.substring(0, sURL.lastIndexOf('/'));
				}
				if (sURL.charAt(sURL.length() - 1) == '/') {
					sURL = sURL.substring(0, sURL.length() - 1);
				}
				while (sRelURL.startsWith("../")){
					if (sURL.charAt(sURL.lastIndexOf('/') - 1) == '/'){
						return new String();
					}
					else{
						sURL = sURL.substring(0, sURL.lastIndexOf('/'));
					}
					sRelURL = sRelURL.substring(sRelURL.indexOf('/') + 1);
				}

				if (sRelURL.startsWith("./")){
				    sRelURL = sRelURL.substring(sRelURL.indexOf('/') + 1);
				}
				sReturn = sURL + "/" + sRelURL;
				break;
			default:
				if (sURL.lastIndexOf('.') < sURL.lastIndexOf('/')) {
					sReturn = sURL + sRelURL;
				} else {
					sReturn = sURL.substring(0, sURL.lastIndexOf('/') + 1) +
							  sRelURL;
				}
				break;
		}
		return sReturn;
	}

	public static String encode(String s) {
		String str = null;
		str = encode(s, dfltEncName);
		return str;
	}
	
	public static String encode(String s, String enc) {
		return encode(s, dontNeedEncoding, enc);
	}
	
	/**
	 * Each run of unsafe characters is written through a writer for enc into buf, and every
	 * resulting byte becomes %XY. In UTF-8, "a b" gives "a%20b" and é gives %C3%A9. A null safe
	 * set or encoding falls back to the defaults; a null string gives null.
	 */
	public static String encode( String s, BitSet safe, String enc) {
		if (s == null) return null;
	    if (safe == null) safe = dontNeedEncoding;
	    if (enc == null) enc = System.getProperty( "file.encoding" );
	    
        boolean needToChange = false;
        boolean wroteUnencodedChar = false;
        int maxBytesPerChar = 10;
        StringBuffer out = new StringBuffer( s.length() );
        ByteArrayOutputStream buf = new ByteArrayOutputStream( maxBytesPerChar );

        OutputStreamWriter writer = null;
        try {
            writer = new OutputStreamWriter( buf, enc );
        }catch(Exception e) {
            log.warn("Unsupported encoding.", e);
            writer = new OutputStreamWriter(buf);
            enc = writer.getEncoding();
        }

        for (int i = 0; i < s.length(); i++) {
            int c = s.charAt(i);
            if( safe.get( c )) {
                out.append( (char) c );
                wroteUnencodedChar = true;
            } else {
                // convert to external encoding before hex conversion
                try {
                    // After a safe character, a new writer is made over the same buffer, so each
                    // run of unsafe characters starts with a fresh encoder.
                    if( wroteUnencodedChar ) {
                        writer = new OutputStreamWriter( buf, enc );
                        wroteUnencodedChar = false;
                    }
                    writer.write(c);

                    /*
                     * If this character represents the start of a Unicode
                     * surrogate pair, then pass in two characters. It's not
                     * clear what should be done if a bytes reserved in the
                     * surrogate pairs range occurs outside of a legal
                     * surrogate pair. For now, just treat it as if it were 
                     * any other character.
                     */
                    if (c >= 0xD800 && c <= 0xDBFF) {
                      // A high surrogate followed by a low surrogate is written as one pair, and
                      // the index skips the low half; a lone surrogate is written by itself.
                      if ( (i+1) < s.length()) {
                        int d = (int) s.charAt(i+1);
                        if (d >= 0xDC00 && d <= 0xDFFF) {
                          writer.write(d);
                          i++;
                        }
                      }
                    }
                    writer.flush();
                } catch(IOException e) {
                    // If the write fails, the partial bytes are dropped and the character is left
                    // out of the result.
                    buf.reset();
                    continue;
                }
                byte[] ba = buf.toByteArray();
                for( int j = 0; j < ba.length; j++ ) {
                    out.append( '%' );
                    // The high nibble is masked after the shift, so bytes at 0x80 and above, which
                    // are negative, still give one hex digit.
                    char ch = Character.forDigit( ( ba[j] >> 4 ) & 0xF, 16 );
                    // converting to use uppercase letter as part of
                    // the hex value if ch is a letter.
                    if( Character.isLetter( ch )) {
                        ch -= caseDiff;
                    }
                    out.append( ch );
                    ch = Character.forDigit( ba[j] & 0xF, 16 );
                    if( Character.isLetter( ch )) {
                        ch -= caseDiff;
                    }
                    out.append( ch );
                }
                buf.reset();
                needToChange = true;
            }
        }
       return (needToChange) ? out.toString() : s;
    
    }
	
	public static String decode(String s) {
		return decode(s, true);
	}
	
	/**
	 * An UnsupportedEncodingException for the default encoding is swallowed, and null is returned.
	 */
	public static String decode(String s, boolean treatPlusAsSpace) {
		String str = null;
		try {
			str = decode(s, dfltEncName, treatPlusAsSpace);
		}catch(UnsupportedEncodingException e) {
		}
		return str;
	}
	
	public static String decode(String s, String enc) throws UnsupportedEncodingException {
		return decode(s, enc, true);
	}
	
	/**
	 * Undoes encode: '+' becomes a space when treatPlusAsSpace is set and stays '+' otherwise;
	 * %uXXXX gives the char with that hex code; consecutive %xy escapes are collected as bytes and
	 * decoded with enc, so %C3%A9 in UTF-8 gives é. An empty enc throws
	 * UnsupportedEncodingException, and a bad escape throws IllegalArgumentException.
	 */
	public static String decode(String s, String enc, boolean treatPlusAsSpace) throws UnsupportedEncodingException {
		if (enc == null) enc = dfltEncName;
		if (s == null)  return null;
	    
	    char plusCharacter = '+';
	    if (treatPlusAsSpace) {
	    	plusCharacter = ' ';
	    }
	    
        boolean needToChange = false;
        int numChars = s.length();
        StringBuffer sb = new StringBuffer(numChars > 2 ? numChars / 2 : numChars);
        int i = 0;

        if (enc.length() == 0) {
            throw new UnsupportedEncodingException ("URLDecoder: empty string enc parameter");
        }

        char c;
        byte[] bytes = null;
        while (i < numChars) {
            c = s.charAt(i);
            switch (c) {
            case '+':
                sb.append(plusCharacter);
                i++;
                needToChange = true;
                break;
            case '%':
                /* Starting with this instance of %, process all
                 * consecutive substrings of the form %xy. Each
                 * substring %xy will yield a byte. Convert all
                 * consecutive  bytes obtained this way to whatever
                 * character(s) they represent in the provided
                 * encoding.
                 */
                
                char next = ((i+1) < numChars) ? s.charAt(i+1) : '%';
                // in case a big unicode character has been passed in should be read %u1234
                if(next == 'u') {
                	// Reads exactly four hex digits, so %u00e9 gives é, and moves i past all six
                	// characters.
                	int num = Integer.parseInt(s.substring(i+2, i+6), 16);
                	i += 6;
                	if( i < numChars) {
                		c = s.charAt(i);
                	}
                	sb.append((char)num);
                } else {
                                		
                    try {

                        // numChars/3 is an upper bound for the number
                        // of remaining bytes
                        if (bytes == null)
                            bytes = new byte[numChars/3];
                        int pos = 0;

                        // Collects escapes until it reaches a non-% character, a %u, or fewer than
                        // three remaining characters; decoding them together keeps a multibyte
                        // character that spans several escapes whole.
                        while ( ((i+2) < numChars) && (c=='%')) {
                            if (s.charAt(i+1) == 'u') { break; } 
                        	bytes[pos++] = (byte)Integer.parseInt(s.substring(i+1,i+3),16);
                            i+= 3;
                            if (i < numChars) {
                                c = s.charAt(i);
                            }
                        }

                        // A trailing, incomplete byte encoding such as
                        // "%x" will cause an exception to be thrown

                        if ((i < numChars) && (c=='%') && (((i+1) >= numChars) || (s.charAt(i+1) != 'u')))  {
                            // A '%' still pending here lacks two hex digits, like the final %4 in
                            // "a%4", and is rejected rather than dropped.
                            throw new IllegalArgumentException(
                                 "URLDecoder: Incomplete trailing escape (%) pattern");
                        }

                        sb.append(new String(bytes, 0, pos, enc));
                    } catch (NumberFormatException e) {
                        throw new IllegalArgumentException(
                         "URLDecoder: Illegal hex characters at position "+ i + " in escape (%) pattern - "
                              + e.getMessage());
                    } 
                }
                
                needToChange = true;
                break;
            default:
                sb.append(c);
                i++;
                break;
            }
        }

        return (needToChange? sb.toString() : s);
    
	}

	/**
	 * A non-empty spellCheck.jar config value is resolved against the page URL; otherwise a
	 * dictionary JAR chosen by locale is resolved against the download URL, with US English as the
	 * last choice; null if neither URL is set.
	 */
	public static String getSpellCheckURL(EditorCommandHandler edCommand) {
		XMLConfig config = edCommand.getConfig();
		//the relative path to the JAR file
		String url = config.getItem("spellCheck.jar");
		if ((url != null) &&
				!"".equals(url)) {
			return combineURL(String.valueOf(edCommand.getPageURL()), url);
		}else if (edCommand.getDownloadURL() != null) {
			//pick the dictionary JAR matching the current locale
			String downloadURL = edCommand.getDownloadURL().toString();
			if (LocaleUtils.isLocale("sv")) {
				//swedish
				return combineURL(downloadURL, "dictionaries/sw_4_0.jar");
			}else if (LocaleUtils.isLocale("es")) {
				//spanish
				return combineURL(downloadURL, "dictionaries/sp_4_0.jar");
			}else if (LocaleUtils.isLocale("pt_pt")) {
				//portuguese
				return combineURL(downloadURL, "dictionaries/po_4_0.jar");
			}else if (LocaleUtils.isLocale("pt")) {
				//brazilian
				return combineURL(downloadURL, "dictionaries/pb_4_0.jar");
			}else if (LocaleUtils.isLocale("nb")) {
				//norwegian
				return combineURL(downloadURL, "dictionaries/no_4_0.jar");
			}else if (LocaleUtils.isLocale("it")) {
				//italian
				return combineURL(downloadURL, "dictionaries/it_4_0.jar");
			}else if (LocaleUtils.isLocale("de")) {
				//german
				return combineURL(downloadURL, "dictionaries/ge_4_0.jar");
			}else if (LocaleUtils.isLocale("fr")) {
				//french
				return combineURL(downloadURL, "dictionaries/fr_4_0.jar");
			}else if (LocaleUtils.isLocale("fi")) {
				//finnish
				return combineURL(downloadURL, "dictionaries/fi_4_0.jar");
			}else if (LocaleUtils.isLocale("nl")) {
				//dutch
				return combineURL(downloadURL, "dictionaries/du_4_0.jar");
			}else if (LocaleUtils.isLocale("da")) {
				//danish
				return combineURL(downloadURL, "dictionaries/da_4_0.jar");
			}else if (LocaleUtils.isBritishEnglish()) {
				//UK english
				return combineURL(downloadURL, "dictionaries/en_br_4_0.jar");
			}else {
				//US english
				return combineURL(downloadURL, "dictionaries/en_us_4_0.jar");
			}
		}else {
			return null;
		}
	}

	public static String stripQueryFromURL(String imageName) {
		if (imageName.indexOf('?') >= 0) { // drop everything from the query separator on
			imageName = imageName.substring(0, imageName.indexOf('?'));
		}
		return imageName;
	}

    /**
     * Returns <code>true</code> if the supplied protocol represents a protocol that should be resolved locally.
     */
    public static boolean isLocalFileProtocol(String protocol) {
        return LOCAL_PROTOCOLS.contains(protocol);
    }
    
    /**
     * Null safe version of URL.toExternalForm().
     */
    public static String getExternalForm(URL url) {
        if (url != null) {
            return url.toExternalForm();
        }
        return null;
    }
}
