package com.lorvoria.tidy;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.customtags.CustomTagEditor;
import com.lorvoria.editlive.util.core.EscapeUtils;
import com.lorvoria.editlive.util.core.URLUtils;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

public class Lexer
{
    private static final Log log = LogFactory.getLog(Lexer.class);

    /**
     * Maps a numeric entity name such as "#150" to another numeric name. convertCp1252Characters
     * consults it only for entities that parseEntity writes back in numeric form, and a name that
     * is not in the map is kept as it is.
     */
    private static final Map _cp1252Mappings = new HashMap();

    static
    {
        _cp1252Mappings.put("#130", "#8218");
        _cp1252Mappings.put("#131", "#402");
        _cp1252Mappings.put("#132", "#8222");
        _cp1252Mappings.put("#133", "#8230");
        _cp1252Mappings.put("#134", "#8224");
        _cp1252Mappings.put("#135", "#8225");
        _cp1252Mappings.put("#136", "#710");
        _cp1252Mappings.put("#137", "#8240");
        _cp1252Mappings.put("#138", "#352");
        _cp1252Mappings.put("#139", "#8249");
        _cp1252Mappings.put("#140", "#338");
        _cp1252Mappings.put("#145", "#8216");
        _cp1252Mappings.put("#146", "#8217");
        _cp1252Mappings.put("#147", "#8220");
        _cp1252Mappings.put("#148", "#8221");
        _cp1252Mappings.put("#149", "#8226");
        _cp1252Mappings.put("#150", "#8211");
        _cp1252Mappings.put("#151", "#8212");
        _cp1252Mappings.put("#152", "#732");
        _cp1252Mappings.put("#153", "#8482");
        _cp1252Mappings.put("#154", "#353");
        _cp1252Mappings.put("#155", "#8250");
        _cp1252Mappings.put("#156", "#339");
        _cp1252Mappings.put("#159", "#376");
    }

    /**
     * Counter behind the generated ids "elCustomTag<n>" and "eljCustomAttribute<n>end". Each use
     * increments it once. It is static, so the numbering carries on across Lexer instances and
     * documents instead of restarting for each one.
     */
    public static int nextCustomID = 0;

    /* lexer modes */
    public static final short IgnoreWhitespace = 0;
    public static final short MixedContent = 1;
    /**
     * The modes are passed to getToken. parseEntity tests Preformatted as a bit, so IgnoreMarkup
     * (3) also has that bit set.
     */
    public static final short Preformatted = 2;
    public static final short IgnoreMarkup = 3;
    public static final short SelectTag = 4;

    /*
      Lexer is a scanner that parses (X)HTML documents into chunks (tokens).
    */


    /* used to classify chars */
    private static final short DIGIT  =      1;
    /**
     * Bit flags that are ORed together in lexmap, so one character can carry several of them. For
     * example 'a' is LETTER, HEX_DIGIT, LOWERCASE and NAMECHAR at once, and tests are written as
     * (map & FLAG) != 0.
     */
    private static final short LETTER =      2;
    private static final short NAMECHAR =    4;
    private static final short WHITE    =    8;
    private static final short NEWLINE  =    16;
    private static final short LOWERCASE =   32;
    private static final short UPPERCASE =   64;
    private static final short HEX_DIGIT =   128;

    /* lexer states */

    private static final short LEX_CONTENT         = ( short ) 0;
    /**
     * States of the getToken machine, kept in the state field between calls. Each state records
     * what has been seen so far; for example LEX_BRACE_WC is the state after "{WC" while the lexer
     * waits for 'M'.
     */
    private static final short LEX_GT              = ( short ) 1;
    private static final short LEX_ENDTAG         = ( short ) 2;
    private static final short LEX_STARTTAG       = ( short )3;
    private static final short LEX_COMMENT        = ( short )4;
    private static final short LEX_DOCTYPE        = ( short )5;
    private static final short LEX_PROCINSTR      = ( short )6;
    private static final short LEX_CDATA          = ( short )8;
    private static final short LEX_SECTION        = ( short )9;
    private static final short LEX_ASP            = ( short )10;
    private static final short LEX_JSTE           = ( short )11;
    private static final short LEX_PHP            = ( short )12;
    private static final short LEX_WCM            = ( short )13;
    private static final short LEX_BRACE_W        = ( short )15;
    private static final short LEX_BRACE_WC       = ( short )16;
    private static final short LEX_BRACE          = ( short )17;
    private static final short LEX_FILENET        = ( short )18;
    /**
     * Used while the children of an element whose tag model has the 0x800000 bit are gathered raw
     * into lexbuf (see LEX_STARTTAG). COLLAPSE_CHILDREN_END then waits for the '>' of the matching
     * end tag.
     */
    private static final short COLLAPSE_CHILDREN = (short)19;
    private static final short COLLAPSE_CHILDREN_END = (short)20;
    private static final short LEX_SLASH          = ( short )21;
    private static final short LEX_SLASH_WCM      = ( short )22;
    private static final short LEX_SLASH_W        = ( short )23;
    private static final short LEX_SLASH_WC       = ( short )24;
    private static final short LEX_SLASH_VIP      = ( short )25;
    private static final short LEX_SLASH_V        = ( short )26;
    private static final short LEX_SLASH_VI       = ( short )27;
    private static final short LEX_VIP            = ( short )28;
    private static final short LEX_BRACE_V        = ( short )29;
    private static final short LEX_BRACE_VI       = ( short )30;
    

    /**
     * Classification of the 128 ASCII codes, built by the static block below through mapStr. MAP
     * returns 0 for any character at or above 128, so non-ASCII letters never count as letters or
     * name characters.
     */
    private static final short[] lexmap = new short[128];

    static
    {
        // Carriage return, line feed and form feed count as both white space and newline. Digits,
        // letters and "-.:_" are name characters, which is what parseTagName and isValidAttrName
        // rely on.
        mapStr("\r\n\f", (short) (WHITE|NEWLINE));
        mapStr(" \t", WHITE);
        mapStr("-.:_", NAMECHAR);
        mapStr("0123456789", (short) (DIGIT|NAMECHAR));
        mapStr("abcdef", (short) (LETTER|HEX_DIGIT|LOWERCASE|NAMECHAR));
        mapStr("ABCDEF", (short) (LETTER|HEX_DIGIT|UPPERCASE|NAMECHAR));
        mapStr("ghijklmnopqrstuvwxyz", (short) (LETTER|LOWERCASE|NAMECHAR));
        mapStr("GHIJKLMNOPQRSTUVWXYZ", (short) (LETTER|UPPERCASE|NAMECHAR));
    }

    /**
     * Pairs the public text of an HTML DTD identifier with a Dict version constant, for use by
     * findGivenVersion.
     */
    private static class W3CVersionInfo
    {
        final String name;
        final short code;

        public W3CVersionInfo(String name, short code)
        {
            this.name = name;
            this.code = code;
        }
    }

    /**
     * Searched by findGivenVersion. Entry 0 is compared only for IETF identifiers, and entries
     * from index 1 onward only for W3C identifiers, so the order of the entries matters.
     */
    private static final W3CVersionInfo[] W3CVersion =
    {
        new W3CVersionInfo("HTML 4.01", Dict.VERS_HTML40_STRICT),
        new W3CVersionInfo("HTML 4.01 Transitional", Dict.VERS_HTML40_LOOSE),
        new W3CVersionInfo("HTML 4.01 Frameset", Dict.VERS_FRAMES),
        new W3CVersionInfo("HTML 4.0", Dict.VERS_HTML40_STRICT),
        new W3CVersionInfo("HTML 4.0 Transitional", Dict.VERS_HTML40_LOOSE),
        new W3CVersionInfo("HTML 4.0 Frameset", Dict.VERS_FRAMES),
        new W3CVersionInfo("HTML 3.2", Dict.VERS_HTML32),
        new W3CVersionInfo("HTML 2.0", Dict.VERS_HTML20),
    };

    public final StreamIn in;  /* file stream for input */
    public PrintWriter errout;  /* error output stream */
    public short badAccess;  /* for accessibility errors */
    public short badLayout;  /* for bad style errors */
    public short badChars;  /* for bad char encodings */
    public short badForm;     /* for mismatched/mispositioned form tags */

    public short warnings;           /* count of warnings */
    public short errors;             /* count of errors */

    public int lines;             /* lines seen */
    public int columns;           /* at start of current token */
    /**
     * Drives white-space collapsing in getToken. A start tag that expects content sets it to true,
     * so white space right after that tag is collapsed away.
     */
    public boolean waswhite;      /* previous char was white */
    /**
     * Set by ungetToken so that the next getToken returns token again. Queued nodes from pushToken
     * still come first, and returning one of them clears this flag.
     */
    public boolean pushed;        /* is there a pushed token */
    /**
     * When set, getToken writes one space before the next character it stores, unless the mode is
     * IgnoreWhitespace, and then clears the flag.
     */
    public boolean insertspace;   /* for when spaces are removed */
    public boolean excludeBlocks;
    public boolean exiled;        /* to flag nested tables */
    public boolean isvoyager;
    /**
     * Read by lorvoriaHandleCustomTags: while it is set, a custom script tag becomes
     * tagCustomScript.
     */
    public boolean isTableParentMode;  /* Flag for has table parent */
    /**
     * Starts as VERS_EVERYTHING and is ANDed with the versions of each known start tag unless
     * XmlTags is set. It therefore narrows to the versions shared by all tags seen.
     */
    public short versions;        /* bit vector of HTML versions */
    /**
     * Overwritten with the result of findGivenVersion each time a doctype token is made.
     */
    public int    doctype;        /* if set, gives version as constant */
    public boolean badDoctype;    /* if set indicates unknown doctype */

    /**
     * Offsets into lexbuf of the text being built for the next token. getToken resets both to
     * lexsize at the start of each scan, and new nodes take them as their start and end.
     */
    public int txtstart;   /* start of current node */
    public int txtend;     /* end of current node */
    public short state;        /* state of lexer's finite state machine */

    /**
     * The most recently made token. ungetToken re-delivers it, and parseAttrs and the report calls
     * pass it along as the owning node.
     */
    public Node token; /* the current token */
    /**
     * Holds the nodes given to pushToken. getToken returns the last one added first, before
     * anything else.
     */
    public final List queue = new LinkedList();

    protected boolean isHead;
    protected boolean ignoreCustomTags;

    /**
     * Rebuilt by each parseTagName call with the tag name in its case as read. Unknown tags extend
     * this same buffer with the rest of the tag before it is handed to lorvoriaHandleCustomTags.
     */
    private StringBuffer caseBuffer; //holder for the text of the current tag

    /**
     * Line number saved by registerBodyStart; it stays 0 until that method is called.
     */
    protected int bodyStart;

    /**
     * Grows by doubling in addByte and always keeps a 0 byte at lexbuf[lexsize], just after the
     * last stored byte. Many nodes share this array and hold offsets into it.
     */
    public byte[] lexbuf;  /* byte buffer of UTF-8 chars */
    public int lexlength;   /* allocated */
    public int lexsize;        /* used */

    /**
     * Together with insert, describes pending implicit inline start tags. insert indexes istack,
     * and inode is handed back after the last of those tags (see insertedToken).
     */
    public Node inode;     /* for deferring insertion of inline tag */
    public int insert;      /* index of the next inline to insert */

    /**
     * Stack of IStack entries for open inline elements. inlineDup re-inserts only the entries from
     * istackbase upward.
     */
    public final Stack istack;  /* for inline nesting */
    public int istackbase;

    public Style styles;      /* used to create &lt;style&gt; element(s) */

    public final Configuration configuration;        /* Configuration Options */

    protected int seenBodyEndTag = 0;
    /**
     * Holds every node created through newNode or cloneNode, plus the asp and php nodes of cloned
     * attributes, so that updateNodeTextArrays can find them when lexbuf is reallocated. The list
     * only grows.
     */
    private final Vector nodeList = new Vector();
    /**
     * Supplied by the caller. lorvoriaHandleCustomTags, lorvoriaHandleMathTag and parseValue fill
     * it with raw markup under generated ids.
     */
    private final Map customTags;
    public final XMLConfig xmlConfig;

    public Lexer(StreamIn in, Configuration configuration, Map customTags, XMLConfig xmlConfig)
    {
        this.customTags = customTags;
        this.in = in;
        this.xmlConfig = xmlConfig;
        lines = 1;
        bodyStart = 0;
        columns = 1;
        state = LEX_CONTENT;
        badAccess = 0;
        badLayout = 0;
        badChars = 0;
        badForm = 0;
        warnings = 0;
        errors = 0;
        waswhite = false;
        pushed = false;
        insertspace = false;
        exiled = false;
        isvoyager = false;
        versions = Dict.VERS_EVERYTHING;
        doctype = 0;
        badDoctype = false;
        txtstart = 0;              /* start of current node */
        txtend = 0;              /* end of current node */
        token = null;
        lexbuf = null;
        lexlength = 0;
        lexsize = 0;
        inode = null;
        insert = -1;
        istack = new Stack();
        istackbase = 0;
        styles = null;
        this.configuration = configuration;
        seenBodyEndTag = 0;
    }

    /**
     * Each newNode overload records the node in nodeList so that its textarray can be moved when
     * lexbuf grows. Nodes created with new Node directly are never moved.
     */
    public Node newNode()
    {
        Node node = new Node();
        nodeList.addElement(node);
        return node;
    }

    public Node newNode(short type, byte[] textarray, int start, int end)
    {
        Node node = new Node(type, textarray, start, end);
        nodeList.addElement(node);
        return node;
    }

    /**
     * Any element named "o:p", in any case, sets foundWord2000 on the configuration. element must
     * not be null, because toLowerCase is called on it.
     */
    public Node newNode(short type, byte[] textarray, int start, int end, String element)
    {
        // flag Word 2000 markup
        if (element.toLowerCase().equals("o:p"))
        {
           configuration.foundWord2000 = true;
        }

        Node node = new Node(type, textarray, start, end, element );
        nodeList.addElement(node);
        return node;
    }

    /**
     * The clone is registered together with the asp and php nodes reachable from its attribute
     * list, because those nodes also point into lexbuf.
     */
    public Node cloneNode(Node node)
    {
        Node cnode = ( Node ) node.clone();
        nodeList.addElement(cnode);
        // we have to make sure the asp and php nodes are accessible for updating
        // this may be a design error in the attval structure
        for (AttVal att = cnode.attributes; att != null; att = att.next)
        {
            if(att.asp != null) nodeList.addElement(att.asp);
            if(att.php != null) nodeList.addElement(att.php);
        }
        return cnode;
    }

    /**
     * Performs the same registration as cloneNode for an attribute chain. pushInline and
     * insertedToken use it when they copy the attributes of stacked inline elements.
     */
    public AttVal cloneAttributes(AttVal attrs)
    {
        AttVal cattrs = (AttVal) attrs.clone();
        // we have to make sure the asp and php nodes are accessible for updating
        // this may be a design error in the attval structure
        for (AttVal att = cattrs; att != null; att = att.next)
        {
            if(att.asp != null) nodeList.addElement(att.asp);
            if(att.php != null) nodeList.addElement(att.php);
        }
        return cattrs;
    }

    /**
     * Nodes are matched by array identity, so only those pointing at exactly the old buffer move.
     * A node whose textarray is some other array is left alone, such as the escaped text built in
     * lorvoriaHandleCustomTags.
     */
    protected void updateNodeTextArrays(byte[] oldtextarray, byte[] newtextarray)
    {
        // Scans every node registered so far, so each buffer growth costs time in proportion to
        // the number of nodes created.
        for (int i = 0; i < nodeList.size(); i++)
        {
            Node node = ( Node )nodeList.elementAt(i);
            if (node.textarray == oldtextarray)
            {
                node.textarray = newtextarray;
            }
        }
    }

    /**
     * Encodes with the "UTF8" charset name and turns an unsupported-encoding failure into an
     * Error, so callers never see a checked exception.
     */
    public static byte[] getBytes(String str)
    {
        try
        {
            return str.getBytes("UTF8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new Error("string to UTF-8 conversion failed: " + e.getMessage());
        }
    }

    /**
     * Decodes length bytes starting at offset as UTF-8. Both values count bytes, not characters.
     */
    public static String getString(byte[] bytes, int offset, int length)
    {
        try
        {
            return new String(bytes, offset, length, "UTF8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new Error("UTF-8 to string conversion failed: " + e.getMessage());
        }
    }

    public boolean endOfInput()
    {
        return in.isEndOfStream();
    }

    /**
     * Grows lexbuf before it would fill up; the check keeps room for the new byte and a trailing
     * 0. Starting from 0 the size becomes 8192 and then doubles. For example, with lexlength 8192
     * and lexsize 8191 the buffer becomes 16384 bytes.
     */
    public void addByte(int c)
    {
        if (lexsize + 1 >= lexlength)
        {
            while (lexsize + 1 >= lexlength)
            {
                lexlength = (lexlength == 0) ? 8192 : lexlength * 2;
            }

            byte[] temp = lexbuf;
            lexbuf = new byte[lexlength];
            if (temp != null)
            {
                // The old contents are copied first, and then updateNodeTextArrays repoints the
                // registered nodes. Without that step they would keep reading the old array and
                // would not see later in-place edits such as changeChar.
                System.arraycopy(temp, 0, lexbuf, 0, temp.length);

                // update pointers in previously allocated nodes
                updateNodeTextArrays(temp, lexbuf);
            }
        }

        // Writes the byte and then a 0 terminator. lexsize is not advanced over the terminator, so
        // the next byte overwrites it.
        lexbuf[lexsize++] = (byte) c;
        lexbuf[lexsize] = (byte) 0;
    }

    /* replace the last byte in the buffer */
    public void changeChar(byte c)
    {
        // Does nothing on an empty buffer. getToken uses it to replace a tab or newline it has
        // just stored with a space.
        if (lexsize > 0)
        {
            lexbuf[lexsize - 1] = c;
        }
    }

    /* store char c as UTF-8 encoded byte stream */
    public void addCharToLexer(int c)
    {
        // Encodes c as UTF-8 in one to five bytes, depending on its range. For example 'é' (0xE9)
        // is above 127 and at most 0x7FF, which gives 0xC0|(0xE9>>6) = 0xC3 and 0x80|(0xE9&0x3F) =
        // 0xA9.
        if (c < 128)
        {
            addByte((byte) c);
        }
        else if (c <= 0x7FF)
        {
            addByte(0xC0 | (c >> 6));
            addByte(0x80 | (c & 0x3F));
        }
        else if (c <= 0xFFFF)
        {
            addByte(0xE0 | (c >> 12));
            addByte(0x80 | ((c >> 6) & 0x3F));
            addByte(0x80 | (c & 0x3F));
        }
        else if (c <= 0x1FFFFF)
        {
            addByte(0xF0 | (c >> 18));
            addByte(0x80 | ((c >> 12) & 0x3F));
            addByte(0x80 | ((c >> 6) & 0x3F));
            addByte(0x80 | (c & 0x3F));
        }
        else
        {
            addByte(0xF8 | (c >> 24));
            addByte(0x80 | ((c >> 18) & 0x3F));
            addByte(0x80 | ((c >> 12) & 0x3F));
            addByte(0x80 | ((c >> 6) & 0x3F));
            addByte(0x80 | (c & 0x3F));
        }
    }

    /**
     * Called after the '&' has already been stored. It reads the rest of the entity name or number
     * into lexbuf and looks up the text from the '&' onward. The stored text is then replaced by
     * the character or by a re-escaped entity, or left as written. A ';' that ends the entity is
     * consumed but not stored.
     */
    public void parseEntity(short mode)    // mode - Preformatted turns a non-breaking space into a space
    {
        boolean first;
        int c;
        int ch;
        boolean semicolon = false;
        boolean numeric = false;
        boolean hex = false;

        String str;
        EntityTable et = EntityTable.getDefaultEntityTable();
        // The international path is taken only when CharEncoding is -1 and the configuration
        // itself is not being parsed. On that path each character either goes to the output as is,
        // if the output encoding can hold it, or stays an entity.
        boolean international = configuration.CharEncoding == -1 && !configuration.ParsingConfig;

        // Offset of the '&' just stored. Setting lexsize = start later erases the whole entity
        // text.
        int start = lexsize - 1;       /* to start at "&" */
        int startcol = in.curcol - 1;  /* set column position of entity start */
        first = true;

        for (;;)
        {
            c = in.readChar();
            if (c == -1)
            {
                break;
            }

            if (c == ';')
            {
                semicolon = true;
                break;
            }

            // '#' counts as the numeric marker only when it is the first character after the '&'.
            if (first && c == '#')
            {
                addCharToLexer(c);
                first = false;
                numeric = true;
                continue;
            }
            
            first = false;
             
            short map = MAP((char) c);


            // Inside a numeric entity, digits are always accepted, 'x' switches to hex, and hex
            // letters are accepted only after that. So "&#x1F" takes "#x1F", while "&#12a" stops
            // at 'a', which is pushed back to the stream.
            if (numeric && (c == 'x' || (map & DIGIT) != 0 || (hex && (map & HEX_DIGIT) != 0)))
            {
                if ( c == 'x' )
                    hex = true;
 
                addCharToLexer(c);
                continue;
            } 

            // A named entity takes any ASCII name character. The first other character is pushed
            // back and ends the name; for example "&amp " stops at the space.
            if (!numeric && (map & NAMECHAR) != 0)
            {
                addCharToLexer(c);
                continue;
            }

            // otherwise put it back
            in.ungetChar(c);
            break;
        }


        // now lookup entity name

        str = getString(lexbuf, start, lexsize - start);
        // str starts at the '&' and excludes the ';', e.g. "&amp" or "&#150".
        ch = et.entityCode(str);

        // A code of 0 or less means the lookup produced no character.
        if(ch <= 0) {

            // deal with unrecognized or invalid entities
            
            lines = in.curline;
            // lines and columns are set to the entity's start so that reports point at the '&'.
            columns = startcol;
            
            // An unknown name is kept as written, with its ';' restored. A bare '&' becomes
            // "&amp;" and is reported.
            if ( lexsize > start + 1 )
            { 
                // An unknown name such as "&foo;" is reported only when the output is XHTML or
                // XML. In every case the text stays in lexbuf as written, with its ';' put back.
                if ( configuration.xHTML || configuration.XmlOut ) 
                    Report.entityError(this, Report.UNKNOWN_ENTITY, str);
                
                if ( semicolon )
                    addCharToLexer( ';' );
            }
            else
            {
                // Only the '&' was stored, as in "a & b", so it is completed to "&amp;". The
                // character that followed stays in the stream.
                addCharToLexer( 'a' );
                addCharToLexer( 'm' );
                addCharToLexer( 'p' );
                addCharToLexer( ';' );
                
                Report.entityError(this, Report.UNESCAPED_AMPERSAND, str);
            }
        } else if (international) {
            // The entity text is erased here. It is replaced either by the character itself or by
            // a freshly written entity.
            lexsize = start;
            String entName = et.entityName(ch);
            // Reverse lookup from the code to the entity name and entry. When that entry is marked
            // escape, the character stays an entity, except a double quote (code 34) when
            // QuoteMarks is off.
            Entity ent = (entName == null) ? null : et.lookup(entName);
            boolean escape = (ent != null) && ent.escape;
            
            // quotes are only escaped when QuoteMarks is set
            if(ent != null && configuration != null && ent.code == 34 && !configuration.QuoteMarks) {
                escape = false;
            }
            
            boolean supportedChar = false;
            if (!escape) {
                // check whether the output encoding can represent the character
                try {
                    // Round-trips the character through the output encoding. A character the
                    // encoding cannot hold does not come back unchanged, so supportedChar stays
                    // false; any exception also leaves it false.
                    byte[] chBytes = String.valueOf((char) ch).getBytes(configuration.outputCharEncodingName);
                    if (new String(chBytes, configuration.outputCharEncodingName).charAt(0) == ch) {
                        supportedChar = true;
                    }
                } catch (UnsupportedEncodingException ex) {
                    log.debug("Encoding not suppported, assuming character is unsupported.", ex);
                } catch (Exception ex) {
                    log.debug("Exception thrown when checking for support of a character, assuming unsupported.", ex);
                }
            }

            if (supportedChar) {
                addCharToLexer(ch);
            } else {
                String newEnt;
                // The named form is kept unless NumEntities is set or the code has no name.
                // Otherwise "#<code>" is built, for example "#150", which the cp1252 map then
                // turns into "#8211".
                if (!configuration.NumEntities && (entName != null))
                {
                    newEnt = entName;
                }
                else
                {
                    newEnt = "#" + ch;

                    // map Windows-1252 code points to their Unicode equivalents
                    newEnt = convertCp1252Characters(newEnt);
                }
                
                // The entity is written back as '&', the name or number, and ';'. So "&eacute;"
                // stays "&eacute;" when the output encoding lacks the character.
                addCharToLexer('&');
                for(int i=0; i<newEnt.length(); i++) {
                    addCharToLexer(newEnt.charAt(i));
                }
                addCharToLexer(';');
            }
        } else {
            // deal with case of missing semicolon
            
            if ( c != ';' )   /* issue warning if not terminated by ';' */
            {
                // c is still the last character read, so anything other than ';', including end of
                // input, means the entity was not terminated. The report points at the entity's
                // start column.
                lines = in.curline;
                columns = startcol;
                Report.entityError(this, Report.MISSING_SEMICOLON, str);
            }
            
            lexsize = start;   /* rewind to before the '&' */
            
            // The test is on the Preformatted bit, so IgnoreMarkup mode (3) also turns a decoded
            // non-breaking space (160) into a plain space.
            if (ch == 160 && (mode & Preformatted) != 0 )
                ch = 32;
            
            // The decoded character replaces the entity, so "&lt;" becomes a literal '<' in the
            // text.
            addCharToLexer(ch);
            
            // A decoded '&' is written back as "&amp;" unless QuoteAmpersand is set.
            if (ch == '&' && !configuration.QuoteAmpersand) {
                // The '&' just written plus "amp;" gives "&amp;" in the buffer, so an "&amp;" in
                // the input comes through unchanged.
                addCharToLexer('a');
                addCharToLexer('m');
                addCharToLexer('p');
                addCharToLexer(';');
            }
        } 
    }

    /**
     * Returns the mapped entity name, or the argument itself when it is not in the map.
     */
    private String convertCp1252Characters(String ent) {
        String result = (String) _cp1252Mappings.get(ent);
        return result != null ? result : ent;
    }

    /**
     * Starts from the first letter already stored at txtstart. Further ASCII name characters are
     * added to lexbuf, lower-cased unless XmlTags is set, and in their original case to caseBuffer.
     * Returns the first non-name character, which has been consumed and is not stored.
     */
    public char parseTagName()
    {
        // getToken reaches this method only through an ASCII letter, so this byte is that letter's
        // code.
        int c = lexbuf[txtstart];

        caseBuffer=new StringBuffer();
        caseBuffer.append((char)c);

        // Names are lower-cased unless XmlTags is set, as attribute names are, so "IMG" is "img".
        if ( !configuration.XmlTags && ( MAP((char) c) & UPPERCASE ) != 0)
            lexbuf[txtstart] = (byte) (c + ('a' - 'A'));

        for (;;)
        {
            c = in.readChar();

            if (c == -1)
            {
                break;
            }

            short map = MAP((char) c);

            // The name ends at the first character without the NAMECHAR flag, which includes every
            // non-ASCII character because MAP gives those 0. For example "<h1 class=x>" stops at
            // the space, with txtend just after "h1".
            if ((map & NAMECHAR) == 0)
            {
                break;
            }

            // caseBuffer keeps each character as read, while lexbuf gets it in lower case unless
            // XmlTags is set. So "<DIV" gives "DIV" in caseBuffer and "div" in lexbuf.
            caseBuffer.append((char)c);
            if ( !configuration.XmlTags && ( map & UPPERCASE ) != 0)
                c += ('a' - 'A');
            addCharToLexer(c);
        }

        txtend = lexsize;
        return (char) c;
    }

    /**
     * Appends each char of str through addCharToLexer. Callers set txtstart and txtend around the
     * call, as fixXMLPI does.
     */
    public void addStringLiteral(String str) {

        for (int i = 0; i < str.length(); i++) {
            addCharToLexer(str.charAt(i));
        }

    }

    /*
      Adds or updates the generator meta tag in the document head.
    */
    public boolean addGenerator(Node root)
    {
        AttVal attval;
        Node node;
        Node meta;

        // Without a head, nothing is added and false is returned. Otherwise the search looks for a
        // meta element with name "generator" (in any case) whose content starts with TidyMark. If
        // that content already holds the fixed suffix, false is returned; any other such content
        // is overwritten with TidyMark plus the suffix. When no such meta exists, a new one is
        // inserted as the head's first child. A true result means the document changed.
        Node head = Node.findHEAD(root);

        if (head != null)
        {
            for (node = head.content; node != null; node = node.next)
            {
                if ( node.tag == TagTable.tagMeta )
                {
                    attval = node.getAttrByName("name");
        
                    if ( attval != null && attval.value != null &&
                         wstrcasecmp(attval.value, "generator") == 0 )
                    {
                        attval = node.getAttrByName("content");

                        // Content shorter than 9 characters does not count as a match, so that
                        // meta is left alone and a new one is still added.
                        if ( attval != null && attval.value != null &&
                             ( attval.value.length() >= 9 ) &&
                             ( attval.value.indexOf( configuration.TidyMark ) == 0 ) )
                        {
                            if ( attval.value.contains("7.5.2.13") )
                            {
                                return false;
                            }
                            else
                            {
                                attval.value = configuration.TidyMark + " 7.5.2.13";
                                return true;
                            }
                        }
                    }
                }
            }

            // inferredTag gives the new meta the current txtstart and txtend offsets and marks it
            // implicit.
            meta = inferredTag("meta");
            meta.addAttribute("content", configuration.TidyMark + " 7.5.2.13");
            meta.addAttribute("name", "generator");
            Node.insertNodeAtStart(head, meta);
            return true;
        }

        return false;
    }

    /**
     * Searches p for s, ignoring case, at start positions 0 onward while the shrinking count len,
     * which begins at minBound, exceeds the length of s. At the first match it returns true only
     * if the matched text differs from s, that is, if the keyword was written in another case. For
     * example "PUBLIC" in "html public ..." matches at 5 and returns true. Finding no match
     * returns false.
     */
    private static boolean findBadSubString( String s, String p, int minBound )
    {
        int n = s.length(), len = minBound;

        for ( int i = 0; n < len; i++, --len )
        {
            String ps = p.substring( i, i+n );
            if ( wstrcasecmp( s, ps ) == 0 )
            {
                return !ps.equals( s.substring(0,n) );
            }
        }

        return false; 
    }

    /**
     * Returns false when any of SYSTEM, PUBLIC, //DTD, //W3C or //EN appears in the doctype text
     * in other than upper case.
     */
    public boolean checkDocTypeKeyWords(Node doctype)
    {
        String s;

        int len = doctype.end - doctype.start;

        s = getString(lexbuf, doctype.start, len);

        return !((findBadSubString( "SYSTEM", s, len )) ||
                     (findBadSubString( "PUBLIC", s, len )) ||
                     (findBadSubString( "//DTD" , s, len )) ||
                     (findBadSubString( "//W3C" , s, len )) ||
                     (findBadSubString( "//EN" , s, len )) );
    }

    public short findGivenVersion(Node doctype)
    {
        // Returns the Dict version code for a recognised public identifier, and 0 otherwise. As a
        // side effect it rewrites a lower-case SYSTEM or PUBLIC keyword to upper case inside
        // lexbuf, which the doctype node still points at.
        String str1;

        int i, j, len;
        String p, s, u;

        // now check conformance with declared architecture
        str1 = getString(lexbuf, doctype.start, 5);

        // The text must begin with "html " in any case. doctype.start lies just after the
        // "<!doctype" keyword and the white space that LEX_GT skipped.
        if ( wstrcasecmp( str1, "html " ) != 0 )
            return 0;

        // should only check SYSTEM, PUBLIC, "//DTD", "//W3C" and "//EN"
        if ( !checkDocTypeKeyWords( doctype ) )
            Report.warning(this, doctype, null, Report.DTYPE_NOT_UPPER_CASE);

        // The next 7 bytes are the keyword plus the space after it, for example "public " in "html
        // public \"-//W3C...\"". That text is overwritten in place with "PUBLIC".
        str1 = getString(lexbuf, doctype.start + 5, 7);

        if ( wstrcasecmp( str1, "SYSTEM " ) == 0 )
        {
            /* make sure keyword is upper case */

            s = str1.substring(0,6);

            if ( !s.equals( "SYSTEM" ) )
            {
                System.arraycopy( getBytes("SYSTEM"), 0, lexbuf, doctype.start + 5, 6); 
            }

            // A SYSTEM doctype names no public identifier, so 0 is returned without looking any
            // further.
            return 0;
        }
        else if ( wstrcasecmp( str1, "PUBLIC " ) == 0 )
        {
            /* make sure keyword is upper case */

            s = str1.substring( 0, 6 );

            if ( !s.equals( "PUBLIC" ) )
            {
                System.arraycopy( getBytes("PUBLIC "), 0, lexbuf, doctype.start + 5, 6);
            }
        }
        else
            badDoctype = true;

        // check fpi if given
        for ( i = doctype.start; i < doctype.end; ++i )
        {
            // Only the first double quote is examined; the loop breaks after checking it. For
            // "-//W3C//DTD HTML 4.01 Transitional//EN", the name runs from offset i+13 to the next
            // '/', which is "HTML 4.01 Transitional". That matches entry 1, so VERS_HTML40_LOOSE
            // is returned.
            if ( lexbuf[i] != '"' )
                continue;

            s = getString(lexbuf, i + 1, 12);
            u = getString(lexbuf, i + 1, 13);

            if ( s.equals( "-//W3C//DTD " ) )
            {
                for ( j = i + 13; j < doctype.end && lexbuf[j] != '/'; ++j )
                    ;

                p = getString(lexbuf, i + 13, len = ( j - i - 13 ));

                // The W3C search starts at index 1 and leaves entry 0 to the IETF branch.
                for ( j = 1; j < W3CVersion.length; ++j )
                {
                    s = W3CVersion[j].name;

                    if ( len == s.length() && s.equals( p ) )
                        return W3CVersion[j].code;
                }
            }
            else if ( u.equals( "-//IETF//DTD " ) )
            {
                // "-//IETF//DTD " is 13 characters long, so the name starts at i+14 and is
                // compared only with entry 0.
                for ( j = i + 14; j < doctype.end && lexbuf[j] != '/'; ++j )
                    ;

                p = getString(lexbuf, i + 14, len = ( j - i - 14 ));
                s = W3CVersion[0].name;

                if ( len == s.length() && s.equals( p ))
                    return W3CVersion[0].code;
            }

            break; // fall through and return 0
        }
        return 0;
    }

    /**
     * Returns true when the first child of root is already a processing instruction whose text
     * starts with "xml". Otherwise it prepends a new one built from "xml version=\"1.0\"", plus an
     * ISO-8859-1 encoding when CharEncoding is LATIN1, and returns false.
     */
    public boolean fixXMLPI(Node root)
    {
        Node xml;

        if (root.content != null && root.content.type == Node.ProcInsTag)
        {
            int s = root.content.start;

            if ( lexbuf[s] == 'x' && lexbuf[s+1] == 'm' && lexbuf[s+2] == 'l' )
                return true;
        }

        // The node is created with empty offsets. It gets its real start and end once its text has
        // been appended at the end of lexbuf.
        xml = newNode(Node.ProcInsTag, lexbuf, 0, 0);
        xml.next = root.content;
        if ( root.content != null )
        {
            root.content.prev = xml;
            xml.next = root.content;
        }
        root.content = xml;

        txtstart = lexsize;
        txtend = lexsize;

        addStringLiteral( "xml version=\"1.0\"" );

        // The encoding pseudo-attribute is added only when CharEncoding is LATIN1.
        if ( configuration.CharEncoding == Configuration.LATIN1 )
        {
            addStringLiteral( " encoding=\"ISO-8859-1\"" );
        }

        txtend = lexsize;
        
        xml.start = txtstart;
        xml.end = txtend;
        return false;
    }

    /**
     * The PreserveStruct flags are static fields of Configuration, so clearing one here affects
     * every configuration in the process. The node reuses the current txtstart and txtend because
     * an inferred tag has no text of its own.
     */
    public Node inferredTag(String name)
    {
        if ( configuration.PreserveStructure && name.equals("html") )
            Configuration.PreserveStructHTML = false;

        if ( configuration.PreserveStructure && name.equals("head") )
            Configuration.PreserveStructHead = false;

        if ( configuration.PreserveStructure && name.equals("body") )
            Configuration.PreserveStructBody = false;

        Node node = newNode(Node.StartTag, lexbuf, txtstart, txtend, name);
        node.implicit = true;
        return node;
    }

    /**
     * getToken uses this to decide whether to swallow one line break right after a start tag.
     */
    public static boolean expectsContent(Node node)
    {
        // only start tags of unknown or non-empty elements
        return node.type == Node.StartTag && (node.tag == null || (node.tag.model & Dict.CM_EMPTY) == 0);
    }

    /**
     * Reads the raw text of container up to its end tag and returns it as one text node, or null
     * when there was no text. Nothing is decoded, and '\r' and "\r\n" both become '\n'. For
     * example, with a script container and input "a<b</script>", the "</" sets start at 's'. At
     * '>' the six characters "script" match, so txtend = start - 2 drops the "</" and the text is
     * "a<b".
     */
    public Node getCDATA(Node container)
    {
        int c, lastc, start, len;
        boolean endtag = false;

        lines = in.curline;
        columns = in.curcol;
        waswhite = false;
        txtstart = lexsize;
        txtend = lexsize;

        lastc = 0;
        start = -1;

        for (;;)
        {
            c = in.readChar();

            if (c == -1)
                break;

            if (c == '/' && lastc == '<')
            {
                if (endtag)
                {
                    lines = in.curline;
                    columns = in.curcol-3;
                    if (!isNoScriptTag(container)) {
                        Report.warning(this, null, null, Report.BAD_CDATA_CONTENT);
                    }
                }
                start = lexsize+1;    /* to first letter */
                endtag = true;
            }
            else if ( c == '>' && start >= 0 )
            {
                len = lexsize - start;

                // The length check rules out names of a different length first. The comparison
                // ignores case, so "</SCRIPT>" also ends a script.
                if ( len == container.element.length() )
                {
                    String str = getString(lexbuf, start, len);

                    if ( wstrcasecmp( str, container.element ) == 0 )
                    {
                        txtend = (start - 2);

                        break;
                    }
                }

                lines = in.curline;
                columns = in.curcol-3;
                if (!isNoScriptTag(container)) {
                    Report.warning(this, null, null, Report.BAD_CDATA_CONTENT);
                }

                start = -1;
            }
            else if ( c == '\r' )
            {
                c = in.readChar();

                if ( c != '\n' )
                    in.ungetChar( c );
                c = '\n';
            }

            addCharToLexer(c);
            txtend = lexsize;
            lastc = c;
        }

        // Reaching end of input means the end tag never came, but the text read so far is still
        // returned.
        if (c == -1)
        {
            Report.warning(this, container, null, Report.MISSING_ENDTAG_FOR);
        }

        if (txtend > txtstart)
        {
            token = newNode(Node.TextNode, lexbuf, txtstart, txtend);
            return token;
        }

        return null;
    }

    private boolean isNoScriptTag(Node container) {
        return (container.tag == TagTable.tagNoscript);
    }

    /**
     * Only sets the flag. The next getToken returns token again unless queued nodes or pending
     * inline insertions come first.
     */
    public void ungetToken()
    {
        pushed = true;
    }

    /**
     * Queued nodes are returned before anything else, in the reverse order of pushing.
     */
    public void pushToken(Node n)
    {
        queue.add(n);
    }

    /**
     * While this is set, custom tags become meta elements carrying name and value attributes
     * instead of images.
     */
    public void setIsHead(boolean isHead)
    {
        this.isHead = isHead;
    }

    /**
     * When set, lorvoriaHandleCustomTags coerces custom tags to tagCustom instead of img, meta or
     * option.
     */
    public void setIgnoreCustomTags(boolean ignoreCustom)
    {
        this.ignoreCustomTags = ignoreCustom;
    }
    

    /**
     * Returns the next token, or null at end of input. The order of priority is a queued node,
     * then a re-delivered token, then pending implicit inline start tags, and only then new input.
     * initialMode controls white space; it switches to MixedContent once non-white text is seen,
     * but only for the rest of this call. Because the state field persists, a scan that stopped to
     * return text before a tag resumes in that tag's state on the next call.
     */
    public Node getToken(short initialMode)
    {
        short mode = initialMode;
        int badcomment = 0;
        MutableBoolean isempty = new MutableBoolean();
        AttVal attributes;
        int c;
        

        if(!queue.isEmpty()) {
            pushed = false;
            // Removes the last element, so pushToken behaves as a stack. pushed is also cleared
            // here, so a token given to ungetToken earlier is not returned again.
            return (Node) queue.remove(queue.size() - 1);
        }
        
        if (pushed)
        {
            /* duplicate inlines in preference to pushed text nodes when appropriate */
            if (token.type != Node.TextNode || (insert == -1 && inode == null))
            {
                // A pushed text node is held back while implicit inline tags are pending. Those
                // tags are returned first, and pushed stays set.
                pushed = false;
                return token;
            }
        }

        /* at start of block elements, unclosed inline
        elements are inserted into the token stream */

        if (insert != -1 || inode != null)
            return insertedToken();

        // Each scan starts a new token at the current end of lexbuf.
        lines = in.curline;
        columns = in.curcol;
        waswhite = false;
        txtstart = lexsize;
        txtend = lexsize;
        // Depth of nested elements with the same name while raw children are collected in
        // COLLAPSE_CHILDREN. It is a local variable, so it resets with each call.
        int nestedCollapse = 0;
        // Tracks whether the raw children being collected are inside "<!--" ... "-->", where
        // nested start and end tags are not counted.
        boolean commentStateInCollapsedTags = false;

        while (true)
        {
            c = in.readChar();

            if (c == -1)
            {
                // At end of input, pending text is returned and -1 is pushed back, so the next
                // call sees end of input again. An open comment is returned as it stands, with a
                // warning. In every other state, or when there is no text, null is returned and
                // any partial tag text is dropped.
                if (state == LEX_CONTENT)
                {
                    txtend = lexsize;

                    if (txtend > txtstart)
                    {
                        in.ungetChar(c);    /* push back char */

                        // A single trailing space left by white-space collapsing is removed from
                        // the final text.
                        if (lexbuf[lexsize-1] == ' ')
                        {
                            lexsize -= 1;
                            txtend = lexsize;
                        }

                        token = newNode(Node.TextNode, lexbuf, txtstart, txtend);

                        return token;
                    }
                }
                else if (state == LEX_COMMENT)             /* unterminated comment */
                {
                    if ( c == -1 )
                        Report.warning(this, null, null, Report.MALFORMED_COMMENT);

                    txtend = lexsize;
                    lexbuf[lexsize] = (byte) '\0';
                    state = LEX_CONTENT;
                    waswhite = false;
                    token = newNode(Node.CommentTag, lexbuf, txtstart, txtend); /* pass to parser */
                    return token;
                }
                
                return null;
            }

            // The pending space goes in ahead of the character just read and counts as the
            // previous white space, so white space right after it is collapsed.
            if ( insertspace && mode != IgnoreWhitespace)
            {
                addCharToLexer( ' ' );
                
                waswhite = true;
                insertspace = false;
            }
            
            // CR and CRLF both become a single '\n' before the character is stored, so every later
            // state sees only '\n'.
            if ( c == '\r' )
            {
                c = in.readChar();

                if ( c != '\n' )
                    in.ungetChar( c );
                c = '\n';
            }

            // Every character is stored first. States that recognise a delimiter then cut it back
            // out by lowering lexsize.
            addCharToLexer( c );


            switch (state)
            {
                case LEX_CONTENT:             /* element content */

                    short map = MAP((char) c);

                    /* discard leading white space */

                    if ((map & WHITE) != 0 && mode == IgnoreWhitespace
                        && lexsize == txtstart + 1)
                    {
                        // In IgnoreWhitespace mode, white space at the very start of a token is
                        // removed again, and the token's line and column move past it.
                        lexsize -= 1;
                        waswhite = false;
                        lines = in.curline;
                        columns = in.curcol;
                        continue;
                    }

                    // The '<' stays in lexbuf. LEX_GT decides whether it starts markup and cuts it
                    // out, or leaves it as text.
                    if (c == '<')
                    {
                        state = LEX_GT;
                        continue;
                    }
                    
                    // brace-delimited FileNet, WCM and VIP tags
                    if(c == '{' && (configuration.UseFileNetTags || configuration.UseWCMTags || configuration.UseVipTags)) {
                        // The '{' stays in the text unless the following states recognise "{%",
                        // "{WCM", "{VIP", "{/WCM" or "{/VIP". On any other character they return
                        // to LEX_CONTENT and keep what was read as text.
                        state = LEX_BRACE;
                        continue;
                    }

                    if ((map & WHITE) != 0)
                    {
                        // A run of white space keeps only its first character, except in
                        // Preformatted and IgnoreMarkup modes, where all of it is kept. For
                        // example "a \t b" becomes "a b".
                        if (waswhite)
                        {
                            if (mode == Preformatted || mode == IgnoreMarkup)
                                continue;   /* keep white space */

                            lexsize -= 1;
                            lines = in.curline;
                            columns = in.curcol;
                            continue;   /* discard white space */

                        }

                        waswhite = true;

                        // The kept white-space character becomes a space unless it already is one
                        // or the mode preserves white space. When the previous token is an input
                        // element, the character is kept as read.
                        if ( (mode != Preformatted) && (mode != IgnoreMarkup) && (c != 32) &&
                             ((token == null) || (token.element == null) || !(token.element.equalsIgnoreCase("input"))) )
                        {
                            changeChar( ( byte) ' ' ); // normalise white space to a single space
                        }

            
                        continue;
                    }

                    // In IgnoreMarkup mode '&' is plain text. Otherwise parseEntity rewrites the
                    // entity in place, after the '&' that is already stored.
                    if ( c == '&' && mode != IgnoreMarkup )
                    {
                        parseEntity( mode );
                    }

                    // non-white text seen
                    if ( mode == IgnoreWhitespace )
                    {
                        // Once real text appears, white space at the start of the token is no
                        // longer stripped, only collapsed.
                        mode = MixedContent;
                    }


                    waswhite = false;
                    continue;

                case LEX_BRACE :
                
                    if ( c == '%'  && configuration.UseFileNetTags )
                    {  
                        // Removes the stored "{%" so that any text before it is returned as its
                        // own token and the block's content starts clean. With no text before it,
                        // txtstart simply moves to the block's start.
                        lexsize -= 2;
                        state = LEX_FILENET;
                        txtend = lexsize;
                        
                        if (txtend > txtstart)
                        {
                            token = newNode(Node.TextNode, lexbuf, txtstart, txtend);
                            return token;
                        }
                        
                        txtstart = lexsize;
                        continue;
                    }
                    else if ( c == 'W' && configuration.UseWCMTags ) {
                        state = LEX_BRACE_W;
                        continue;
                    } else if ( c == 'V' && configuration.UseVipTags ) {
                        state = LEX_BRACE_V;
                        continue;
                    }
                    else if ( c == '/' && (configuration.UseWCMTags || configuration.UseVipTags))
                    {  
                        state = LEX_SLASH;
                        continue;
                    }
                    else
                    {  
                        // Just go back and parse it as a normal node now, don't want to handle it.
                        state = LEX_CONTENT;
                        continue;
                    }
                    
                case LEX_FILENET :
                
                    if ( c == '%' )
                    {
                        // Only "%}" ends the block; a lone '%' inside it is kept. lexsize--
                        // removes the '%', and the '}' was never stored.
                        c = in.readChar();
                        if ( c != '}' )
                            in.ungetChar( c );
                        else
                        {
                            lexsize--;
                            txtend = (lexsize);
                            lexbuf[lexsize] = '\0'; /* debug */
                            state = LEX_CONTENT;   
                            waswhite = false;
                
                            // Type 15 is the value that lorvoriaHandleCustomTags maps back to
                            // "{%...%}". In Preformatted mode the node is returned without that
                            // processing.
                            token = newNode((short) 15, lexbuf, txtstart, txtend);

                            if ( mode != Preformatted )
                                lorvoriaHandleCustomTags( token, new String( lexbuf, txtstart, txtend - txtstart) , isHead, false );

                            return token;
                        }
                    }
                    continue;
                    
                case LEX_BRACE_W :  
                    
                    // Any letter other than 'C' returns to LEX_CONTENT, keeping "{W" and that
                    // letter as text.
                    if ( c == 'C' ) {
                        state = LEX_BRACE_WC;
                    } else
                        state = LEX_CONTENT; 
        
                    continue;
                
                case LEX_BRACE_WC :
                    
                    if ( c == 'M' ) {
                        // The four bytes "{WCM" are cut, so only the body up to '}' forms the
                        // node. For example "{WCM:x}" yields ":x" as type 17.
                        lexsize -= 4;
                        state = LEX_WCM;
                        txtend = lexsize;
            
                        if (txtend > txtstart)
                        {
                            token = newNode(Node.TextNode, lexbuf, txtstart, txtend);
                            return token;
                        }
            
                        txtstart = lexsize;
                        continue;
                    } else
                        state = LEX_CONTENT; 
                    
                    continue;
                    
                case LEX_WCM :
                    // The first '}' closes the block, even when it is inside quotes.
                    if ( c == '}' )
                    {
                        lexsize--;
                        txtend = (lexsize);
                        lexbuf[lexsize] = '\0'; /* debug */
                        state = LEX_CONTENT;   
                        waswhite = false;
            
                        token = newNode((short) 17, lexbuf, txtstart, txtend);
            
                        if ( mode != Preformatted )
                            lorvoriaHandleCustomTags( token, new String( lexbuf, txtstart, txtend - txtstart) , isHead, false );
            
                        return token;
                    } else {
                        continue;
                    }
                
                case LEX_BRACE_V :
                    
                    if ( c == 'I' ) {
                        state = LEX_BRACE_VI;
                    } else
                        state = LEX_CONTENT; 
        
                    continue;
                
                case LEX_BRACE_VI :
                    
                    if ( c == 'P' ) {
                        // Cuts "{VIP" the same way. The block becomes type 14, which is restored
                        // as "{VIP...}".
                        lexsize -= 4;
                        state = LEX_VIP;
                        
            
                        txtend = lexsize;
            
                        if (txtend > txtstart)
                        {
                            token = newNode(Node.TextNode, lexbuf, txtstart, txtend);
                            return token;
                        }
            
                        txtstart = lexsize;
                        continue;
                    } else
                        state = LEX_CONTENT;
                    continue;
                    
                case LEX_VIP :
                    if ( c == '}' )
                    {
                        lexsize--;
                        txtend = (lexsize);
                        lexbuf[lexsize] = '\0'; /* debug */
                        state = LEX_CONTENT;   
                        waswhite = false;
            
                        token = newNode((short) 14, lexbuf, txtstart, txtend);
            
                        if ( mode != Preformatted )
                            lorvoriaHandleCustomTags( token, new String( lexbuf, txtstart, txtend - txtstart) , isHead, false );
            
                        return token;
                    } else {
                        continue;
                    }
                    
                // After "{/", only 'W' with WCM tags enabled or 'V' with VIP tags enabled continue
                // the match. Anything else leaves "{/" and the letter as text.
                case LEX_SLASH  :  
                    if ( c == 'W' && configuration.UseWCMTags ) {
                        state = LEX_SLASH_W;
                    } else if ( c == 'V' && configuration.UseVipTags ) {
                        state = LEX_SLASH_V;
                    } else
                        state = LEX_CONTENT; 
        
                    continue;
                    
                case LEX_SLASH_W : 
                    if ( c == 'C' ) {
                        state = LEX_SLASH_WC;
                    } else        
                        state = LEX_CONTENT; 
                    
                    continue;
                case LEX_SLASH_WC : 
                    if ( c == 'M' ) {
                        // The five bytes "{/WCM" are cut, and the closing node becomes type 18,
                        // which is restored as "{/WCM...}".
                        lexsize -= 5;
                        state = LEX_SLASH_WCM;
                        txtend = lexsize;
            
                        if (txtend > txtstart)
                        {
                            token = newNode(Node.TextNode, lexbuf, txtstart, txtend);
                            return token;
                        }
            
                        txtstart = lexsize;
                        continue;
                    }        
                    else
                        state = LEX_CONTENT; 
                    continue;
            
                case LEX_SLASH_V  :  
                    if ( c == 'I' ) {
                        state = LEX_SLASH_VI;
                    } else 
                        state = LEX_CONTENT; 
        
                    continue;
                    
                case LEX_SLASH_VI : 
                    if ( c == 'P' ) {
                        // The five bytes "{/VIP" are cut, and the node becomes type 16.
                        lexsize -= 5;
                        state = LEX_SLASH_VIP;
                        txtend = lexsize;
            
                        if (txtend > txtstart)
                        {
                            token = newNode(Node.TextNode, lexbuf, txtstart, txtend);
                            return token;
                        }
            
                        txtstart = lexsize;
                        continue;
                    }        
                    else
                        state = LEX_CONTENT; 
                    continue;
            
                case LEX_SLASH_WCM :
                    if ( c == '}' )
                    {
                        lexsize--;
                        txtend = (lexsize);
                        lexbuf[lexsize] = '\0'; /* debug */
                        state = LEX_CONTENT;   
                        waswhite = false;
            
                        token = newNode((short) 18, lexbuf, txtstart, txtend);
            
                        if ( mode != Preformatted )
                            lorvoriaHandleCustomTags( token, new String( lexbuf, txtstart, txtend - txtstart) , isHead, false );
            
                        return token;
                    }
                    else
                        continue;
                case LEX_SLASH_VIP :
                    if ( c == '}' )
                    {
                        lexsize--;
                        txtend = (lexsize);
                        lexbuf[lexsize] = '\0'; /* debug */
                        state = LEX_CONTENT;   
                        waswhite = false;
            
                        token = newNode((short) 16, lexbuf, txtstart, txtend);
            
                        if ( mode != Preformatted )
                            lorvoriaHandleCustomTags( token, new String( lexbuf, txtstart, txtend - txtstart) , isHead, false );
            
                        return token;
                    }
                    else
                        continue;
                case LEX_COMMENT :             /* seen <!-- so look for --> */
                    
                    // Every character is already stored. Only a '-' followed by another '-' starts
                    // the check for the end of the comment.
                    if (c != '-')
                        continue;
            
                    c = in.readChar();
                    addCharToLexer(c);
            
                    if ( c != '-' )
                        continue;
            
                    for( ; ; )
                    {
                        // After "--", a '>' ends the comment, and txtend excludes the "--". Any
                        // other character makes the comment malformed. Without FixComments the
                        // second dash becomes '=', so "a--b-->" is returned as "a-=b" with one
                        // MALFORMED_COMMENT warning. A further '-' keeps this loop going.
                        c = in.readChar();
            
                        if ( c == '>' )
                        {
                            if ( badcomment != 0 )
                                Report.warning(this, null, null, Report.MALFORMED_COMMENT);
            
                            txtend = lexsize - 2;
                            lexbuf[lexsize] = (byte) '\0';
                            state = LEX_CONTENT;
                            waswhite = false;
            
                            token = newNode(Node.CommentTag, lexbuf, txtstart, txtend);
            
                            /* now check for a line break after the ">" */
                            c = in.readChar();
            
                            // A line break right after "-->" is consumed and recorded in
                            // token.linebreak. Any other character is pushed back.
                            if ( c == '\r' )
                            {
                                c = in.readChar();
            
                                if ( c != '\n' )
                                    token.linebreak = true;
            
                            }
                            if ( c == '\n' )
                                token.linebreak = true;
                            else
                                in.ungetChar( c );
            
                            // The comment is handed over as "!--text--" so that
                            // lorvoriaHandleCustomTags can recognise it by its "!--" prefix.
                            if ( mode != Preformatted && !configuration.IgnoreCommentTags ) {
                                lorvoriaHandleCustomTags( token, ( "!--" + getString( lexbuf, txtstart, txtend - txtstart ) + "--"), isHead, false );
                            }

                            return token;
                        }
            
                        if (badcomment == 0)
                        {
                            lines = in.curline;
                            columns = in.curcol-3;
                        }
            
                        badcomment++;
            
                        if ( configuration.FixComments )
                            lexbuf[lexsize-2] = (byte) '=';
            
                        addCharToLexer(c);
            
                        if (c != '-')
                            break;
            
                    }
            
                    // Reached only after a malformed "--x" sequence. The second dash is replaced
                    // whatever FixComments says.
                    lexbuf[lexsize - 2] = (byte) '=';  /* brute force */
            
                    continue;
            
                case LEX_DOCTYPE :             /* seen <!d so look for &gt; */
            
            
                    // Inside a doctype, each run of white space keeps only its first character.
                    // The '>' is then removed, and the text from the name onward becomes the
                    // DocTypeTag node.
                    map = MAP((char) c);
            
                    if ((map & WHITE) == 0)        /* and compress WS */
                    {
                        waswhite = false;
                    }
                    else if (waswhite)
                    {
                        lexsize -= 1;
                    }
                    else
                    {
                        waswhite = true;
                    }
                    
                    if ( c != '>' )
                        continue;
                    
                    lexsize -= 1;
                    txtend = lexsize;    
                    
                    lexbuf[lexsize] = (byte) '\0';  /* debug */
                    state = LEX_CONTENT; 
                    waswhite = false;
                    token = newNode(Node.DocTypeTag, lexbuf, txtstart, txtend);
                    
                    /* keep declared version of HTML document */
                    doctype = findGivenVersion( token );
                    
                    return token;
            
                case LEX_PROCINSTR :           /* seen <? so look for '?>' */
                    
                    // When the first three characters after "<?" are "php", the block switches to
                    // LEX_PHP and ends only at "?>".
                    if ( (txtstart + 3 == lexsize) &&
                        getString(lexbuf, txtstart, 3).equals("php") )
                    {
                        state = LEX_PHP;
                        continue;
                    }
            
                    // With XmlPIs, only "?>" ends the instruction and the '?' stays in the text.
                    // Without it, the first '>' ends the instruction.
                    if ( configuration.XmlPIs )         /* insist on ?> as terminator */
                    {
                        if ( c != '?' )
                            continue;
            
                        c = in.readChar();
            
                        // At end of input a warning is issued and -1 is pushed back; the next loop
                        // iteration then returns null.
                        if ( c == -1)
                        {
                            Report.warning(this, null, null, Report.UNEXPECTED_END_OF_FILE);
                            in.ungetChar( c );
                            continue;
                        }
            
                        addCharToLexer(c);
                    }

                    if ( c != '>' )
                        continue;
            
                    lexsize -= 1;
                    txtend = lexsize;
            
                    lexbuf[lexsize] = (byte) '\0';  /* debug */
                    state = LEX_CONTENT;   
                    waswhite = false;
                    
                    token = newNode(Node.ProcInsTag, lexbuf, txtstart, txtend);
            
                    if ( mode != Preformatted )
                        lorvoriaHandleCustomTags( token, new String( lexbuf, txtstart, txtend - txtstart) , isHead, false );
            
                    return token;
            
                case LEX_ASP :                 /* seen <% so look for %> */
                    
                    // Only "%>" ends the block. The '%' is removed and the '>' was never stored,
                    // so the node holds just the text between the delimiters.
                    if ( c != '%' )
                        continue;
            
                    c = in.readChar();
            
                    if ( c != '>' )
                    {
                        in.ungetChar( c );
                        continue;
                    }
            
                    lexsize -= 1; /* set lexsize to before % */
                    txtend = lexsize;
            
                    lexbuf[lexsize] = (byte) '\0';  /* debug */
                    state = LEX_CONTENT;
                    waswhite = false;
                    token = newNode(Node.AspTag, lexbuf, txtstart, txtend);
            
                    if ( mode != Preformatted )
                        lorvoriaHandleCustomTags( token, new String( lexbuf, txtstart, txtend - txtstart ), isHead, false );
            
                    return token;
            
                case LEX_JSTE :                 /* seen <# so look for #> */
                    
                    // Works like the ASP case, with "#>" ending the block;
                    // lorvoriaHandleCustomTags later restores '#' on both sides.
                    if ( c != '#' )
                        continue;
            
                    c = in.readChar();
            
                    if ( c != '>' )
                    {
                        in.ungetChar( c );
                        continue;
                    }
            
                    lexsize -= 1; /* set lexsize to before # */
                    txtend = lexsize;
            
                    lexbuf[lexsize] = (byte) '\0';  /* debug */
                    state = LEX_CONTENT;
                    waswhite = false;
                    token = newNode(Node.JsteTag, lexbuf, txtstart, txtend);
            
                    if ( mode != Preformatted )
                        lorvoriaHandleCustomTags( token, new String( lexbuf, txtstart, txtend - txtstart ), isHead, false );
            
                    return token;
            
                case LEX_PHP :                 /* seen <?php so look for ?> */

                    // The letters "php" remain at the start of the node's text. For example "<?php
                    // echo 1?>" gives "php echo 1", which is stored as "?php echo 1?".
                    if ( c != '?' )
                        continue;

                    c = in.readChar();

                    if ( c != '>' )
                    {
                        in.ungetChar( c );
                        continue;
                    }

                    lexsize -= 1; /* set lexsize to before ? */
                    txtend = lexsize;

                    lexbuf[lexsize] = (byte) '\0';  /* debug */
                    state = LEX_CONTENT;
                    waswhite = false;
                    token = newNode(Node.PhpTag, lexbuf, txtstart, txtend);

                    if ( mode != Preformatted )
                        lorvoriaHandleCustomTags( token, new String( lexbuf, txtstart, txtend - txtstart ), isHead, false );

                    return token;
            
                case LEX_CDATA :               /* seen <![CDATA[ so look for ]]> */
                    if ( c != ']' )
                        continue;
            
                    c = in.readChar();
            
                    if ( c != ']' )
                    {
                        in.ungetChar( c );
                        continue;
                    }
            
                    c = in.readChar();
            
                    if ( c != '>' )
                    {
                        in.ungetChar( c );
                        continue;
                    }
            
                    // Only the first ']' was stored; the second ']' and the '>' were read without
                    // being stored.
                    lexsize -= 1; /* set lexsize to before ] */
                    txtend = lexsize;
            
                    lexbuf[lexsize] = (byte) '\0';  /* debug */
                    state = LEX_CONTENT;
                    waswhite = false;
                    token = newNode(Node.CDATATag, lexbuf, txtstart, txtend);
            
                    if ( mode != Preformatted )
                        lorvoriaHandleCustomTags( token, ( "![CDATA[" + new String( lexbuf, txtstart, txtend - txtstart ) + "]]" ), isHead, false );
            
                    return token;
            
                case LEX_SECTION :             /* seen <![ so look for ]> */
                    
                    // After "<![", the text so far is checked. Exactly "CDATA[" switches to
                    // LEX_CDATA and is removed, so the CDATA node holds only what lies between
                    // "<![CDATA[" and "]]>". Other marked sections end at "]>".
                    if ( c == '[' && ((lexsize == txtstart+6) &&
                                          getString(lexbuf, txtstart, 6).equals("CDATA["))
                            )
                    {
                        state = LEX_CDATA;
                        lexsize -= 6;
                        continue;
                    }
            
                    if ( c != ']' )
                        continue;
            
                    c = in.readChar();
            
                    if ( c != '>' )
                    {
                        in.ungetChar( c );
                        continue;
                    }
            
                    lexsize -= 1; /* set lexsize to before ] */
                    txtend = lexsize;
            
                    lexbuf[lexsize] = (byte) '\0';  /* debug */
                    state = LEX_CONTENT;
                    waswhite = false;
                    token = newNode(Node.SectionTag, lexbuf, txtstart, txtend);
                    return token;
            
                case LEX_GT : 
                    // A '<' followed by '/' and a letter starts an end tag. The three stored bytes
                    // are cut, and the letter is pushed back to be read again in LEX_ENDTAG. The
                    // column is moved back by two, which LEX_ENDTAG adds back.
                    if (c == '/')
                    {
                        c = in.readChar();
            
                        if (c == -1)
                        {
                            in.ungetChar(c);
                            continue;
                        }
            
                        addCharToLexer( c );
            
                        map = MAP((char) c);
            
                        /* this should ensure that </3> doesn't get stripped out */
            
                        if ((map & LETTER) != 0)
                        {
                            lexsize -= 3;
                            txtend = lexsize;
            
                            //skip '</'
                            in.ungetChar(c);      // push back letter
                            state = LEX_ENDTAG;
                            lexbuf[lexsize] = (byte) '\0';
                            in.curcol-=2;

                            if (txtend > txtstart)
                            {
                                /* trim space before end tag */
                                if (mode == IgnoreWhitespace && lexbuf[lexsize-1] == ' ')
                                {
                                    lexsize -= 1;
                                    txtend = lexsize;
                                }
            
                                token = newNode(Node.TextNode, lexbuf, txtstart, txtend);
                                return token;
                            }
                            continue;
                        }
            
                        waswhite = false;
                        state = LEX_CONTENT; /* to avoid breaking attribs */
                        continue;
                    }
                    
                    // In IgnoreMarkup mode, the '<' and this character stay as text; only end tags
                    // are still recognised, by the branch above.
                    if (mode == IgnoreMarkup)
                    {
                        waswhite = false;
                        state = LEX_CONTENT;
                        continue;
                    }
            
                    if (c == '!')
                    {
                        c = in.readChar();
            
                        if (c == '-')
                        {
                            c = in.readChar();
            
                            if (c == '-')
                            {
                                state = LEX_COMMENT;  /* comment */
                                // Cuts the stored "<!"; the two dashes were read without being
                                // stored.
                                lexsize -= 2;
                                txtend = lexsize;
            
                                if (txtend > txtstart)
                                {
                                    token = newNode(Node.TextNode, lexbuf, txtstart, txtend);
            
                                    return token;
                                }
            
                                txtstart = lexsize;
                                continue;
                            }
            
                            // "<!-" without a second dash is reported, and the rest is then
                            // swallowed up to '>' like any other unknown declaration.
                            Report.warning(this, null, null, Report.MALFORMED_COMMENT);
                        }
                        else if (c == 'd' || c == 'D')
                        {
                            // For "<!d" or "<!D", the rest of the keyword and the white space
                            // after it are skipped without being stored, so the doctype node
                            // starts at its name, as in "html PUBLIC ...". The skip stops early at
                            // '>' or end of input and leaves that character for LEX_DOCTYPE.
                            state = LEX_DOCTYPE;  /* declaration */
                            lexsize -= 2;
                            txtend = lexsize;
                            mode = IgnoreWhitespace;
            
                            // skip the keyword and the white space after it
                            while (true)
                            {
                                c = in.readChar();
                                if (c == -1 || c == '>') {
                                    in.ungetChar(c);
                                    break;
                                }
                                
                                map = MAP((char) c);
                                if ((map & WHITE) == 0)
                                    continue;

                                while (true)
                                {
                                    c = in.readChar();
                                    if (c == -1 || c == '>') {
                                        in.ungetChar(c);
                                        break;
                                    }
                                    
                                    map = MAP((char) c);
                                    if ((map & WHITE) == 0) {
                                        in.ungetChar(c);
                                        break;
                                    }
                                    // discard multiple white space chars
                                }

                                break;
                            }

                            if (txtend > txtstart)
                            {
                                token = newNode(Node.TextNode, lexbuf, txtstart, txtend);
            
                                return token;
                            }
            
                            txtstart = lexsize;
                            continue;
                        }
                        else if (c == '[')
                        {
                            lexsize -= 2;
                            state = LEX_SECTION;  /* marked section */
                            txtend = lexsize;
            
                            if (txtend > txtstart)
                            {
                                token = newNode(Node.TextNode, lexbuf, txtstart, txtend);
                                return token;
                            }
            
                            txtstart = lexsize;
                            continue;
                        }
            
                        /* otherwise swallow chars up to and including next '>' */
                        for (;;)
                        {
                            c = in.readChar();
            
                            if ( c == '>')
                            {
                                break;
                            }
            
                            if ( c == -1)
                            {
                                in.ungetChar( c );
                                break;
                            }
                        }   /* for */
            
                        // Unknown declarations such as "<!ELEMENT x>" are dropped entirely: "<!"
                        // is cut here, and the rest was read without being stored.
                        lexsize -= 2;  /* discard <! */
                        lexbuf[lexsize] = (byte) '\0'; /* debug */
                        state = LEX_CONTENT; /* and continue */
                        continue;
                    } /* swallow <! ... > */
            
                    // "<?", "<%" and "<#" each cut the two stored bytes and switch to the state
                    // that scans for the matching closing pair. Any text before them is returned
                    // first.
                    if ( c == '?' )
                    {
                        lexsize -= 2;
                        state = LEX_PROCINSTR;
                        txtend = lexsize;
            
                        if (txtend > txtstart)
                        {
                            token = newNode(Node.TextNode, lexbuf, txtstart, txtend);
                            return token;
                        }
            
                        txtstart = lexsize;
                        continue;
                    }
            
                    if ( c == '%' )
                    {
                        lexsize -= 2;
                        state = LEX_ASP;
                        txtend = lexsize;
            
                        if (txtend > txtstart)
                        {
                            token = newNode(Node.TextNode, lexbuf, txtstart, txtend);
                            return token;
                        }
            
                        txtstart = lexsize;
                        continue;
                    }
            
                    if ( c == '#' )
                    {
                        lexsize -=2;
                        state = LEX_JSTE;
                        txtend = lexsize;
            
                        if (txtend > txtstart)
                        {
                            token = newNode(Node.TextNode, lexbuf, txtstart, txtend);
                            return token;
                        }
            
                        txtstart = lexsize;
                        continue;
                    }
                    
                    map = MAP((char) c);
                    // A letter after '<' starts a tag: '<' and the letter are cut, and the letter
                    // is read again in LEX_STARTTAG. With any other character, the "<" and that
                    // character stay in lexbuf, so "a < b" keeps its '<'.
                    if ((map & (LETTER | UPPERCASE | LOWERCASE)) != 0)
                    {
                        in.ungetChar(c);    /* push back letter */
                        lexsize -= 2;        /* discard "<" + letter */
                        txtend = lexsize;
                        state = LEX_STARTTAG;
            
                        if (txtend > txtstart)
                        {
                            token = newNode(Node.TextNode, lexbuf, txtstart, txtend);
                            return token;
                        }
            
                        continue;
                    }
            
                    waswhite = false;          /* discard invalid < */
                    state = LEX_CONTENT;
                    continue;

                case LEX_ENDTAG :              /* seen </ followed by a letter */
            
            
                    // The letter pushed back in LEX_GT has just been stored again, so txtstart
                    // points at it.
                    txtstart = lexsize - 1;
            
                    in.curcol+=2;
            
                    c = parseTagName();    /* fills in lexbuf[txtstart] */
            
                    // The node receives the name in lower case unless XmlTags is set. A null
                    // token.tag below marks a name that was not recognised.
                    token = newNode(Node.EndTag, lexbuf, txtstart, txtend, getString(lexbuf, txtstart,txtend-txtstart));
            
                    if (mode != Preformatted)
                    {
                        if ( token.tag == null )
                        {
                            String sTemp;
                            
                            // we have an unknown end tag. It could be something like </web:form>
                            // so we keep going...
                            
                            // smart tags are dropped when RemoveSmartTags is set
                            boolean smartTag = false;
                            sTemp = getString(lexbuf, txtstart, txtend - txtstart);
                            // A name starting with "st" (or "/st") that contains ':' counts as a
                            // smart tag. With RemoveSmartTags the whole tag is skipped, and
                            // getToken is called again for the next token.
                            if ( ( sTemp.startsWith("st") || sTemp.startsWith("/st") ) && sTemp.indexOf( ':' ) >= 0 )
                                smartTag = true;
                            
                            StringBuffer tagContent = caseBuffer;
                            // The rest of the end tag, up to '>', is appended to the name in its
                            // case as read; for example "</web:Form >" gives "web:Form ". It is
                            // passed on without the leading '/', which lorvoriaHandleCustomTags
                            // restores for end tags.
                            while (c != '>')
                            {
                                tagContent.append( (char) c );
                                c = in.readChar();
                                if ( c == -1 )
                                    break;
                            }
                            
                            if (smartTag && configuration.RemoveSmartTags)
                            {
                                txtstart = lexsize;
                                txtend = lexsize;
                                state = LEX_CONTENT;
                                return getToken(mode);
                            }
                            
                            lorvoriaHandleCustomTags( token, tagContent.toString(), isHead, false);
                        }
                    }

                    // The tag name is cut from lexbuf; the name string was already passed to the
                    // node. Whatever remains up to '>' is skipped. If input ends first, -1 is
                    // pushed back and the next read returns null.
                    lexsize = txtstart;
                    txtend = txtstart;
            
                    while (c != '>')
                    {
                        c = in.readChar();
            
                        if (c == -1)
                        {
                            break;
                        }
                    }
            
                    if (c == -1)
                    {
                        in.ungetChar( c );
                        continue;
                    }
            
                    state = LEX_CONTENT;
                    waswhite = false;

                    return token;

                case LEX_STARTTAG :
                    
                    // The letter pushed back in LEX_GT was stored again, so txtstart points at it
                    // and parseTagName reads the name from there.
                    txtstart = lexsize - 1;
                    c = parseTagName();

                    // isempty is still false at this point, so the node is always created as
                    // StartTag. Its type is set to 7 later, once parseAttrs reports a self-closing
                    // "/>".
                    isempty.value = false;
                    attributes = null;
            
                    token = newNode( (isempty.value ? Node.StartEndTag : Node.StartTag), lexbuf, txtstart, txtend,
                                     getString(lexbuf, txtstart,txtend-txtstart));
            
                    /* check if the tag name is in the tag dictionary */
                    boolean attributesParsed = false;
            
                    
                    if ( token.tag == null )
                    {
                        String sTemp;
                        String sOuterTag;
            
                        // we have an unknown tag. It could be something like
                        // <web:form>, so we keep going
            
                        // smart tags are dropped when RemoveSmartTags is set
                        boolean smartTag = false;
                        sTemp = getString(lexbuf, txtstart, txtend - txtstart);
                        if ( ( sTemp.startsWith("st") || sTemp.startsWith("/st") ) && sTemp.indexOf( ':' ) >= 0 )
                            smartTag = true;
                        
            
                        StringBuffer tagContent = caseBuffer;
                        // The rest of the unknown tag is read up to the first '>' outside double
                        // or single quotes, so <x:a title="a>b"> is read whole. Each kind of quote
                        // is ignored while inside the other.
                        boolean inQuote = false, inSingleQuote = false;
                        while (c != -1)
                        {
                            if ( c == '\"' && !inSingleQuote )
                                inQuote = !inQuote;
                            if ( c == '\'' && !inQuote )
                                inSingleQuote = !inSingleQuote;
                            if ( c == '>' && !inQuote && !inSingleQuote )
                                break;
                            tagContent.append( (char) c );
                            c = in.readChar();
                        }
                        
                        // tag name without attributes, and its local name without a namespace prefix

                        sTemp = tagContent.toString();
                        // sTemp becomes the tag name up to the first space. sOuterTag becomes the
                        // part of that name after ':' when there is a prefix, and otherwise the
                        // whole content. So both "m:math" and "math display=x" lead into the math
                        // branch.
                        sOuterTag = sTemp;
                        if ( sTemp.indexOf( ' ' ) > 0 )
                            sTemp = sTemp.substring( 0, sTemp.indexOf( ' ' ) );
                        if ( sTemp.indexOf( ':' ) >= 0 )
                            sOuterTag = sTemp.substring( sTemp.indexOf( ':' ) + 1);

                        // a <math> tag: read everything up to and including the matching end tag
                        if ( ( c != -1 && sOuterTag.startsWith( "math ") ) || ( sOuterTag.startsWith("math") && c == '>' ) )
                        {
                            // Math content is not split into tokens. Everything up to the matching
                            // end tag, such as "/m:math" for "<m:math>", is gathered into
                            // tagContent and stored whole by lorvoriaHandleMathTag.
                            tagContent.append( '>' );

                            // the expected end tag
                            sOuterTag = '/' + sTemp;

                            if ( sOuterTag.indexOf(' ') >= 0 )
                                sOuterTag = sOuterTag.substring( 0, sOuterTag.indexOf(' ') );
                            if ( sOuterTag.indexOf( '>' ) >= 0 )
                                sOuterTag = sOuterTag.substring( 0, sOuterTag.indexOf('>') );

                            while (true)
                            {
                                c = in.readChar();

                                // On '<', the following characters are read into sb for as long as
                                // they can still be a case-insensitive prefix of the expected end
                                // tag. A full match ends the scan. Otherwise the characters are
                                // pushed back in reverse order, so they are read again as ordinary
                                // content, and the '<' itself is appended.
                                if ('<' == c)
                                {
                                    StringBuffer sb = new StringBuffer();
                                    
                                    boolean stopLoop = false;

                                    // does the text so far match the closing tag?
                                    while(sOuterTag.startsWith(sb.toString().toLowerCase()) || sb.length() == 0)
                                    {
                                        int cTest = in.readChar();
                                        if(cTest == -1)
                                        {
                                            tagContent.append(sb.toString());
                                            break;
                                        }
                                        sb.append((char)cTest);
                                        
                                        if (sb.toString().equalsIgnoreCase(sOuterTag))
                                        {
                                            stopLoop = true;
                                            tagContent.append( '<' ).append(sOuterTag);
                                            c = in.readChar();
                                            while ( c != '>' )
                                            {
                                                tagContent.append( (char) c );
                                                c = in.readChar();
                                                if ( c == -1 )
                                                    break;
                                            }
                                            break;
                                        }
                                    }
                                    
                                    if(stopLoop)
                                        break;
                                    
                                    String sString = sb.toString();
                                    for(int i = sString.length() - 1; i >= 0; i--) {
                                        in.ungetChar(sString.charAt(i));
                                    }
                                }

                                if ( c == -1 )
                                    break;
                                
                                tagContent.append( ( char ) c );
                            }

                            lorvoriaHandleMathTag( token, tagContent.toString() );

                            state = LEX_CONTENT;
                            return token;
                        }

                        else if (smartTag && configuration.RemoveSmartTags )
                        {
                            // The smart tag's text has been read and is dropped; the recursive
                            // call starts a fresh scan.
                            txtstart = lexsize;
                            txtend = lexsize;
                            state = LEX_CONTENT;
                            return getToken(mode);
                        }

                        // The whole tag text in its case as read, without '<' and '>' (for example
                        // "web:form action=x"), becomes the custom tag content. The node then
                        // takes the attributes that this call added.
                        lorvoriaHandleCustomTags( token, tagContent.toString(), isHead, false);

                        attributes = token.attributes;            // copy across the attributes we've just made
                    }
                    else if ( (token.tag.model & 0x800000) != 0 )
                    {
                        // Elements whose tag model has the 0x800000 bit keep their content in a
                        // URL-encoded "eljcontent" attribute instead of as child nodes.
                        attributes = null;
                        
                        // the element's content is kept in an attribute rather than parsed
                        
                        if ( c != '>' )
                        {
                            // A '/' that ended the name is pushed back so that parseAttrs can see
                            // "/>".
                            if ( c == '/' )
                                in.ungetChar( c );
                            token.attributes = parseAttrs( isempty );
                        }
                        attributesParsed = true;
                        
                        // When outbounding, the eljcontent attribute is put back as the content
                        // of the element; when ingesting, the content is collapsed into it
                        
                        if ( configuration.Outbound )
                        {
                            if ( token.attributes != null )
                            {
                                AttVal pre = null;
                                for ( AttVal attr = token.attributes; attr != null; attr = attr.next )
                                {
                                    if ( "eljcontent".equalsIgnoreCase( attr.attribute ) )
                                    {
                                        // When Outbound is set, the stored content is decoded and
                                        // pushed back in reverse order, so the next reads return
                                        // it in order as the element's content. The attribute is
                                        // then unlinked from the list.
                                        String content = URLUtils.decode( attr.value );
                                        for (int i = content.length() - 1; i >= 0; i--)
                                        {
                                            in.ungetChar( content.charAt(i) );
                                        }
                                        
                                        if ( pre != null)
                                            pre.next = attr.next;
                                        else
                                            token.attributes = attr.next;
                                    }
                                    pre = attr;
                                }
                                attributes = token.attributes;
                            }
                            
                            // Clears CM_EMPTY on the Dict the node points to, so the element is
                            // then treated as able to hold the pushed-back content.
                            token.tag.model &= ~Dict.CM_EMPTY;              // the element is no longer empty
                        }
                        else
                        {
                            // When ingesting, an existing eljcontent attribute means the content
                            // was collapsed earlier, so the attributes are kept as parsed.
                            boolean alreadyParsed = false;
                            for ( AttVal attr = token.attributes; attr != null; attr = attr.next )
                            {
                                if ( "eljcontent".equalsIgnoreCase( attr.attribute ) )
                                {
                                    alreadyParsed = true;
                                    attributes = token.attributes;
                                }
                            }

                            if ( !alreadyParsed )
                            {
                                // A self-closing element stores whatever lexbuf holds after the
                                // tag name, plus the closing tag "</name>", encoded, and returns
                                // at once. The character that ended the attributes is pushed back.
                                if ( isempty.value )
                                {
                                    txtstart += token.tag.name.length( );
                                    String value = getString( this.lexbuf, txtstart, this.lexsize - txtstart ) + "</" + token.tag.name + '>';
                                    AttVal eljContent = new AttVal(token, token.attributes, AttributeTable.attrContent, '\"', "eljcontent", URLUtils.encode(value));
                                    eljContent.next = token.attributes;
                                    token.attributes = eljContent;
                                    state = LEX_CONTENT;
                                    this.lexsize = txtstart;
                                    txtend = txtstart;
                                    waswhite = false;
                                    in.ungetChar( c );
                                    return token;
                                }
                                else
                                {
                                    // For a non-empty element, the children are read raw into
                                    // lexbuf after the name, in COLLAPSE_CHILDREN, until the
                                    // matching end tag.
                                    state = COLLAPSE_CHILDREN;
                                    continue;
                                }
                            }

                        }
    
                    }
                    
                    // Known tags parse their attributes here. A '/' that ended the name is pushed
                    // back so that "/>" is seen.
                    if ( !attributesParsed && c != '>')
                    {
                        if ( c == '/' )
                            in.ungetChar( c );
                        attributes = parseAttrs(isempty);
                    }
            
                    if (isempty.value)
                    {
                        // Set once parseAttrs has seen "/>"; the node was created as StartTag
                        // above.
                        token.type = 7;
                    }            
            
                    token.attributes = attributes;
            
                    // The tag's bytes are no longer needed in lexbuf, so the next token reuses
                    // that space.
                    lexsize = txtstart;
                    txtend = txtstart;

                    /* swallow a newline after a start tag that expects content */
                    if ( ( expectsContent( token ) || token.tag == TagTable.tagBr) &&
                       ( token.tag != TagTable.tagScript ))
                    {
                        // One line break (LF, CR, CRLF or form feed) right after a start tag that
                        // expects content, or after br, is swallowed; script is the exception.
                        // waswhite is then set, so white space at the start of the content is
                        // collapsed. For example "<p>\nHi" yields the text "Hi".
                        c = in.readChar();
        
                        if (c == '\r')
                        {
                            c = in.readChar();
        
                            if ( c != '\n' )
                            {
                                in.ungetChar( c );
                            }
                        }
                        else if (c != '\n' && c != '\f')
                        {
                            in.ungetChar( c );
                        }
        
                        waswhite = true;
                    }
                    else
                        waswhite = false;
            
                    state = LEX_CONTENT;
            
                    if ( token.tag == null )
                        Report.error(this, null, token, Report.UNKNOWN_ELEMENT);
                    else if ( !configuration.XmlTags )
                    {
                        // Known tags narrow versions to those supported by every tag seen so far,
                        // and their attributes are checked. A tag that is still null is reported
                        // as UNKNOWN_ELEMENT.
                        this.versions = (short)(this.versions & token.tag.versions);
            
                        // Proprietary tags are reported only for nobr and wbr, and only when
                        // MakeClean is off.
                        if ((token.tag.versions & Dict.VERS_PROPRIETARY) != 0 &&
                                !configuration.MakeClean)
                            if (token.tag == TagTable.tagNobr || token.tag == TagTable.tagWbr)
                                Report.warning(this, null, token, Report.PROPRIETARY_ELEMENT);
                        checkNodeAttributes( token );
                    }
            
                    return token;
            
                case COLLAPSE_CHILDREN:
                    
                    // After each character, the collected text is lowered and its ending is
                    // tested. "<name" deepens the nesting and "</name" closes a level, and both
                    // are ignored between "<!--" and "-->". For element x, "a<x>b</x></x" reaches
                    // COLLAPSE_CHILDREN_END at the second "</x".
                    String tagString = (getString(lexbuf, txtstart, lexsize-txtstart)).toLowerCase();
                    String collapsingTag = token.tag.name.toLowerCase();
                    
                    if(tagString.length() > 3 && tagString.substring(tagString.length() - 4, tagString.length()).equals("<!--"))
                        commentStateInCollapsedTags = true;
                    
                    if(tagString.length() > 2 && tagString.substring(tagString.length() - 3, tagString.length()).equals("-->"))
                        commentStateInCollapsedTags = false;
                    
                    if( !commentStateInCollapsedTags && tagString.endsWith('<' + collapsingTag) )
                        nestedCollapse++;
                    else if( !commentStateInCollapsedTags && tagString.endsWith("</" + collapsingTag) )
                    {
                        if(nestedCollapse == 0)
                            state = COLLAPSE_CHILDREN_END;
                        else
                            nestedCollapse--;
                    }
                    // break leaves the switch, and the while loop then reads the next character,
                    // just as continue would.
                    break;

                case COLLAPSE_CHILDREN_END:
                    // At the '>' of the matching end tag, everything after the name is URL-encoded
                    // into a new first attribute, "eljcontent"; for element x this is
                    // "a<x>b</x></x>". lexbuf is then rewound to the name. Any other character
                    // returns to COLLAPSE_CHILDREN.
                    if(c == '>') {
                        txtstart += token.tag.name.length( );
                        String value = getString( this.lexbuf, txtstart, this.lexsize - txtstart );
                        AttVal eljContent = new AttVal(token, token.attributes, AttributeTable.attrContent, '\"', "eljcontent", URLUtils.encode(value));
                        eljContent.next = token.attributes;
                        token.attributes = eljContent;
                        state = LEX_CONTENT;
                        this.lexsize = txtstart;
                        txtend = txtstart;
                        waswhite = false;
                        return token;
                    } else {
                        state = COLLAPSE_CHILDREN;
                        continue;
                    }

            } /* switch */

        } /* while */

    }


    /**
     * Tags with their own attribute checker get the duplicate-attribute check first and then that
     * checker. All other nodes, including unknown tags, go through the generic check.
     */
    public void checkNodeAttributes(Node node)
    {
        if (node.tag != null && node.tag.chkattrs != null)
        {
            node.checkUniqueAttributes(this);
            node.tag.chkattrs.check(this, node);
        }
        else
           node.checkAttributes(this);
    }
    /**
     * Unless custom tags are ignored, stores the raw math markup under the next "elCustomTag<n>"
     * id, puts that id on the node and coerces the node into the math element.
     */
    public void lorvoriaHandleMathTag(Node node, String content) {
        if ( !configuration.IgnoreCustomTags )
        {
            // put this content into the replacements hash
            String tagID = "elCustomTag" + nextCustomID;

            nextCustomID++;

            customTags.put(tagID, content);

            // append a new id="xxx" onto the attributes

            node.addAttribute( "id", tagID);

            Dict tag = TagTable.tagMath;

            Node.coerceNode(this, node, tag);
             node.implicit = false;             // this can be removed by the filters etc
        }
    }

    /**
     * Replaces special or unknown markup with a placeholder. The content argument is the node's
     * text without its outer '<' '>' and without the delimiters the lexer cut. When unknown tags
     * are not allowed, any content other than a comment, script, table section or CDATA becomes
     * escaped literal text. Otherwise the text, with its delimiters restored, is stored in
     * customTags under a fresh id. The node is then coerced to img, meta, option or a custom tag
     * that carries that id.
     */
    public void lorvoriaHandleCustomTags(Node node, String c, boolean isHead, boolean isSelect)
    {
        if ( configuration.IgnoreCustomTags )
            return;
        
        String content = c;

        // skip XML markers when they are being ignored
        if(configuration.ignoreXMLMarkers && content.startsWith("!")) {
            // These marker comments are left as ordinary comments, without a placeholder.
            if(content.startsWith("!--startelement") || content.startsWith("!--endelement") ||
                    content.startsWith("!--starttemplate") || content.startsWith("!--endtemplate") ||
                    content.startsWith("!--startcopyof") || content.startsWith("!--endcopyof") ||
                    content.startsWith("!--startapply") || content.startsWith("!--endapply")) {
                return;
            }
        }

        // an upper case TBODY is treated as tbody unless upper case output is configured
        content = handleUpperCaseTBody( content );

        //if AllowUnknownTags is off and it's not a special custom tag like script, comment, table section or CDATA then enter here
        if ( !configuration.AllowUnknownTags &&
              (!content.startsWith("!--") && !content.startsWith("script") && !content.startsWith("tbody") && !content.startsWith("/tbody") &&
              !content.startsWith("thead") && !content.startsWith("/thead") && !content.startsWith("tfoot") && !content.startsWith("/tfoot") && !content.startsWith("![CDATA["))
            )
        {
            // escape the unknown tag and keep it as text
            Dict notags = new Dict("", Dict.VERS_LOOSE, Dict.CM_INLINE, ParserImpl.getParseInline(), null);
            // The node becomes type 4 with its own textarray: "<" + content + ">" passed through
            // EscapeUtils.escapeForHTML. Its start is 0 and its end is the array's length.
            node.was = null;
            node.tag = notags;
            node.type = 4;
            StringBuffer tmpString = new StringBuffer();
            EscapeUtils.escapeForHTML( '<' + content + '>', tmpString );
            node.textarray = getBytes(tmpString.toString());
            node.start = 0;
            node.end = node.textarray.length;
        }
        else
        {
            // put this content into the replacements hash
            String tagID = "elCustomTag" + nextCustomID;

            nextCustomID++;

            // restore the delimiters stripped by the lexer
            switch(node.type)
            {
                // Restores what the lexer cut. For example, an ASP block "<% x %>" arrives as " x
                // " and is stored as "% x %", and a "{WCM:x}" block arrives as ":x" and is stored
                // as "{WCM:x}". Comments and CDATA arrive already wrapped.
                case Node.ProcInsTag :
                    content = '?' + content;
                    break;
                case Node.EndTag :
                    content = '/' + content;
                    break;
                case Node.AspTag :
                    content = '%' + content + '%';
                    break;
                case Node.JsteTag :
                    content = '#' + content + '#';
                    break;
                case Node.PhpTag :
                    content = '?' + content + '?';
                    break;
                case 14 :
                    content = "{VIP" + content + '}';
                    break;
                case 15 :
                    content = "{%" + content + "%}";
                    break;
                case 16 :
                    content = "{/VIP" + content + '}';
                    break;
                case 17 :
                    content = "{WCM" + content + '}';
                    break;
                case 18 :
                    content = "{/WCM" + content + '}';
                    break;
                default :
                    break;
            }

            customTags.put(tagID, content);
 
            // The id goes into "name" inside the head, into "value" inside a select, and into "id"
            // otherwise. Any existing attribute of that name is removed first, so the node carries
            // exactly one.
            String idAttr = "id";

            if ( isHead )
                idAttr = "name";
            else if ( isSelect )
                idAttr = "value";
            
            // Every placeholder is marked isELJCustomTag. Head placeholders also get value
            // "custom", while body placeholders get a src from CustomTagEditor.getCustomTagName
            // and a fixed alt. Each of these replaces any earlier attribute of the same name.
            node.addAttribute( "isELJCustomTag", "true" );
            
            if ( isHead )
                node.addAttribute("value", "custom");
            else if (!isSelect)
            {
                String image = CustomTagEditor.getCustomTagName(content);
                AttVal existing = node.getAttrByName("src");

                if ( existing != null )
                    node.removeAttribute( existing );
                
                node.addAttribute( "src", image );

                existing = node.getAttrByName("alt");
                
                if ( existing != null )
                    node.removeAttribute( existing );

                node.addAttribute("alt", "Custom Tag");
            }
            AttVal existing = node.getAttrByName(idAttr);
        
            if ( existing != null )
                node.removeAttribute( existing );
        
            node.addAttribute(idAttr, tagID);


            Dict tag = TagTable.tagImg;


            //allows ignoring of custom tags
            if (ignoreCustomTags)
            {
                // The tag is chosen in this order: ignoreCustomTags, then head, then select, then
                // a script while isTableParentMode is set. Everything else becomes img.
                tag = TagTable.tagCustom;
            }
            else if (isHead)
            {
                tag = TagTable.tagMeta;
            }
            else if (isSelect)
            {
                tag = TagTable.tagOption;
            }
            else if (node.element != null && ( node.element.equalsIgnoreCase("script") && isTableParentMode))
            {
                tag = TagTable.tagCustomScript;
            }

            Node.coerceNode(this, node, tag, configuration.AllowUnknownTags);
             node.implicit = false;             // this can be removed by the filters etc
        }
    }

    /**
     * Checks to see if the content is a 'TBODY' tag, and converts it to 
     * a lowercase string for processing.
     */
    String handleUpperCaseTBody( String content )
    {
        // Content starting with "TBODY" is replaced by just "tbody", dropping the rest, unless
        // xmlConfig asks for upper case without XHTML output. For example, with no xmlConfig,
        // "TBODY class=x" becomes "tbody".
        if (content.startsWith( "TBODY" ))
        {
            if ( xmlConfig != null && xmlConfig.isUpperCase() )
            {
                if ( xmlConfig.isXHTMLOutput() )
                    return "tbody";
            }    
            else
                return "tbody";
        }
        return content;
    }

    /**
     * Reads an ASP block whose "<%" was already consumed by parseAttribute, up to "%>", storing it
     * in lexbuf. The "%>" is cut only when it is found; at end of input everything read is kept.
     * Returns null when the block is empty, as in "<%%>".
     */
    public Node parseAsp()
    {
        txtstart = lexsize;     /* start current node */
        int c;

        for (;;)
        {
            c = in.readChar();
            if (c == -1)
                break;
            addCharToLexer(c);      

            if ( c != '%')
                continue;
      
            c = in.readChar();
            if (c == -1)
                break;
            addCharToLexer(c);

            if (c != '>') 
                continue;

            break;
        }    

        // chop % and >
        if (c == '>')
            lexsize  -= 2;
        txtend = lexsize;
        Node asp = null;

        if (txtend > txtstart)
        {                  
            asp = newNode(Node.AspTag, lexbuf, txtstart, txtend);
        }  
    
        txtstart = txtend;
        return asp;
    }
  
    /**
     * Works like parseAsp for a "<?...?>" block: "?>" is cut when found, and an empty block gives
     * null.
     */
    public Node parsePhp()
    {
        txtstart = lexsize;     /* start current node */
        int c;

        for (;;)
        {
            c = in.readChar();
            if (c == -1)
                break;
            addCharToLexer(c);      

            if ( c != '?')
                continue;
      
            c = in.readChar();
            if (c == -1)
                break;
            addCharToLexer(c);

            if (c != '>') 
                continue;

            break;
        }    

        // chop ? and >
        if (c == '>')
            lexsize -= 2;
        txtend = lexsize;

        Node php = null;
    
        if (txtend > txtstart)
        {
            php = newNode(Node.PhpTag, lexbuf, txtstart, txtend);
        }  
    
        txtstart = txtend;
        return php;
    }

    /*
      This function gets an attribute name.
    */

    public String parseAttribute(MutableBoolean isempty, MutableObject asp, MutableObject php)
    {
        // Reads the next attribute name and returns it in lower case unless XmlTags is set. It
        // returns null when there is no name: at '>', at "/>" (which sets isempty), at end of
        // input, or when "<%" or "<?" starts a server block, which is parsed and returned through
        // asp or php instead. The name's bytes are taken back out of lexbuf before returning.
        int len, start;
        int c;
    
        asp.setObject(null);
        php.setObject(null);
    
        for (;;)
        {
            c = in.readChar();
    
            // A '/' not followed by '>' is kept and becomes the first character of a name. For
            // example "<a / href=x>" yields the name "/", which parseAttrs then rejects.
            if ( c == '/')
            {
                c = in.readChar();
    
                if (c == '>')
                {
                    isempty.value = true;
                    return null;
                }                       /* otherwise put both chars back */
                in.ungetChar( c );
                c = '/';             /* and continue */
                break;
            }
    
            if ( c == '>')
                return null;
    
            // An unexpected '<' is left in the stream. The name loop stops on it at once, so null
            // is returned, the caller ends the attribute list, and the '<' starts the next token.
            if ( c == '<')
            {
                c = in.readChar();
    
                if ( c == '%')
                {
                    asp.setObject( parseAsp() );
                    return null;
                }
    
                if ( c == '?')
                {
                    php.setObject( parsePhp() );
                    return null;
                }
    
                in.ungetChar( c );
                c = '<';
                log.debug("Unexpected '<', assuming previous tag was not closed");
                break;
            }
    
            // Stray quote marks before a name are reported and skipped.
            if ( c == '\"' || c == '\'')
            {
                Report.attrError(this, token, null, Report.UNEXPECTED_QUOTEMARK);
                continue;
            }
    
            if (c == -1)
            {
                Report.attrError(this, token, null, Report.UNEXPECTED_END_OF_FILE);
                in.ungetChar( c );
                return null;
            }
            short map = MAP((char) c);
    
            if ( ( map & WHITE) == 0 )
                break;
        }    
    
        start = lexsize;
    
        for (;;)
        {
            // '=' and '>' are pushed back for parseValue and the next parseAttribute call; white
            // space that ends a name is consumed.
            if ( c == '=' || c == '>')
            {
                in.ungetChar( c );
                break;
            }

            if ( c == '<')
            {
                // Simple case of no terminating quote, but new tag, just continue...
                in.ungetChar( c );
                break;
            }

            if ( c == -1)
            {
                in.ungetChar( c );
                break;
            }

            short map = MAP((char) c);
    
            if ((map & WHITE) != 0)
                break;
    
            if ( !configuration.XmlTags && ( map & UPPERCASE ) != 0)
                c += ('a' - 'A');
    
            addCharToLexer(c);
            c = in.readChar();
        }
    
        len = lexsize - start;


        String attr = (len > 0 ? getString(lexbuf, start, len) : null);

        lexsize = start;  /* discard name chars */
    
        return attr;
    }

    /**
     * Copies a server instruction used as an attribute value, after parseValue has stored its '<'.
     * If the next character is '%', '?' or '@', the instruction may contain white space and ends
     * at '>', which is stored. Otherwise it ends at white space or at '>', which is pushed back.
     * Quoted runs are copied whole. The result is the quote the caller should use: '\'' once a
     * double-quoted run was seen, and '"' otherwise. For example <%= u("a") %> returns '\''.
     */
    public int parseServerInstruction()
    {
        boolean isrule = false;
        int c;
        int delim = '\"';

        c = in.readChar();
        addCharToLexer(c);

        if (c == '%' || c == '?' || c == '@')
            isrule = true;

        for(;;)
        {
            c = in.readChar();

            if (c == -1)
                return delim;

            if (c =='>')
                break;

            if (!isrule)
            {
                int map = MAP((char) c);

                if ((map & WHITE) != 0)
                    return delim;
            }

            addCharToLexer( c );

            if (c == '\"')
            {
                do
                {
                    c = in.readChar();
                    if (c == -1)
                        return delim;
                    addCharToLexer(c);
                }
                while (c != '\"');

                delim = '\'';
            }
            else if (c == '\'')
            {
                do
                {
                    c = in.readChar();
                    if (c == -1)
                        return delim;
                    addCharToLexer(c);
                }
                while (c != '\'');
            }
        }

        if (isrule)
            addCharToLexer(c);
        else
            in.ungetChar( c );

        return delim;
    }

    /*
      consumes closing quote
    */
    public String parseValue(String name, boolean foldCase, MutableBoolean isempty, MutableInteger pdelim)
    {
        // Reads the value after an attribute name. It returns null when no '=' follows (that
        // character is pushed back) or when an unquoted value is empty; a quoted empty value
        // returns "". pdelim receives the quote to use on output. The closing quote is consumed,
        // while a '>' that ends an unquoted value is pushed back.
        int len, lastc, delim, start;
        int c = 0, quotewarning=0;
        boolean seen_gt = false;
        boolean munge = true;
    
        /* skip white space before '=' or value */
    
        pdelim.value = '\"';
        // With LiteralAttribs, white space inside quoted values is kept exactly. Otherwise each
        // run of white space becomes one space.
        if( configuration.LiteralAttribs )
            munge=false;
    
        for (;;)
        {
            c = in.readChar();
    
            if (c == -1)
            {
                in.ungetChar( c );
                break;
            }

            if ( !(( MAP( ( char ) c ) & WHITE) != 0 ) )
                break;
        }

        if( c != '=' )
        {
            in.ungetChar(c); // unget 1st non-white char
            return null;
        }

        for (;;)
        {
            c = in.readChar();
            if (c == -1)
            {
                in.ungetChar( c );
                break;
            }
    
            if ((MAP( ( char ) c) & WHITE) == 0)
                break;
        }
        
        if ( c == '\"' || c == '\'' )
        {
            delim = c;
            pdelim.value = c;
        }
        else if(c == '<') // a server instruction as the value
        {
            int instructionDelim;
            // A value beginning with '<' is taken as a server instruction and returned raw. For
            // example href=<%= u %> gives "<%= u %>".
            start = lexsize;
            addCharToLexer( c );
            instructionDelim = parseServerInstruction();
            pdelim.value = instructionDelim;
            len = lexsize - start;
            lexsize = start;
            return len > 0 ? getString(lexbuf, start, len) : null;
        }
        else
        {
            delim = 0;
            in.ungetChar( c );
        } 
        /*
          and read the value string
        */
        start = lexsize;
        c = 0;

        for (;;)
        {

            lastc = c;
            c = in.readChar();

            if (c == -1)
            {
                Report.attrError(this, token, null, Report.UNEXPECTED_END_OF_FILE);
                in.ungetChar( c );
                break;
            }

            // For a '<' inside a value, an embedded "<%...%>" or "<?...?>" is kept, and the text
            // up to the next '>' is replaced by the placeholder "eljCustomAttribute<n>end". The
            // raw text goes into customTags without the '<' and the closing '>'. For example
            // title="x<b>y" stores "b" and leaves "x" + placeholder + "y". If the quote or end of
            // input comes first, the '<' and the gathered text are kept as they are.
            if (c == '<')
            {
                c = in.readChar();
                StringBuffer sb = new StringBuffer();
                if (c == '%' || c == '?')
                {
                    c = parseUntilDelimFound(c, '>', sb);
                    sb.append('>');
                    c = in.readChar();
                }
                c = parseUntilDelimFound(c, delim, sb);
                if (c == '>') {
                    String placeHolder = "eljCustomAttribute" + nextCustomID + "end";
                    nextCustomID++;
                    customTags.put(placeHolder, sb.toString());

                    for (int i = 0; i < placeHolder.length(); i++) {
                        addCharToLexer(placeHolder.charAt(i));
                    }
                    continue;
                }
                else {
                    // 60 is the code of '<'. The character that stopped the scan is then handled
                    // below like any other.
                    addCharToLexer(60);
                    for (int i = 0; i < sb.length(); i++) {
                        addCharToLexer(sb.charAt(i));
                    }
                }
            }

            // An unquoted value ends at '>' (pushed back), at a quote mark (reported and
            // consumed), at white space, or at "/>". For URL attributes, the '/' of "/>" stays in
            // the value.
            if (delim == 0)
            {
                if (c == '>') {
                    in.ungetChar( c );
                    break;
                }

                if (c == '\"' || c == '\'')
                {
                    Report.attrError(this, token, null, Report.UNEXPECTED_QUOTEMARK);
                    break;
                }

                if (c == '<')
                    Report.attrError(this, token, null, Report.UNEXPECTED_GT);

                if (c == '/')
                {
                    c = in.readChar();
                    if (c == '>' && !AttributeTable.getDefaultAttributeTable().isUrl(name)) // XML style empty tag
                    {
                        isempty.value = true;
                        in.ungetChar( c );
                        break;
                    }

                    in.ungetChar( c );
                    c = '/';               /* otherwise put back both chars */
                }
            }
            else
            {
                if (c == delim)
                    break;      /* " or ' */
    
                // Inside quotes, CRLF becomes '\n'. Newlines, '<' and '>' are counted toward the
                // missing-quote check below.
                if (c == '\r')
                {
                    c = in.readChar();
    
                    if (c != '\n')
                        in.ungetChar( c );
    
                    c = '\n';
                }

                if(c == '\n' || c == '<' || c == '>') {
                    quotewarning++;
                }
            
                if(c == '>') { // Some attempt at handling missing quotes on attr values
                    seen_gt = true;
                }

            }
            // take care with &#106, might be & or j
            if (c == '&')
            {
                // Entities in values are decoded with the same rules as in text. The '&' is stored
                // first because parseEntity starts from it.
                addCharToLexer( c );
                parseEntity( IgnoreWhitespace);
                continue;
            }
    
            if (c == '\\')
            {
                // A backslash directly before a newline is dropped and the newline is kept; any
                // other backslash stays.
                c = in.readChar();

                if (c != '\n')
                {
                    in.ungetChar( c );
                    c = '\\';
                }
            }
    
            short map = MAP((char) c);

            if ( ( map & WHITE) != 0 )
            {
                if (delim == 0)      /* keep white space inside quoted strings */
                    break;

                // Inside quotes with munging, white space is stored as a space, and a space that
                // follows a space is skipped. lastc holds the previous character after this
                // conversion, so "a \n b" becomes "a b".
                if (munge)
                {
                    c = 32;                 /* note that '\n' was mapped to ' ' */
                    if (lastc == 32)
                        continue;            /* discard white space */
                }
        
            }
            else if ( foldCase && ( map & UPPERCASE ) != 0 )
                c += ('a' - 'A');
        
            addCharToLexer(c);
        }
    
        /* check for quotewarning */
        if (quotewarning > 10 && seen_gt && munge)
        {
            // More than 10 newlines, '<' or '>' together with at least one '>' suggests that a
            // quote was never closed. This is reported as an error unless the attribute is a
            // script attribute or a URL starting with "javascript:".
            if (!AttributeTable.getDefaultAttributeTable().isScript(name) &&
                (!AttributeTable.getDefaultAttributeTable().isUrl(name) || !getString(lexbuf, start, 11).equals("javascript:")))
            {
                Report.error(this, null, null, Report.SUSPECTED_MISSING_QUOTE);
            }
        }
        
        len = lexsize - start;

        String value;
        lexsize = start;  /* discard */


        // delim 0 with no text means there was no value at all, while "" keeps an empty quoted
        // value distinct from that.
        if ( len <= 0 && delim == 0 ) {
           value = null;      /* so attr value can be distiguished from an empty value */
        }else
            value = getString(lexbuf, start, len);


        // An unquoted value is written back with double quotes.
        pdelim.value = ( delim == 0 ? '\"' : delim );
    
        return value;
    }

    /**
     * Appends characters to sb, starting with c, until '>', end of input or delim, and returns the
     * character that stopped it without appending it. CRLF is folded to '\n'. With delim 0, as for
     * unquoted values, the delim test compares against the NUL character.
     */
    private int parseUntilDelimFound(int c, int delim, StringBuffer sb) {
        int k;
        for(k = c; k != '>' && k != -1 && k != (char)delim; k = in.readChar())
        {
            if ( k == '\r' )
            {
                k = in.readChar();
                if ( k != '\n' )
                    in.ungetChar( k );
                k = '\n';
            }
            sb.append(String.valueOf((char) k));
        }
        return k;
    }

    /**
     * A valid name starts with an ASCII letter and continues with ASCII letters, digits or "-.:_".
     * So "data-x" passes, while "1a" and "/" fail. The string must not be empty, because charAt(0)
     * is read first; parseAttribute never returns an empty name.
     */
    public static boolean isValidAttrName(String attr)
    {
        char c = attr.charAt(0);
        short map = MAP(c);
           
        if (( map & LETTER ) == 0) {
            return false;
        }
        
        for (int i = 1; i < attr.length(); i++) {
            c = attr.charAt(i);
            map = MAP(c);
            
            if ((map & NAMECHAR) == 0) {
                return false;
            }
        }
        
        return true;
    }

    /**
     * Collects attributes until parseAttribute returns null with no server block, or until input
     * ends. Each name goes to parseValue without case folding. ASP or PHP blocks that stand in
     * place of an attribute become entries with no name. StripStyles drops style and class, and
     * invalid names are reported and dropped. Each new AttVal receives the list built so far.
     */
    public AttVal parseAttrs(MutableBoolean isempty)
    {
        AttVal av, list;
        String name, value;
        MutableInteger delim = new MutableInteger();
        MutableObject asp, php;

        list = null;
        asp = new MutableObject();
        php = new MutableObject();

        while (!endOfInput())
        {
            name = parseAttribute(isempty, asp, php);

            if (name != null)
            {
                value = parseValue(name, false, isempty, delim);
            }
            else
            {      // check for ASP or PHP blocks in place of attribute
                if( asp.getObject() != null )
                {
                    av = new AttVal(token, list, null,(Node)asp.getObject(),null,0,null,null);
                    list = av;
                }
                else if( php.getObject() != null )
                {
                    av = new AttVal(token, list, null,null,(Node)php.getObject(),0,null,null);
                    list = av;
                }
                else
                    break;
    
                continue;
            }

            // drop style and class attributes when stripping styles
            if (configuration.StripStyles && 
                    (name.equals("style") || name.equals("class"))) {
                 continue;
            }

            if ( isValidAttrName( name ) )
            {
                av = new AttVal(token, list, null, null, null, delim.value, name, value);
                av.dict = AttributeTable.getDefaultAttributeTable().findAttribute(av);
                list = av;
            }
            else // report invalid attribute names
            {
                Report.attrError(this, token, value, Report.BAD_ATTRIBUTE_VALUE);
            }
        }

        return list;
    }
 
    /**
     * Records an inline element so that it can be reopened later. Implicit, unknown, non-inline
     * and object elements are skipped, as is a tag already on the stack, except font, which may be
     * stacked more than once. Attributes are copied with cloneAttributes.
     */
    public void pushInline(Node node)
    {
        /* make sure not to push just pushed or popped inlines or nested forms */
        if (node.implicit)
            return;

        if (node.tag == null)
            return;

        if ((node.tag.model & Dict.CM_INLINE) == 0 )
           return;

        if ((node.tag.model & Dict.CM_OBJECT) != 0 )
            return;

        /* if already pushed then ignore */
        if ( node.tag != TagTable.tagFont )		// we can have nested pairs of <font>, so this ignores one of them.
            if ( isPushed( node ) )
                return;


        IStack is = new IStack();
        is.tag = node.tag;
        is.element = node.element;

        if (node.attributes != null)
            is.attributes = cloneAttributes(node.attributes);

        istack.push( is );
    }
 
    /**
     * With an a node, pops up to and including the nearest stacked a. With null or any other
     * inline node, pops only the top entry, whatever its tag. Non-inline and object nodes change
     * nothing. insert is cancelled when it now points past the end of the stack.
     */
    public void popInline(Node node)
    {
        IStack is;

        if (node != null)
        {
            if (node.tag == null)
                return;

            if ((node.tag.model & Dict.CM_INLINE) == 0 )
                return;

            if ((node.tag.model & Dict.CM_OBJECT) != 0 )
                return;

            // pop everything up to and including the matching <a>
            if ( node.tag == TagTable.tagA )
            {
        while (!istack.isEmpty())
        {
          is = (IStack) istack.pop();

          if (is.tag == TagTable.tagA)
              break;
        }
        if (insert >= istack.size())
           insert = -1;
        return;
            }
        }

        if (!istack.isEmpty())
        {
            istack.pop();

            if (insert >= istack.size())
                insert = -1;
        }
    }

    /*
    return yes if node is pushed already
    this is to check for illegally nested
    A, B, I, U, FONT. Also for nested forms.
    */
    public boolean isPushed(Node node)
    {
        // Compares tags from the top of the whole stack down, including entries below istackbase.
        IStack is;

        for (int i = istack.size() -1;  i >= 0;  --i)
        {
            is = (IStack) istack.elementAt(i);

            if ( is.tag == node.tag )
                return true;
        }

        return false;
    }

    /**
     * Counts the stacked inlines above istackbase. If there are any, it arms insertion, so
     * getToken returns implicit start tags for them, oldest first, followed by node. For example,
     * with stack [b, i] and base 0, insert becomes 0, inode becomes node, and the result is 2.
     */
    public int inlineDup(Node node)
    {
        int n = istack.size() - istackbase;

        if (n > 0)
        {
            insert = istackbase;
            inode = node;
        }

        return n;
    }
  
    /**
     * Called by getToken while insertion is armed. It returns an implicit start tag for
     * istack[insert] and advances insert. After the last entry insert becomes -1, so the next call
     * returns inode and clears it. With [b, i] and inode p, three calls give b, then i, then p.
     */
    public Node insertedToken()
    {
        Node node;

        if (insert == -1)
        {
            node = inode;
            inode = null;
            return node;
        }

        // Line and column are taken from the input only when no node was deferred.
        if (inode == null)
        {
            lines = in.curline;
            columns = in.curcol;
        }
/*
  Inferred tags have no physical representation in the
  input stream; they take the position of the current text.
*/
        node = newNode(Node.StartTag, lexbuf, txtstart, txtend);

        node.implicit = true;
/*
  Insert the next pending inline element from the stack.
*/
        IStack is = (IStack) istack.elementAt(insert);
        node.element = is.element;
        node.tag = is.tag;

        if(is.attributes != null)
           node.attributes = cloneAttributes(is.attributes);

        if (++insert >= istack.size())
            insert = -1;
    
        return node;
    }
  
    /**
     * Returns 0 for a case-insensitive match and 1 otherwise, never a negative value, so it only
     * tests equality.
     */
    public static int wstrcasecmp(String s1, String s2)
    {
        return s1.equalsIgnoreCase(s2) ? 0 : 1;

    }    

    /**
     * Stores the current value of lines, which was last set at a token start or a report.
     */
    public void registerBodyStart()
    {
        bodyStart = lines;
    }

    /**
     * A node may be removed when it is text, or when it is an empty known element that is none of
     * the following: an a with attributes, a p, div or li (these only when DropEmptyParas is off),
     * a row-model element, applet, object, form, textarea, a custom tag, or an element with an id
     * or name.
     */
    public boolean canPrune(Node element)
    {        
        if ( element.type == Node.TextNode ) // text nodes can always be pruned
            return true;
        
        return  element.content == null &&
                element.tag != null &&
                !isHyperlink(element) &&
                tagCandidateForPruning(element) &&
                tagIsPrunable(element) &&
                !element.isCustomTag() &&
                !elementHasIdOrName(element);
    }

    private boolean isHyperlink(Node element) {
        return ( element.tag == TagTable.tagA ) && ( element.attributes != null );
    }

    private boolean tagCandidateForPruning(Node element) {
        return  ( element.tag != TagTable.tagP  || configuration.DropEmptyParas )   &&
                ( element.tag != TagTable.tagDiv  || configuration.DropEmptyParas ) &&
                ( element.tag != TagTable.tagLi  || configuration.DropEmptyParas );
    }

    private boolean tagIsPrunable(Node element) {
        return (element.tag.model & Dict.CM_ROW) == 0 &&
               element.tag != TagTable.tagApplet &&
               element.tag != TagTable.tagObject &&
               element.tag != TagTable.tagForm &&
               element.tag != TagTable.tagTextarea &&
               element.getAttrByName("isELJCustomTag") == null;
    }

    private boolean elementHasIdOrName(Node element) {
        return element.attributes != null &&
            (element.getAttrByName("id") != null || element.getAttrByName("name") != null);
    }

    /**
     * A name without an id gets a matching id only when producing XML. When both exist with
     * different values, or the id has no value, ID_NAME_MISMATCH is reported.
     */
    public void fixId(Node node)
    {
        AttVal name = node.getAttrByName("name");
        AttVal id = node.getAttrByName("id");
        
        if ( name != null )
        {
            if ( id != null )
            {
                if ( id.value == null || !id.value.equals(name.value ) )
                    Report.attrError(this, node, "name", Report.ID_NAME_MISMATCH);
            }
            else if ( configuration.XmlOut )
                node.addAttribute( "id", name.value );
        }
    }

    /**
     * Cancels armed inline insertion, including the deferred node.
     */
    public void deferDup()
    {
        insert = -1;
        inode = null;
    }

    /**
     * ORs code into the entry of each character. Every character of str must be below 128, the
     * size of lexmap.
     */
    private static void mapStr(String str, short code)
    {
        for (int i = 0; i < str.length(); i++)
        {
            int j = str.charAt(i);
            lexmap[j] |= code;
        }
    }

    // characters outside ASCII have no classification
    private static short MAP(char c)
    {
        return (c < 128 ? lexmap[c] : 0);
    }

    /**
     * Changes case only for ASCII letters, and only when xmlTags is false. For example
     * foldCase('a', true, false) gives 'A', and any other character comes back unchanged.
     */
    public static char foldCase(char c, boolean tocaps, boolean xmlTags)
    {
        if ( !xmlTags)
        {
            short m = MAP(c);

            if (tocaps)
            {
                if ((m & LOWERCASE) != 0)
                    c += ('A' - 'a');
            }
            else
            {
                if ((m & UPPERCASE) != 0)
                    c += ('a' - 'A');
            }
        }

        return c;
    }
}
