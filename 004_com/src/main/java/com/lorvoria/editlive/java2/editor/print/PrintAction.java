/*
 * Turns editor HTML into a print request and broadcasts it to listeners. In source mode the raw
 * markup is HTML-escaped inside a pre block, so the printout shows the code as text. Otherwise a
 * base tag pointing at the given base is inserted if the document lacks one, so relative
 * references resolve when the HTML is shown in a frame. It then builds a frameset page and a
 * button page, and sends both with the document in one delimited TextEvent.
 */
package com.lorvoria.editlive.java2.editor.print;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorEventBroadcaster;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.filter.Filter;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.EscapeUtils;

/// Builds a printable frameset for the document and broadcasts it as a print event.
public class PrintAction
{

	private static final Log _log = LogFactory.getLog(PrintAction.class);

	static final String PRINT_ONE = "<html><body><form><input type=\"button\" value=\"";
	static final String PRINT_TWO = "\" onclick=\"parent['contentframe'].focus();parent['contentframe'].print();\"><input type=\"button\" value=\"";
	static final String PRINT_THREE = "\" onclick=\"parent.close();\"></form></body></html>";
	static final String PARENT_ONE = "<html><head><title>Print</title></head><frameset rows=\"60, *\"><frame name=\"printframe\" src=\"";
	static final String PARENT_TWO = "\"><frame name=\"contentframe\" src=\"";
	static final String PARENT_THREE = "\"></frameset></html>";


	private PrintAction ()
	{
	}

	public static void print (final String html, final EditorEventBroadcaster edCommand, final String base,
		final boolean isSourceMode)
	{
		String tmpHtml = html;

		if (isSourceMode)
		{
			_log.debug ("Firing Print Action (in code view)");
			StringBuffer sb = new StringBuffer ("<html><head></head><body><pre>");
			EscapeUtils.escapeForHTML (tmpHtml, sb);
			sb.append ("</pre></body></html>");
			tmpHtml = sb.toString();
		}
		else
		{
			// Searches run on a lowercase copy so tag matching ignores case, while the insertion
			// below edits the original text.
			final String lowerCaseHtml = tmpHtml.toLowerCase ();

			// Does the document have a base?
			if (!Filter.hasBase (lowerCaseHtml))
			{
				_log.debug ("setting base of HTML");

				// Doesn't have base, insert one right after the head tag.
				int iHead = Filter.getLocation ("<head", lowerCaseHtml);

				if (iHead < 0)
				{
					// In WYSIWYG mode the caller must supply a document with a head element when
					// it has no base.
					throw new IllegalArgumentException ("No head tag in document to print.");
				}

				// Inserts just after the head start tag's closing bracket, e.g. for "<html><head>"
				// the head starts at 6, '>' is at 11, so the base goes at 12.
				final int iStart = tmpHtml.indexOf ('>', iHead) + 1;
				StringBuffer sb = new StringBuffer (tmpHtml);
				final String sBaseTag = new StringBuffer ()
						.append ("<base href=\"")
						.append (base)
						.append ("\">")
						.toString ();
				sb.insert (iStart, sBaseTag);
				tmpHtml = sb.toString ();
			}
		}

		_log.debug (new StringBuffer ()
			.append ("Firing final Print Action with HTML:\n")
			.append (tmpHtml)
			.toString ());

		// The frameset names printframe and contentframe, which the button page's scripts address
		// through parent; both frame src attributes are left blank here.
		final String parent = PARENT_ONE + "" + PARENT_TWO + "" + PARENT_THREE;
		final String print = PRINT_ONE
			+ Languages.getString (1204)
			+ PRINT_TWO
			+ Languages.getString (29)
			+ PRINT_THREE;

		// The payload joins four fields with "##ephoxdelim##": the command name, the frameset
		// page, the button page and the prepared document, in that order.
		edCommand.broadcastEvent (
			new TextEvent (
				edCommand,
				82,
				new StringBuffer ()
					.append ("EditLiveJava.print")
					.append ("##ephoxdelim##")
					.append (parent)
					.append ("##ephoxdelim##")
					.append (print)
					.append ("##ephoxdelim##")
					.append (tmpHtml)
					.toString(),
				0));
	}
}
