package com.lorvoria.editlive.java2.editor.filter;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.CustomTagData;
import com.lorvoria.editlive.common.DocumentInfo;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.css.CustomTagCSSParser;
import com.lorvoria.editlive.util.core.StringUtils;
import com.lorvoria.tidy.DOMNodeImpl;
import com.lorvoria.tidy.Tidy;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is used to interact with http://tidy.sourceforge.net/
 */
public class Filter {

    public static final Log log = LogFactory.getLog(Filter.class);
    private static int nextJSID = 0;

    public static final String ID_ATTRIBUTE = "id";
    public static final String NAME_ATTRIBUTE = "name";
    public static final String VALUE_ATTRIBUTE = "value";

    private EditorCommandHandler edCommand;
    private CustomTagCSSParser _customTagCSSParser;
    
    public Filter(EditorCommandHandler edCommand) {
        this.edCommand = edCommand;
        _customTagCSSParser = new CustomTagCSSParser(edCommand);
    }

    public Filter() {
    }

    /**
     * Synchronized so concurrent callers never get the same id. Ids start at 0 and are shared by
     * every Filter in the JVM.
     */
    public static synchronized int getNextJSID() {
        return nextJSID++;
    }
    
    public static final String START_FRAGMENT = "<!--startfragment-->";
    public static final String END_FRAGMENT = "<!--endfragment-->";
    public static final String DOCTYPE_TRANSITIONAL = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">";

    public boolean detectCharset(String sSource) {
        return edCommand.setCharset(extractCharset(sSource, edCommand.getConfig().getCharset()));
    }

    public static String extractCharset(String sSource, String defaultCharset) {

        // Read a meta tag to see what charset the HTML says its in.
        // If we don't enconuter a meta tag we'll safely assume the page IS
        // in the encoding supplied in ELConfig.xml
        String sLower = StringUtils.toLowerCaseKeepingLength(sSource);

        // Each "<meta" is tried in turn, and the first one whose text from the tag's start
        // contains "http-equiv", "content-type" and "charset=" with a closing quote inside the tag
        // decides the result. For example, content="text/html; charset=utf-8" yields "utf-8".
        for (int iMetaStart = sLower.indexOf("<meta") ; iMetaStart >= 0 ; iMetaStart = sLower.indexOf("<meta", iMetaStart + 1)) {
            int iMetaEnd = sLower.indexOf('>', iMetaStart);
            // A "<meta" with no closing '>' ends the scan, so the default charset is returned.
            if (iMetaEnd < 0) {
                break;
            }

            // We've got a meta tag. It must have an http-equiv attribute
            // with a value of "Content-type". Look for these.
            if (sLower.indexOf("http-equiv", iMetaStart) > 0 && sLower.indexOf("content-type", iMetaStart) > 0) {
                // So look for the content attrib
                int iCharsetStart = sLower.indexOf("charset=", iMetaStart);
                if (iCharsetStart > 0) {
                    int iCharsetEnd = sSource.indexOf('\"', iCharsetStart);
                    int iSingleQuote = sSource.indexOf('\'', iCharsetStart);

                    // Which of quote or singl quote was first?
                    if (iCharsetEnd < 0 || ((iSingleQuote > 0) && (iSingleQuote < iCharsetEnd))) {
                        iCharsetEnd = iSingleQuote;
                    }

                    // Found an end to the value of the content attribute?
                    if (iCharsetEnd > 0 && iCharsetEnd < iMetaEnd) {
                        // Really clearly found a charset!
                        return sSource.substring(iCharsetStart + "charset=".length(), iCharsetEnd).trim();
                    }
                }
            }
        }
        // Reached when no meta tag names a charset; the configured default is used unchanged.
        return defaultCharset;
    }

    /**
     * This method is used to check if we can support the character encoding used
     * by a document.
     *
     * @param encoding String charset or null for the default charset
     * @return true if the character set is supported;  false otherwise
     */
    public static boolean checkCharset(String encoding) {
        log.trace("enter checkCharset(String encoding)");

        try {
            // A null encoding means the platform default and is always reported as supported. Only
            // a named charset is probed through getBytes, which throws for unknown names.
            if (null != encoding) {
                "test".getBytes(encoding);
            }

            if (log.isDebugEnabled()) {
                log.debug("Encoding \"" + encoding + "\" supported.");
            }
            return true;
        } catch (java.io.
                UnsupportedEncodingException uee) {
            if (log.isDebugEnabled()) {
                log.debug("Encoding \"" + encoding + "\" not supported.");
            }
            return false;
        }
    }

    /**
     * Programmatically set various filter settings.
     *
     * @param tidy Tidy object containing filter settings
     */
    public void setDefaultFilterProperties(Tidy tidy, DocumentInfo info, XMLConfig config, String productName) {
        // Classes are lower-cased only for HTML output. XML output keeps the case as written.
        tidy.setLowerCaseClasses(!config.isXMLOutput());
        tidy.setNumEntities(false); //If true, this setting forces tidy to output non-ascii as numeric references, not character entities, regardless of the char encoding being used
        //Enclose text directly present within the blockquote element inside a p element
        tidy.setEncloseText(true);
        // These enclose defaults apply unless htmlFilter.encloseText is "false", which turns off
        // both kinds of wrapping.
        tidy.setEncloseBlockText(false);

        // Every config.getItem result here is dereferenced directly, so a missing item must come
        // back as a non-null string.
        String sSetting = config.getItem("htmlFilter.encloseText");
        if (sSetting.equalsIgnoreCase("false")) {
            tidy.setEncloseBlockText(false);
            tidy.setEncloseText(false);
        }

        sSetting = config.getItem("htmlFilter.allowUnknownTags");
        if (sSetting.equalsIgnoreCase("false")) {
            tidy.setAllowUnknownTags(false);
        }

        sSetting = config.getItem("htmlFilter.allowLineWrap");
        if (sSetting.equalsIgnoreCase("false")) {
            tidy.setAllowLineWrap(false);
        }

        sSetting = config.getItem("htmlFilter.useFileNetScripting");
        if (sSetting.equalsIgnoreCase("true")) {
            tidy.setUseFileNetags(true);
        } else {
            tidy.setUseFileNetags(false);
        }

        sSetting = config.getItem("htmlFilter.useVipTags");
        if (sSetting.equalsIgnoreCase("true")) {
            tidy.setUseVipTags(true);
        } else {
            tidy.setUseVipTags(false);
        }

        sSetting = config.getItem("htmlFilter.useWCMTags");
        if (sSetting.equalsIgnoreCase("true")) {
            tidy.setUseWCMTags(true);
        } else {
            tidy.setUseWCMTags(false);
        }

        // wrap custom tags in p tags.
        sSetting = config.getItem("htmlFilter.wrapCustomTagsInP");
        if (sSetting.equalsIgnoreCase("false")) {
            tidy.setWrapCustomTagsInP(false);
        }

        // Also installs the custom-tag CSS parser on tidy. setUserFilterProperties removes it
        // again afterwards.
        this.registerCustomTags(tidy, info);

        tidy.setIgnoreXMLMarkers(true);

        //when filtering coming from EditLive! => we need this setting on
        //when filtering pasting from MS Word => we need it off.
        tidy.setOutbound(false);

        FilterUtils.setCommonSettingsLorvoriaPasteFilterAndFilter(tidy, null);

        //Setting the flag TidyOnlyErrors to false
        tidy.setOnlyErrors(false);

        //Setting the char encoding for the input
        tidy.setCharEncodingName("UTF-8");
        // Input is always parsed as UTF-8. Only the output charset follows the document.
        tidy.setOuputCharEncodingName(info.getOutputCharset());

        //Don't let Tidy strip out spaces on the borders between tags.
        tidy.setStripSpace(false);

        tidy.setTidyMark(productName);

        //Set extra head and body elements stored in the configuration files.
        tidy.setExtraHeadElements(config.getNodeFor("document.html.head"));
        tidy.setExtraBodyArguments(config.getNodeFor("document.html.body"));

        tidy.setPreserveStructure(false);

        // String.valueOf turns a null item into "null", so a missing setting means body-only
        // output is off.
        String showBodyOnly = String.valueOf(config.getItem("sourceEditor.showBodyOnly"));
        if (showBodyOnly.toLowerCase().equals("true")) {
            tidy.setBodyOnly(true);
        } else {
            tidy.setBodyOnly(false);
        }
    }

    /**
     * Programmatically set various filter settings according to the user's configuration.
     *
     * @param tidy Tidy object containing filter settings
     */
    public void setUserFilterProperties(Tidy tidy, DocumentInfo info, XMLConfig xmlConf, String productName) {
        // The defaults are applied first so that every setting below overrides them. Changing this
        // order changes the output settings.
        setDefaultFilterProperties(tidy, info, xmlConf, productName);
        tidy.setCustomTagCSSParser(null);
        
        tidy.setLowerCaseClasses(!xmlConf.isXMLOutput());

        tidy.setOutbound(true);
        //print & etal. in their full text form rather than in numeral form
        tidy.setNumEntities(false);

        String sSetting = xmlConf.getItem("htmlFilter.wrapLength");
        if (!sSetting.equalsIgnoreCase("")) {
            // A non-numeric wrapLength throws NumberFormatException. An empty value keeps Tidy's
            // own wrap length.
            tidy.setWraplen(Integer.parseInt(sSetting));
        }

        sSetting = xmlConf.getItem("htmlFilter.logicalEmphasis");
        if (sSetting.equalsIgnoreCase("true")) {
            tidy.setLogicalEmphasis(true);
        }

        sSetting = xmlConf.getItem("htmlFilter.uppercaseTags");
        if (sSetting.equalsIgnoreCase("true")) {
            tidy.setUpperCaseTags(true);
        }

        sSetting = xmlConf.getItem("htmlFilter.uppercaseAttributes");
        if (sSetting.equalsIgnoreCase("true")) {
            tidy.setUpperCaseAttrs(true);
        }

        //by default set this to false
        tidy.setDropFontTags(false);

        sSetting = xmlConf.getItem("htmlFilter.quoteMarks");
        if (sSetting.equalsIgnoreCase("true")) {
            tidy.setQuoteMarks(true);
        }
        // XML output turns numeric entities on. The numericEntities check below runs afterwards,
        // so a "false" there still wins.
        if (xmlConf.isXMLOutput()) {
            tidy.setXHTML(true);
            tidy.setNumEntities(true);
            tidy.setXmlOut(false);
        }

        // If the user has configured to not output numeric entities set it to false. 
        if ("false".equalsIgnoreCase(xmlConf.getItem("htmlFilter.numericEntities"))) {
            tidy.setNumEntities(false);
        }

        sSetting = xmlConf.getItem("htmlFilter.indentContent");
        if (sSetting.equalsIgnoreCase("true")) {
            tidy.setIndentContent(true);
        }

        tidy.setDefaultTitle(xmlConf.getItemContent("document.html.head.title"));

        // Overrides the false set by the defaults, so outbound output strips border whitespace.
        tidy.setStripSpace(true);
    }

    /**
     * In order to prevent the code from trying to fix up the empty tags as if
     * they are formatting tags; we need to add them to a list of empty tags
     * know by Tidy.
     */
    @SuppressWarnings("unchecked")
    private void registerCustomTags(Tidy tidy, DocumentInfo info) {
        
        tidy.setCustomTagCSSParser(_customTagCSSParser);

        Map customViews = info.getCustomTagController().getCustomViews();
        StringBuffer block = new StringBuffer();
        StringBuffer inline = new StringBuffer();
        StringBuffer empty = new StringBuffer();
        StringBuffer collapsable = new StringBuffer();
        StringBuffer target;

        Iterator it = customViews.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            CustomTagData customTagData = (CustomTagData) entry.getValue();

            // Any other type, including EMPTY, is registered as empty.
            switch (customTagData.getType()) {
                case CustomTagData.INLINE:
                    target = inline;
                    break;
                case CustomTagData.BLOCK:
                    target = block;
                    break;
                case CustomTagData.COLLAPSABLE:
                    target = collapsable;
                    break;
                default:
                    target = empty;
            }

            // Each list is space-separated with a trailing space, e.g. "foo bar ". An empty map
            // passes empty strings to Tidy.
            target.append(customTagData.getTagName().toLowerCase());
            target.append(' ');
        }

        tidy.addBlockTag(block.toString());
        tidy.addInlineTag(inline.toString());
        tidy.addEmptyTag(empty.toString());
        tidy.addCollapsableTag(collapsable.toString());
    }

    /**
     * Strips the tags from a style block.
     *
     * @param tag The contents of a style tag, including the tag.
     * @return   The HTML inside of the tags.
     */
    public static String stripStyleTags(String tag) {
        String lower = tag.toLowerCase();

        int tagStart;

        // The search runs on a lower-cased copy, so "<STYLE" matches too. Input without a style
        // tag is returned unchanged.
        tagStart = lower.indexOf("<style");
        if (tagStart < 0) {
            return tag;
        }

        // Strip the opening tag, plus an opening comment marker after it if present.
        int tagEnd = lower.indexOf('>', tagStart);
        if (tagEnd < 0) {
            return tag;
        }
        tagEnd++;

        // Only comment markers inside the style block count; one before or after it is skipped.
        int styleEnd = lower.lastIndexOf("</style");
        if (styleEnd < tagEnd) {
            styleEnd = tag.length();
        }

        // Skips a leading "<!--" that hides the rules from old browsers. For example, "<style><!--
        // p{} --></style>" yields " p{} ".
        int commentEnd = lower.indexOf("<!--", tagEnd);
        if (commentEnd >= 0 && commentEnd < styleEnd) {
            tagEnd = commentEnd + "<!--".length();
        }

        // Okay, the tag's finished. Now find the closing tag.
        int closeTag = lower.lastIndexOf("-->", styleEnd);
        if (closeTag < tagEnd) {
            closeTag = styleEnd;
        }

        return tag.substring(tagEnd, closeTag);
    }

    /**
     * Parse the css content to extract the information about custom tag
     * def
     *
     * @param styles The contents of a style block (i.e. a bunch of css)
     */
    public void parseCustomTagsFromCSS(String styles) {
        // Requires the EditorCommandHandler constructor. The no-argument constructor leaves the
        // parser null.
        _customTagCSSParser.parse(stripStyleTags(styles));
    }

    /**
     * Cut the source -- removes the startfragment and endfragment comments
     * Then pass source to Tidy - which will output to a StringWriter, and
     * then return the HTML strings as a string
     *
     * @param s The source String to be filtered.
     * @param out An OutputStream PrintWriter to put output errors to.
     * @param preserve Tidy should preserve the structure of the original html
     * @return   The filtered text
     */
    public String filterHTMLStringOnly(String s, PrintWriter out, boolean preserve) {
        String source = s;

        // Each row holds {marker index, marker length} for one fragment comment. The array doubles
        // from 100 rows when full.
        int[][] tempPositions = new int[100][2];
        int positions[][] = null;

        String lowerCase = StringUtils.toLowerCaseKeepingLength(source);
        int fragCount = 0; //number of fragments processed

        int lastPosition = 0;

        int startFragment = lowerCase.indexOf(Filter.START_FRAGMENT, lastPosition);
        int endFragment = lowerCase.indexOf(Filter.END_FRAGMENT, lastPosition);

        // Markers are found in ascending order because each search starts just past the previous
        // hit. The copy loop below depends on this.
        while (startFragment >= 0 || endFragment >= 0) {
            int position;
            if (startFragment >= 0 && endFragment >= 0) {
                // When both markers remain, the nearer one is recorded first.
                position = Math.min(startFragment, endFragment);
            } else if (startFragment >= 0) {
                position = startFragment;
            } else {
                position = endFragment;
            }

            if (fragCount == tempPositions.length) {
                int[][] t = new int[tempPositions.length * 2][2];
                System.arraycopy(tempPositions, 0, t, 0, tempPositions.length);
                tempPositions = t;
            }
            tempPositions[fragCount][0] = position;

            if (position == startFragment) {
                tempPositions[fragCount][1] = Filter.START_FRAGMENT.length();
            } else {
                tempPositions[fragCount][1] = Filter.END_FRAGMENT.length();
            }

            fragCount++;
            // Moving on by one character, rather than by the marker length, still cannot match the
            // same marker twice.
            lastPosition = position + 1;
            startFragment = lowerCase.indexOf(Filter.START_FRAGMENT, lastPosition);
            endFragment = lowerCase.indexOf(Filter.END_FRAGMENT, lastPosition);
        }
        positions = tempPositions;

        lastPosition = 0;
        StringBuffer result = new StringBuffer(lowerCase.length());
        // Copies the text between markers and drops each marker. For example,
        // "a<!--startfragment-->b<!--endfragment-->c" becomes "abc". Markers match regardless of
        // case.
        for (int i = 0; i < fragCount; ++i) {
            result.append(source.substring(lastPosition, positions[i][0]));
            lastPosition = positions[i][0] + positions[i][1];
        }
        result.append(source.substring(lastPosition));
        source = result.toString();

        Tidy tidy = new Tidy(edCommand.getConfig());
        tidy.setErrout(out);
        //Setting Quiet (showing the number of errors etc) to false
        tidy.setQuiet(false);

        //Passing the product name to set the correct tidy generator mark
        setDefaultFilterProperties(tidy, edCommand, edCommand.getConfig(), EditorCommandHandler.getProductName());
        // Overrides the setPreserveStructure(false) applied by the defaults just above.
        tidy.setPreserveStructure(preserve);

        //Filter the source
        return applyTidy(source, tidy);
    }

    /**
     * Cut the source -- removes the startfragment and endfragment comments
     * Then pass source to Tidy - which will output to a StringWriter, and
     * then return the HTML strings as a string
     *
     * @param source The source String to be filtered.
     * @param out An OutputStream PrintWriter to put output errors to.
     * @return   The filtered text
     */
    public String filterHTMLStringOnly(String source, PrintWriter out) {
        return filterHTMLStringOnly(source, out, false);
    }

    /**
     * Cut the source -- removes the startfragment and endfragment comments
     * Then pass source to Tidy - which will output to a StringWriter, and
     * then return the HTML strings as a string
     *
     * @param source The source String to be filtered.
     * @return   The filtered text
     */
    public String filterHTMLStringOnly(String source) {
        // Tidy's error report is written to a throwaway buffer.
        return filterHTMLStringOnly(source, new PrintWriter(new ByteArrayOutputStream()));
    }

    /**
     * Take a string that represents a HTML document and reformat it. This
     * operation only reformats the text and does not affect the dom structure of
     * the document.
     *
     * @param html broken HTML
     * @return formated HTML or the original if the formatting failed
     */
    public String reformat(String html) {
        try {
            Tidy tidy = new Tidy();
            setUserFilterProperties(tidy, edCommand, edCommand.getConfig(), EditorCommandHandler.getProductName());
            // Any exception during setup or parsing is logged, and the input is returned
            // unchanged.
            return applyTidy(html, tidy);
        } catch (Exception e) {
            log.error("Failed to reformat HTML.", e);
        }
        return html;
    }

    /**
     * Restore custom tags and convert the html source to xml when required
     *
     * @param strReturn HTML source to be filtered
     * @return  The filtered text
     */
    public String filterHTMLUserSettings(String strReturn) {
        return filterHTMLUserSettings(strReturn, new PrintWriter(new ByteArrayOutputStream()));
    }

    /**
     * Restore custom tags and convert the html source to xml when required
     *
     * @param strReturn HTML source to be filtered
     * @return  The filtered text
     */
    public String filterHTMLUserSettings(String strReturn, PrintWriter writer) {
        Tidy tidy = new Tidy();
        XMLConfig config = edCommand.getConfig();
        setUserFilterProperties(tidy, edCommand, config, EditorCommandHandler.getProductName());
        //Setting Quiet (showing the number of errors etc) to false
        tidy.setQuiet(false);
        tidy.setErrout(writer);

        String r = strReturn;

        // Order matters: Tidy runs first, then custom tags are restored on its output, and the
        // doctype is added last so it stays at the very front.
        r = applyTidy(r, tidy);
        r = restoreCustomTags(r, false);
        r = addDocType(r, config);

        return r;
    }

    /**
     * DOCTYPE is set to XHTML DTD in case where XHTML output is configured and
     * the source contains an html tag but no DOCTYPE yet
     */
    String addDocType(String strReturn, XMLConfig config) {
        String strXHTMLDocType = DOCTYPE_TRANSITIONAL;
        // The doctype is added only when XHTML output is configured, an "<html" tag is present and
        // no "<!DOCTYPE" exists in any case.
        if (config.getItem("htmlFilter.outputXHTML").equalsIgnoreCase("true") && strReturn.toLowerCase().contains("<html")
                && !strReturn.toUpperCase().contains("<!DOCTYPE")) {
            strReturn = strXHTMLDocType + strReturn;
        }
        return strReturn;
    }

    public static boolean hasBase(String source) {
        // The match is case-sensitive, so "<BASE" is not found.
        return source.contains("<base");
    }

    /**
     * Clean up a string using tidy.
     *
     * @param html html to be tidied
     * @param tidy tidy setup to tidy up the string
     *
     * @return cleaned html content
     */
    public String applyTidy(String html, Tidy tidy) {
        Reader in = new StringReader(html);
        StringWriter out = new StringWriter(html.length());
        //Filter the source
        tidy.parse(in, out, edCommand.getCustomTagController().getCustomTags());
        return out.toString();
    }

    /**
     * Written by storeCustomTags and read by restoreCustomTags. Both calls must go to the same
     * instance, one document at a time.
     */
    private String preHTML = "", postHTML = "", preHead = "", preBody = "", postBody = "", title = "";

    /**
     * Takes out the html, head, title and body tags. Content that occurs
     * around those tags is stored so that restoreCustomTags can put it back
     * into its relative position.
     */
    public String storeCustomTags(String html) {
        try {
            String lowerHTML = StringUtils.toLowerCaseKeepingLength(html);
            StringBuffer retHTML = new StringBuffer();
            // getLocation skips matches inside <script> blocks and comments. Tag names are
            // searched in the lower-cased copy.
            int htmlLoc = getLocation("<html", lowerHTML), htmlEnd = 0;

            //   <html>
            if (htmlLoc < 0) {
                htmlLoc = 0;
            } else {
                htmlEnd = lowerHTML.indexOf('>', htmlLoc);
                htmlEnd = (htmlEnd < 0) ? htmlLoc : htmlEnd + 1;
            }
            this.preHTML = html.substring(0, htmlLoc);

            // htmlEnd equals htmlLoc only when the tag has no '>', so no partial tag is copied.
            if (htmlLoc != htmlEnd) {
                retHTML.append(html.substring(htmlLoc, htmlEnd));
            }
            //   <head>
            int headLoc = getLocation("<head", lowerHTML), headGT;
            if (headLoc < 0) {
                headLoc = htmlEnd;
                headGT = headLoc;
            } else {
                headGT = lowerHTML.indexOf('>', headLoc);
                headGT = (headGT < 0) ? headLoc : headGT;
            }
            preHead = html.substring(htmlEnd, headLoc);

            //   <title
            int titleLoc = getLocation("<title", lowerHTML), titleGT;
            if (titleLoc < 0) {
                titleLoc = titleGT = headGT;
            } else {
                titleGT = lowerHTML.indexOf('>', titleLoc);
                titleGT = (titleGT < 0) ? titleLoc : titleGT + 1;
            }
            int titleEnd = getLocation("</title", lowerHTML, titleGT);
            int titleEndGT;
            // The title is absent when titleLoc was set to headGT above. In that case the stored
            // title is empty.
            if (titleLoc == headGT) {
                titleEndGT = titleEnd = titleLoc;
            } else if (titleGT > 1 && lowerHTML.charAt(titleGT - 2) == '/') {
                // If this is a self-closing tag, don't look for the
                // close tag. Just leave this one where we found it.
                titleEndGT = titleEnd = titleGT;
            } else if (titleEnd < 0) {
                titleEndGT = titleEnd = titleGT;
            } else {
                titleEndGT = lowerHTML.indexOf('>', titleEnd);
                titleEndGT = (titleEndGT < 0) ? titleGT : titleEndGT + 1;
            }
            // Only the text between the title tags is kept. restoreCustomTags writes it back as a
            // fresh title element.
            this.title = html.substring(titleGT, titleEnd);
            retHTML.append(html.substring(headLoc, titleLoc));

            int headEnd = getLocation("</head", lowerHTML);
            if (headEnd < 0) {
                headEnd = getLocation("<body", lowerHTML);
                headEnd = (headEnd < 0) ? headLoc : headEnd;
            } else {
                int tmp = headEnd;
                headEnd = lowerHTML.indexOf('>', headEnd);
                headEnd = (headEnd < 0) ? tmp : headEnd + 1;
            }
            // The shifting of tags to a holding place breaks the boundaries
            // between head and body.
            //
            // i.e, if the title occurs after the body tag, then force
            // body and beyond (as it is going to be placed after everything.)
            // to move into the holding place.
            if (headEnd < titleEndGT) {
                headEnd = titleEndGT;
            }
            retHTML.append(html.substring(titleEndGT, headEnd));

            int bodyLoc = getLocation("<body", lowerHTML, headEnd);
            if (bodyLoc < 0) {
                bodyLoc = headEnd;
            }

            this.preBody = html.substring(headEnd, bodyLoc);

            int bodyEnd = getLocation("</body", lowerHTML);
            if (bodyEnd < 0) {
                bodyEnd = getLocation("</html", lowerHTML);
                bodyEnd = (bodyEnd < 0) ? html.length() : bodyEnd;
            } else {
                bodyEnd = lowerHTML.indexOf('>', bodyEnd);
                bodyEnd = (bodyEnd < 0) ? html.length() : bodyEnd + 1;
            }

            retHTML.append(html.substring(bodyLoc, bodyEnd));

            int closeHTMLLoc = getLocation("</html", lowerHTML, bodyEnd), closeHTMLEnd;
            if (closeHTMLLoc < 0) {
                closeHTMLLoc = closeHTMLEnd = bodyEnd;
            } else {
                closeHTMLEnd = lowerHTML.indexOf('>', closeHTMLLoc);
                closeHTMLEnd = (closeHTMLEnd < 0) ? closeHTMLLoc : closeHTMLEnd + 1;
            }

            // Keeps bodyEnd at or before </html> so the postBody substring is never reversed.
            bodyEnd = (bodyEnd > closeHTMLLoc) ? closeHTMLLoc : bodyEnd;

            this.postBody = html.substring(bodyEnd, closeHTMLLoc);

            retHTML.append(html.substring(closeHTMLLoc, closeHTMLEnd));
            this.postHTML = html.substring(closeHTMLEnd);

            // Take out any html and body tags in the postHTML if they exist
            String postLower = this.postHTML.toLowerCase();
            // Removes one stray </html> and one </body> from the trailing text so they are not
            // emitted twice on restore.
            if (getLocation("</html", postLower) > -1) {
                this.postHTML = this.postHTML.substring(0, getLocation("</html", postLower)) + this.postHTML.substring(getLocation("</html", postLower) + "</html>".length());
            }
            postLower = this.postHTML.toLowerCase();
            if (getLocation("</body", postLower) > -1) {
                this.postHTML = this.postHTML.substring(0, getLocation("</body", postLower)) + this.postHTML.substring(getLocation("</body", postLower) + "</body>".length());
            }

            this.postHTML = this.postHTML.trim();

            return retHTML.toString();
        } catch (Exception e) {
            log.error("Failed to parse HTML to extract custom tags.  The HTML is almost certainly invalid.", e);
        }
        return html;
    }

    /**
     * Get the html source and passes it through Tidy
     * and replace custom tags that were removed before Tidy was run,
     * then reattaches the content stored by storeCustomTags
     *
     * @param _html_ HTML source to be processed to restore the custom tags
     * @return html of original document with cushioned pre and post data.
     */
    public String restoreCustomTags(String _html_, boolean outputXML) {
        String html = _html_;

        Tidy tidy = new Tidy();

        // The second Tidy pass uses the user's output settings. Placeholder elements are swapped
        // for the stored custom tag text before printing.
        Document doc = this.generateDocumentWithUserSettings(html, tidy, edCommand.getConfig(), edCommand, EditorCommandHandler.getProductName());

        Filter.restoreCustomTagsToDocument(tidy.getIndentContent(), doc, edCommand.getCustomTagController().getCustomTags());

        // If there was a title, we may generate more than one <title> tag.
        // Here we will remove the extra ones.
        if (this.title.length() > 0) {
            NodeList titles = doc.getElementsByTagName("title");
            for (int i = titles.getLength() - 1; i >= 0; i--) {
                Node n = titles.item(i);
                n.getParentNode().removeChild(n);
            }
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        tidy.pprint(doc, out);
        try {
            // Tidy's bytes are decoded with the same charset it encoded them in. If that charset
            // is unknown, the platform default is used.
            html = out.toString(tidy.getOutputCharEncodingName());
        } catch (UnsupportedEncodingException e) {

            log.error("Unsupported encoding: " + e.getMessage() + " using default.");
            html = out.toString();
        }

        // now reattach the fragments from the front and back
        String lowerHTML = StringUtils.toLowerCaseKeepingLength(html);

        // The pieces saved by storeCustomTags are put back around Tidy's html, head and body
        // sections, each on its own line when not blank.
        StringBuffer retHTML = new StringBuffer(this.preHTML.trim());
        if (this.preHTML.trim().length() > 0) {
            retHTML.append(System.getProperty("line.separator"));
        }

        // html tag
        int htmlLoc = getLocation("<html", lowerHTML), htmlEnd = 0;
        if (htmlLoc >= 0) {
            htmlEnd = lowerHTML.indexOf('>', htmlLoc) + 1;
            retHTML.append(html.substring(htmlLoc, htmlEnd));
            if (this.preHead.trim().length() > 0) {
                retHTML.append(System.getProperty("line.separator"));
                retHTML.append(this.preHead.trim());
            }
        }

        // title tag
        int headEnd = 0;
        if (getLocation("</head", lowerHTML) >= 0) {
            headEnd = lowerHTML.indexOf('>', getLocation("</head", lowerHTML)) + 1;
        }
        if (getLocation("<head", lowerHTML) >= 0) {

            int titleLoc = getLocation("<title", lowerHTML, htmlEnd);
            int titleEnd = titleLoc;
            if (titleLoc < 0) {
                titleLoc = getLocation("<head", lowerHTML, htmlEnd);
                titleEnd = lowerHTML.indexOf('>', titleLoc) + 1;
            }

            retHTML.append(html.substring(htmlEnd, titleEnd));

            if (this.title.length() > 0) {

                String titleTagName = getTitleWithProperCase(edCommand.getConfig());

                retHTML.append("\n<");
                retHTML.append(titleTagName);
                retHTML.append('>');
                retHTML.append(this.title);
                retHTML.append("</");
                retHTML.append(titleTagName);
                retHTML.append('>');
            }

            int endTitleLoc = getLocation("</title>", lowerHTML, titleLoc);
            // When a title was stored, copying resumes after Tidy's own </title>. Otherwise it
            // resumes right after the title or head start tag.
            endTitleLoc = endTitleLoc >= 0 ? (this.title.length() == 0 ? titleEnd : lowerHTML.indexOf('>', endTitleLoc) + 1) : titleEnd;

            if (endTitleLoc >= 0 && headEnd >= endTitleLoc) {
                retHTML.append(html.substring(endTitleLoc, headEnd));
            }
        }

        // body tag
        if (this.preBody.trim().length() > 0) {
            retHTML.append(System.getProperty("line.separator"));
            retHTML.append(this.preBody.trim());
        }

        int bodyEnd = lowerHTML.length();
        if (getLocation("</body", lowerHTML) >= 0) {
            bodyEnd = lowerHTML.indexOf('>', getLocation("</body", lowerHTML)) + 1;
        }

        // Body content is copied from the later of the html start tag and the head end.
        headEnd = (htmlEnd > headEnd) ? htmlEnd : headEnd;
        if (headEnd >= 0 && bodyEnd >= headEnd) {
            retHTML.append(html.substring(headEnd, bodyEnd));
        }

        if (this.postBody.trim().length() > 0) {
            retHTML.append(System.getProperty("line.separator"));
            retHTML.append(this.postBody.trim());
        }

        int endHTMLEnd = lowerHTML.indexOf('>', getLocation("</html", lowerHTML)) + 1;
        if (bodyEnd >= 0 && endHTMLEnd >= bodyEnd) {
            retHTML.append(html.substring(bodyEnd, endHTMLEnd));
        }

        if (this.postHTML.trim().length() > 0) {
            retHTML.append(System.getProperty("line.separator"));
            retHTML.append(this.postHTML.trim());
        }

        return StringUtils.restoreCustomAttributes(retHTML.toString(), edCommand);
    }

    String getTitleWithProperCase(XMLConfig config) {
        // Compared case-sensitively here, unlike the equalsIgnoreCase checks elsewhere. XML output
        // always uses a lower-case tag.
        boolean uppercaseTags = "true".equals(config.getItem("htmlFilter.uppercaseTags"));
        String titleTagName =
                !uppercaseTags || config.isXMLOutput()
                ? "title"
                : "TITLE";
        return titleTagName;
    }

    public void cleanUp() {
        // After this call, any method that uses edCommand throws NullPointerException.
        edCommand = null;
    }

    public static int getLocation(String sFind, String sSource) {
        return getLocation(sFind, sSource, 0);
    }

    /**
     * Matches inside script blocks and comments are not treated as real tags. Each start entry
     * pairs with the end entry at the same index.
     */
    static final String[] START_TAGS_TO_IGNORE = new String[]{"<script", "<!--"};
    static final String[] END_TAGS_TO_IGNORE = new String[]{"</script", "-->"};

    public static int getLocation(String sFind, String sSource, int iStart) {
        return getLocationOutsideOf(sFind, sSource, START_TAGS_TO_IGNORE, END_TAGS_TO_IGNORE, iStart);
    }

    /**
     * Returns the index within this HTML that is the first occurrence of a tag
     * not enclosed in the specified ranges. The specified ranges provided a
     * start and an end either the same for like hmtl comments or different
     *
     * @param tagToFind The tag to find
     * @param html the actual html to look for the tag in
     * @param startTagsToIgnore an array of begin tags where their enclosing
     *                          tag's contents should be ignore
     * @param endTagsToIgnore an array of end tags where their enclosing
     *                          tag's contents should be ignore
     * @param startLoc point at which to start the search
     * @return the index or -1 if it could not be found
     * @see #getLocation(java.lang.String, java.lang.String)
     * @see #getLocation(java.lang.String, java.lang.String, int)
     */
    private static int getLocationOutsideOf(String tagToFind, String html, String[] startTagsToIgnore, String[] endTagsToIgnore, int startLoc) {
        List<TagPosition> ignoredTagLocations = determineIgnoredTagSpans(html, startTagsToIgnore, endTagsToIgnore, startLoc);
        // With no script or comment from startLoc onward, a plain indexOf is enough.
        if (ignoredTagLocations.isEmpty()) {
            return html.indexOf(tagToFind, startLoc);
        }
        List foundTagPositions = determineLocationsOfSearchTag(tagToFind, html, startLoc);
        return determineFirstNonIgnoredSearchTag(ignoredTagLocations, foundTagPositions);
    }

    /**
     * Determines what is the first location for the search tag
     * @param ignoredTagLocations the list of ignored tag locations
     * @param foundTagPositions the candidate locations for the search tag
     * @return the first location at which the search tag is acceptable
     */
    static int determineFirstNonIgnoredSearchTag(List<TagPosition> ignoredTagLocations, List foundTagPositions) {
        int i = 0;
        while (i < foundTagPositions.size()) {
            // Removes candidates that lie inside an ignored span, which changes the caller's list.
            // The first survivor is the answer, or -1 if none remain.
            int foundTagPosition = (Integer) foundTagPositions.get(i);
            boolean tagInRange = determineIfTagInAnyIgnoredRange(ignoredTagLocations, foundTagPosition);
            if (tagInRange) {
                foundTagPositions.remove(i);
            } else {
                i++;
            }
        }
        return foundTagPositions.isEmpty() ? -1 : (Integer) foundTagPositions.get(0);
    }

    static boolean determineIfTagInAnyIgnoredRange(List<TagPosition> ignoredTagLocations, int foundTagPosition) {
        boolean tagInRange = false;
        for (TagPosition ignoredTagLocation : ignoredTagLocations) {
            if (ignoredTagLocation.contains(foundTagPosition)) {
                tagInRange = true;
            }
        }
        return tagInRange;
    }

    /**
     * Locate all of the locations of the search tag in the html
     * @param tagToFind the search tag
     * @param html the html to search
     * @param startLoc the position in the string at which to start the search
     * @return the candidate locations for the search tag
     */
    static ArrayList determineLocationsOfSearchTag(String tagToFind, String html, int startLoc) {
        ArrayList foundTagPositions = new ArrayList();
        int tagLocation = html.indexOf(tagToFind, startLoc);
        while (tagLocation > -1) {
            foundTagPositions.add(tagLocation);
            // Searching resumes past the whole match, so overlapping occurrences are not listed.
            tagLocation = html.indexOf(tagToFind, tagLocation + tagToFind.length());
        }
        return foundTagPositions;
    }

    /**
     * Locates all of instances in which the ignored tags exist
     *
     * @param html the html to search through
     * @param startTagsToIgnore the beginning tags of instances to ignore
     * @param endTagsToIgnore the end tags for instances to ignore
     * @param startLoc position at which to start looking
     * @return a sorted list
     */
    static ArrayList<TagPosition> determineIgnoredTagSpans(String html, String[] startTagsToIgnore, String[] endTagsToIgnore, int startLoc) {
        ArrayList<TagPosition> ignoredTagLocations = new ArrayList<TagPosition>();
        for (int i = 0; i < startTagsToIgnore.length; i++) {
            // Only spans that start at or after startLoc are collected. A script or comment that
            // began earlier does not hide matches.
            int startPosition = html.indexOf(startTagsToIgnore[i], startLoc);
            while (startPosition > -1) {
                // The end is searched from the span's own start, not from after the start tag.
                int endPosition = html.indexOf(endTagsToIgnore[i], startPosition);
                TagPosition position = new TagPosition(startPosition, endPosition);
                ignoredTagLocations.add(position);
                startPosition = html.indexOf(startTagsToIgnore[i], startPosition + startTagsToIgnore[i].length());
            }
        }
        Collections.sort(ignoredTagLocations);
        return ignoredTagLocations;
    }

    /**
     *
     * @param html the html to restore the custom tags to
     */
    private Document generateDocumentWithUserSettings(String html, Tidy tidy, XMLConfig config, DocumentInfo info, String productName) {
        tidy.setErrout(new PrintWriter(new ByteArrayOutputStream()));
        //Setting Quiet (showing the number of errors etc) to false
        tidy.setQuiet(false);
        //Setting the tidy settings
        setUserFilterProperties(tidy, info, config, productName);

        Reader in = new StringReader(html);
        return tidy.parseDOM(in, null, info.getCustomTagController().getCustomTags());
    }

    /**
     * Iterates through all nodes in the document that may have been a
     * place holder for a custom tag. Replaces them with the original
     * contents of the custom tag.
     *
     * @param doc the dom tree of the html document
     * @param customTags a list of the tags to restore <node id, original tag content>
     */
    public static void restoreCustomTagsToDocument(boolean indent, Document doc, Map customTags) {

        // Placeholders are first gathered node-to-replacement and swapped afterwards, so the live
        // NodeLists are not changed while being walked.
        Map replace = new HashMap();

        // Restore the image tags
        Filter.restoreNodeType(indent, doc, replace, "img", Filter.ID_ATTRIBUTE, customTags);

        // Restore all the meta tags including the custom tags
        Filter.restoreNodeType(indent, doc, replace, "meta", "name", customTags);

        // Convert the math tags
        Filter.restoreNodeType(indent, doc, replace, "elmath", Filter.ID_ATTRIBUTE, customTags);

        // Convert the option tags
        Filter.restoreNodeType(indent, doc, replace, "option", Filter.VALUE_ATTRIBUTE, customTags);

        // Add the custom tags
        Filter.restoreNodeType(indent, doc, replace, "eljcustomtag", Filter.ID_ATTRIBUTE, customTags);

        // Add the embedded script block
        Filter.restoreNodeType(indent, doc, replace, "eljembeddedscript", Filter.ID_ATTRIBUTE, customTags);

        for (Object o : replace.keySet()) {
            Node n1 = (Node) o;
            Node n2 = (Node) replace.get(n1);
            // HashMap order is arbitrary, so the replacements do not depend on one another.
            n1.getParentNode().replaceChild(n2, n1);
        }

    }

    /**
     * Iterates through all nodes in the document that are of the specified
     * type. If the value of the id (indexed by idAttrName) corresponds to
     * an entry in customTags then the tag is placed into the replace map to
     * be later replaced.
     *
     * @param indent indentation setting for whitespace
     * @param doc the dom tree of the source document
     * @param replace a map to place the nodes that need to be replaced
     * @param type the target tag type
     * @param idAttrName the name of the attribute that may contain the id
     * @param customTags a list of custom tag content, indexed by id
     */
    public static void restoreNodeType(boolean indent, Document doc, Map replace, String type, String idAttrName, Map customTags) {
        NodeList imgNodes = doc.getElementsByTagName(type);
        for (int i = 0; i < imgNodes.getLength(); i++) {
            Element node = (Element) imgNodes.item(i);
            // Per DOM, an absent attribute reads as "", which is then looked up like any other id.
            String idAttr = node.getAttribute(idAttrName);
            restoreTag(indent, replace, node, idAttr, customTags);
        }
    }

    /**
     * Performs the actual replacement of the original html source.
     *
     * @param indent indentation settings
     * @param replace a map to place the nodes that need to be replaced
     * @param node the node that is to be replaced
     * @param idAttr the id of the node (to be replaced)
     */
    public static void restoreTag(boolean indent, Map replace, Element node, String idAttr, Map customTags) {
        if (idAttr != null) {
            Object oOrigTag = customTags.get(idAttr);

            if (oOrigTag != null) {
                String origTag = (String) oOrigTag;
                short type;

                // Pick the tidy node type from the leading marker character
                switch (origTag.charAt(0)) {
                    case '%':
                        type = 10;
                        break;

                    case '?':
                        type = 3;
                        break;

                    case '#':
                        type = 11;
                        break;

                    case '!':

                        if (origTag.charAt(1) == '[') {
                            type = 8;
                        } else {
                            type = 2;
                        }
                        break;
                    case '{':
                        type = 15;
                        break;
                    default:
                        type = 13;
                }

                if (type != 13) {
                    // Removes the first and last marker characters. For example, "?php echo 1?"
                    // becomes "php echo 1", which the next check retypes.
                    origTag = origTag.substring(1, origTag.length() - 1);
                }

                if (type == 3 && origTag.toLowerCase().startsWith("php")) {
                    type = 12;
                }

                if (type == 2 && origTag.startsWith("--")) {
                    // A comment stored as "!-- x --" arrives here as "-- x -" and ends up as " x
                    // ".
                    origTag = origTag.substring("--".length(), origTag.length() - 1);
                }

                if (type == 8 && origTag.startsWith("[CDATA[")) {
                    // A section stored as "![CDATA[x]]" arrives here as "[CDATA[x]" and ends up as
                    // "x".
                    origTag = origTag.substring("[CDATA[".length(), origTag.length() - 1);
                }

                if (indent) {
                    // Line separators are returned as tokens and kept. Other tokens are trimmed,
                    // except one-character tokens, which are kept as they are.
                    StringTokenizer st = new StringTokenizer(origTag, System.getProperty("line.separator"), true);
                    StringBuffer tagBuffer = new StringBuffer();
                    String token;

                    while (st.hasMoreTokens()) {
                        token = st.nextToken();
                        if (token.length() == 1) {
                            tagBuffer.append(token);
                        } else {
                            tagBuffer.append(token.trim());
                        }
                    }
                    origTag = tagBuffer.toString();
                }

                byte[] bytes;

                try {
                    // The node is built from UTF-8 bytes together with the string.
                    bytes = origTag.getBytes("UTF8");
                } catch (UnsupportedEncodingException e) {
                    log.error("Unsupported encoding: " + e.getMessage() + ", using defaults.", e);
                    bytes = origTag.getBytes();
                } catch (NullPointerException e) {
                    bytes = origTag.getBytes();
                }

                com.lorvoria.tidy.Node tmpNode = new com.lorvoria.tidy.Node(type, bytes, 0, bytes.length, origTag);
                // Only records the replacement. The swap happens in restoreCustomTagsToDocument.
                replace.put(node, new DOMNodeImpl(tmpNode));
            }
        } else {
            log.debug("Failed to find custom tag id: " + idAttr);
        }
    }
}
