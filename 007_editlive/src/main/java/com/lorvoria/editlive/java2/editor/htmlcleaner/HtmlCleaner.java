package com.lorvoria.editlive.java2.editor.htmlcleaner;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.NamedValue;
import com.lorvoria.editlive.java2.config.EditLiveConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JTextPane;
import javax.swing.text.html.HTMLDocument;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import org.b.terminal.ao;
import org.b.terminal.n;
import org.b.terminal.r;
import org.b.c.d;
import org.b.c.i;
import org.b.c.k;

/**
 * HTML cleaning functionality.
 *
 */
public class HtmlCleaner {

    public static final Log log = LogFactory.getLog("com.lorvoria.editlive.java2.editor.filter.Filter");
    private String encoding = null;
    private n tidy;
    private static int counter = 0;
    /**
     * These fields carry sections from splitSections to formatDocument on the same instance.
     * Another splitSections call in between replaces them.
     */
    private String beforeHtml = "";
    private String betweenHtmlAndHead = "";
    private String afterHead = "";
    private String afterBody = "";
    private String afterHtml = "";
    private String title = "";
    private EditorCommandHandler handler;
    /**
     * This map is static and shared by every instance.
     */
    private static Map cache = new Hashtable();
    
    /**
     * Returns the next counter value.
     *
     * @return the next counter.
     */
    public static synchronized int nextCounter() {
        // The value is returned before the increment, so the first call gives 0. After
        // Integer.MAX_VALUE the counter wraps to negative values.
        int tmp = counter;
        counter++;
        return tmp;
    }

    /**
     * Create the Filter.
     *
     * @param handler Parent handler.
     */
    public HtmlCleaner(EditorCommandHandler handler) {
        this.handler = handler;
    }

    /**
     * Detects the character encoding of the document, stores it on the
     * handler and uses the handler's resulting encoding.
     *
     * @param doc HTML document
     * @return boolean indicating whether an encoding was detected (TRUE) or not (FALSE)
     */
    public boolean detectCharset(String doc) {

        handler.setEncoding(extractCharset(doc));
        encoding = handler.getEncoding();
        if (encoding != null) {
            return true;
        } else {
            return false;
        }

    }

 // Returns charset from html document
    public String extractCharset(String doc) {
        String charset = null;
        String temp = null;
        int currentPos = 0;
 
        temp = doc.toLowerCase();
 
        currentPos = temp.indexOf("<meta");
 
        // Scanning stops at the first "<meta" that has no '>' anywhere after it.
        while ((currentPos >= 0) && (temp.indexOf(">", currentPos)>=0)) {
            int start, end;
 
            // only a meta tag declaring the content type carries the charset
            if (
               (temp.indexOf("http-equiv", currentPos)>0) &&
               (temp.indexOf("content-type", currentPos)>0))
            {
                start = temp.indexOf("charset=", currentPos);
                if (start > 0) {
                    // The value runs to the next double quote, so content="text/html;
                    // charset=UTF-8" gives "UTF-8" with its case kept.
                    end = doc.indexOf("\"", start);
                    if (end > 0) {
 
                        charset = doc.substring(start + "charset=".length(), end);
                        charset = charset.trim();
                        break;
                    }
                }
            }
            currentPos = temp.indexOf("<meta", currentPos + 1);
        }
 
        // if the charset is not found, use the default
        // for this instance.
        if (charset == null) {
            // Without a declared charset, the configured charset is returned instead.
            charset = handler.getConfig().getCharset();
        }
        return charset;
 
    }

    /**
     * Tests whether Java <code>String</code> supports this character encoding.
     *
     * @param encoding the encoding to test for support
     * @return boolean indicating support (TRUE) or no support (FALSE)
     */
    public static boolean checkCharset(String encoding) {
        log.trace("enter checkCharset(String encoding)");
        boolean test = false;

        try {
            // A null encoding is not tested and counts as supported.
            if (encoding != null) {
                "test".getBytes(encoding);

            }
            if (log.isDebugEnabled()) {
                log.debug("Encoding \"" + encoding + "\" supported.");

            }
            test = true;
        } catch (UnsupportedEncodingException e) {
            if (log.isDebugEnabled()) {
                log.debug("Encoding \"" + encoding + "\" not supported.");

            }
        }
        return test;
    }

    /**
     * Initializes the HTML Tidy library for use with this filter.
     */
    private void configureTidy() {

        configureTagSets();

        //general options
        tidy.o(handler.isReadOnlyFlag());
        tidy.u(false);

        //formatting options
        tidy.for_(0); //sets the wrap length
        tidy.else_(false);
        tidy.g(true);
        tidy.a(true);
        tidy.b(false);
        tidy.s(true);

        tidy.t(true);
        tidy.a(4);
        tidy.do_(2);

        //general set up tags
        tidy.for__3(false);
        tidy.f(false);
        tidy.n(false);
        tidy.x(false);
        tidy.if__3(false);
        tidy.goto_(false);
        tidy.null_(false);
        tidy.case_(false);

        tidy.j(false);
        tidy.do__3(false);
        tidy.v(true);
        tidy.char_(false);
        tidy.byte_(false);
        tidy.void_(false);
        tidy.w(false);
        tidy.new_(false);

        tidy.c(false);
        tidy.i(false);
        tidy.k(false);
        tidy.p(false);
        tidy.try_(true);
        tidy.e(false);

        tidy.l(true);
        tidy.int__2(false);
        if(encoding!=null){
        	tidy.for__2(encoding);
        }
        tidy.h(false);

        tidy.a(handler.getConfig().getSetting("document.html.head"));
        tidy.if__5(handler.getConfig().getSetting("document.html.body"));
    }

    /**
     * Initializes the HTML Tidy library for use with this filter.
     *
     * @param props Properties object containing settings for HTML Tidy.
     */
    private void configureFromProperties(EditLiveConfig props) {

        // configureTidy runs first so the property-driven settings below are applied after the
        // defaults. The tag sets are therefore passed twice.
        configureTidy();

        configureTagSets();
        String foldOption = new String();
        //general options
        tidy.u(true);

        tidy.l(false);
        foldOption = props.getProperty(
                "htmlFilter.wrapLength");
        if (!foldOption.equalsIgnoreCase("")) {
            // An empty wrap length keeps the value from configureTidy. A non-numeric one throws
            // NumberFormatException.
            tidy.for_(new Integer(foldOption));
        }
        if (props.getProperty("htmlFilter.logicalEmphasis").equalsIgnoreCase("true")) {
            tidy.null_(true);
        }
        if (props.getProperty("htmlFilter.uppercaseTags").equalsIgnoreCase("true")) {
            tidy.i(true);
        }
        if (props.getProperty("htmlFilter.uppercaseAttributes").equalsIgnoreCase("true")) {
            tidy.k(true);
        }
        if (props.getProperty("htmlFilter.removeFontTags").equalsIgnoreCase("true")) {
            tidy.case_(true);
        }
        if (props.getProperty("htmlFilter.quoteMarks").equalsIgnoreCase("true")) {
            tidy.long_(true);
        }
        if (props.getProperty("htmlFilter.outputXML").equalsIgnoreCase("true")) {
            tidy.c(true);
            tidy.l(true);
        }

        if (props.getProperty("htmlFilter.outputXHTML").equalsIgnoreCase("true")) {
            tidy.new_(true);
        }

        if (props.getProperty("htmlFilter.indentContent").equalsIgnoreCase("true")) {
            tidy.byte_(true);
        }

        // Values are compared case-insensitively and only these six are recognised. Any other
        // value makes no call here.
        if (props.getProperty("htmlFilter.characterEncoding").equalsIgnoreCase("Ascii")) {
            tidy.if__2(1);
        }

        if (props.getProperty("htmlFilter.characterEncoding").equalsIgnoreCase("raw")) {
            tidy.if__2(0);
        }
        if (props.getProperty("htmlFilter.characterEncoding").equalsIgnoreCase("latin1")) {
            tidy.if__2(2);
        }
        if (props.getProperty("htmlFilter.characterEncoding").equalsIgnoreCase("UTF8")) {
            tidy.if__2(3);
        }
        if (props.getProperty("htmlFilter.characterEncoding").equalsIgnoreCase("macroman")) {
            tidy.if__2(5);
        }
        if (props.getProperty("htmlFilter.characterEncoding").equalsIgnoreCase("iso2022")) {
            tidy.if__2(4);
        }
        if(encoding!=null){
        	tidy.for__2(encoding);
        }
        tidy.do__2(props.getValue("document.html.head.title"));
        
        tidy.h(true);
        tidy.else_(true);
    }

    /**
     * Passes the handler's tags to Tidy, grouped by their category index.
     */
    private void configureTagSets() {
        Map tags = handler.getProperties();

        StringBuffer userCategoryTags = new StringBuffer();
        StringBuffer experimentalTags = new StringBuffer();
        StringBuffer unavailableTags = new StringBuffer();

        Object key;
        Iterator iter = tags.keySet().iterator();

        while (iter.hasNext()) {
            key = iter.next();

            NamedValue t = (NamedValue) tags.get(key);
            StringBuffer buffer;
            // Names are lower-cased and joined by spaces with a trailing space, e.g. "font blink
            // ". An empty map yields three empty strings. Map values must be NamedValue instances.
            switch (t.getIndex()) {
                case 0:
                    buffer = experimentalTags;
                    break;
                case 1:
                    buffer = userCategoryTags;
                    break;
                default:
                    buffer = unavailableTags;
            }

            buffer.append(t.getName().toLowerCase());
            buffer.append(" ");
        }
        tidy.a(userCategoryTags.toString());
        tidy.int_(experimentalTags.toString());
        tidy.if_(unavailableTags.toString());

    }

    /**
     * Grabs the start-style tag and contents from the supplied text or returns an empty string.
     *
     * @param doc Original contents.
     * @return A <code>start-style</code> element or an empty string.
     */
    public String extractStyleBlock(String doc) {
        String start = "";
        // Only the first style block is returned, from "<style" through the '>' of its closing
        // tag, e.g. "<style>p{}</style>".
        int styleStart = doc.toLowerCase().indexOf("<style");
        if (styleStart >= 0) {
            if (doc.toLowerCase().indexOf("</style", styleStart) >= 0) {
                start = doc.substring(styleStart,
                        doc.indexOf(">",
                        doc.toLowerCase().indexOf("</style", styleStart)) + 1);
            }
        }
        return start;
    }

    /**
     * Cleans the supplied text of style tags and comments (if any).
     *
     * @param text Text to clean.
     * @return Converted text.
     */
    public String stripStyleWrapper(String text) {
        String str = text.toLowerCase();

        //Drop the surrounding style tags
        int pos = str.indexOf("<style");
        if (pos >= 0) {
            int next = str.indexOf(">", pos);
            if (next >= 0) {
                next++;
                // Content starts after the start tag's '>', or after "<!--" if one follows
                // anywhere later. It ends at the last "-->" in the text, else at the last
                // "</style", else at the end. "<style><!--p{}--></style>" gives "p{}".
                pos = str.indexOf("<!--", next);
                if (pos >= 0) {
                    next = pos + "<!--".length();
                }
                pos = str.lastIndexOf("-->");
                if (pos < 0) {
                    pos = str.lastIndexOf("</style");
                    if (pos < 0) {
                        pos = text.length();
                    }
                }
                text = text.substring(next, pos);
            }
        }

        return text;
    }

    /**
     * Returns the first html start tag with its attributes, e.g. "<html lang=\"en\">", or "" if
     * there is none.
     */
    public String extractHtmlOpenTag(String doc) {
        String start = "";
        int htmlStart = doc.toLowerCase().indexOf("<html");

        if (htmlStart >= 0) {
            int htmlEnd = doc.toLowerCase().indexOf(">", htmlStart) + 1;
            if (htmlEnd > 0) {
                start = doc.substring(htmlStart, htmlEnd);
            }
        }

        return start;

    }

    /**
     * Adds the required <code>&lt;HTML&gt;</code> tags to the supplied text.
     *
     * @param doc HTML fragment
     * @return HTML Document
     */
    public String reformatFragment(String doc) {
        String start, end;
        int htmlStart = doc.toLowerCase().indexOf("<html");
        if (htmlStart >= 0) {
            int htmlEnd = doc.toLowerCase().indexOf(">", htmlStart) + 1;
            if (htmlEnd > 0) {
                // The html start tag loses its attributes and becomes a bare "<html>".
                doc = new StringBuffer().append(doc.substring(0, htmlStart)).
                        append("<html>").append(doc.substring(htmlEnd)).
                        toString();
            }
        }
        //take out any tbody start tags
        while (doc.toLowerCase().indexOf("<tbody") > -1
                && doc.toLowerCase().indexOf(">", doc.toLowerCase().indexOf("<tbody")) > -1) {
            doc = new StringBuffer().append(doc.substring(0,
                    doc.toLowerCase().indexOf("<tbody"))).
                    append(doc.substring(doc.toLowerCase().indexOf(">", doc.toLowerCase().indexOf("<tbody")) + 1, doc.length())).
                    toString();
        }
        //take out any thead start tags
        while (doc.toLowerCase().indexOf("<thead") > -1
                && doc.toLowerCase().indexOf(">", doc.toLowerCase().indexOf("<thead")) > -1) {
            doc = new StringBuffer().append(doc.substring(0,
                    doc.toLowerCase().indexOf("<thead"))).
                    append(doc.substring(doc.toLowerCase().indexOf(">", doc.toLowerCase().indexOf("<thead")) + 1, doc.length())).
                    toString();
        }
        //take out any tfoot start tags
        while (doc.toLowerCase().indexOf("<tfoot") > -1
                && doc.toLowerCase().indexOf(">", doc.toLowerCase().indexOf("<tfoot")) > -1) {
            doc = new StringBuffer().append(doc.substring(0,
                    doc.toLowerCase().indexOf("<tfoot"))).
                    append(doc.substring(doc.toLowerCase().indexOf(">", doc.toLowerCase().indexOf("<tfoot")) + 1, doc.length())).
                    toString();
        }

        //take out any existing start fragment tags
        start = "<!--startfragment-->";
        // Marker matching ignores case but not spacing, so "<!--StartFragment-->" is removed and
        // "<!-- StartFragment -->" is not.
        while (doc.toLowerCase().indexOf(start) > -1) {
            doc = new StringBuffer().append(doc.substring(0,
                    doc.toLowerCase().indexOf(start))).
                    append(doc.substring(doc.toLowerCase().indexOf(start) +
                    start.length(), doc.length())).toString();
        }
        //take out any existing end fragment tags
        end = "<!--endfragment-->";
        while (doc.toLowerCase().indexOf(end) > -1) {
            doc = new StringBuffer().append(doc.substring(0,
                    doc.toLowerCase().indexOf(end))).
                    append(doc.substring(doc.toLowerCase().indexOf(end) +
                    end.length(), doc.length())).toString();
        }


        tidy = new n();
        tidy.a(new PrintWriter(new ByteArrayOutputStream()));
        tidy.try_(true);
        configureTidy(); //set up the default options
        return tidyToString(doc, tidy); //run tidy
    }

    /**
     * Adds the required <code>&lt;HTML&gt;</code>, <code>&lt;HEAD&gt;</code> and
     * <code>&lt;BODY&gt;</code> tags to the supplied text before passing to Tidy.
     *
     * @param text Text to process.
     * @return Converted text.
     */
    public String reformatBody(String text) {

        tidy = new n();
        configureTidy();
        // The text is wrapped in a minimal html, head and body skeleton before tidying.
        return tidyToString(new StringBuffer().append("<html><head></head><body>").append(text).append("</body></html>").toString(), tidy);
    }

    public String reformat(String text) {

        try {
            tidy = new n();
            configureFromProperties(handler.getConfig());
            return tidyToString(text, tidy);
        } catch (Exception e) {
            // Any failure is logged and the input is returned unchanged.
            log.error("Failed to reformat HTML.", e);
        }
        return text;

    }

    /**
     * Builds the page HTML from the text pane contents, adding the base href,
     * styles and root tag, and cleans it with Tidy.
     *
     * @return The text of the document cleaned by Tidy.
     */
    public String buildPageHtml(JTextPane textPane, HTMLDocument doc, String base, String styles, String rootTag, EditLiveConfig config) {
        StringBuffer fixedStyles = new StringBuffer();
        //Get the current contents of the document
        String allPageHtml = textPane.getText();
        // "</head>" and "<html" are matched case-sensitively here. Base, styles and root tag go
        // into the prefix, which ends just before "</head>", so they land at the end of an
        // existing head.
        int end = allPageHtml.indexOf("</head>");
        if (end < 0) {
            end = allPageHtml.indexOf("<html");
            if (end < 0) {
                // With neither tag present, "<html><head>" is prepended and the whole text follows
                // it. No "</head>" is added here.
                fixedStyles.append("<html><head>");
                end = 0;
            } else {
                end = allPageHtml.indexOf(">", end) + 1;
                fixedStyles.append(allPageHtml.substring(0, end));
                fixedStyles.append("<head>");
            }
        } else {
            fixedStyles.append(allPageHtml.substring(0, end));
        }
        //Add base href
        if (!base.equalsIgnoreCase("")) {
            fixedStyles.append("<base href=");
            fixedStyles.append(base);
            fixedStyles.append(">");
        }

        //Add style
        if ((styles != null) && (styles != null) && (!styles.equals(""))) {
            fixedStyles.append("<style><!--\n");
            fixedStyles.append(styles.trim());
            fixedStyles.append("\n--></style>");
        }

        //Use or create HTML root tag
        if ((rootTag != null) && (!rootTag.equalsIgnoreCase(""))) {
            //Find the root tag and set it
            String tempHtml = fixedStyles.toString();
            // The root tag replaces the first "<html" start tag in the prefix, so the prefix must
            // contain one.
            int rootStart = tempHtml.indexOf("<html");
            int rootEnd = tempHtml.indexOf(">", rootStart) + 1;
            fixedStyles = new StringBuffer(new StringBuffer().
                    append(fixedStyles.substring(0, rootStart)).
                    append(rootTag).append(fixedStyles.substring(rootEnd)).
                    toString());
        }

        //OK, get the rest of it
        fixedStyles.append(allPageHtml.substring(end, allPageHtml.length()));

        //Remove trailing empty paragraphs
        String newSrc = fixedStyles.toString();
        // While the last "<p" element holds "&nbsp;" (compared untrimmed, ignoring case) or
        // "&#160;" after trimming, the text from that "<p" through the '>' of the last "</p" is
        // cut. "<p>x</p><p>&nbsp;</p><p> &#160; </p>" loses its last two paragraphs. Any tag
        // starting with "<p", such as "<pre", counts as the last paragraph start.
        int bodyStart = newSrc.indexOf(">", newSrc.lastIndexOf("<p")) + 1;
        int bodyEnd = newSrc.lastIndexOf("</p");
        while ((bodyStart >= 0) && (bodyEnd >= 0) &&
                ((newSrc.substring(bodyStart, bodyEnd).equalsIgnoreCase("&nbsp;")) ||
                ((newSrc.substring(bodyStart, bodyEnd).trim().
                equalsIgnoreCase("&#160;"))))) {
            newSrc = new StringBuffer().append(newSrc.substring(0,
                    newSrc.lastIndexOf("<p"))).
                    append(newSrc.substring(newSrc.indexOf(">", bodyEnd) + 1)).
                    toString();
            bodyStart = newSrc.indexOf(">", newSrc.lastIndexOf("<p")) + 1;
            bodyEnd = newSrc.lastIndexOf("</p");
        }
        tidy = new n();
        configureFromProperties(config);
        boolean forceBody = tidy.if__4();
        String body = "";
        String newVal = "";
        if (forceBody) {
            tidy.case_(false);

        }
        tidy.try_(true);
        tidy.a(new PrintWriter(new ByteArrayOutputStream()));
        newVal = tidyToString(newSrc, tidy);

        if (forceBody) {
            //Extract the body tag
            //And find where it starts...
            int pos = newVal.indexOf("<body");
            if (pos >= 0) {
                //Find where it ends...
                int next = newVal.indexOf(">", pos) + 1;
                if (next >= 0) {
                    //Extract the body tag...
                    body = newVal.substring(pos, next);
                    //Replace the body tag we extracted with a simple tag...
                    newVal = new StringBuffer().append(newVal.substring(0, pos)).
                            append("<body>").append(newVal.substring(next)).
                            toString();

                }
            }
            tidy.case_(true);
            //Put the extracted body tag back in
            if (!body.equals("")) {
                pos = newVal.indexOf("<body");
                if (pos >= 0) {
                    int next = newVal.indexOf(">", pos) + 1;
                    if (next >= 0) {
                        newVal =
                                new StringBuffer().
                                append(newVal.substring(0, pos)).append(body).
                                append(newVal.substring(next)).toString();

                    }
                }
            }
        }
        String retVal = "";
        retVal = formatDocument(newVal, config);
        // Template wrappers are unescaped last, after both Tidy passes.
        return unescapeTemplateTags(retVal);

    }

    /**
     * Determines whether or not <code>&lt;BASE HREF="xyz"&gt;</code> tags exist anywhere in the text.
     *
     * @param text Text to process.
     * @return <code>true</code> if <code>&lt;BASE HREF="xyz"&gt;</code> tags exist anywhere in the text; <code>false</code> otherwise.
     */
    public boolean hasBaseTag(String text) {
        return text.toLowerCase().indexOf("<base") >= 0;
    }

    /*
     * Applies the HTML Tidy algorithm to the supplied text to clean it of obsolete
     * and nasty elements.
     *
     * @param text Text to process.
     * @param t Tidy object to process the text with.
     * @return The contents of <code>text</code> after having been processed by Tidy.
     */
    public String tidyToString(String text, n t) {
        t.try_(true);
        t.a(new PrintWriter(new ByteArrayOutputStream()));
        InputStream istr;
        try {
            // A null encoding makes getBytes throw NullPointerException, so null and unsupported
            // encodings both fall back to the platform default. Output is decoded by the same
            // rule.
            istr = new ByteArrayInputStream(text.getBytes(encoding));
        } catch (UnsupportedEncodingException e) {
            System.err.println("Encoding " + e.getMessage() +
                    " not supported.  Using default.");
            istr = new ByteArrayInputStream(text.getBytes());
        } catch (NullPointerException e) {
            istr = new ByteArrayInputStream(text.getBytes());
        }
        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream(text.length());

        t.if__6(istr, bytesOut, handler.getDataMap());
        String str;
        if (encoding != null) {
            try {
                str = bytesOut.toString(encoding);
            } catch (java.io.UnsupportedEncodingException e) {
                System.err.println("Unsupported encoding: " + e.getMessage() + " using default.");
                str = bytesOut.toString();

            }
        } else {
            str = bytesOut.toString();

        }
        return str;

    }

    /**
     * Splits the document into sections around the html, head, title and body
     * tags. The text outside these tags and the title are kept in fields; the
     * rest is returned for reformatting.
     *
     * @param doc HTML document.
     * @return HTML document with extra 'pieces' excised from it.
     */
    public String splitSections(String doc) {
        //or just pick out the pieces we need

        int pos;
        int end;
        // All searches run on a lower-cased copy while cuts are made in the original, so offsets
        // match only while lower-casing keeps the length.
        String compare = doc.toLowerCase();
        StringBuffer sb = new StringBuffer();

        //ROOT TAG
        int rootStart = compare.indexOf("<html");
        int rootEnd = 0;
        // Without "<html", rootStart and rootEnd are both 0, so beforeHtml is empty and no root
        // tag is copied.
        if (rootStart < 0) {
            rootEnd = 0;
            rootStart = 0;
        } else {
            rootEnd = compare.indexOf(">", rootStart);
            if (rootEnd < 0) {
                rootEnd = rootStart;
            } else {
                rootEnd++;
            }
        }
        beforeHtml = doc.substring(0, rootStart);
        //!ROOT TAG

        //add the original root tag
        //all this text we keep
        if (rootStart != rootEnd) { //if root tag
            sb.append(doc.substring(rootStart, rootEnd));
        }
        int headStart = compare.indexOf("<head", rootStart);

        int copyEndPos = headStart;

        if (headStart < 0) {
            // With no head, headStart becomes rootEnd, so betweenHtmlAndHead is empty.
            copyEndPos = headStart = rootEnd; //no head found, just skip it then
            pos = copyEndPos; //just skip it
        } else {
            pos = compare.indexOf(">", headStart);
            if (pos < 0) {
                pos = headStart; //no end found, so just skip it
            }
        }
        //all this text we keep
        //between the end of the start root and the beginning of the head
        betweenHtmlAndHead = doc.substring(rootEnd, headStart);

        //TITLE
        int titleStart = compare.indexOf("<title", headStart);
        if (titleStart < 0) {
            titleStart = pos; //no title start found, so just skip it
        } else {
            pos = compare.indexOf(">", titleStart);
            if (pos < 0) {
                pos = titleStart; // no title start end found, so just skip it
            } else {
                pos++; //ok, found an end, set pos to after this char
            }
        }
        int titleEnd = compare.indexOf("</title", pos);
        if (titleEnd < 0) {
            titleEnd = pos;
            end = pos; //no title end found, so just skip it
        } else {
            end = compare.indexOf(">", titleEnd);
            if (end < 0) {
                end = pos; //no title end end found, so just skip it
            } else {
                end++;
            }
        }
        // The title is the raw text between the title start tag and "</title". It stays out of the
        // reformatted text, and formatDocument inserts it unchanged.
        title = doc.substring(pos, titleEnd);

        //Again, keep all this
        //between the head and the beginning of the title
        sb.append(doc.substring(headStart, titleStart));

        //get the head close
        int headEnd = compare.indexOf("</head");
        if (headEnd < 0) {
            pos = compare.indexOf("<body");
            if (pos < 0) {
                pos = copyEndPos;
            }
        } else {
            pos = compare.indexOf(">", headEnd);
            if (pos < 0) {
                pos = headEnd;
            } else {
                pos++;
            }
        }
        if (pos < end) {
            pos = end;
        }

        //Again, keep all this
        //between the end of the title and here
        sb.append(doc.substring(end, pos));
        end = pos;
        //If we have a body to deal with
        int bodyStart = compare.indexOf("<body", end);
        if (bodyStart < 0) {
            bodyStart = pos;
        }
        afterHead = doc.substring(end, bodyStart);

        // "</body" is searched from the start of the document, not from bodyStart.
        int bodyEnd = compare.indexOf("</body");
        //If no body end found
        if (bodyEnd < 0) {
            //Try looking for the end of html
            int htmlEnd = compare.indexOf("</html");
            if (htmlEnd < 0) {
                //Else use the length of the entire string
                bodyEnd = doc.length();
            } else {
                //Else use the start of the html end tag
                bodyEnd = htmlEnd;
            }
        } else {
            //Else...
            //Find where this end tag ends and use as the
            //end point of the body
            pos = bodyEnd;
            bodyEnd = compare.indexOf(">", bodyEnd) + 1;
            if (bodyEnd < 0) {
                bodyEnd = pos;
            }
        }
        sb.append(doc.substring(bodyStart, bodyEnd));

        //KEEP rest of the document out of the reformatting...
        int end2 = compare.indexOf("</html", bodyEnd);
        pos = end2;
        if (end2 < 0) {
            end2 = bodyEnd;
            end = end2;
        } else {
            end = compare.indexOf(">", end2);
            if (end < 0) {
                end = end2;
            } else {
                end++;
            }
        }
        // This keeps afterBody's range valid when "</html" appears before the end of the body.
        if (bodyEnd > end2) {
            bodyEnd = end2;
        }
        afterBody = doc.substring(bodyEnd, end2);

        sb.append(doc.substring(end2, end));
        afterHtml = doc.substring(end);

        // Only the part handed on for reformatting is escaped. The kept sections stay as they are.
        String finalText = escapeTemplateTags(sb.toString());
        return finalText;
    }

    /**
     * Parses the HTML with Tidy, replaces custom tag elements with their
     * nodes and reassembles the document with the sections kept aside by
     * <code>splitSections(String)</code>.
     *
     * @param html HTML to format.
     * @param config Configuration with the Tidy settings.
     * @return The formatted document.
     */
    public String formatDocument(String html, EditLiveConfig config) {
        String newVal = "";
        String temp = "";
        int pos = 0;
        i document;
        this.tidy = new n();

        tidy.a(new PrintWriter(new ByteArrayOutputStream()));
        tidy.try_(true);
        configureFromProperties(config);

        InputStream istr;
        try {
            // The same encoding fallback applies as in tidyToString.
            istr = new ByteArrayInputStream(html.getBytes(encoding));
        } catch (UnsupportedEncodingException e) {
            log.error("Encoding " + e.getMessage() +
                    " not supported.  Using default.");
            istr = new ByteArrayInputStream(html.getBytes());
        } catch (NullPointerException e) {
            istr = new ByteArrayInputStream(html.getBytes());
        }

        document = tidy.a(istr, null, handler.getDataMap());

        // Walk the DOM and collect the elements to replace with custom tag nodes
        Map elements = new HashMap();

        //Handle img and meta elements
        collectElementsById(document, elements, "img", "id");
        collectElementsById(document, elements, "meta", "name");

        //Finds all the mathml elements in the document
        collectElementsById(document, elements, "elmath", "id");

        //Finds option elements whose values correspond to
        //custom tag ids
        collectElementsById(document, elements, "option", "value");

        collectElementsById(document, elements, "eljcustomtag", "id");

        Iterator iter = elements.keySet().iterator();
        k elem;
        k customTag;

        // Replace the collected elements with their custom tag nodes
        while (iter.hasNext()){
            elem = (k) iter.next();
            customTag = (k)elements.get(elem);
            elem.char_().a(customTag, elem);
        }

        // Every title element Tidy produced is removed here, because the title captured by
        // splitSections is inserted again during reassembly.
        if (!this.title.equals("")) {
            // get the original title node
            org.b.c.a nodeList = document.a("title");
            pos = 0;
            while (pos < nodeList.a()) {
                k node = nodeList.a(pos);
                // Remove the node..
                node.char_().a(node);
                pos++;
            }
        }

        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
        tidy.a(document, bytesOut);
        if (encoding != null) {
            try {
                newVal = bytesOut.toString(encoding);
            } catch (UnsupportedEncodingException e) {
                System.err.println("Unsupported encoding: " + e.getMessage() +
                        " using default.");
                newVal = bytesOut.toString();

            }
        } else {
            newVal = bytesOut.toString();

        }

        temp = newVal.toLowerCase();

        // Reassembly order: beforeHtml, Tidy's html start tag, betweenHtmlAndHead, the head up to
        // its title, the captured title, the rest of the head, afterHead, the body, afterBody, the
        // html end tag, then afterHtml. Each kept section is trimmed and is added after a line
        // separator only when it is not blank.
        StringBuffer sb = new StringBuffer(this.beforeHtml.trim());
        if (this.beforeHtml.trim().length() > 0) {
            sb.append(System.getProperty("line.separator"));
        }
        // Tidy's output must contain "<html". Otherwise rootStart is -1 and the substring throws.
        int rootStart = temp.indexOf("<html");
        pos = temp.indexOf(">", rootStart) + 1;
        sb.append(newVal.substring(rootStart, pos));

        if (this.betweenHtmlAndHead.trim().length() > 0) {
            sb.append(System.getProperty("line.separator")).append(this.
                    betweenHtmlAndHead.trim());
        }

        // Without a title, headEnd falls just after the head start tag's '>', so the captured
        // title becomes the first thing in the head.
        int headStart = temp.indexOf("<title", pos);
        int headEnd = headStart;
        if (headStart < 0) {
            headStart = temp.indexOf("<head", pos);
            headEnd = temp.indexOf(">", headStart) + 1;
        }
        sb.append(newVal.substring(pos, headEnd));
        sb.append("\n<title>").append(this.title).append("</title>");
        pos = temp.indexOf("</title>", headStart);
        if (pos >= 0) {
            headStart = temp.indexOf(">", pos) + 1;
        } else {
            headStart = headEnd;
        }
        headEnd = temp.indexOf(">", temp.indexOf("</head")) + 1;

        // These range checks skip a copy when a closing tag is missing and the positions come out
        // of order.
        if ((headStart >= 0) && (headEnd >= headStart)) {
            sb.append(newVal.substring(headStart, headEnd));
        }

        if (this.afterHead.trim().length() > 0) {
            sb.append(System.getProperty("line.separator")).append(this.
                    afterHead.trim());
        }

        int bodyEnd = temp.indexOf(">", temp.indexOf("</body")) + 1;
        if ((headEnd >= 0) && (bodyEnd >= headEnd)) {
            sb.append(newVal.substring(headEnd, bodyEnd));
        }

        if (this.afterBody.trim().length() > 0) {
            sb.append(System.getProperty("line.separator")).append(this.
                    afterBody.trim());
        }

        int htmlEnd = temp.indexOf(">", temp.indexOf("</html")) + 1;
        if ((bodyEnd >= 0) && (htmlEnd >= bodyEnd)) {
            sb.append(newVal.substring(bodyEnd, htmlEnd));
        }

        if (this.afterHtml.trim().length() > 0) {
            sb.append(System.getProperty("line.separator")).append(this.
                    afterHtml.trim());
        }

        newVal = sb.toString();

        return restoreCustomTags(newVal);
    }

    private void collectElementsById(i document, Map elements,
            String tagName, String id) {

        org.b.c.a nodeList = document.a(tagName);

        int pos = 0;
        while (pos < nodeList.a()) {
                d elem =
                        (d) nodeList.a(pos);
                // Each element's value for the attribute named by id is used as a data map key.
                // Elements with no matching entry are left in place.
                String customTag =  elem.do__2(id);
                mapCustomTag(elements, elem, customTag);
                pos++;
        }
    }

    private void mapCustomTag(Map elements, d elem, String id) {

        int nodeType;
        if (id != null) {
            Object tagValue = handler.getDataMap().get(id);

            if (tagValue != null) {
                String tagText = (String) tagValue;
                // Data map values must be non-empty Strings. Any other type fails the cast, and an
                // empty string fails the substring.
                String tagPrefix = tagText.substring(0, 1);

                // Tidy node type chosen by the tag's prefix character
                if (tagPrefix.equals("!")) {
                    nodeType = 2;
                } else if (tagPrefix.equals("?")) {
                    nodeType = 3;
                } else if (tagPrefix.equals("%")) {
                    nodeType = 10;
                } else if (tagPrefix.equals("#")) {
                    nodeType = 11;
                } else {
                    nodeType = 13;
                }

                //Get rid of the start and end characters
                if (nodeType != 13) {
                    // Prefixed values need at least two characters, because the first and last are
                    // dropped: "?php echo 1?" becomes "php echo 1".
                    tagText = tagText.substring(1, tagText.length() - 1);
                }

                //PHP processing instructions get their own type
                if ((nodeType == 3) && tagText.
                        toLowerCase().startsWith("php")) {
                    nodeType = 12;
                } else {
                    if (nodeType == 2) {
                        //Get rid of unnecessary parts of the comment.
                        String commentTag = "--";
                        // For "!-- note --", the earlier strip leaves "-- note -" and this step
                        // leaves " note ".
                        if (tagText.startsWith(commentTag.toString())) {
                            tagText = tagText.substring(commentTag.toString().
                                    length(), tagText.length() - 1);
                        }
                    }

                }

                //Trim each line of the tag text
                if (tidy.a()) {
                    // Delimiters come back as tokens, and each character of the line separator is
                    // its own delimiter, so with "\r\n" the '\r' and '\n' arrive separately.
                    // One-character tokens are kept as they are, so a one-character line is also
                    // left untrimmed.
                    StringTokenizer token = new StringTokenizer(tagText,
                            System.getProperty("line.separator"), true);
                    StringBuffer sb = new StringBuffer();
                    while (token.hasMoreTokens()) {
                        tagText = token.nextToken();
                        if (tagText.length() == 1) {
                            sb.append(tagText);
                        } else {
                            sb.append(tagText.trim());
                        }
                    }
                    tagText = sb.toString();
                }
                byte[] bytes;
                try {
                	// The node bytes are always UTF-8, whatever the document encoding.
                	bytes = tagText.getBytes("UTF8");
                }catch(UnsupportedEncodingException e){
                    System.err.println("Unsupported encoding: " + e.getMessage() + ", using defaults.");
                    bytes = tagText.getBytes();
                }catch(NullPointerException e){
                	bytes = tagText.getBytes();
                 }

                r source = new r((short)nodeType,bytes,0,bytes.length,tagText);
                k tag = new ao(source);
                elements.put(elem, tag);

            }
        } else {
            log.debug("Failed to find id.");
        }
    }


    /**
     * Returns the placeholder text for a tag, chosen by the first character
     * of its first token.
     *
     * @param tag Tag to convert.
     * @return The placeholder for <code>tag</code>.
     */
    public static String tagPlaceholder(String tag) {

        // get the string representing the tag in question.
        StringTokenizer st = new StringTokenizer(tag);

        String tv = "";

        if (st.hasMoreTokens()) {
            tv = st.nextToken();
        }

        String res = "";

        if (tv.length() > 0) {

            // The placeholder depends on the first character of the first whitespace-separated
            // token. "img src=a" gives "<img>", "%{% if x %}%" gives "{%}", "% x %" gives "<%>",
            // and blank input gives "<>".
            switch (tv.charAt(0)) {

                case '#':
                    res = "<#>";
                    break;
                case '!':
                    res = "<!>";
                    break;
                case '?':
                    res = "<?>";
                    break;
                case '%':

                    if (tag.endsWith("%}%")) {
                        res = "{%}";
                    } else {
                        res = "<%>";
                    }

                    break;
                default:
                    res = new StringBuffer().append("<").append(tv).append(">").
                            toString();
                    break;
            }
        } else {
            res = "<>";
        }
        return res;
    }

    /**
     * Dispose the filter.
     */
    public void dispose() {
        handler = null;
        // cache is static, so clearing it empties it for every instance. After dispose, methods
        // that use handler throw NullPointerException.
        cache.clear();
        tidy = null;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public String getEncoding() {
        return encoding;
    }

    /**
     * To keep Tidy from formatting template tags delimited by {% and %},
     * each one is wrapped as <%{% ... %}%> so that it uses the same tokens
     * as server side script tags. Only done when template scripting is
     * enabled on the handler.
     */
    public String escapeTemplateTags(String html) {
        if(!handler.isTemplateScripting()){
        	return html;
        }
        StringBuffer out = new StringBuffer();
        int current = 0; //Current accounted for
        int start = 0; //Start of {%
        int end = 0; //Start of %}
        String START_TAG = "{%";
        String END_TAG = "%}";
        while (current < html.length()) {
            //Look for {%
            start = html.indexOf(START_TAG, current);
            //If we didn't find it...
            if (start < 0) {
                //Add the rest and leave
                out.append(html.substring(current));
                break;
            }

            //Look for %}
            end = html.indexOf(END_TAG, start);
            // An unmatched "{%" ends the scan. It and the rest of the text, including any later
            // complete tags, are copied unchanged.
            if (end < 0) {
                //Failed to find matching %}
                //Add rest and leave
                out.append(html.substring(current));
                break;
            }

            out.append(html.substring(current, start));
            current = end + END_TAG.length();

            out.append("<%{");
            // Both percent signs are kept, so "{% if x %}" becomes "<%{% if x %}%>". The closing
            // search starts at the opening brace, so "{%}" counts as a whole tag and becomes
            // "<%{%}%>".
            out.append(html.substring(start + 1, current - 1));
            out.append("}%>");


        }
        return out.toString();
    }

    /**
     * Converts the <%{% ... %}%> placeholders made by
     * <code>escapeTemplateTags(String)</code> back to template tags.
     * 
     * @param html String representing the document to unescape
     * @return String with placeholders converted to template tags
     */
    public String unescapeTemplateTags(String html) {
        if(!handler.isTemplateScripting()){
        	return html;
        }
        StringBuffer out = new StringBuffer();

        int current = 0; //Current accounted for
        int start = 0; //Start of <%{%
        int end = 0; //Start of %}%>
        String START_TAG = "<%{%";
        String END_TAG = "%}%>";

        //Now we go through the doc again and
        //look for all the <%{% & %}%> tags
        while (current < html.length()) {
            //Look for our open tag
            start = html.indexOf(START_TAG, current);
            //If we didn't find it...
            if (start < 0) {
                //Add the rest and leave
                out.append(html.substring(current));
                break;
            }

            end = html.indexOf(END_TAG, start);
            // An unmatched "<%{%" ends the scan. The rest of the text, including any later
            // complete wrappers, is copied unchanged.
            if (end < 0) {
                //Failed to find matching %}%>
                //Add rest and leave
                out.append(html.substring(current));
                break;
            }

            out.append(html.substring(current, start));
            current = end + END_TAG.length();
            // This drops the outer "<%" and "%>", which undoes escapeTemplateTags: "<%{% if x
            // %}%>" gives "{% if x %}" and "<%{%}%>" gives "{%}".
            out.append(html.substring(start + 2, current - 2));


        }
        return out.toString();

    }

    /**
     * Replaces each eljCustomAttribute...end placeholder whose id is known
     * to the handler with its custom tag.
     */
    public String restoreCustomTags(String html) {
        StringBuffer out = new StringBuffer();
        int currentPos = 0; //Current accounted for
        int startIdPos = 0; //Start of eljCustomAttribute
        int endIdPos = 0; //End of end
        String customTagId = "";

        //Now we go through the doc and
        //look for all the placeholder ids
        while (currentPos < html.length()) {
            //Look for our open tag
            startIdPos = html.indexOf("eljCustomAttribute", currentPos);
            //If we didn't find it...
            if (startIdPos < 0) {
                //Add the rest and leave
                out.append(html.substring(currentPos));
                break;
            }

            // The id runs from "eljCustomAttribute" to the first "end" after it, inclusive, e.g.
            // "eljCustomAttribute12end". That whole string is the data map key.
            endIdPos = html.indexOf("end", startIdPos);
            if (endIdPos < 0) {
                //Failed to find matching end
                //Add rest and leave
                out.append(html.substring(currentPos));
                break;
            }

            endIdPos += 3; // == "end".length()
            customTagId = html.substring(startIdPos, endIdPos);
            // Unknown ids are copied verbatim and scanning resumes after their "end", so no text
            // is dropped.
            if (handler.getDataMap().containsKey(customTagId)) {
                //Write up to current startPos
                out.append(html.substring(currentPos, startIdPos));
                out.append("<");
                // The stored value is written between angle brackets exactly as it is.
                out.append(handler.getDataMap().get(customTagId));
                out.append(">");
            } else {
                //Append the rest straightaway
                out.append(html.substring(currentPos, endIdPos));
            }
            //Advance the pointer
            currentPos = endIdPos;
        }
        return out.toString();
    }

}
