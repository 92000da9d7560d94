/*
 * @(#)Report.java   1.11 2000/08/16
 *
 */

package com.lorvoria.tidy;

/**
 *
 * Error/informational message reporter.
 *
 * You should only need to edit the file TidyMessages.properties
 * to localize HTML tidy.
 *
 * (c) 1998-2000 (W3C) MIT, INRIA, Keio University
 * Derived from <a href="http://www.w3.org/People/Raggett/tidy">
 * HTML Tidy Release 4 Aug 2000</a>
 *
 * @author  Dave Raggett <dsr@w3.org>
 * @author  Andy Quick <ac.quick@sympatico.ca> (translation to Java)
 * @version 1.0, 1999/05/22
 * @version 1.0.1, 1999/05/29
 * @version 1.1, 1999/06/18 Java Bean
 * @version 1.2, 1999/07/10 Tidy Release 7 Jul 1999
 * @version 1.3, 1999/07/30 Tidy Release 26 Jul 1999
 * @version 1.4, 1999/09/04 DOM support
 * @version 1.5, 1999/10/23 Tidy Release 27 Sep 1999
 * @version 1.6, 1999/11/01 Tidy Release 22 Oct 1999
 * @version 1.7, 1999/12/06 Tidy Release 30 Nov 1999
 * @version 1.8, 2000/01/22 Tidy Release 13 Jan 2000
 * @version 1.9, 2000/06/03 Tidy Release 30 Apr 2000
 * @version 1.10, 2000/07/22 Tidy Release 8 Jul 2000
 * @version 1.11, 2000/08/16 Tidy Release 4 Aug 2000
 */

import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.MissingResourceException;
import java.io.PrintWriter;

/**
 * Static reporting hub: every method writes localized text taken from the TidyMessages resource
 * bundle, mostly to the lexer's errout writer. The lexer reporters build one output line from a
 * position prefix, message pieces and a final line break, and update the lexer's warning and error
 * counters and its flag masks.
 */
public class Report {

    /* used to point to Web Accessibility Guidelines */
    public static final String ACCESS_URL  = "http://www.w3.org/WAI/GL";

    /**
     * Printed by showVersion and passed as the second argument to the help_text message in
     * helpText, so both outputs show the same date.
     */
    public static final String RELEASE_DATE = "4th August 2000";

    /**
     * Set by helloMessage and read by position as the first argument of the emacs_format message,
     * so helloMessage must run before any report if Emacs-style positions are to name the file.
     */
    public static String currentFile; /* sasdjb 01May00 for GNU Emacs error parsing */

    /* error codes for entities */

    public static final short MISSING_SEMICOLON       = 1;
    /**
     * Entity codes are understood only by entityError; they reuse the values 1 to 3, which also
     * mean other things in the element and attribute groups, so a code is only meaningful together
     * with the method it is passed to.
     */
    public static final short UNKNOWN_ENTITY          = 2;
    public static final short UNESCAPED_AMPERSAND     = 3;

    /* error codes for element messages */

    public static final short MISSING_ENDTAG_FOR      = 1;
    /**
     * Element codes run 1 to 33 and are dispatched by warning and error; attrError also tests
     * UNEXPECTED_END_OF_FILE (31) from this group, which cannot collide with attribute codes
     * because those stop at 11.
     */
    public static final short MISSING_ENDTAG_BEFORE   = 2;
    public static final short DISCARDING_UNEXPECTED   = 3;
    public static final short NESTED_EMPHASIS         = 4;
    public static final short NON_MATCHING_ENDTAG     = 5;
    public static final short TAG_NOT_ALLOWED_IN      = 6;
    public static final short MISSING_STARTTAG        = 7;
    public static final short UNEXPECTED_ENDTAG       = 8;
    public static final short USING_BR_INPLACE_OF     = 9;
    public static final short INSERTING_TAG           = 10;
    public static final short SUSPECTED_MISSING_QUOTE = 11;
    public static final short MISSING_TITLE_ELEMENT   = 12;
    public static final short DUPLICATE_FRAMESET      = 13;
    public static final short CANT_BE_NESTED          = 14;
    public static final short OBSOLETE_ELEMENT        = 15;
    public static final short PROPRIETARY_ELEMENT     = 16;
    public static final short UNKNOWN_ELEMENT         = 17;
    public static final short TRIM_EMPTY_ELEMENT      = 18;
    public static final short COERCE_TO_ENDTAG        = 19;
    public static final short ILLEGAL_NESTING         = 20;
    public static final short NOFRAMES_CONTENT        = 21;
    public static final short CONTENT_AFTER_BODY      = 22;
    public static final short INCONSISTENT_VERSION    = 23;
    public static final short MALFORMED_COMMENT       = 24;
    public static final short BAD_COMMENT_CHARS       = 25;
    public static final short BAD_XML_COMMENT         = 26;
    public static final short BAD_CDATA_CONTENT       = 27;
    public static final short INCONSISTENT_NAMESPACE  = 28;
    public static final short DOCTYPE_AFTER_TAGS      = 29;
    public static final short MALFORMED_DOCTYPE       = 30;
    public static final short UNEXPECTED_END_OF_FILE  = 31;
    public static final short DTYPE_NOT_UPPER_CASE    = 32;
    public static final short TOO_MANY_ELEMENTS       = 33;

    /* error codes used for attribute messages */

    public static final short UNKNOWN_ATTRIBUTE       = 1;
    /**
     * Attribute codes 1 to 11 are read only by attrError, where each value selects one message
     * branch; an unmatched value still prints the position prefix and the line break, with no text
     * between them.
     */
    public static final short MISSING_ATTRIBUTE       = 2;
    public static final short MISSING_ATTR_VALUE      = 3;
    public static final short BAD_ATTRIBUTE_VALUE     = 4;
    public static final short UNEXPECTED_GT           = 5;
    public static final short PROPRIETARY_ATTR_VALUE  = 6;
    public static final short REPEATED_ATTRIBUTE      = 7;
    public static final short MISSING_IMAGEMAP        = 8;
    public static final short XML_ATTRIBUTE_VALUE     = 9;
    public static final short UNEXPECTED_QUOTEMARK    = 10;
    public static final short ID_NAME_MISMATCH        = 11;

    /* accessibility flaws */

    public static final short MISSING_IMAGE_ALT       = 1;
    /**
     * Accessibility values are single bits (1, 2, 4, 8, 16, 32) so they can be ORed into
     * lexer.badAccess, e.g. a missing image alt plus frames gives 1 | 16 = 17, and errorSummary
     * tests each bit separately.
     */
    public static final short MISSING_LINK_ALT        = 2;
    public static final short MISSING_SUMMARY         = 4;
    public static final short MISSING_IMAGE_MAP       = 8;
    public static final short USING_FRAMES            = 16;
    public static final short USING_NOFRAMES          = 32;

    /* presentation flaws */

    public static final short USING_SPACER            = 1;
    /**
     * Presentation bits are ORed into lexer.badLayout, e.g. a layer and a spacer give 2 | 1 = 3,
     * and each set bit produces its own paragraph in errorSummary.
     */
    public static final short USING_LAYER             = 2;
    public static final short USING_NOBR              = 4;
    public static final short USING_FONT              = 8;
    public static final short USING_BODY              = 16;

    /* character encoding errors */
    public static final short WINDOWS_CHARS           = 1;
    /**
     * Encoding bits are ORed into lexer.badChars; only the WINDOWS_CHARS bit is set by
     * encodingError and tested by errorSummary.
     */
    public static final short NON_ASCII               = 2;
    public static final short FOUND_UTF16             = 4;

    /**
     * Counts command-line option problems reported by unknownOption(String) and badArgument; the
     * char overload of unknownOption does not touch it.
     */
    private static short optionerrors;

    /**
     * Shared message bundle for every method here; it is assigned once in the static initializer
     * below.
     */
    private static ResourceBundle res = null;

    static {
        try {
            // The bundle is located by its base name on the class path, and the usual locale
            // fallback of ResourceBundle picks the localized variant.
            res = ResourceBundle.getBundle("com/lorvoria/tidy/TidyMessages");
        }
        catch (MissingResourceException e) {
            // A missing bundle becomes an Error, so loading the class fails outright; later
            // lookups of single keys can still throw MissingResourceException, which each method
            // catches and prints in place of its message.
            throw new Error(e.toString());
        }
    }

    /**
     * Thin wrappers around the writer are the single point through which message text is written,
     * apart from the exception text in catch blocks and the character output of reportVersion.
     */
    public static void tidyPrint( PrintWriter p, String msg )
    {
        p.print( msg );
    }

    public static void tidyPrintln( PrintWriter p, String msg )
    {
        p.println( msg );
    }

    /**
     * Ends the current report line; the lexer reporters call this last so the position prefix and
     * message pieces share one line.
     */
    public static void tidyPrintln( PrintWriter p )
    {
        p.println();
    }

    /**
     * Writes two fixed English lines that do not come from the bundle, so they are not localized.
     */
    public static void showVersion(PrintWriter p)
    {
        tidyPrintln(p, "Java HTML Tidy release date: " + RELEASE_DATE);
        tidyPrintln(p, "See http://www.w3.org/People/Raggett for details");
    }

    /**
     * Renders a node inline inside a message: start tags as <name>, end tags as </name>, a doctype
     * as <!DOCTYPE>, text as the words plain text, and any other node type as its bare element
     * name; a null node prints nothing, so callers may pass an absent node.
     */
    public static void tag(Lexer lexer, Node tag)
    {
        if (tag != null)
        {
            // The type tests run in order and stop at the first match, so only one form is ever
            // printed for a node.
            if (tag.type == Node.StartTag)
                tidyPrint(lexer.errout, "<" + tag.element + ">");
            else if (tag.type == Node.EndTag)
                tidyPrint(lexer.errout, "</" + tag.element + ">");
            else if (tag.type == Node.DocTypeTag)
                tidyPrint(lexer.errout, "<!DOCTYPE>");
            else if (tag.type == Node.TextNode)
                tidyPrint(lexer.errout, "plain text");
            else
                tidyPrint(lexer.errout, tag.element);
        }
    }

    /* lexer is not defined when this is called */
    public static void unknownOption(String option)
    {
        // The lexer does not exist yet when options are parsed, so the message goes to standard
        // error rather than to an errout writer; the counter is raised before the lookup, so it
        // still counts when the key is missing.
        optionerrors++;
        try {
            System.err.println(
                      MessageFormat.format( res.getString("unknown_option"),
                                            new Object[] {option} ));
        }
        catch ( MissingResourceException e ) {
            System.err.println( e.toString() );
        }
    }

    /* lexer is not defined when this is called */
    public static void badArgument(String option)
    {
        // Works like unknownOption: count first, then print the bad_argument message with the
        // option text as its only argument to standard error.
        optionerrors++;
        try {
            System.err.println(
                      MessageFormat.format( res.getString("bad_argument"),
                                            new Object[] {option} ));
        }
        catch ( MissingResourceException e ) {
            System.err.println( e.toString() );
        }
    }


    /**
     * Writes only the location prefix with no line break; callers append the message and then end
     * the line, so this must be the first thing printed for each report.
     */
    public static void position(Lexer lexer)
    {
        try {
            /* Change formatting to be parsable by GNU Emacs */
            if (lexer.configuration.Emacs)
            {
                // Emacs mode prints file, line and column through emacs_format and then a single
                // space, so the message that follows is separated from the location.
                tidyPrint(lexer.errout,
                      MessageFormat.format( res.getString("emacs_format"),
                                            new Object[] {currentFile, new Integer(lexer.lines),
                                                          new Integer(lexer.columns)} ));
                tidyPrint(lexer.errout, " ");
            }
            else /* traditional format */
            {
                // Traditional mode prints only line and column through line_column; currentFile is
                // not used here.
                tidyPrint(lexer.errout,
                      MessageFormat.format( res.getString("line_column"),
                                            new Object[] {new Integer(lexer.lines), new Integer(lexer.columns)} ));
            }
        }
        catch ( MissingResourceException e ) {
            // A missing format key prints the exception with its own line break, so the message
            // that follows starts on a new line.
            lexer.errout.println( e.toString() );
        }
    }

    /**
     * Reports a bad input character; c is the character code shown in the illegal_char message.
     */
    public static void encodingError(Lexer lexer, short code, int c)
    {
        // The warning is counted even when warnings are hidden, so reportNumWarnings still
        // includes it.
        lexer.warnings++;

        // With ShowWarnings off nothing is printed and the badChars flag below is not set either,
        // because that assignment lies inside this branch.
        if (lexer.configuration.ShowWarnings)
        {
            position(lexer);

            // Only WINDOWS_CHARS has message text here; any other code prints just the position
            // and an empty remainder of the line.
            if (code == WINDOWS_CHARS)
            {
                // Recording the bit lets errorSummary print the badchars_summary paragraph once at
                // the end, however many such characters were found.
                lexer.badChars |= WINDOWS_CHARS;
                try {
                    tidyPrint(lexer.errout,
                              MessageFormat.format( res.getString("illegal_char"),
                                                    new Object[] {new Integer(c)} ));
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
            }

            // Closes the line started by position, whatever branch ran above.
            tidyPrintln(lexer.errout);
        }
    }

    /**
     * Convenience overload that passes 0 as the character, for callers that have only the entity
     * text.
     */
    public static void entityError(Lexer lexer, short code, String entity)
    {
        entityError(lexer, code, entity, 0);
    }

    /**
     * Reports an entity problem; entity is the text inserted into the message for the
     * missing-semicolon and unknown-entity cases.
     */
    public static void entityError(Lexer lexer, short code, String entity, int c)
    {
        // Counted before the ShowWarnings test, so hidden warnings still reach the final count.
        lexer.warnings++;

        if (lexer.configuration.ShowWarnings)
        {
            // Prints the location first so the message lands on the same line.
            position(lexer);


            // Missing semicolon and unknown entity both format the entity text into their
            // messages; the unescaped ampersand message takes no arguments.
            if (code == MISSING_SEMICOLON)
            {
                try {
                    tidyPrint(lexer.errout,
                              MessageFormat.format( res.getString("missing_semicolon"),
                                                    new Object[] {entity} ));
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
            }
            else if (code == UNKNOWN_ENTITY)
            {
                try {
                    tidyPrint(lexer.errout,
                              MessageFormat.format( res.getString("unknown_entity"),
                                                    new Object[] {entity} ));
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
            }
            else if (code == UNESCAPED_AMPERSAND)
            {
                try {
                    // Printed as a plain bundle string without MessageFormat, so the text is not
                    // parsed for braces or quotes.
                    tidyPrint(lexer.errout,
                              res.getString("unescaped_ampersand") );
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
            }

            // Ends the line for every code, including codes with no branch, which leave just the
            // position prefix on the line.
            tidyPrintln(lexer.errout);
        }
    }

    /**
     * Reports a problem with attribute attr on node; most branches print a warning prefix, then
     * the tag via tag(), then the message with attr formatted in where the message takes an
     * argument.
     */
    public static void attrError(Lexer lexer, Node node, String attr, short code)
    {
        // Counted before the quiet test, so suppressed warnings still show up in the final count.
        lexer.warnings++;

        /* keep quiet after 6 errors */
        if (lexer.errors > 6)
            return;

        // Once lexer.errors exceeds 6 nothing more is printed, and UNEXPECTED_GT below is no
        // longer counted as an error either, because the return above comes first.
        if (lexer.configuration.ShowWarnings)
        {
            /* on end of file adjust reported position to end of input */
            if (code == UNEXPECTED_END_OF_FILE)
            {
                // At end of file the saved token position may be stale, so the report uses the
                // input stream's current line and column instead; this overwrites lexer.lines and
                // lexer.columns themselves, not a copy.
                lexer.lines = lexer.in.curline;
                lexer.columns = lexer.in.curcol;
            }

            // Position is printed after the end-of-file adjustment so that the adjusted line and
            // column are the ones shown.
            position(lexer);

            // Codes are tested in a fixed chain and at most one branch runs; an unmatched code
            // leaves only the position prefix on the line.
            if (code == UNKNOWN_ATTRIBUTE)
            {
                try {
                    tidyPrint(lexer.errout,
                              MessageFormat.format( res.getString("unknown_attribute"),
                                                    new Object[] {attr} ));
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
            }
            else if (code == MISSING_ATTRIBUTE)
            {
                try {
                    // The warning prefix, the tag and the message are fetched in one try block, so
                    // if the first key is missing the later pieces of this line are skipped too.
                    tidyPrint(lexer.errout,
                              res.getString("warning") );
                    // Names the element carrying the attribute; a null node prints nothing.
                    tag( lexer, node );
                    tidyPrint(lexer.errout,
                              MessageFormat.format( res.getString("missing_attribute"),
                                                    new Object[] {attr} ));
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
            }
            else if (code == MISSING_ATTR_VALUE)
            {
                try {
                    tidyPrint(lexer.errout,
                              res.getString("warning") );
                    tag( lexer, node );
                    tidyPrint(lexer.errout,
                              MessageFormat.format( res.getString("missing_attr_value"),
                                                    new Object[] {attr} ));
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
            }
            else if (code == MISSING_IMAGEMAP)
            {
                try {
                    tidyPrint(lexer.errout,
                              res.getString("warning") );
                    tag( lexer, node );
                    tidyPrint(lexer.errout,
                              res.getString("missing_imagemap") );
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
                // Recording the bit makes errorSummary print the badaccess_missing_image_map
                // paragraph; the bit is ORed outside the try, so it is set even if a message key
                // is missing.
                lexer.badAccess |= MISSING_IMAGE_MAP;
            }
            else if (code == BAD_ATTRIBUTE_VALUE)
            {
                try {
                    tidyPrint(lexer.errout,
                              res.getString("warning") );
                    tag( lexer, node );
                    tidyPrint(lexer.errout,
                              MessageFormat.format( res.getString("bad_attribute_value"),
                                                    new Object[] {attr} ));
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
            }
            else if (code == XML_ATTRIBUTE_VALUE)
            {
                try {
                    tidyPrint(lexer.errout,
                              res.getString("warning") );
                    tag( lexer, node );
                    tidyPrint(lexer.errout,
                              MessageFormat.format( res.getString("xml_attribute_value"),
                                                    new Object[] {attr} ));
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
            }
            else if (code == UNEXPECTED_GT)
            {
                // An unexpected > is reported with the error prefix instead of the warning prefix
                // and is also counted as an error below.
                try {
                    tidyPrint(lexer.errout,
                              res.getString("error") );
                    tag( lexer, node );
                    tidyPrint(lexer.errout,
                              res.getString("unexpected_gt") );
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
                // Raising errors here moves the lexer towards the quiet limit, so after enough of
                // these later warnings are suppressed.
                lexer.errors++;;
            }
            else if (code == UNEXPECTED_QUOTEMARK)
            {
                try {
                    tidyPrint(lexer.errout,
                              res.getString("warning") );
                    tag( lexer, node );
                    tidyPrint(lexer.errout,
                              res.getString("unexpected_quotemark") );
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
            }
            else if (code == REPEATED_ATTRIBUTE)
            {
                try {
                    tidyPrint(lexer.errout,
                              res.getString("warning") );
                    tag( lexer, node );
                    tidyPrint(lexer.errout,
                              res.getString("repeated_attribute") );
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
            }
            else if (code == PROPRIETARY_ATTR_VALUE)
            {
                try {
                    tidyPrint(lexer.errout,
                              res.getString("warning") );
                    tag( lexer, node );
                    tidyPrint(lexer.errout,
                              MessageFormat.format( res.getString("proprietary_attr_value"),
                                                    new Object[] {attr} ));
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
            }
            else if (code == UNEXPECTED_END_OF_FILE)
            {
                // The end-of-file message takes no arguments and names no tag, unlike the same
                // code in warning.
                try {
                    tidyPrint(lexer.errout,
                              res.getString("unexpected_end_of_file") );
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
            }
            else if (code == ID_NAME_MISMATCH)
            {
                try {
                    tidyPrint(lexer.errout,
                              res.getString("warning") );
                    tag( lexer, node );
                    tidyPrint(lexer.errout,
                              res.getString("id_name_mismatch") );
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
            }

            // Ends the line for every code handled in the ShowWarnings branch.
            tidyPrintln(lexer.errout);
        }
        else if (code == UNEXPECTED_GT)
        {
            // With warnings hidden, an unexpected > is still printed and counted as an error, so
            // this branch repeats the output of the branch above on its own line.
            position(lexer);
            try {
                tidyPrint(lexer.errout,
                          res.getString("error") );
                tag( lexer, node );
                tidyPrint(lexer.errout,
                          res.getString("unexpected_gt") );
            }
            catch ( MissingResourceException e ) {
                lexer.errout.println( e.toString() );
            }
            tidyPrintln(lexer.errout);
            // Counted as an error here as well, so the quiet limit applies whether or not warnings
            // are shown.
            lexer.errors++;;
        }
    }

    /**
     * Reports a structural problem; element is usually the enclosing or affected element and node
     * the offending tag, and each branch reads only the ones it needs, so the other may be null
     * for that code.
     */
    public static void warning(Lexer lexer, Node element, Node node, short code)
    {

        // The tag table is needed only by the PROPRIETARY_ELEMENT branch, which compares node.tag
        // against its layer, spacer and nobr entries by reference.
        TagTable tt = lexer.configuration.tt;

        // Counted before the quiet test, so suppressed warnings are still included in the summary
        // count.
        lexer.warnings++;

        /* keep quiet after 6 errors */
        if (lexer.errors > 6)
            return;

        // None of the warning codes print anything with ShowWarnings off; only counting and the
        // quiet test happen then.
        if (lexer.configuration.ShowWarnings)
        {
            /* on end of file adjust reported position to end of input */
            if (code == UNEXPECTED_END_OF_FILE)
            {
                // Moves the reported position to the current input position, as in attrError,
                // before position prints it.
                lexer.lines = lexer.in.curline;
                lexer.columns = lexer.in.curcol;
            }

            position(lexer);

            // Missing end tag formats element.element into the message, so element must be
            // non-null for this code.
            if (code == MISSING_ENDTAG_FOR)
            {
                try {
                    tidyPrint(lexer.errout,
                              MessageFormat.format( res.getString("missing_endtag_for"),
                                                    new Object[] {element.element} ));
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
            }
            else if (code == MISSING_ENDTAG_BEFORE)
            {
                try {
                    tidyPrint(lexer.errout,
                              MessageFormat.format( res.getString("missing_endtag_before"),
                                                    new Object[] {element.element} ));
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
                // The message names the element whose end tag is missing, and the tag that
                // triggered the report is appended after it.
                tag(lexer, node);
            }
            else if (code == DISCARDING_UNEXPECTED)
            {
                try {
                    tidyPrint(lexer.errout,
                              res.getString("discarding_unexpected") );
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
                tag(lexer, node);
            }
            else if (code == NESTED_EMPHASIS)
            {
                try {
                    tidyPrint(lexer.errout,
                              res.getString("nested_emphasis") );
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
                tag(lexer, node);
            }
            else if (code == COERCE_TO_ENDTAG)
            {
                try {
                    tidyPrint(lexer.errout,
                              MessageFormat.format( res.getString("coerce_to_endtag"),
                                                    new Object[] {element.element} ));
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
            }
            else if (code == NON_MATCHING_ENDTAG)
            {
                try {
                    tidyPrint(lexer.errout,
                              res.getString("non_matching_endtag_1") );
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
                // Non-matching end tag is printed in three pieces, message start, the offending
                // tag and then the expected element name, all on one line.
                tag(lexer, node);
                try {
                    tidyPrint(lexer.errout,
                              MessageFormat.format( res.getString("non_matching_endtag_2"),
                                                    new Object[] {element.element} ));
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
            }
            else if (code == TAG_NOT_ALLOWED_IN)
            {
                try {
                    tidyPrint(lexer.errout,
                              res.getString("warning") );
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
                tag(lexer, node);
                try {
                    tidyPrint(lexer.errout,
                              MessageFormat.format( res.getString("tag_not_allowed_in"),
                                                    new Object[] {element.element} ));
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
            }
            else if (code == DOCTYPE_AFTER_TAGS)
            {
                try {
                    tidyPrint(lexer.errout,
                              res.getString("doctype_after_tags") );
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
            }
            else if (code == MISSING_STARTTAG)
            {
                try {
                    tidyPrint(lexer.errout,
                              MessageFormat.format( res.getString("missing_starttag"),
                                                    new Object[] {node.element} ));
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
            }
            else if (code == UNEXPECTED_ENDTAG)
            {
                try {
                    tidyPrint(lexer.errout,
                              MessageFormat.format( res.getString("unexpected_endtag"),
                                                    new Object[] {node.element} ));
                    // The suffix naming the enclosing element is optional: a null element prints
                    // only the first part, e.g. just the end tag text with no context.
                    if (element != null)
                        tidyPrint(lexer.errout,
                                  MessageFormat.format( res.getString("unexpected_endtag_suffix"),
                                                        new Object[] {element.element} ));
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
            }
            else if (code == TOO_MANY_ELEMENTS)
            {
                try {
                    tidyPrint(lexer.errout,
                              MessageFormat.format( res.getString("too_many_elements"),
                                                    new Object[] {node.element} ));
                    if (element != null)
                        tidyPrint(lexer.errout,
                                  MessageFormat.format( res.getString("too_many_elements_suffix"),
                                                        new Object[] {element.element} ));
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
            }
            else if (code == USING_BR_INPLACE_OF)
            {
                try {
                    tidyPrint(lexer.errout,
                              res.getString("using_br_inplace_of") );
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
                tag(lexer, node);
            }
            else if (code == INSERTING_TAG)
            {
                try {
                    tidyPrint(lexer.errout,
                              MessageFormat.format( res.getString("inserting_tag"),
                                                    new Object[] {node.element} ));
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
            }
            else if (code == CANT_BE_NESTED)
            {
                try {
                    tidyPrint(lexer.errout,
                              res.getString("warning") );
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
                tag(lexer, node);
                try {
                    tidyPrint(lexer.errout,
                              res.getString("cant_be_nested") );
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
            }
            else if (code == PROPRIETARY_ELEMENT)
            {
                try {
                    tidyPrint(lexer.errout,
                              res.getString("warning") );
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
                tag(lexer, node);
                try {
                    tidyPrint(lexer.errout,
                              res.getString("proprietary_element") );
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }

                // Only layer, spacer and nobr set a badLayout bit; other proprietary elements are
                // only warned about, and the bit is set only while warnings are shown because this
                // lies inside the ShowWarnings branch.
                if (node.tag == tt.tagLayer)
                    lexer.badLayout |= USING_LAYER;
                else if (node.tag == tt.tagSpacer)
                    lexer.badLayout |= USING_SPACER;
                else if (node.tag == tt.tagNobr)
                    lexer.badLayout |= USING_NOBR;
            }
            else if (code == OBSOLETE_ELEMENT)
            {
                try {
                    // Chooses the wording by the element's content model: with the CM_OBSOLETE bit
                    // set the obsolete message is used, otherwise the replacing message; element
                    // and element.tag must therefore be available for this code, though a null tag
                    // falls through to the replacing wording.
                    if (element.tag != null && (element.tag.model & Dict.CM_OBSOLETE) != 0)
                        tidyPrint(lexer.errout,
                                  res.getString("obsolete_element") );
                    else
                        tidyPrint(lexer.errout,
                                  res.getString("replacing_element") );

                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
                // Element is the tag being replaced and node its replacement, printed on each side
                // of the by text.
                tag(lexer, element);
                try {
                    tidyPrint(lexer.errout,
                              res.getString("by") );
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
                // The replacement tag ends the message; tag() prints nothing if node is null.
                tag(lexer, node);
            }
            else if (code == TRIM_EMPTY_ELEMENT)
            {
                try {
                    tidyPrint(lexer.errout,
                              res.getString("trim_empty_element") );
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
                // For trimmed empty elements the tag shown is element, not node.
                tag(lexer, element);
            }
            else if (code == MISSING_TITLE_ELEMENT)
            {
                try {
                    tidyPrint(lexer.errout,
                              res.getString("missing_title_element") );
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
            }
            else if (code == ILLEGAL_NESTING)
            {
                try {
                    tidyPrint(lexer.errout,
                              res.getString("warning") );
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
                tag(lexer, element);
                try {
                    tidyPrint(lexer.errout,
                              res.getString("illegal_nesting") );
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
            }
            else if (code == NOFRAMES_CONTENT)
            {
                try {
                    tidyPrint(lexer.errout,
                              res.getString("warning") );
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
                tag(lexer, node);
                try {
                    tidyPrint(lexer.errout,
                              res.getString("noframes_content") );
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
            }
            else if (code == INCONSISTENT_VERSION)
            {
                try {
                    tidyPrint(lexer.errout,
                              res.getString("inconsistent_version") );
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
            }
            else if (code == MALFORMED_DOCTYPE)
            {
                try {
                    tidyPrint(lexer.errout,
                              res.getString("malformed_doctype") );
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
            }
            else if (code == CONTENT_AFTER_BODY)
            {
                try {
                    tidyPrint(lexer.errout,
                              res.getString("content_after_body") );
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
            }
            else if (code == MALFORMED_COMMENT)
            {
                try {
                    tidyPrint(lexer.errout,
                              res.getString("malformed_comment") );
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
            }
            else if (code == BAD_COMMENT_CHARS)
            {
                try {
                    tidyPrint(lexer.errout,
                              res.getString("bad_comment_chars") );
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
            }
            else if (code == BAD_XML_COMMENT)
            {
                try {
                    tidyPrint(lexer.errout,
                              res.getString("bad_xml_comment") );
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
            }
            else if (code == BAD_CDATA_CONTENT)
            {
                try {
                    tidyPrint(lexer.errout,
                              res.getString("bad_cdata_content") );
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
            }
            else if (code == INCONSISTENT_NAMESPACE)
            {
                try {
                    tidyPrint(lexer.errout,
                              res.getString("inconsistent_namespace") );
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
            }
            else if (code == DTYPE_NOT_UPPER_CASE)
            {
                try {
                    tidyPrint(lexer.errout,
                              res.getString("dtype_not_upper_case") );
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
            }
            else if (code == UNEXPECTED_END_OF_FILE)
            {
                try {
                    tidyPrint(lexer.errout,
                              res.getString("unexpected_end_of_file") );
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
                // The end-of-file warning names element after the message, which tag() skips if
                // element is null.
                tag(lexer, element);
            }

            // Ends the line started by position for every code in the chain, including unmatched
            // ones.
            tidyPrintln(lexer.errout);
        }
    }

    /**
     * Reports a hard error; unlike warning and attrError it does not check ShowWarnings, so errors
     * are always printed until the quiet limit is reached.
     */
    public static void error(Lexer lexer, Node element, Node node, short code)
    {
        // Errors also raise the warning count, so reportNumWarnings includes them.
        lexer.warnings++;

        /* keep quiet after 6 errors */
        if (lexer.errors > 6)
            return;

        // The limit test runs before this increment, so at most seven errors are counted and
        // printed here: at 6 the call passes and errors becomes 7, and the next call returns at
        // once.
        lexer.errors++;

        // Position is printed for every error that passes the limit, even for codes with no branch
        // below.
        position(lexer);

        // Only four codes have text here; any other code prints just the position and a line
        // break.
        if (code == SUSPECTED_MISSING_QUOTE)
        {
            try {
                tidyPrint(lexer.errout,
                          res.getString("suspected_missing_quote") );
            }
            catch ( MissingResourceException e ) {
                lexer.errout.println( e.toString() );
            }
        }
        else if (code == DUPLICATE_FRAMESET)
        {
            try {
                tidyPrint(lexer.errout,
                          res.getString("duplicate_frameset") );
            }
            catch ( MissingResourceException e ) {
                lexer.errout.println( e.toString() );
            }
        }
        else if (code == UNKNOWN_ELEMENT)
        {
            try {
                tidyPrint(lexer.errout,
                          res.getString("error") );
            }
            catch ( MissingResourceException e ) {
                lexer.errout.println( e.toString() );
            }
            tag(lexer, node);
            try {
                tidyPrint(lexer.errout,
                          res.getString("unknown_element") );
            }
            catch ( MissingResourceException e ) {
                lexer.errout.println( e.toString() );
            }
        }
        else if (code == UNEXPECTED_ENDTAG)
        {
            try {
                tidyPrint(lexer.errout,
                          MessageFormat.format( res.getString("unexpected_endtag"),
                                                new Object[] {node.element} ));
                // As in warning, the suffix naming the enclosing element is printed only when
                // element is non-null.
                if (element != null)
                    tidyPrint(lexer.errout,
                              MessageFormat.format( res.getString("unexpected_endtag_suffix"),
                                                    new Object[] {element.element} ));
            }
            catch ( MissingResourceException e ) {
                lexer.errout.println( e.toString() );
            }
        }

        // Ends the error line after whichever branch ran.
        tidyPrintln(lexer.errout);
    }

    /**
     * Prints the closing paragraphs from the flag masks gathered during parsing; it writes nothing
     * for masks that are zero, and it may clear frame bits in lexer.badAccess before testing them.
     */
    public static void errorSummary(Lexer lexer)
    {
        /* adjust badAccess to that its null if frames are ok */
        if ((lexer.badAccess & (USING_FRAMES | USING_NOFRAMES)) != 0)
        {
            // Frames are reported only when frames are used without noframes: badAccess 16 keeps
            // the bits, while 48 (both) or 32 (noframes only) clears both bits, so the badAccess
            // != 0 test below can skip the section entirely.
            if (!(((lexer.badAccess & USING_FRAMES) != 0) && ((lexer.badAccess & USING_NOFRAMES) == 0)))
                lexer.badAccess &= ~(USING_FRAMES | USING_NOFRAMES);
        }

        // Only the WINDOWS_CHARS bit has a paragraph; any other encoding bit alone prints nothing.
        if (lexer.badChars != 0)
        {
            if ((lexer.badChars & WINDOWS_CHARS) != 0)
            {
                try {
                    tidyPrint(lexer.errout,
                              res.getString("badchars_summary") );
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
            }
        }

        // badForm is tested only for nonzero, and a single paragraph covers all of its values.
        if (lexer.badForm != 0)
        {
            try {
                tidyPrint(lexer.errout,
                          res.getString("badform_summary") );
            }
            catch ( MissingResourceException e ) {
                lexer.errout.println( e.toString() );
            }
        }
    
        // Each accessibility bit adds its own paragraph, and the closing badaccess_summary
        // paragraph with the guidelines address is printed once whenever any bit is still set.
        if (lexer.badAccess != 0)
        {
            if ((lexer.badAccess & MISSING_SUMMARY) != 0)
            {
                try {
                    tidyPrint(lexer.errout,
                              res.getString("badaccess_missing_summary") );
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
            }

            if ((lexer.badAccess & MISSING_IMAGE_ALT) != 0)
            {
                try {
                    tidyPrint(lexer.errout,
                              res.getString("badaccess_missing_image_alt") );
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
            }

            if ((lexer.badAccess & MISSING_IMAGE_MAP) != 0)
            {
                try {
                    tidyPrint(lexer.errout,
                              res.getString("badaccess_missing_image_map") );
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
            }

            if ((lexer.badAccess & MISSING_LINK_ALT) != 0)
            {
                try {
                    tidyPrint(lexer.errout,
                              res.getString("badaccess_missing_link_alt") );
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
            }

            // Repeats the frames-without-noframes test; after the adjustment above, any frames bit
            // left set already means this case.
            if (((lexer.badAccess & USING_FRAMES) != 0) && ((lexer.badAccess & USING_NOFRAMES) == 0))
            {
                try {
                    tidyPrint(lexer.errout,
                              res.getString("badaccess_frames") );
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
            }

            // The guidelines address is formatted into the summary message as its only argument.
            try {
                tidyPrint(lexer.errout,
                          MessageFormat.format(res.getString("badaccess_summary"),
                                               new Object[] {ACCESS_URL}) );
            }
            catch ( MissingResourceException e ) {
                lexer.errout.println( e.toString() );
            }
        }

        // Each layout bit gets its own paragraph, printed in the order layer, spacer, font, nobr,
        // body, regardless of the order in which the bits were set.
        if (lexer.badLayout != 0)
        {
            if ((lexer.badLayout & USING_LAYER) != 0)
            {
                try {
                    tidyPrint(lexer.errout,
                              res.getString("badlayout_using_layer") );
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
            }

            if ((lexer.badLayout & USING_SPACER) != 0)
            {
                try {
                    tidyPrint(lexer.errout,
                              res.getString("badlayout_using_spacer") );
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
            }

            if ((lexer.badLayout & USING_FONT) != 0)
            {
                try {
                    tidyPrint(lexer.errout,
                              res.getString("badlayout_using_font") );
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
            }

            if ((lexer.badLayout & USING_NOBR) != 0)
            {
                try {
                    tidyPrint(lexer.errout,
                              res.getString("badlayout_using_nobr") );
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
            }

            if ((lexer.badLayout & USING_BODY) != 0)
            {
                try {
                    tidyPrint(lexer.errout,
                              res.getString("badlayout_using_body") );
                }
                catch ( MissingResourceException e ) {
                    lexer.errout.println( e.toString() );
                }
            }
        }
    }

    /**
     * Reports an unrecognized single-letter switch; the char is wrapped in a one-character String
     * so MessageFormat can insert it, and this overload writes to the given writer without
     * touching optionerrors.
     */
    public static void unknownOption(PrintWriter errout, char c)
    {
        try {
            tidyPrintln(errout,
                      MessageFormat.format( res.getString("unrecognized_option"),
                                            new Object[] {new String(new char[] {c})} ));
        }
        catch ( MissingResourceException e ) {
            errout.println( e.toString() );
        }
    }

    /**
     * Reports a file that could not be opened, with the program name and the file name as the two
     * message arguments.
     */
    public static void unknownFile(PrintWriter errout, String program, String file)
    {
        try {
            tidyPrintln(errout,
                      MessageFormat.format( res.getString("unknown_file"),
                                            new Object[] {program, file} ));
        }
        catch ( MissingResourceException e ) {
            errout.println( e.toString() );
        }
    }

    /**
     * Takes no arguments; the whole text comes from the bundle and ends with a line break.
     */
    public static void needsAuthorIntervention(PrintWriter errout)
    {
        try {
            tidyPrintln(errout,
                      res.getString("needs_author_intervention") );
        }
        catch ( MissingResourceException e ) {
            errout.println( e.toString() );
        }
    }

    /**
     * Like needsAuthorIntervention, a fixed bundle message followed by a line break.
     */
    public static void missingBody(PrintWriter errout)
    {
        try {
            tidyPrintln(errout,
                        res.getString("missing_body") );
        }
        catch ( MissingResourceException e ) {
            errout.println( e.toString() );
        }
    }

    /**
     * The count is boxed for MessageFormat, which formats numbers using the default locale, e.g.
     * 1234 may print with a grouping separator.
     */
    public static void reportNumberOfSlides(PrintWriter errout, int count)
    {
        try {
            tidyPrintln(errout,
                      MessageFormat.format( res.getString("slides_found"),
                                            new Object[] {new Integer(count)} ));
        }
        catch ( MissingResourceException e ) {
            errout.println( e.toString() );
        }
    }

    /**
     * Fixed general information text printed from the bundle.
     */
    public static void generalInfo(PrintWriter errout)
    {
        try {
            tidyPrintln(errout,
                      res.getString("general_info") );
        }
        catch ( MissingResourceException e ) {
            errout.println( e.toString() );
        }
    }

    /**
     * Starts a file's report; it also sets currentFile, which later position calls read in Emacs
     * mode.
     */
    public static void helloMessage(PrintWriter errout, String date, String filename)
    {
        // Must be assigned before any position call for this file, otherwise the Emacs prefix
        // names the previously processed file.
        currentFile = filename;  /* for use with Gnu Emacs */

        try {
            tidyPrintln(errout,
                      MessageFormat.format( res.getString("hello_message"),
                                            new Object[] {date, filename} ));
        }
        catch ( MissingResourceException e ) {
            errout.println( e.toString() );
        }
    }

    /**
     * Prints the doctype text found between its first two double quotes, then the report_version
     * line with the file name and version label.
     */
    public static void reportVersion(PrintWriter errout, Lexer lexer, String filename, Node doctype)
    {
        int i, c;
        // Counts the double quotes seen so far; characters are echoed only while it equals 1, that
        // is after the first quote and before the second.
        int state = 0;
        // The version label formatted into report_version together with the file name.
        String vers = "HTML";
        // Receives the decoded code point from PPrint.getUTF8 for multibyte characters.
        MutableInteger cc = new MutableInteger();

        try {
            // Without a doctype only the report_version line is printed.
            if (doctype != null)
            {
                tidyPrint(errout,
                      MessageFormat.format( res.getString("doctype_given"),
                                            new Object[] {filename} ));

                // Scans the doctype's slice of the shared text buffer from start up to but
                // excluding end.
                for (i = doctype.start; i < doctype.end; ++i)
                {
                    // A negative value marks a byte with its high bit set, i.e. the start of a
                    // UTF-8 multibyte sequence.
                    c = (int)doctype.textarray[i];

                    /* look for UTF-8 multibyte character */
                    if (c < 0) {
                        // Adds getUTF8's return value to i to move past the sequence, and uses the
                        // decoded value in cc instead of the raw byte.
                        i += PPrint.getUTF8(doctype.textarray, i, cc);
                        c = cc.value;
                    }

                    // Tracing the text a"bc"d: the first quote sets state to 1, b and c are
                    // printed, the second quote sets state to 2, and d is skipped, so the output
                    // is bc.
                    if (c == '"')
                        ++state;
                    else if (state == 1)
                        errout.print((char)c);
                }

                // Writes the closing quote; the scan itself never prints the quote characters.
                errout.print('"');
            }

            // Ends the line for both cases, with or without a doctype.
            tidyPrintln(errout,
                      MessageFormat.format( res.getString("report_version"),
                                            new Object[] {filename, (vers != null ? vers : "HTML proprietary")} ));
        }
        catch ( MissingResourceException e ) {
            errout.println( e.toString() );
        }
    }

    /**
     * Prints either the number of warnings or the no_warnings message; the count includes warnings
     * that were hidden or silenced by the quiet limit.
     */
    public static void reportNumWarnings(PrintWriter errout, Lexer lexer)
    {
        // Any positive count selects the numbered message, e.g. 3 warnings format 3 into
        // num_warnings.
        if (lexer.warnings > 0)
        {
            try {
                tidyPrintln(errout,
                          MessageFormat.format( res.getString("num_warnings"),
                                                new Object[] {new Integer(lexer.warnings)} ));
            }
            catch ( MissingResourceException e ) {
                errout.println( e.toString() );
            }
        }
        else
        {
            try {
                tidyPrintln(errout,
                            res.getString("no_warnings") );
            }
            catch ( MissingResourceException e ) {
                errout.println( e.toString() );
            }
        }
    }

    /**
     * The help text takes the program name and the release date as its two arguments and goes to
     * the given writer, not to errout.
     */
    public static void helpText(PrintWriter out, String prog)
    {
        try {
            tidyPrintln(out,
                      MessageFormat.format( res.getString("help_text"),
                                            new Object[] {prog, RELEASE_DATE} ));
        }
        catch ( MissingResourceException e ) {
            out.println( e.toString() );
        }
    }

    /**
     * Fixed bundle message followed by a line break.
     */
    public static void badTree(PrintWriter errout)
    {
        try {
            tidyPrintln(errout,
                      res.getString("bad_tree") );
        }
        catch ( MissingResourceException e ) {
            errout.println( e.toString() );
        }
    }

}
