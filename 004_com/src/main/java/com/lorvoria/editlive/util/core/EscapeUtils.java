package com.lorvoria.editlive.util.core;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

/**
 * Utility routines for escaping strings for output.
 */
public class EscapeUtils
{
	private static final Log log = LogFactory.getLog(EscapeUtils.class);

	private EscapeUtils()
	{
	}

	/**
	 * Convert the perhaps unsafe string <code>sSource</code> into something
	 * that can be directly included as plain text in an HTML document without
	 * side effects. Note that the result is designed to be placed in
	 * plain text only, not in an HTML tag or attribute.
	 *
	 * @param sSource the unescaped source string.
	 * @param buf the buffer the tag-safe string is appended to, so it can be
	 * placed between <code>&lt;x&gt;</code> and <code>&lt;/x&gt;</code>.
	 */
	public static void escapeForHTML(String sSource, StringBuffer buf)
	{
        try {
            // Tracks the next index of each of the four special characters and handles the nearest
            // one first. The source is scanned left to right without re-searching from the start.
            int pos = 0, nextPos;

            // we use a bit of a kludge here - we update the next-known-occurrence
            // positions as we go. This is probably A Bad Thing...
            int nextQuote = sSource.indexOf('\"', pos);
            int nextAmp = sSource.indexOf('&', pos);
            int nextLessThan = sSource.indexOf('<', pos);
            int nextGreaterThan = sSource.indexOf('>', pos);

            // keep going until there are no more characters to escape
            while (nextQuote >= 0 || nextAmp >= 0 || nextLessThan >= 0 || nextGreaterThan >= 0) {
                // An absent character is given MAX_VALUE so that it never wins the Math.min below.
                nextQuote = nextQuote >= 0 ? nextQuote : Integer.MAX_VALUE;
                nextAmp = nextAmp >= 0 ? nextAmp : Integer.MAX_VALUE;
                nextLessThan = nextLessThan >= 0 ? nextLessThan : Integer.MAX_VALUE;
                nextGreaterThan = nextGreaterThan >= 0 ? nextGreaterThan : Integer.MAX_VALUE;
                nextPos = Math.min(nextQuote, Math.min(nextAmp, Math.min(nextLessThan, nextGreaterThan)));
                if (nextPos == Integer.MAX_VALUE) {
                    break;
                }

                // add everything up to the next character to escape
                buf.append(sSource.substring(pos, nextPos));
                pos = nextPos;

                // now add the quoting string
                if (nextPos == nextQuote) {
                    // Each special character becomes a decimal reference: &#34; for ", &#38; for
                    // &, &#60; for < and &#62; for >.
                    buf.append("&#34;");
                    pos = nextQuote + 1;
                    // Only the index of the character just escaped moves forward. The other
                    // indices still point past pos.
                    nextQuote = sSource.indexOf('\"', pos);
                }
                else if (nextPos == nextAmp) {
                    buf.append("&#38;");
                    pos = nextAmp + 1;
                    nextAmp = sSource.indexOf('&', pos);
                }
                else if (nextPos == nextLessThan) {
                    buf.append("&#60;");
                    pos = nextLessThan + 1;
                    nextLessThan = sSource.indexOf('<', pos);
                }
                else {
                    buf.append("&#62;");
                    pos = nextGreaterThan + 1;
                    nextGreaterThan = sSource.indexOf('>', pos);
                }
            }
            buf.append(sSource.substring(pos));
            return;
        }
        catch (Exception e)
        {
			// Errors are logged and not rethrown, so whatever was already appended stays in buf.
			log.error("Failed to escape html.", e);
        }
	}
}
