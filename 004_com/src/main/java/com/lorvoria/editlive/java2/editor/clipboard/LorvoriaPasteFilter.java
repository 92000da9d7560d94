/*
 * Turns clipboard content into HTML for pasting into the editor, and produces HTML for copying a
 * selection out of it. On copy, getCopyHTML either serializes a table-cell selection through
 * TableModel or writes the selected offset range with LorvoriaHTMLWriter and passes it to
 * stripParentTags. On paste, getWordImportOption picks an integer option from a pending choice,
 * configuration or a dialog, and cleanWordImport sends the input (Office markup first goes through
 * WordImportFunction on Windows) to cleanHTML. cleanHTML runs Tidy, cuts out the marked fragment,
 * makes image and object URLs absolute, and then keeps, inlines or drops the pasted styles
 * according to the option. The instance fields carry state between calls: getStyles only returns
 * what the latest cleanHTML left in _styles, and a charset read from a meta tag stays in _encoding
 * for later pastes.
 */
package com.lorvoria.editlive.java2.editor.clipboard;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.util.core.URLUtils;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLWriter;
import com.lorvoria.editlive.java2.editor.LorvoriaStyleSheet;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.filter.CleanHTMLFilter;
import com.lorvoria.editlive.java2.editor.filter.Filter;
import com.lorvoria.editlive.java2.editor.filter.InlineStyleFilter;
import com.lorvoria.editlive.java2.editor.table.TableAction;
import com.lorvoria.editlive.java2.editor.table.TableModel;
import com.lorvoria.editlive.java2.editor.wordimport.WordImportFunction;
import com.lorvoria.editlive.util.UIUtils;
import com.lorvoria.tidy.Tidy;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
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

public class LorvoriaPasteFilter
{
   private final static Log log = LogFactory.getLog(LorvoriaPasteFilter.class.getName());
    private EditorCommandHandler _edCommand;
    /**
     * Starts as the editor charset, or the platform file.encoding when that is null; cleanHTML
     * overwrites it with any charset found in a content-type meta tag.
     */
    String _encoding;
    /**
     * Style sheet text left by cleanHTML for the caller; after cleanHTML it is non-null only for
     * option 2, since option 1 clears it once the styles are inlined and every other option sets
     * it to null.
     */
    private String _styles;

    public LorvoriaPasteFilter(EditorCommandHandler edCommand)
    {
        _edCommand = edCommand;
        _encoding = _edCommand.getCharset();
        if (_encoding == null)
            _encoding = System.getProperty("file.encoding");
    }

    /**
     * Counts the element and all its ancestors, so a root element gives 1 and null gives 0.
     */
    private static int getDepth(Element e)
    {
        int count = 0;
        while (e != null)
        {
            e = e.getParentElement();
            count++;
        }
        return count;
    }

    /**
     * Returns the common parent of two elements.
     * @param startParent
     * @param endParent
     * @return the common parent, or null if there is none
     */
    private static Element findCommonParent(Element startParent, Element endParent)
    {
        // Climbs the deeper element one level per pass until both are at the same depth, then
        // climbs both together until they meet; for depths 5 and 3 the start element climbs twice
        // before they move in step. Depths are recomputed on every pass.
        while (startParent != endParent)
        {
            if (startParent == null || endParent == null)
                return null;
            int startDepth = getDepth(startParent);
            int endDepth = getDepth(endParent);
            if (startDepth == endDepth)
            {
                startParent = startParent.getParentElement();
                endParent = endParent.getParentElement();
            }
            else if (startDepth > endDepth)
                startParent = startParent.getParentElement();
            else
                endParent = endParent.getParentElement();
        }
        return startParent;
    }


    /**
     * Get the HTML for a clipped selection from a pane
     * @param filter
     * @param pane
     * @return the HTML of the current selection
     * @throws IOException
     * @throws BadLocationException
     */
    public static String getCopyHTML(Filter filter, HTMLPane pane) throws
           IOException, BadLocationException
    {
       // Both casts require an ECaret and a LorvoriaHTMLDocument; any other caret or document type
       // throws ClassCastException.
       ECaret caret = (ECaret) pane.getCaret();
       LorvoriaHTMLDocument htmlDoc = (LorvoriaHTMLDocument) pane.getDocument();
       if(caret.isTableSelection()) {
         log.debug("Copying table selection.");
         // Assumes at least one selected cell, since next() throws on an empty collection; the
         // table is found from the first cell returned.
         Collection cells = caret.getSelectedCells();
         Element cell = (Element)cells.iterator().next();
         Element table = TableAction.getFirstTableParent(cell);
         TableModel model = new TableModel(table);
         return model.serialize(cells);
       }

       // Dot and mark follow the direction of the selection, so either may come first in the
       // document; the common-parent search does not depend on their order.
       Element startEl = caret.getDotElement();
       Element endEl = caret.getMarkElement();
      int start = pane.getSelectionStart();
      int end = pane.getSelectionEnd();
      List parents;
            //get the common parent to all these elements
       if (startEl != endEl)
       {
         // The ancestor tag names go to stripParentTags below; for a table cell parent, or when
         // both ends are content runs directly inside the parent, the parent's own tag name is
         // also placed at index 0.
         Element parent = findCommonParent(startEl, endEl);
         parents = LorvoriaHTMLWriter.getParentTags(parent);
         if (ElementUtils.getTag(parent) == HTML.Tag.TH || ElementUtils.getTag(parent) == HTML.Tag.TD)
         {
           parents.add(0, ElementUtils.getTag(parent).toString());
         }
         else
         if (ElementUtils.getTag(startEl) == HTML.Tag.CONTENT &&
                 ElementUtils.getTag(endEl) == HTML.Tag.CONTENT &&
                 parent == startEl.getParentElement())
         {
           parents.add(0, ElementUtils.getTag(parent).toString());
         }
       }
       else
       {
         parents = LorvoriaHTMLWriter.getParentTags(startEl);
       }

        StringWriter sWrite = new StringWriter();
        // Writes only the range from start for end-start characters; an empty selection gives a
        // length of zero.
        HTMLWriter wHTML = new LorvoriaHTMLWriter(sWrite, htmlDoc, start,  end-start);
        wHTML.write();
        // User filter settings are applied to the full writer output before stripParentTags sees
        // it.
        String result = filter.filterHTMLUserSettings(sWrite.toString());
       result = LorvoriaHTMLWriter.stripParentTags(result, parents);
       return result;
    }

    /**
     * Takes only the first style block, matched case-insensitively, from "<style" through the '>'
     * after the first following "</style", and hands it to Filter.stripStyleTags; without an
     * opening or closing tag it returns an empty string, never null.
     */
    private static String extractStyles(String source)
    {
      String sStoredStyle = "";
      int startStyle = source.toLowerCase().indexOf("<style");
      if (startStyle >= 0)
      {
        int endStyle = source.toLowerCase().indexOf("</style", startStyle);
        if (endStyle >= 0)
        {
          endStyle = source.indexOf(">", source.toLowerCase().indexOf("</style", startStyle)) + 1;
          sStoredStyle = Filter.stripStyleTags(source.substring(startStyle, endStyle));
        }
      }
      return sStoredStyle;
    }

    /**
     * Holds a value only when read after cleanHTML; see _styles.
     */
    public String getStyles()
    {
      return _styles;
    }

    public String cleanHTML(String input, String sourceURL, int pasteSpecialOption, StyleSheet currSheet)
    {
      String outputHTML = "";
      Tidy tidy = new Tidy();
      // Tidy is set to never wrap lines, apply Word 2000 cleanup, write numeric entities, remove
      // smart tags, and keep font tags, empty paragraphs and tag case as found.
      tidy.setWraplen(0);
      tidy.setTidyMark(_edCommand.getProductName());
      tidy.setWrapAsp(true);
      tidy.setWrapAttVals(false);
      tidy.setWrapScriptlets(false);
      tidy.setWrapJste(true);
      tidy.setWrapPhp(true);
      tidy.setTabsize(4);
      tidy.setSpaces(2);
      tidy.setIndentAttributes(false);
      tidy.setXmlTags(false);
      tidy.setXmlPi(false);
      tidy.setXmlPIs(false);
      tidy.setBreakBeforeBR(false);
      tidy.setWord2000(true);
      tidy.setLogicalEmphasis(false);
      tidy.setDropFontTags(false);
      tidy.setEncloseText(false);
      tidy.setEncloseBlockText(false);
      tidy.setFixComments(true);
      tidy.setXmlSpace(false);
      tidy.setIndentContent(false);
      tidy.setHideEndTags(false);
      tidy.setDropEmptyParas(false);
      tidy.setXHTML(false);
      tidy.setXmlOut(false);
      tidy.setUpperCaseTags(false);
      tidy.setUpperCaseAttrs(false);
      tidy.setMakeClean(false);
      tidy.setQuiet(false);
      tidy.setShowWarnings(true);
      tidy.setNumEntities(true);
      tidy.setQuoteAmpersand(false);
      tidy.setIgnoreCustomTags(false);
      tidy.setRemoveSmartTags(true);
      tidy.setIgnoreCommentTags(true);

      // Class names are lowercased only when the configuration is not set to XML output.
      tidy.setLowerCaseClasses(!_edCommand.getConfig().isXMLOutput());

      // Read the encoding from a content-type meta tag
      String sLower = input.toLowerCase();
      // Scans the lowercased input meta tag by meta tag. For content="text/html;
      // charset=windows-1252" the text between "charset=" and the next double quote becomes the
      // encoding; an unquoted charset has no closing quote, so the scan goes on to the next meta
      // tag.
      int iMetaStart = sLower.indexOf("<meta");
      while (iMetaStart >= 0)
      {
        int iMetaEnd = sLower.indexOf(">", iMetaStart);
        if (iMetaEnd < 0)
          break;
        String sTag = sLower.substring(iMetaStart, iMetaEnd);
        if (sTag.indexOf("http-equiv") > 0 && sTag.indexOf("content-type") > 0)
        {
          int iCharsetStart = sTag.indexOf("charset=");
          if (iCharsetStart > 0)
          {
            int iCharsetEnd = sTag.indexOf("\"", iCharsetStart);
            if (iCharsetEnd > 0)
            {
              String sCharset = sTag.substring(iCharsetStart + "charset=".length(), iCharsetEnd).trim();
              _encoding = sCharset;
              break;
            }
          }
        }
        iMetaStart = sLower.indexOf("<meta", iMetaStart + 1);
      }

      // The check is case-sensitive. A fragment starting with "<li" is put in a ul with fragment
      // markers around the items, and every fragment is wrapped in a full document so Tidy parses
      // a complete page.
      if (input.indexOf("<body") < 0)
      {
        if (input.indexOf("<li") == 0)
        {
          input = "<ul><!--startfragment-->" + input + "<!--endfragment--></ul>";
        }
        input = "<html><head></head><body>" + input + "</body></html>";
      }

      ByteArrayInputStream in;
      try
      {
        in = new ByteArrayInputStream(input.getBytes(_encoding));
      }
      catch (Exception e)
      {
        log.error("Error getting source bytes for word import, using default encoding.", e);
        in = new ByteArrayInputStream(input.getBytes());
      }

      tidy.setCharEncodingName(_encoding);
      // Tidy writes in the editor charset, and the same charset is used to turn the bytes back
      // into a string below.
      tidy.setOuputCharEncodingName(_edCommand.getCharset());
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      tidy.parse(in, out, _edCommand.getCustomTagController().getCustomTags());
      try
      {
        outputHTML = out.toString(_edCommand.getCharset());
      }
      catch (Exception e)
      {
        System.err.println("Error getting source from bytes in word import, using default encoding.");
        e.printStackTrace();
        outputHTML = out.toString();
      }

      // Options 1 and 2 capture the first style block here, while the head is still present; body
      // extraction later removes it.
      if (pasteSpecialOption == 2 || pasteSpecialOption == 1)
      {
        _styles = extractStyles(outputHTML);
      }

      String sStartFrag = "<!--startfragment-->";
      // Tidy may write the start marker with a space before "-->", so that form is used when the
      // compact one is absent; only the start marker has this second form.
      if (outputHTML.toLowerCase().indexOf(sStartFrag) < 0) {
        sStartFrag = "<!--startfragment -->";
      }
      String sEndFrag = "<!--endfragment-->";
      int iStart = -1;
      int iEnd = -1;
      iStart = outputHTML.toLowerCase().indexOf(sStartFrag) +   sStartFrag.length();
      iEnd = outputHTML.toLowerCase().indexOf(sEndFrag);
      // When both markers are found, the text between them replaces the output.
      if (iStart > 0 && iEnd > 0)
      {
        //if rows or cells come before the table in the fragment, keep the whole output
        String sTemp = outputHTML.substring(iStart, iEnd);
        int iTable = sTemp.toLowerCase().indexOf("<table");
        // With "<table" present, a missing "<tr" or "<td" also keeps the whole output, because -1
        // is below any found table index; with no "<table" at all, iTable is -1 and the fragment
        // is always kept. For "<td>a</td><table>" the td at 0 precedes the table at 10, so the
        // whole output is kept.
        if (sTemp.toLowerCase().indexOf("<tr") < iTable || sTemp.toLowerCase().indexOf("<td") < iTable)
        {
          sTemp = outputHTML;
        }
        outputHTML = sTemp;
      }

      // Removes every remaining marker, case-insensitively, including markers left when the whole
      // output was kept.
      while (outputHTML.toLowerCase().indexOf(sStartFrag) > -1)
      {
        outputHTML = outputHTML.substring(0, outputHTML.toLowerCase().indexOf(sStartFrag)) +
                outputHTML.substring(outputHTML.toLowerCase().indexOf(sStartFrag) + sStartFrag.length(),
                outputHTML.length());
      }
      while (outputHTML.toLowerCase().indexOf(sEndFrag) > -1)
      {
        outputHTML = outputHTML.substring(0, outputHTML.toLowerCase().indexOf(sEndFrag)) +
                outputHTML.substring(outputHTML.toLowerCase().indexOf(sEndFrag) + sEndFrag.length(),
                outputHTML.length());
      }
      outputHTML = outputHTML.trim();
      if (sourceURL != null)
      {
        //convert relative image urls to absolute urls, changing only the src inside each img tag
        if (outputHTML.toLowerCase().indexOf("<img") != -1)
        {
          // Only double-quoted src values are matched. A URL containing ':' is taken as absolute
          // and left alone. Only the matched src value within that one tag is changed.
          Pattern pattern = Pattern.compile("<img[^>]*src=\"([^>\"]*)\"[^>]*>");
          Matcher matcher = pattern.matcher(outputHTML);
          StringBuffer sb = new StringBuffer();
          while (matcher.find())
          {
            String sOrigImg = matcher.group(0);
            String sURL = matcher.group(1);
            if (sURL.indexOf(":") < 0)
            {
              String sNewURL = URLUtils.combineURL(sourceURL, sURL);
              // Group offsets count from the start of the whole output, so the match start is
              // subtracted to index into the tag: a tag at 100 with its value at 110 to 120 is cut
              // at 10 and 20.
              int iOffset = matcher.start();
              sOrigImg = sOrigImg.substring(0, matcher.start(1) - iOffset) + sNewURL +
                      sOrigImg.substring(matcher.end(1) - iOffset);
            }
            // quoteReplacement stops '$' or '\' in a URL from being read as group references.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(sOrigImg));
          }
          matcher.appendTail(sb);
          outputHTML = sb.toString();
        }

        //likewise for the data url of object tags
        if (outputHTML.toLowerCase().indexOf("<object") != -1)
        {
          // The match runs from the opening tag through the first following "</object>", across
          // lines thanks to DOTALL; replace swaps every copy of the relative value in that span,
          // not only the one in data.
          Pattern pattern = Pattern.compile("<object[^>]*data=\"([^>\"]*)\"[^>]*>.*?</object>", Pattern.MULTILINE | Pattern.DOTALL);
          Matcher matcher = pattern.matcher(outputHTML);
          StringBuffer sb = new StringBuffer();
          while (matcher.find())
          {
            String sOrigObject = matcher.group(0);
            String sURL = matcher.group(1);
            if (sURL.indexOf(":") < 0)
            {
              String sNewURL = URLUtils.combineURL(sourceURL, sURL);
              sOrigObject = sOrigObject.replace(sURL, sNewURL);
            }
            matcher.appendReplacement(sb, Matcher.quoteReplacement(sOrigObject));
          }
          matcher.appendTail(sb);
          outputHTML = sb.toString();
        }
      }

      // Option 2: the captured styles are loaded into a temporary sheet and trimmed to the
      // selectors the pasted markup uses.
      if (_styles != null && pasteSpecialOption == 2)
      {
          //Only keep the styles that are used in the paste
          //but not defined in the current document.
          String sTempSource = outputHTML;
          LorvoriaStyleSheet tempSheet = new LorvoriaStyleSheet(null, _edCommand.getConfig().isXMLOutput());
          tempSheet.addRule(_styles);
          Vector vInDoc = new Vector();

          // pTags matches opening tags with the tag name in group 1; pStyles takes the class value
          // in group 2, quoted with either quote or unquoted. A value such as "a b" is recorded as
          // one name.
          Pattern pTags = Pattern.compile("<([^/][^>\\s]*)[^>]*>");
          Pattern pStyles = Pattern.compile("\\sclass=([\"|']?)([^>\"]*)(\\1)[\\s|>]");
          Matcher mTags = pTags.matcher(sTempSource);
          while (mTags.find())
          {
            //collect all of the styles used by tags
            Matcher mStyle = pStyles.matcher(mTags.group());
            if (mStyle.find())
            {
              //Add individual tag.class
              String sTemp = mTags.group(1) + "." + mStyle.group(2);
              // A tagged class gives two entries, for example "p.note" lowercased and ".note" as
              // written; a tag without a class gives just its lowercased name.
              vInDoc.add(sTemp.toLowerCase());
              //add generic .class
              vInDoc.add("." + mStyle.group(2));
            }
            else
            {
              String sTemp = new String(mTags.group(1));
              vInDoc.add(sTemp.toLowerCase());
            }
          }
          Enumeration enumerator = currSheet.getStyleNames();
          while (enumerator.hasMoreElements())
          {
            Object oName = enumerator.nextElement();
            // removeElement drops one match per call, so the empty loop repeats until every
            // duplicate of a name the current sheet already defines is gone.
            while (vInDoc.removeElement(oName.toString().toLowerCase()))
              ;
          }

          enumerator = tempSheet.getStyleNames();
          while (enumerator.hasMoreElements())
          {
            Object oName = enumerator.nextElement();
            // Any rule the pasted markup does not use is removed, except names starting with "a:",
            // which are always kept.
            if (!vInDoc.contains(oName.toString().toLowerCase()))
            {
              if (!oName.toString().toLowerCase().startsWith("a:"))
              {
                tempSheet.removeStyle(oName.toString());
              }
            }
          }

          tempSheet.removeStyle("default");

          StringBuffer styleBuf = new StringBuffer();
          // Rules are written with their style tags, so extractStyles is used again to take the
          // bare rule text.
          LorvoriaHTMLWriter.writeStyles(tempSheet, styleBuf, "\n", false, false, _edCommand.getConfig().isXMLOutput());
          //clean out the <style> tags
          _styles = extractStyles(styleBuf.toString());
          log.debug("Styles: " + _styles);
      }
      else if (pasteSpecialOption != 1)
      {
        //not keeping the styles, so we don't need the styles var.
        _styles = null;
      }

      // Keeps only the content inside the body; both tag checks are case-sensitive.
      if (outputHTML.indexOf("<body") >-1)
      {
        outputHTML = outputHTML.substring(outputHTML.indexOf(">",outputHTML.indexOf("<body"))+1, outputHTML.length());
        outputHTML = outputHTML.trim();
        if (outputHTML.indexOf("</body>") >= 0)
        {
          outputHTML = outputHTML.substring(0, outputHTML.indexOf("</body>")).trim();
        }
      }

      //if it starts with a paragraph whose tag has no class or style attribute,
      //remove that opening tag and the first closing paragraph tag.
      if (outputHTML.startsWith("<p") &&
      		(outputHTML.toLowerCase().indexOf("class=") < 0 || outputHTML.toLowerCase().indexOf("class=") >= outputHTML.indexOf(">")) &&
      		(outputHTML.toLowerCase().indexOf("style=") < 0 || outputHTML.toLowerCase().indexOf("style=") >= outputHTML.indexOf(">")))
      {
      	// For "<p>Hello</p><p>World</p>" this leaves "Hello<p>World</p>": the opening tag and the
      	// first "</p>" are removed.
      	outputHTML = outputHTML.substring(outputHTML.indexOf(">") + 1);
      	if (outputHTML.indexOf("</p>")>-1){
      		outputHTML = outputHTML.substring(0, outputHTML.indexOf("</p>")) +
      			outputHTML.substring(outputHTML.indexOf("</p>") + "</p>".length(),outputHTML.length());
      	}
      }

      // Option 1 applies the captured styles to the markup inline, then clears them so getStyles
      // returns null.
      if (pasteSpecialOption == 1 && _styles != null)
      {
        InlineStyleFilter inlineFilter = new InlineStyleFilter(_edCommand.getConfig().isXMLOutput());
        outputHTML = inlineFilter.filter(_styles, outputHTML);
        _styles = null;
      }

      if (pasteSpecialOption == 3){
        // Option 3 strips style information from the result through CleanHTMLFilter.
        outputHTML = CleanHTMLFilter.cleanHTMLStyles(outputHTML);
      }
      return outputHTML;
    }

    /**
     * Converts plain text to HTML. One line break becomes "<br>", two or more become "<p>", and
     * quote, ampersand, less-than and greater-than are escaped. "a\nb" gives "a<br>b" and "a\n\nb"
     * gives "a<p>b".
     */
    public String cleanText(String input){
    	StringBuffer sbuff = new StringBuffer(input.length());
    	boolean lastWasCR = false;
    	boolean lastWasNewLine = false;
    	boolean multiNewLine = false;
    	// A break is only recorded here and written before the next ordinary character, so breaks
    	// at the end of the input are dropped.
    	for (int counter = 0; counter < input.length(); counter++){
    		char curChar = input.charAt(counter);
    		switch (curChar){
    			case '\n':
    				if (lastWasNewLine) {
    					multiNewLine = true;
              			break;
    				}
    				lastWasNewLine = true; //had a newline before
    				// Clearing lastWasCR lets "\r\n" count as one break, while "\r\n\r\n" reaches
    				// this case with lastWasNewLine set and becomes a paragraph.
    				lastWasCR = false;
    				break;
    			case '\r':
    				// Two carriage returns in a row count as a paragraph break, as two newlines
    				// do.
    				if (lastWasCR) {
    					multiNewLine = true;
    					lastWasNewLine = true;
    					break;
    				}
				 	lastWasCR = true; //had a carriage return before
              		break;
    			default:
    				if (lastWasNewLine || lastWasCR){
    					if (multiNewLine)
   	        	  		sbuff.append("<p>");
      	        		else
           		     	sbuff.append("<br>");
    					lastWasCR = false;
    					lastWasNewLine = false;
    					multiNewLine = false;
    				}
    				switch (curChar){
    					case '\"':
    						sbuff.append("&quot;");
    						break;
    					case '&':
    						sbuff.append("&amp;");
    						break;
    					case '<':
    						sbuff.append("&lt;");
    						break;
    					case '>':
    						sbuff.append("&gt;");
    						break;
    					default:
    						sbuff.append(curChar);
    				}
        	}
       	}
       	return sbuff.toString();
    }

    /**
     * Returns empty input unchanged. Otherwise it cleans the input with cleanHTML, first passing
     * Office markup through WordImportFunction when running on Windows, with style keeping turned
     * off for option 3.
     */
    public String cleanWordImport(String input, String sourceURL, int pasteSpecialOption, StyleSheet stylesheet)
    {
       log.debug("Clean word");
        if (input.equalsIgnoreCase(""))
        {
            return input;
        }
        else
        {
            String result;
            if (input.indexOf("urn:schemas-microsoft-com:office:office") != -1 && System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0){
              WordImportFunction importFunction = new WordImportFunction(input, pasteSpecialOption != 3, "utf-8", _edCommand.getConfig().isXMLOutput());
              result = cleanHTML(importFunction.getCleanedHTML(), sourceURL, pasteSpecialOption, stylesheet);
            } else {
              result = cleanHTML(input, sourceURL, pasteSpecialOption, stylesheet);
            }
            if (pasteSpecialOption == 3)
                _styles = null;
            return result;
        }
    }

    /**
     * Returns 3 for clean output (always when editing XML), 2 to merge embedded styles, 1 to
     * inline styles, 0 for plain text, or -1 if the dialog is cancelled. A choice already set on
     * the command handler is used once and then reset to -1.
     */
    public int getWordImportOption(Component owner, boolean isWord)
    {
        if (_edCommand.getPasteSpecialOption() != -1){
          int pasteSpecialOption = _edCommand.getPasteSpecialOption();
          _edCommand.setPasteSpecialOption(-1);
            return pasteSpecialOption;
        }
        String styleOption;
        if (isWord){
            // Word and non-Word pastes read separate configuration items.
            styleOption = _edCommand.getConfig().getItem("wordImport.styleOption");
        }
        else{
            styleOption = _edCommand.getConfig().getItem("htmlImport.styleOption");
          }
        int pasteSpecialOption;
        if (_edCommand.editingXML() || styleOption.equalsIgnoreCase("clean")){
            pasteSpecialOption = 3;
        }
        else if (styleOption.equalsIgnoreCase("merge")){
            pasteSpecialOption = 2;
        }
        else if (styleOption.equalsIgnoreCase("merge_embedded_styles")){
            pasteSpecialOption = 2;
        }
        else if (styleOption.equalsIgnoreCase("merge_inline_styles")){
            pasteSpecialOption = 1;
        }
        else if (styleOption.equalsIgnoreCase("plain_text")){
            pasteSpecialOption = 0;
        }
        else if (isWord || styleOption.equalsIgnoreCase("user_prompt")){
            Window parent = UIUtils.getWindowForComponent(owner);
          PasteSpecialDesignViewDialog dialog;
          // The dialog gets the owner's window as its parent, a Dialog when it is one and
          // otherwise cast to Frame.
          if (parent instanceof Dialog)
                dialog = new PasteSpecialDesignViewDialog((java.awt.Dialog)parent, isWord);
            else
                dialog = new PasteSpecialDesignViewDialog((java.awt.Frame)parent, isWord);
            dialog.show();
            if (dialog.okay())
                pasteSpecialOption = dialog.getPasteOption();
            else
                pasteSpecialOption = -1;
        }
        else{
            pasteSpecialOption = 2;
        }
        return pasteSpecialOption;
    }
}
