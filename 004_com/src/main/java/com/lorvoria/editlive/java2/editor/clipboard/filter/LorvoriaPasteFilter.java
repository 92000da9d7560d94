package com.lorvoria.editlive.java2.editor.clipboard.filter;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLWriter;
import com.lorvoria.editlive.java2.editor.LorvoriaStyleSheet;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.clipboard.pasteoptions.PasteOptions;
import com.lorvoria.editlive.java2.editor.filter.Filter;
import com.lorvoria.editlive.java2.editor.filter.FilterUtils;
import com.lorvoria.editlive.java2.editor.filter.InlineStyleFilter;
import com.lorvoria.editlive.java2.editor.table.TableAction;
import com.lorvoria.editlive.java2.editor.table.model.ElementTableModel;
import com.lorvoria.editlive.java2.editor.wordimport.OfficeImportFunction;
import com.lorvoria.editlive.model.table.LorvoriaTableModel;
import com.lorvoria.editlive.util.core.URLUtils;
import com.lorvoria.tidy.Tidy;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLWriter;
import javax.swing.text.html.StyleSheet;

public class LorvoriaPasteFilter {

	private static final Log log = LogFactory.getLog(LorvoriaPasteFilter.class);
	
	private final EditorCommandHandler _edCommand;
	
	/**
	 * Encoding to use for conversions.
	 */
	String _encoding;

	/**
	 * Stores the styles that were previously cleaned by
	 * the tidy process.
	 */ 
	private String _styles;
	private final UserFilter userFilter;
	
	/**
	 * A null handler is accepted here, and the encoding then falls back to the JVM's
	 * "file.encoding" property. cleanHTML and UserFilter.filter dereference the handler, though.
	 */
	public LorvoriaPasteFilter(EditorCommandHandler edCommand) {
		this._edCommand = edCommand;
		this._encoding = this._edCommand == null ? null : this._edCommand.getCharset();
		
		if ( this._encoding == null ) {
			this._encoding = System.getProperty("file.encoding");
		}
		this.userFilter = new UserFilter(edCommand);
	}
	
	/**
	 * Set the encoding to use, ovverrides the one specified when the filter was constructed.
	 * @param encoding The name of the character encoding (see {@link java.io.InputStreamReader}).
	 */
	public void setEncoding(String encoding) {
		// This value can be replaced again by cleanHTML when the pasted HTML declares a charset in
		// a meta tag.
		_encoding = encoding;
	}

	/**
	 * To be used to determine between inner most element.
	 * The greater the depth, the further in the document the node appears
	 * @param e - the element
	 * @return depth of the element
	 */
	private static int getDepth(Element e) {
		int count = 0;
		Element x = e;
		while(x!=null){
			x = x.getParentElement();
			count++;
		}
		return count;
	}

	/**
	 * Finds the common parent between the elements.
	 * @param e1 - start node
	 * @param e2 - end node
	 * @return the common parent Element or null if none found
	 */
	private static Element findCommonParent(Element e1, Element e2) {
		Element s = e1;
		Element e = e2;
		while (s != e) {
			if (s == null || e == null) {
				return null;
			}

			int startDepth = getDepth(s);
			int endDepth = getDepth(e);
			if (startDepth == endDepth) {
				s = s.getParentElement();
				e = e.getParentElement();
			} else if (startDepth > endDepth) {
				s = s.getParentElement();
			} else {
				e = e.getParentElement();
			}
		}
		return s;
	}

	/**
	 * Filters the raw HTML that comes from the editor has some special MS stuff in it.
	 * @param pane	The html pane that we are copying from
	 * @param config	The configuration that controls the writing
	 * @return	The filtered html
	 */
	public static String getCopyHTML(Filter filter,HTMLPane pane, XMLConfig config) throws IOException, BadLocationException {
		ECaret caret = (ECaret)(pane.getCaret());

		LorvoriaHTMLDocument htmlDoc = (LorvoriaHTMLDocument) pane.getDocument();

		// If we're in table mode, we need to get the model to serialize
		// the data in such a way that it'll work something like Excel again.
		if (caret.isTableCellMode()) {
			log.debug("Copying table selection.");
			Collection<Element> cells = caret.getSelectedCells();

			// This expects at least one selected cell. Only the first cell is used to find the
			// table that models the whole selection.
			Element cell = cells.iterator().next();
			Element table = TableAction.getFirstTableParent(cell);

			LorvoriaTableModel model = new ElementTableModel(table);

			return ((ElementTableModel) model).serialize(cells);
		}

		Element startEl, endEl;
		startEl = caret.getDotElement();
		endEl = caret.getMarkElement();

		int start, end;
		start = pane.getSelectionStart();
		end = pane.getSelectionEnd();

		//Beware, rather complicated logic that we've gotten used to over time....
		List<String> parents;

		/**
		 * addWordFragmentsFlag is used to determine if the parent(s) should be declare prior to the copy
		 * E.g. When selecting a LI element Microsoft declare the parents(UL and LI)
		 */
		boolean addWordFragmentsFlag = false;

		//If the start/end element is the same we'll have one element selected
		if (startEl == endEl) {
			parents = LorvoriaHTMLWriter.getParentTags(startEl);
		} else {
			Element parent = findCommonParent(startEl, endEl);

			parents = LorvoriaHTMLWriter.getParentTags(parent);

			if(ElementUtils.getTag(parent) == HTML.Tag.TH || ElementUtils.getTag(parent) == HTML.Tag.TD) {
				parents.add(0, ElementUtils.getTag(parent).toString()); // save the table elements (make sure that they don't get removed)
			} else if (ElementUtils.getTag(startEl) == HTML.Tag.CONTENT && ElementUtils.getTag(endEl) == HTML.Tag.CONTENT) {
				//In a multi-LI selection the parent element would be a div. In this instance strip all parent tags
				if (parent == startEl.getParentElement()) {
					parents.add(0, ElementUtils.getTag(parent).toString());
					addWordFragmentsFlag = true;
				}
			}
		}

		StringWriter sWrite = new StringWriter();
		// The writer takes an offset and a length, so the selection [start, end) becomes (start,
		// end - start).
		HTMLWriter wHTML = new LorvoriaHTMLWriter(sWrite, htmlDoc, start, end - start, config);
		wHTML.write();

		String result = filter.filterHTMLUserSettings(sWrite.toString());

		//Strip the any parent tags found
		result = LorvoriaHTMLWriter.stripParentTags(result,parents);

		// Word includes the fragment tags when the parent elements are declared
		if (addWordFragmentsFlag){
			return "<p><!--startfragment-->" + result + "<!--endfragment-->" + "</p>";
		}

		return result;
	}

	/**
	 * Only the first complete style block is used, matched case-insensitively. Without both an
	 * opening and a closing style tag the result is an empty string.
	 */
	private static String extractStyles(String source) {
		String sStoredStyle = "";
		int startStyle = source.toLowerCase().indexOf("<style");
		if(startStyle >= 0) {
			int endStyle = source.toLowerCase().indexOf("</style",startStyle);
			if(endStyle >= 0) {
				// This moves the end past the '>' of the closing tag, so the substring holds the
				// whole closing tag.
				endStyle = source.indexOf('>',source.toLowerCase().indexOf("</style", startStyle)) + 1;
				sStoredStyle = Filter.stripStyleTags(source.substring(startStyle,endStyle));
			}
		}
		return sStoredStyle;
	}

	/**
	 * This holds the styles left by the last cleanHTML call. It is null after option 3, and after
	 * any option other than 1 or 2.
	 */
	public String getStyles() {
		return this._styles;
	}

	/**
	 * Runs the HTML string through the Tidy process and returns an HTML string.
	 *
	 * @param input the dirty HTML string
	 * @return A string containing clean HTML
	 */
	public String cleanHTML(String input, String sourceURL, int pasteSpecialOption, StyleSheet currSheet) {
		// User paste filters run on the raw input before Tidy and before any wrapping below.
		StringBuffer buffer = new StringBuffer(userFilter.filter(input));
		Tidy tidy = new Tidy(this._edCommand.getConfig());

		FilterUtils.setCommonSettingsLorvoriaPasteFilterAndFilter(tidy,EditorCommandHandler.getProductName());

		tidy.setEncloseText(false);
		tidy.setEncloseBlockText(false);
		tidy.setIgnoreCustomTags(false);
		tidy.setIgnoreCommentTags(true);
		tidy.setLowerCaseClasses(!this._edCommand.getConfig().isXMLOutput());
		tidy.setOutbound(true);

		// HTML_CLEAN strips styles. HTML_STYLED_INLINE and HTML_STYLED_EMBEDDED keep them for
		// inlining or for a pruned stylesheet.
		tidy.setStripStyles(pasteSpecialOption == PasteOptions.HTML_CLEAN);

		int iMetaStart, iMetaEnd;
		String sLower = buffer.toString().toLowerCase();
		iMetaStart = sLower.indexOf("<meta");

		while(iMetaStart >= 0) {
			iMetaEnd = sLower.indexOf('>',iMetaStart);

			if(iMetaEnd < 0) {
				// unterminated meta tag, nothing more to scan
				break;
			}

			// The tag runs up to, but not including, the '>'. For content="text/html;
			// charset=utf-8" the text between "charset=" and the next double quote gives "utf-8".
			String sTag = sLower.substring(iMetaStart,iMetaEnd);
			if(sTag.indexOf("http-equiv") > 0 && sTag.indexOf("content-type") > 0) {
				int iCharsetStart = sTag.indexOf("charset=");
				if(iCharsetStart > 0) {
					int iCharsetEnd = sTag.indexOf('\"',iCharsetStart);
					if(iCharsetEnd > 0) {
						//Found the charset.
						this._encoding = (sTag.substring(iCharsetStart + "charset=".length(), iCharsetEnd)).trim();
						break;
					}
				}
			}

			iMetaStart = sLower.indexOf("<meta",iMetaStart + 1);
		}

		// A fragment without a body is wrapped into a full document for Tidy. Bare list items also
		// get a ul and fragment markers, which are stripped again below.
		if(sLower.indexOf("<body") < 0) {
			if(buffer.toString().trim().startsWith("<li")) {
				buffer.insert(0,"<ul><!--startfragment-->");
				buffer.append("<!--endfragment--></ul>");
			}

			//Add in initial <body> tag.
			buffer.insert(0,"<html><head></head><body>");
			buffer.append("</body></html>");
		}

		Reader in = new StringReader(buffer.toString());
		// Input is decoded with the detected or configured encoding. Output uses the editor's own
		// charset.
		tidy.setCharEncodingName(this._encoding);
		tidy.setOuputCharEncodingName(this._edCommand.getCharset());

		StringWriter out = new StringWriter();
		tidy.parse(in, out, this._edCommand.getCustomTagController().getCustomTags());

		String outputHTML = out.toString();

		// Styles are captured before the body is cut out, because the style block sits outside the
		// body.
		if (pasteSpecialOption == PasteOptions.HTML_STYLED_EMBEDDED || pasteSpecialOption == PasteOptions.HTML_STYLED_INLINE) {
			this._styles = extractStyles(outputHTML);
		}

		// keep only the <!--startfragment--> ... <!--endfragment--> part when it holds a table
		int iStart, iEnd;
		iStart = outputHTML.toLowerCase().indexOf("<!--startfragment-->") + "<!--startfragment-->".length();
		iEnd = outputHTML.toLowerCase().indexOf("<!--endfragment-->");
		if(iStart >= "<!--startfragment-->".length() && iEnd >= iStart) {
			String sTemp = outputHTML.substring(iStart, iEnd);

			int iTable = sTemp.toLowerCase().indexOf("<table");
			if (iTable >= 0 && sTemp.toLowerCase().indexOf("<tr") >= iTable && sTemp.toLowerCase().indexOf("<td") >= iTable) {
				//Looks like we have a table in the string.
				outputHTML = sTemp;
			}
		}

		// Every marker is removed, matched case-insensitively, including ones added by the
		// wrapping above.
		while(outputHTML.toLowerCase().contains("<!--startfragment-->")) {
			outputHTML = outputHTML.substring(0, outputHTML.toLowerCase().indexOf("<!--startfragment-->")) + outputHTML.substring(outputHTML.toLowerCase().indexOf("<!--startfragment-->") + "<!--startfragment-->".length(), outputHTML.length());
		}

		while(outputHTML.toLowerCase().contains("<!--endfragment-->")) {
			outputHTML = outputHTML.substring(0, outputHTML.toLowerCase().indexOf("<!--endfragment-->")) + outputHTML.substring(outputHTML.toLowerCase().indexOf("<!--endfragment-->") + "<!--endfragment-->".length(), outputHTML.length());
		}
		// trim spaces
		outputHTML = outputHTML.trim();

		// Relative src and data URLs are resolved against the source page. Only double-quoted
		// attribute values are matched.
		if(sourceURL != null) {
			if(outputHTML.toLowerCase().contains("<img")) {
				Pattern pattern = Pattern.compile("<img[^>]*src=\"([^>\"]*)\"[^>]*>");
				outputHTML = regexFilterURL(sourceURL, outputHTML, pattern);
			}

			if(outputHTML.toLowerCase().contains("<object")) {
				Pattern pattern = Pattern.compile("<object[^>]*data=\"([^>\"]*)\"[^>]*>.*?</object>", Pattern.MULTILINE | Pattern.DOTALL);
				outputHTML = regexFilterURL(sourceURL, outputHTML, pattern);
			}
		}

		// Option 2 keeps only the rules whose selectors the pasted HTML uses. Each tag records
		// "tag", or "tag.class" and ".class" when it has a class.
		if ((this._styles != null) && (pasteSpecialOption == PasteOptions.HTML_STYLED_EMBEDDED)) {
			LorvoriaStyleSheet tempSheet = new LorvoriaStyleSheet(false);
			tempSheet.addRule(this._styles);

			Vector<String> vInDoc = new Vector<String> ();

			Pattern pTags = Pattern.compile("<([^/][^>\\s]*)[^>]*>");
			Pattern pStyles = Pattern.compile("\\sclass=([\"|']?)([^>\"]*)(\\1)[\\s|>]");
			Matcher mTags = pTags.matcher(outputHTML);
			while (mTags.find()) {
				Matcher mStyle = pStyles.matcher(mTags.group());
				if (mStyle.find()) {
					String sTemp = mTags.group(1) + '.' + mStyle.group(2);
					vInDoc.add(sTemp.toLowerCase());
					vInDoc.add(('.' + mStyle.group(2)).toLowerCase());
				} else {
					final String tmp = mTags.group(1);
					vInDoc.add(tmp.toLowerCase());
				}
			}

			//remove all default attributes from the Vector
			Enumeration<?> enumerator = currSheet.getStyleNames();
			Object oName;
			while (enumerator.hasMoreElements()) {
				oName = enumerator.nextElement();
				while (vInDoc.removeElement(oName.toString().toLowerCase()))
					;
			}

			//remove from tempSheet all unused attributes (does not remove defaults)
			enumerator = tempSheet.getStyleNames();
			while (enumerator.hasMoreElements()) {
				oName = enumerator.nextElement();
				if (!vInDoc.contains(oName.toString().toLowerCase())
						&& !oName.toString().toLowerCase().startsWith("a:")) {
					tempSheet.removeStyle(oName.toString());
				}
			}
			tempSheet.removeStyle("default");
			StringBuffer styleBuf = new StringBuffer();
			tempSheet.writeStyles(styleBuf, "\n", false, false,
				this._edCommand.getConfig().isXMLOutput(), "  ",	false);
			// The pruned sheet is written out and stripped of its style tags, giving the same form
			// extractStyles returns.
			this._styles = extractStyles(styleBuf.toString());

			log.debug("Styles: " + this._styles);

		} else if (pasteSpecialOption != PasteOptions.HTML_STYLED_INLINE) {
			this._styles = null;
		}

		// Only the content between the body tags is kept. If there is no closing tag, the rest of
		// the text is kept.
		if(outputHTML.contains("<body")) {
			outputHTML = outputHTML.substring(outputHTML.indexOf('>', outputHTML.indexOf("<body")) + 1, outputHTML.length());
			outputHTML = outputHTML.trim();
			if(outputHTML.contains("</body>")) {
				outputHTML = outputHTML.substring(0, outputHTML.indexOf("</body>")).trim();
			}
		}

		if ((pasteSpecialOption == PasteOptions.HTML_STYLED_INLINE) && (this._styles != null)) {
			// inline the styles as they contain styles now.
			InlineStyleFilter inlineFilter = new InlineStyleFilter(this._edCommand.getConfig().isXMLOutput());
			outputHTML = inlineFilter.filter(this._styles, outputHTML);
			// As the styles are inlined, remove the css they are there.
			this._styles = null;
		} else if(pasteSpecialOption == PasteOptions.HTML_CLEAN){
			// replace border=0 with border=1 on tables
			Pattern tablePattern = Pattern.compile("(<table[^>]*) border=['\"]?0['\"]?");
			Matcher tableMatcher = tablePattern.matcher(outputHTML);
			outputHTML = tableMatcher.replaceAll("$1 border='1'");
		}
		
		return outputHTML;
	}

	private String regexFilterURL(String sourceURL, String outputHTML,
			Pattern pattern) {
		
		Matcher matcher = pattern.matcher(outputHTML);
		StringBuffer sb = new StringBuffer();
		while(matcher.find()) {
			String sOrigImg = matcher.group(0);
			String sURL = matcher.group(1);
			if(sURL.indexOf(':') < 0) {
				// The URL is not absolute.  Need to make it absolute.
				String sNewURL = URLUtils.combineURL(sourceURL, sURL);
				// This replaces only the captured URL inside this one matched tag.
				sOrigImg = sOrigImg.substring(0, matcher.start(1) - matcher.start()) + sNewURL
						+ sOrigImg.substring(matcher.end(1) - matcher.start());
			}
			// quoteReplacement is needed because '$' or '\' in the HTML would otherwise be read as
			// group references.
			matcher.appendReplacement(sb, Matcher.quoteReplacement(sOrigImg));
		}
		matcher.appendTail(sb);
		outputHTML = sb.toString();
		return outputHTML;
	}

	/**
	 * Cleans the special MS stuff out of the text after a office clipboard paste.
	 * This is generally expected to be rich text
	 * @return The clean text
	 */
	public String cleanOfficeImport(String sourceURL, int pasteSpecialOption, StyleSheet stylesheet, OfficeImportFunction importFunction) {
		log.debug("Clean word");
		String result = cleanHTML(importFunction.getCleanedHTML(), sourceURL, pasteSpecialOption, stylesheet);

		if (pasteSpecialOption == PasteOptions.HTML_CLEAN) {
			this._styles = null;
		}

		return result;
	}
}
