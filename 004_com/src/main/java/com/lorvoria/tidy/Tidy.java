/*
 * Configures and runs an HTML or XML clean-up parser. Its setters write into one Configuration
 * instance, and parse drives a Lexer over a ReaderStreamInImpl, then ParserImpl, the Clean passes
 * and PPrint. Reports go to errout, which by default is a writer over an in-memory buffer, so they
 * stay unseen until setErrout replaces it. The parseDOM methods wrap parse and return the DOM
 * adapter of the tree, and the pprint methods print an existing tree with the same configuration.
 * setPreserveStructure writes static Configuration fields, and setXmlTags and parse set the
 * default TagTable's mode, so these reach beyond this instance.
 */
package com.lorvoria.tidy;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.css.CustomTagCSSParser;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * <p>An HTML parser and pretty printer.</p>
 */
public class Tidy implements Serializable
{

    private static final Log log = LogFactory.getLog(Tidy.class);

    /**
     * Set only when init finds all three default tables (attributes, tags, entities); parse
     * returns null while it is false.
     */
    private boolean initialized;
    /**
     * Destination for lexer reports; setErrout(null) makes parse return null.
     */
    private PrintWriter errout;

    private Configuration configuration;
    /**
     * Name shown in the hello message that parse reports.
     */
    private final String inputStreamName = "InputStream";
    private static final long serialVersionUID = -4195693150156127186L;

    /**
     * Handed to every Lexer that parse builds; null when the no-argument constructor is used.
     */
    XMLConfig xmlConfig;

    public Tidy()
    {
        // Creates the configuration that every setter dereferences, so no setter can run before
        // it.
        init();
    }

    public Tidy(XMLConfig xmlConfig)
    {
        init();
        this.xmlConfig = xmlConfig;
    }

    public void addBlockTag(String tagName)
    {
        // These four call static Configuration methods with the given name, not methods on this
        // instance's configuration.
        Configuration.parseBlockTagNames(tagName);
    }

    public void addInlineTag(String tagName)
    {
        Configuration.parseInlineTagNames(tagName);
    }

    public void addEmptyTag(String tagName)
    {
        Configuration.parseEmptyTagNames(tagName);
    }

    public void addCollapsableTag(String tagName)
    {
        Configuration.parseCollapsableTagNames(tagName);
    }

    public void setErrout(PrintWriter errout)
    {
        this.errout = errout;
    }

    public void setSpaces(int x)
    {
        configuration.spaces = x;
    }

    public void setStripSpace(boolean Flag)
    {
        this.configuration.StripSpace = Flag;
    }

    public void setCustomTagCSSParser(CustomTagCSSParser customTagCSSParser)
    {
       this.configuration.customTagCSSParser = customTagCSSParser;
    }

    public void setWraplen(int wraplen)
    {
        configuration.wraplen = wraplen;
    }

    public void setIgnoreXMLMarkers(boolean flag)
    {
        configuration.ignoreXMLMarkers = flag;
    }

    public void setCharEncoding(int encoding)
    {
        configuration.CharEncoding = encoding;

        // encoding indexes ENCODING_NAME, so it must be a valid index; a negative or too large
        // value throws ArrayIndexOutOfBoundsException after CharEncoding is set but before either
        // name changes.
        String charEncodingMime = Configuration.ENCODING_NAME[encoding];

        configuration.inputCharEncodingName = charEncodingMime;
        configuration.outputCharEncodingName = charEncodingMime;
    }

    public void setCharEncodingName(String charEncodingName)
    {
        // A null name throws NullPointerException here; a name holding '/' is rejected before any
        // field changes.
        if (charEncodingName.indexOf('/') >= 0)
        {
            throw new RuntimeException("Charset name includes a /");
        }


        // -1 means no numbered encoding applies; with the names set below, parseDOM and pprint use
        // the names instead.
        configuration.CharEncoding = -1;
        configuration.inputCharEncodingName = charEncodingName;
        configuration.outputCharEncodingName = charEncodingName;

        log.debug("Set charencoding: " + charEncodingName);
    }

    public void setOuputCharEncodingName(String outputCharEncoding)
    {
        // A null argument keeps output in step with the current input name, e.g. after
        // setCharEncodingName("UTF-8"), null gives UTF-8 output; the debug line still logs the
        // argument, null.
        configuration.outputCharEncodingName = outputCharEncoding == null ? configuration.inputCharEncodingName :  outputCharEncoding;
        log.debug("Set output char encoding: " + outputCharEncoding);

    }

    public String getOutputCharEncodingName()
    {
        return configuration.outputCharEncodingName;
    }

    public String getInputCharEncodingName()
    {
        return configuration.inputCharEncodingName;
    }

    public void setTabsize(int x)
    {
        configuration.tabsize = x;
    }

    public void setOnlyErrors(boolean Errors)
    {
        configuration.OnlyErrors = Errors;
    }

    public void setShowWarnings(boolean Warnings)
    {
        configuration.ShowWarnings = Warnings;
    }

    public void setQuiet(boolean Quiet)
    {
        configuration.Quiet = Quiet;
    }

    public void setIndentContent(boolean Indent)
    {
        configuration.IndentContent = Indent;
    }

    public boolean getIndentContent()
    {
        return configuration.IndentContent;
    }

    public void setHideEndTags(boolean HideEndTags)
    {
        configuration.HideEndTags = HideEndTags;
    }

    public void setXmlTags(boolean XmlTags)
    {
        configuration.XmlTags = XmlTags;
        // Also sets the shared default TagTable's mode, for this thread.
        TagTable.getDefaultTagTable().setXmlTags(configuration.XmlTags);
    }

    /**
     * to control XML or HTML output.
     *
     * @param xmlOut
     */
    public void setXmlOut(boolean xmlOut)
    {
        configuration.XmlOut = xmlOut;
    }

    public boolean getXmlOut()
    {
        return configuration.XmlOut;
    }

    public void setXHTML(boolean xHTML)
    {
        configuration.xHTML = xHTML;
    }

    public boolean getXHTML()
    {
        return configuration.xHTML;
    }

    public void setUpperCaseTags(boolean UpperCaseTags)
    {
        configuration.UpperCaseTags = UpperCaseTags;
    }

    public void setUpperCaseAttrs(boolean UpperCaseAttrs)
    {
        configuration.UpperCaseAttrs = UpperCaseAttrs;
    }

    public void setMakeClean(boolean MakeClean)
    {
        configuration.MakeClean = MakeClean;
    }

    public void setBreakBeforeBR(boolean BreakBeforeBR)
    {
        configuration.BreakBeforeBR = BreakBeforeBR;
    }

    public void setNumEntities(boolean NumEntities)
    {
        configuration.NumEntities = NumEntities;
    }

    public void setQuoteMarks(boolean QuoteMarks)
    {
        configuration.QuoteMarks = QuoteMarks;
    }

    public void setQuoteAmpersand(boolean QuoteAmpersand)
    {
        configuration.QuoteAmpersand = QuoteAmpersand;
    }

    public void setUseVipTags(boolean useVipTags)
    {
        configuration.UseVipTags = useVipTags;
    }

    public void setUseWCMTags(boolean useWCMTags)
    {
        configuration.UseWCMTags = useWCMTags;
    }

    public boolean useVipTags()
    {
        return configuration.UseVipTags;
    }

    public boolean useWCMTags()
    {
        return configuration.UseWCMTags;
    }

    public void setUseFileNetags(boolean useFileNetTags)
    {
        configuration.UseFileNetTags = useFileNetTags;
    }

    public void setParsingConfig(boolean parsingConfig)
    {
        configuration.ParsingConfig = parsingConfig;
    }


    public void setWrapAttVals(boolean WrapAttVals)
    {
        configuration.WrapAttVals = WrapAttVals;
    }

    public void setWrapScriptlets(boolean WrapScriptlets)
    {
        configuration.WrapScriptlets = WrapScriptlets;
    }

    public void setXmlPi(boolean XmlPi)
    {
        configuration.XmlPi = XmlPi;
    }

    public void setOutbound(boolean outbound)
    {
        configuration.Outbound = outbound;
    }

    public void setDropFontTags(boolean DropFontTags)
    {
        configuration.DropFontTags = DropFontTags;
    }

    public void setDropEmptyParas(boolean DropEmptyParas)
    {
        configuration.DropEmptyParas = DropEmptyParas;
    }

    public void setFixComments(boolean FixComments)
    {
        configuration.FixComments = FixComments;
    }

    public void setWrapAsp(boolean WrapAsp)
    {
        configuration.WrapAsp = WrapAsp;
    }

    public void setWrapJste(boolean WrapJste)
    {
        configuration.WrapJste = WrapJste;
    }

    public void setDefaultTitle(String title)
    {
        configuration.DefaultTitle = title;
    }

    public void setExtraHeadElements(org.w3c.dom.Node head)
    {
       configuration.ExtraHead = head;
    }

    public void setExtraBodyArguments(org.w3c.dom.Node body)
    {
        configuration.ExtraBody = body;
    }

    public void setWrapPhp(boolean WrapPhp)
    {
        configuration.WrapPhp = WrapPhp;
    }

    public void setIndentAttributes(boolean IndentAttributes)
    {
        configuration.IndentAttributes = IndentAttributes;
    }

    public void setIgnoreCustomTags(boolean IgnoreCustomTags)
    {
        configuration.IgnoreCustomTags = IgnoreCustomTags;
    }

    public void setRemoveSmartTags(boolean RemoveSmartTags)
    {
        configuration.RemoveSmartTags = RemoveSmartTags;
    }

    public void setIgnoreCommentTags(boolean IgnoreCommentTags)
    {
        configuration.IgnoreCommentTags = IgnoreCommentTags;
    }

    public void setLowerCaseClasses(boolean lowerCaseClasses)
    {
        configuration.lowerCaseClass = lowerCaseClasses;
    }


    public void setLogicalEmphasis(boolean LogicalEmphasis)
    {
        configuration.LogicalEmphasis = LogicalEmphasis;
    }

    public void setXmlPIs(boolean XmlPIs)
    {
        configuration.XmlPIs = XmlPIs;
    }

    public void setEncloseText(boolean EncloseText)
    {
        configuration.EncloseBodyText = EncloseText;
    }

    public void setEncloseBlockText(boolean EncloseBlockText)
    {
        configuration.EncloseBlockText = EncloseBlockText;
    }

    public void setWord2000(boolean Word2000)
    {
        configuration.Word2000 = Word2000;
    }

    public void setTidyMark(String TidyMark)
    {
        configuration.TidyMark = TidyMark;
    }

    public void setXmlSpace(boolean XmlSpace)
    {
        configuration.XmlSpace = XmlSpace;
    }

    public void setEmacs(boolean Emacs)
    {
        configuration.Emacs = Emacs;
    }

    public void setBodyOnly(boolean bodyOnly)
    {
        configuration.bodyOnly = bodyOnly;
    }

    private void init()
    {
        configuration = new Configuration();

        AttributeTable at;
        TagTable tt;

        at = AttributeTable.getDefaultAttributeTable();

        if (at == null)
        {
            // Each missing default table leaves initialized false and errout null.
            return;
        }

        tt = TagTable.getDefaultTagTable();

        if (tt == null)
        {
            return;
        }


        EntityTable et = EntityTable.getDefaultEntityTable();

        if (et == null)
        {
            return;
        }

        configuration.errfile = null;
        errout = new PrintWriter(new ByteArrayOutputStream());

        initialized = true;

    }

    /**
     * <p/>
     * Parse using tidy.
     *
     * @param in
     * @param out
     * @return
     */
    public Node parse(Reader in, Writer out, Map customTags)
    {
        // The wrapper is built before any check; it is used only if printing happens below.
        Out output = new WriterOutImpl(out);
        Node document;

        // A failed init or setErrout(null) ends the call here with null, before the configuration
        // is adjusted.
        if (!initialized || errout == null)
        {
            return null;
        }

        // adjust runs on every call, before the lexer reads the configuration.
        configuration.adjust();
        // The shared tag table reads tags as this parser's configuration says, whatever another
        // parser set before.
        TagTable.getDefaultTagTable().setXmlTags(configuration.XmlTags);

        document = null;

        // A null reader gives null, after the configuration has been adjusted.
        if (in == null)
        {
            return document;
        }

        // Each parse gets a fresh lexer and stream, so no read position or pushed-back character
        // carries over between calls; tabsize is read from the configuration at this point.
        Lexer lexer = new Lexer(new ReaderStreamInImpl(in, configuration.tabsize), configuration, customTags, xmlConfig);
        lexer.errout = errout;
        // Links the stream back to its lexer.
        lexer.in.lexer = lexer;


        // XML input goes straight to the XML parser and skips the hello message, both integrity
        // checks and every Clean pass below.
        if (configuration.XmlTags)
        {
            document = ParserImpl.parseXMLDocument(lexer);
        }
        else
        {
            // The HTML branch starts its warning count from zero.
            lexer.warnings = 0;

            if (!configuration.Quiet)
            {
                Report.helloMessage(errout,
                        "4th August 2000",
                        inputStreamName);
            }

            /* parse the document */
            document = ParserImpl.parseDocument(lexer);

            /* check document tree */
            if (!document.checkNodeIntegrity())
            {
                // A tree that fails the check is reported and dropped: parse returns null, nothing
                // is printed and errorSummary is skipped.
                Report.badTree(errout);
                return null;
            }

            /* simplifies <b><b> ... </b> ...</b> etc. */
            Clean.nestedEmphasis(document);

            /* cleans up <dir>indented text</dir> etc. */
            Clean.list2BQ(document);
            Clean.bQ2Div(document);

            /* replaces i by em and b by strong */
            if (configuration.LogicalEmphasis)
            {
                Clean.emFromI(document);
            }




            // Word cleanup needs both the Word2000 option and a sign of Word content, either found
            // on the tree by isWord2000 or foundWord2000 set in the configuration; sections are
            // dropped before the Word cleanup.
            if (configuration.Word2000 && (Clean.isWord2000(document) || configuration.foundWord2000))
            {
                Clean.dropSections(lexer, document);
                Clean.cleanWord2000(lexer, document);
            }

            /* replaces presentational markup by style rules */
            if (configuration.MakeClean || configuration.DropFontTags)
            {
                (new Clean()).cleanTree(lexer, document);
            }

            /* check document tree */
            if (!document.checkNodeIntegrity())
            {
                // A second check after the Clean passes, which change the tree; a failure again
                // returns null.
                Report.badTree(errout);
                return null;
            }

            // The generator mark is added only to a document with content, when TidyMark is set
            // and the static preserve-structure mode is off.
            if (document.content != null && configuration.TidyMark != null && !Configuration.PreserveStructureMode)
            {
                lexer.addGenerator(document);
            }

            if (configuration.XmlOut && configuration.XmlPi)
            {
                lexer.fixXMLPI(document); /* fix <?xml?> */
            }
        }

        // Runs for both branches; any error still lets the tree be returned but blocks printing
        // below.
        if (lexer.errors > 0)
        {
            Report.needsAuthorIntervention(errout);
        }

        // Printing needs a writer, OnlyErrors off and zero errors, so a document with errors is
        // returned but never written to out.
        if (out != null && !configuration.OnlyErrors && lexer.errors == 0)
        {
            PPrint pprint = new PPrint(configuration);

            if (configuration.XmlTags)
            {
                pprint.printXMLTree(output, (short) 0, 0, lexer, document);
            }
            else
            {
                pprint.printTree(output, (short) 0, 0, lexer, document);
            }

            pprint.flushLine(output, 0);

            output.close();
        }

        // The summary is reported on every path that reaches here, XML included.
        Report.errorSummary(lexer);

        return document;
    }

    /**
     * Parse using tidy.
     *
     * @param in
     * @param custom
     * @param out
     * @return
     */
    public Document parseDOM(Reader in, Writer out, Map custom)
    {
        Node document = parse(in, out, custom);
        // A null from parse, such as after a failed init or with a null reader, gives null rather
        // than a Document.
        return document != null ? (Document) document.getAdapter() : null;
    }

    /**
     * Parse bytes, read and written in the configured character encodings.
     */
    public Document parseDOM(java.io.InputStream in, OutputStream out, Map custom)
    {
        // Input name falls back to ENCODING_NAME at CharEncoding, clamped to index 0 when
        // CharEncoding is -1; after setCharEncodingName the name itself is used, after
        // setCharEncoding(n) entry n; output then defaults to the input name.
        String inName = configuration.inputCharEncodingName != null ? configuration.inputCharEncodingName
                : Configuration.ENCODING_NAME[Math.max(0, configuration.CharEncoding)];
        String outName = configuration.outputCharEncodingName != null ? configuration.outputCharEncodingName : inName;
        try
        {
            // With no output stream the writer is null, and parse then skips printing.
            Writer writer = out != null ? new OutputStreamWriter(out, outName) : null;
            return parseDOM(new java.io.InputStreamReader(in, inName), writer, custom);
        }
        catch (UnsupportedEncodingException e)
        {
            // An unknown encoding name is logged and gives null without parsing.
            log.error("Unsupported character encoding: " + e.getMessage());
            return null;
        }
    }

    /**
     * Pretty print.
     *
     * @param doc
     * @param out
     */

    public void pprint(org.w3c.dom.Node doc, OutputStream out)
    {

        // Only this package's DOM adapter nodes can be printed; any other node, including null, is
        // ignored without a report.
        if (!(doc instanceof DOMNodeImpl))
        {
            return;
        }

        // adaptee is the tidy Node behind the DOM wrapper.
        Node document = ((DOMNodeImpl) doc).adaptee;
        pprint(document, out);
    }

    /**
     * Pretty print.
     *
     * @param document
     * @param out
     */

    public void pprint(Node document, OutputStream out)
    {

        Out output;


        // A named output encoding prints through a Writer in that charset; otherwise OutImpl
        // writes to the stream itself using the numeric CharEncoding.
        if (out != null && configuration.outputCharEncodingName != null)
        {
            Writer writer;
            try
            {
                writer = new OutputStreamWriter(out, configuration.outputCharEncodingName)
                {
                    //do nothing here...
                };
            }
            catch (UnsupportedEncodingException e)
            {
                // An unknown name is printed to standard error and the platform default charset is
                // used instead, so printing still goes ahead.
                System.err.println("Tidy.pprint: " + e.toString());
                writer = new OutputStreamWriter(out);
            }

            output = new WriterOutImpl(writer);
        }
        else
        {
            output = new OutImpl();
            output.out = out;
            output.state = 0;
            output.encoding = configuration.CharEncoding;
        }

        // Nothing is printed when out is null, even though an output object was built above.
        if (out != null)
        {
            PPrint pprint = new PPrint(configuration);

            output.out = out;

            if (configuration.XmlTags)
            {
                // The lexer argument is null here, unlike in parse.
                pprint.printXMLTree(output, (short) 0, 0, null, document);
            }
            else
            {
                pprint.printTree(output, (short) 0, 0, null, document);
            }


            pprint.flushLine(output, 0);
            output.close();
        }
    }

    /**
     * Sets whether unknown tags are allowed.
     *
     * @param bool
     */
    public void setAllowUnknownTags(boolean bool)
    {
        configuration.AllowUnknownTags = bool;
    }


    public void setPreserveStructure(boolean bool)
    {

        // The instance flag follows bool, but this method only ever sets the static mode flags and
        // false leaves them as they were, so once true they hold for every Tidy;
        // PreserveStructureMode also stops parse from adding the generator mark.
        configuration.PreserveStructure = bool;
        if (bool)
        {
            Configuration.PreserveStructureMode = true;
            Configuration.PreserveStructHTML = true;
            Configuration.PreserveStructHead = true;
            Configuration.PreserveStructBody = true;
        }
    }

    public void setWrapCustomTagsInP(boolean b)
    {
        configuration.WrapCustomTagsInP = b;
    }

    public boolean getWrapCustomTagsInP()
    {
        return configuration.WrapCustomTagsInP;
    }

    public void setFilteringHtmlFragment(boolean b)
    {
        configuration.FilteringHtmlFragment = b;
    }

    public void setStripStyles(boolean b)
    {
        configuration.StripStyles = b;
    }


    public void setAllowLineWrap(boolean lineWrap)
    {
        configuration.AllowLineWrap = lineWrap;
        // Turning wrap off also turns IndentContent off; a later setIndentContent(true) turns it
        // back on, so call order matters.
        if (!lineWrap)
        {
            configuration.IndentContent = false;
        }
    }
}
