/*
 * @(#)ParserImpl.java   1.11 2000/08/16
 *
 */

package com.lorvoria.tidy;

/**
 *
 * HTML Parser implementation
 *
 * (c) 1998-2000 (W3C) MIT, INRIA, Keio University
 * See NOTICE-jtidy.txt (com/lorvoria/tidy in the resources) for the copyright notice.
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

public class ParserImpl {

    //private static int SeenBodyEndTag;  /* AQ: moved into lexer structure */

    private static void parseTag(Lexer lexer, Node node, short mode)
    {
        // Local fix by GLP 2000-12-21.  Need to reset insertspace if this 
        // is both a non-inline and empty tag (base, link, meta, isindex, hr, area).
        // Remove this code once the fix is made in Tidy.

/******  (Original code follows)
        if ((node.tag.model & Dict.CM_EMPTY) != 0)
        {
            lexer.waswhite = false;
            return;
        }
        else if (!((node.tag.model & Dict.CM_INLINE) != 0))
            lexer.insertspace = false;
*******/

        if (!((node.tag.model & Dict.CM_INLINE) != 0))
            lexer.insertspace = false;

        // Empty elements such as hr or meta have no content, so the method returns before any
        // content parser runs. For non-inline empties the insertspace reset above has already
        // happened by this point.
        if ((node.tag.model & Dict.CM_EMPTY) != 0)
        {
            lexer.waswhite = false;
            // Returning here leaves the empty element childless. The caller has already inserted
            // it into the tree.
            return;
        }

        // Two cases leave the node without children. A tag with no registered parser has no
        // content model to read. A StartEndTag token, the self-closing form, already carries its
        // own end.
        if (node.tag.parser == null || node.type == Node.StartEndTag)
            return;

        // Dispatches on the tag: the tag's dictionary entry names one of the Parser singletons
        // defined below. Those parsers call parseTag again for their own children, so the
        // recursion depth follows the nesting depth of the document.
        node.tag.parser.parse(lexer, node, mode);
    }

    /**
     * Relocates a start tag that belongs in head, met while parsing body, frameset, pre, a block
     * or a table part, into the document's head element and then parses its content there. End
     * tags and other token kinds are dropped with a warning instead.
     */
    private static void moveToHead(Lexer lexer, Node element, Node node)
    {
        Node head;
        TagTable tt = lexer.configuration.tt;


        // Only start and self-closing tokens are moved. A stray end tag such as a closing title
        // inside body reaches the else branch and is discarded.
        if (node.type == Node.StartTag || node.type == Node.StartEndTag)
        {
            // The warning is reported against the element where the tag was found, before element
            // is reassigned by the climb below.
            Report.warning(lexer, element, node, Report.TAG_NOT_ALLOWED_IN);

            // The climb follows parent links from the current element to the first ancestor tagged
            // html. It requires that element lies somewhere under an html node.
            while (element.tag != tt.tagHtml)
                element = element.parent;

            // Only the first child of html whose tag is head receives the node. The search stops
            // at that match.
            for (head = element.content; head != null; head = head.next)
            {
                if (head.tag == tt.tagHead)
                {
                    // Appending keeps head content in source order: a meta found late in body ends
                    // up after the meta tags already in head.
                    Node.insertNodeAtEnd(head, node);
                    break;
                }
            }

            // The moved element's content, for example title text or a style body, is parsed in
            // IgnoreWhitespace mode whatever mode the caller was in.
            if (node.tag.parser != null)
                parseTag(lexer, node, Lexer.IgnoreWhitespace);
        }
        else
        {
            // Anything that is not a start or self-closing token is discarded here rather than
            // moved.
            Report.warning(lexer, element, node, Report.DISCARDING_UNEXPECTED);
        }
    }

    /**
     * Top-level parser for the html element. It first builds a head, explicit or inferred, and
     * then either a body or a frameset with an optional noframes, reading tokens until the lexer
     * runs out.
     */
    public static class ParseHTML implements Parser {

        public void parse( Lexer lexer, Node html, short mode )
        {
            Node node, head;
            Node frameset = null;
            Node noframes = null;

            // XmlTags is switched off so the lexer treats the input as HTML. seenBodyEndTag is
            // reset so the content-after-body check in ParseBody starts fresh for each document.
            lexer.configuration.XmlTags = false;
            lexer.seenBodyEndTag = 0;
            // All tag comparisons in the parsers are identity checks against this shared tag
            // table, so a tag matches only when its dictionary entry is the same object.
            TagTable tt = lexer.configuration.tt;

            // The first loop reads tokens until a head can be placed. An explicit head token ends
            // it, stray html end tags and comments are absorbed, and any other token is pushed
            // back so a head is inferred in front of it.
            for (;;)
            {
                // IgnoreWhitespace mode means whitespace between html and head does not reach this
                // loop as content.
                node = lexer.getToken(Lexer.IgnoreWhitespace);

                // If input ends before any head appears, an empty head is still inferred, so the
                // tree built below has a head as the first element child of html.
                if (node == null)
                {
                    node = lexer.inferredTag("head");
                    break;
                }

                // Any token tagged head ends the search and is used as the head node.
                if (node.tag == tt.tagHead)
                    break;

                // An html end tag before head is warned about and skipped; it does not end the
                // document.
                if (node.tag == html.tag && node.type == Node.EndTag)
                {
                    Report.warning(lexer, html, node, Report.DISCARDING_UNEXPECTED);
                    continue;
                }

                /* deal with comments etc. */
                if (Node.insertMisc(html, node))
                    continue;

                // The token is pushed back so it is read again after head parsing. For input
                // starting with a p tag, ParseHead stops on the p without consuming it, and the
                // body loop below then reads it.
                lexer.ungetToken();
                node = lexer.inferredTag("head");
                break;
            }

            // From here node is the head element, either the real head token or the inferred one.
            head = node;
            // The head is attached to html before its content is parsed, so moveToHead calls made
            // during the rest of the parse can find it by scanning html's children.
            Node.insertNodeAtEnd(html, head);
            // ParseHead consumes head content and returns at the first token that is not head
            // content, leaving that token unread for the loop below.
            getParseHead().parse(lexer, head, mode);

            // The second loop chooses between body and frameset. The frameset and noframes locals
            // carry state across iterations: once a frameset is seen, body content and stray
            // content are routed into one noframes element under it.
            for (;;)
            {
                // Each iteration takes one token. Tokens that are pushed back are read again by
                // whichever parser runs next.
                node = lexer.getToken(Lexer.IgnoreWhitespace);

                // Reaching the end of input here ends the document. Nothing after this loop in the
                // method runs on this path.
                if (node == null)
                {
                    if (frameset == null) /* create an empty body */
                        node = lexer.inferredTag("body");

                    return;
                }

                /* robustly handle html tags */
                if (node.tag == html.tag)
                {
                    // Extra html start tags are dropped without a warning. Other html token types
                    // warn, except once a frameset has been seen.
                    if (node.type != Node.StartTag && frameset == null)
                        Report.warning(lexer, html, node, Report.DISCARDING_UNEXPECTED);

                    continue;
                }

                /* deal with comments etc. */
                if (Node.insertMisc(html, node))
                    continue;

                /* if frameset document coerce <body> to <noframes> */
                if (node.tag == tt.tagBody)
                {
                    // A body end tag appearing before any body start tag is discarded.
                    if (node.type != Node.StartTag)
                    {
                        Report.warning(lexer, html, node, Report.DISCARDING_UNEXPECTED);
                        continue;
                    }

                    // With a frameset present, the body start token is pushed back and read by
                    // ParseNoFrames inside the noframes element. ParseNoFrames then inserts that
                    // body under noframes.
                    if (frameset != null)
                    {
                        lexer.ungetToken();

                        // At most one noframes is inferred per document. Later body tags or stray
                        // content reuse the element held in the noframes local.
                        if (noframes == null)
                        {
                            noframes = lexer.inferredTag("noframes");
                            Node.insertNodeAtEnd(frameset, noframes);
                            Report.warning(lexer, html, noframes, Report.INSERTING_TAG);
                        }

                        // Parsing noframes again after earlier content appends the new material to
                        // the same element rather than creating a sibling.
                        parseTag(lexer, noframes, mode);
                        continue;
                    }

                    // Without a frameset, leaving the loop with node still holding this body start
                    // token makes it the document's body.
                    break;  /* to parse body */
                }

                /* flag an error if we see more than one frameset */
                if (node.tag == tt.tagFrameset)
                {
                    // A frameset end tag with no open frameset at this level is discarded.
                    if (node.type != Node.StartTag)
                    {
                        Report.warning(lexer, html, node, Report.DISCARDING_UNEXPECTED);
                        continue;
                    }

                    // A second frameset start tag is reported as an error but is still inserted
                    // and parsed as a sibling. The frameset local keeps pointing at the first one,
                    // and later noframes content goes there.
                    if (frameset != null)
                        Report.error(lexer, html, node, Report.DUPLICATE_FRAMESET);
                    else
                        frameset = node;

                    // Every frameset start token is attached directly under html, whether it is
                    // the first or a duplicate.
                    Node.insertNodeAtEnd(html, node);
                    // ParseFrameSet may create a noframes child itself when it meets a body tag,
                    // which the scan below picks up.
                    parseTag(lexer, node, mode);

                    /*
                      see if it includes a noframes element so
                      that we can merge subsequent noframes elements
                    */

                    for (node = frameset.content; node != null; node = node.next)
                    {
                        // If several noframes children exist, the last one found is kept, so later
                        // content merges into it.
                        if (node.tag == tt.tagNoframes)
                            noframes = node;
                    }
                    // After a frameset the loop keeps reading, so body or text that follows is
                    // steered into noframes by the branches above and below.
                    continue;
                }

                /* if not a frameset document coerce <noframes> to <body> */
                if (node.tag == tt.tagNoframes)
                {
                    // A noframes end tag reaching this level is discarded.
                    if (node.type != Node.StartTag)
                    {
                        Report.warning(lexer, html, node, Report.DISCARDING_UNEXPECTED);
                        continue;
                    }

                    // A noframes start in a document with no frameset is dropped with a warning
                    // and replaced by an inferred body. Its content then becomes ordinary body
                    // content.
                    if (frameset == null)
                    {
                        Report.warning(lexer, html, node, Report.DISCARDING_UNEXPECTED);
                        node = lexer.inferredTag("body");
                        break;
                    }

                    // The first explicit noframes is adopted and attached to the frameset. A later
                    // explicit noframes token is not inserted; its contents are parsed into the
                    // first one.
                    if (noframes == null)
                    {
                        noframes = node;
                        Node.insertNodeAtEnd(frameset, noframes);
                    }

                    // Both the adopting and the merging case parse through the single noframes
                    // element, so its content builds up across separate source blocks.
                    parseTag(lexer, noframes, mode);
                    continue;
                }

                // Head-only tags found between head and body, such as a late meta or link, are
                // moved into head instead of starting the body.
                if (node.type == Node.StartTag || node.type == Node.StartEndTag)
                {
                    if (node.tag != null && (node.tag.model & Dict.CM_HEAD) != 0)
                    {
                        moveToHead(lexer, html, node);
                        continue;
                    }
                }

                // Any other token starts real content. It is pushed back so whichever element is
                // chosen next reads it first.
                lexer.ungetToken();

                /* insert other content into noframes element */

                if (frameset != null)
                {
                    // If content arrives in a frameset document, a noframes is inferred when none
                    // exists yet. The NOFRAMES_CONTENT warning is given only when one already
                    // existed.
                    if (noframes == null)
                    {
                        noframes = lexer.inferredTag("noframes");
                        Node.insertNodeAtEnd(frameset, noframes);
                    }
                    else
                        Report.warning(lexer, html, node, Report.NOFRAMES_CONTENT);

                    // The pushed-back token is the first thing ParseNoFrames reads, which wraps it
                    // in an inferred body.
                    parseTag(lexer, noframes, mode);
                    continue;
                }

                // In an ordinary document a body is inferred. For example, text right after the
                // head gives an inferred body whose first child is parsed from the pushed-back
                // text.
                node = lexer.inferredTag("body");
                break;
            }

            /* node must be body */

            Node.insertNodeAtEnd(html, node);
            // ParseBody does not stop at a body end tag unless its parent is noframes, so content
            // after that end tag still lands in this body, with a warning.
            parseTag(lexer, node, mode);
        }

    };

    /**
     * Collects head content. It counts title and base elements, moves doctype tokens aside, and
     * stops at the first text or non-head tag, leaving that token for the html parser.
     */
    public static class ParseHead implements Parser {

        public void parse( Lexer lexer, Node head, short mode )
        {
            Node node;
            // HasTitle and HasBase count the title and base start tags seen. Each one beyond the
            // first gives TOO_MANY_ELEMENTS, but the extra element is still kept.
            int HasTitle = 0;
            int HasBase = 0;
            TagTable tt = lexer.configuration.tt;

            while (true)
            {
                node = lexer.getToken(Lexer.IgnoreWhitespace);
                // End of input ends head. The missing-title check below still runs.
                if (node == null) break;
                // An explicit head end tag marks head as closed; without it, head ends implicitly
                // at the first non-head token.
                if (node.tag == head.tag && node.type == Node.EndTag)
                {
                    head.closed = true;
                    break;
                }

                // Text cannot live in head. Pushing it back and stopping lets ParseHTML infer a
                // body around it.
                if (node.type == Node.TextNode)
                {
                    lexer.ungetToken();
                    break;
                }

                /* deal with comments etc. */
                if (Node.insertMisc(head, node))
                    continue;

                // A doctype met inside head is handed to Node.insertDocType instead of being
                // appended to head.
                if (node.type == Node.DocTypeTag)
                {
                    Node.insertDocType(lexer, head, node);
                    continue;
                }

                /* discard unknown tags */
                if (node.tag == null)
                {
                    Report.warning(lexer, head, node, Report.DISCARDING_UNEXPECTED);
                    continue;
                }
        
                // The first known tag lacking the CM_HEAD flag ends head and is left unread for
                // ParseHTML.
                if (!((node.tag.model & Dict.CM_HEAD) != 0))
                {
                    lexer.ungetToken();
                    break;
                }

                // Only start and self-closing head tags are kept. End tags of head elements fall
                // through to the discard warning at the end of the loop.
                if (node.type == Node.StartTag || node.type == Node.StartEndTag)
                {
                    if (node.tag == tt.tagTitle)
                    {
                        ++HasTitle;

                        // Counting starts at one, so the warning first fires on the second title.
                        if (HasTitle > 1)
                            Report.warning(lexer, head, node, Report.TOO_MANY_ELEMENTS);
                    }
                    else if (node.tag == tt.tagBase)
                    {
                        ++HasBase;

                        if (HasBase > 1)
                            Report.warning(lexer, head, node, Report.TOO_MANY_ELEMENTS);
                    }
                    else if (node.tag == tt.tagNoscript)
                        Report.warning(lexer, head, node, Report.TAG_NOT_ALLOWED_IN);

                    // Start tags are inserted and parsed even past the count limit, so a document
                    // with two titles keeps both in the tree.
                    Node.insertNodeAtEnd(head, node);
                    // Head children are parsed in IgnoreWhitespace mode regardless of the mode
                    // ParseHTML passed in.
                    parseTag(lexer, node, Lexer.IgnoreWhitespace);
                    continue;
                }

                /* discard unexpected text nodes and end tags */
                Report.warning(lexer, head, node, Report.DISCARDING_UNEXPECTED);
            }

            // If no title was seen, an empty inferred title is appended, so every head built here
            // has at least one title child.
            if (HasTitle == 0)
            {
                Report.warning(lexer, head, null, Report.MISSING_TITLE_ELEMENT);
                // The inferred title goes after any existing head content, not before it.
                Node.insertNodeAtEnd(head, lexer.inferredTag( "title"));
            }
        }

    };

    /**
     * Reads the text of a title element. It trims leading space on the first text child and ends
     * either at the title end tag or at any other known tag, which it pushes back.
     */
    public static class ParseTitle implements Parser {

        public void parse( Lexer lexer, Node title, short mode )
        {
            Node node;

            while (true)
            {
                // MixedContent mode keeps text and spaces as they appear, apart from the explicit
                // trimming in this method.
                node = lexer.getToken(Lexer.MixedContent);
                if (node == null) break;
                if (node.tag == title.tag && node.type == Node.EndTag)
                {
                    // On the proper end tag the element is marked closed, and trailing spaces are
                    // trimmed before returning.
                    title.closed = true;
                    Node.trimSpaces(lexer, title);
                    return;
                }

                // Text nodes are appended after trimming. Only the first child has its leading
                // space removed, which the content == null test ensures.
                if (node.type == Node.TextNode)
                {
                    /* only called for 1st child */
                    if (title.content == null)
                        Node.trimInitialSpace(lexer, title, node);

                    // A text node emptied by trimming, where start is no longer below end, is
                    // dropped. For example a title of only spaces ends up with no children.
                    if (node.start >= node.end)
                    {
                        continue;
                    }

                    // Non-empty text is appended in order, so text split around a comment becomes
                    // several text children.
                    Node.insertNodeAtEnd(title, node);
                    continue;
                }

                /* deal with comments etc. */
                if (Node.insertMisc(title, node))
                    continue;

                /* discard unknown tags */
                if (node.tag == null)
                {
                    // Unknown tags inside title are dropped, and the title continues.
                    Report.warning(lexer, title, node, Report.DISCARDING_UNEXPECTED);
                    continue;
                }

                /* pushback unexpected tokens */
                Report.warning(lexer, title, node, Report.MISSING_ENDTAG_BEFORE);
                // Any other known tag ends the title. It is pushed back for the enclosing
                // ParseHead, which decides whether it is head content.
                lexer.ungetToken();
                // Trailing spaces are trimmed on this implicit close as well, so both exit paths
                // leave the title in the same trimmed form.
                Node.trimSpaces(lexer, title);
                return;
            }

            // Reached only at end of input, since every other exit returns. node is therefore
            // null, and the warning carries no token.
            Report.warning(lexer, title, node, Report.MISSING_ENDTAG_FOR);
        }

    };

    /**
     * Reads the raw content of a script-like element as one text node by asking the lexer for
     * CDATA.
     */
    public static class ParseScript implements Parser {

        public void parse( Lexer lexer, Node script, short mode )
        {
        /*
          This isn't quite right for CDATA content as it recognises
          tags within the content and parses them accordingly.
          This will unfortunately screw up scripts which include
          < + letter,  < + !, < + ?  or  < + / + letter
        */

            Node node;

            // getCDATA reads the element's content up to its end tag. When it yields null, the
            // element is left without children.
            node = lexer.getCDATA( script);

            if (node != null)
                Node.insertNodeAtEnd(script, node);
        }

    };

    /**
     * Parses body content, managing inline emphasis across block boundaries, inferring list, table
     * and paragraph containers for misplaced content, and reporting content found after the body
     * end tag.
     */
    public static class ParseBody implements Parser {

        public void parse( Lexer lexer, Node body, short mode )
        {
            Node node;
            boolean checkstack, iswhitenode;

            // The mode argument is overwritten. Body starts in IgnoreWhitespace mode and switches
            // to MixedContent after text or an inline element, and back to IgnoreWhitespace after
            // a block.
            mode = Lexer.IgnoreWhitespace;
            // checkstack makes the next text or inline start tag ask lexer.inlineDup to re-open
            // inline elements still on the inline stack. It is set to true again after every block
            // child.
            checkstack = true;
            TagTable tt = lexer.configuration.tt;

            while (true)
            {
                node = lexer.getToken(mode);
                // End of input simply ends body, with no missing-end-tag warning.
                if (node == null) break;
                // A body end tag sets seenBodyEndTag to 1 but normally keeps parsing, so later
                // content still goes into body with a warning. Parsing stops here only when this
                // body sits inside noframes.
                if (node.tag == body.tag && node.type == Node.EndTag)
                {
                    body.closed = true;
                    Node.trimSpaces(lexer, body);
                    lexer.seenBodyEndTag = 1;
                    // Whitespace mode is reset so spaces between the body end tag and any later
                    // content are ignored.
                    mode = Lexer.IgnoreWhitespace;

                    if (body.parent.tag == tt.tagNoframes)
                        break;

                    continue;
                }
        
                // A noframes start tag met inside body is inserted and parsed by ParseBlock, not
                // ParseNoFrames, so it behaves as an ordinary block here.
                if (node.tag == tt.tagNoframes)
                {
                    if (node.type == Node.StartTag)
                    {
                        Node.insertNodeAtEnd(body, node);
                        // The current mode is passed through, but ParseBlock resets its own mode
                        // before reading tokens.
                        getParseBlock().parse(lexer, node, mode);
                        continue;
                    }

                    // A noframes end tag closes a body that sits inside noframes. The token is
                    // pushed back so ParseNoFrames sees its own end tag.
                    if (node.type == Node.EndTag &&
                        body.parent.tag == tt.tagNoframes)
                    {
                        Node.trimSpaces(lexer, body);
                        lexer.ungetToken();
                        break;
                    }
                }

                // A frame or frameset token closes a body that sits inside noframes. ParseNoFrames
                // then meets the same token and closes too, leaving it for ParseFrameSet.
                if ((node.tag == tt.tagFrame || node.tag == tt.tagFrameset)
                    && body.parent.tag == tt.tagNoframes)
                {
                    Node.trimSpaces(lexer, body);
                    lexer.ungetToken();
                    break;
                }
        
                // html tokens are ignored in body. Only start and self-closing forms produce a
                // warning.
                if (node.tag == tt.tagHtml)
                {
                    if (node.type == Node.StartTag || node.type == Node.StartEndTag)
                        Report.warning(lexer, body, node, Report.DISCARDING_UNEXPECTED);

                    continue;
                }

                iswhitenode = false;

                // A whitespace node is a text node of at most one byte whose first byte is a
                // space. For example start 10, end 11 with a space at index 10 gives true, while
                // two spaces (end 12) give false.
                if (node.type == Node.TextNode &&
                       node.end <= node.start + 1 &&
                       node.textarray[node.start] == (byte)' ')
                    iswhitenode = true;

                /* deal with comments etc. */
                if (Node.insertMisc(body, node))
                    continue;

                // The warning fires once. The counter moves from 1 to 2 on the first
                // non-whitespace token after the body end tag, so later tokens do not repeat it.
                if (lexer.seenBodyEndTag == 1 && !iswhitenode)
                {
                    ++lexer.seenBodyEndTag;
                    Report.warning(lexer, body, node, Report.CONTENT_AFTER_BODY);
                }

                /* mixed content model permits text */
                if (node.type == Node.TextNode)
                {
                    // Single-space text between blocks is dropped while in IgnoreWhitespace mode.
                    // In MixedContent mode it is kept as a word separator.
                    if (iswhitenode && mode == Lexer.IgnoreWhitespace)
                    {
                        continue;
                    }

                    /* a fragment's bare text goes in inline where it is inserted */
                    if (lexer.configuration.EncloseBodyText && !iswhitenode
                            && !lexer.configuration.FilteringHtmlFragment)
                    {
                        Node para;
                
                        // With EncloseBodyText set, and when not filtering a fragment, bare text
                        // is wrapped in an inferred p. The text is pushed back, so the p's parser
                        // reads it first.
                        lexer.ungetToken();
                        para = lexer.inferredTag("p");
                        Node.insertNodeAtEnd(body, para);
                        parseTag(lexer, para, mode);
                        // After the inferred p the loop reads in MixedContent mode, so a following
                        // space is not dropped.
                        mode = Lexer.MixedContent;
                        continue;
                    }
                    else /* strict doesn't allow text here */
                        lexer.versions &= ~(Dict.VERS_HTML40_STRICT | Dict.VERS_HTML20);

                    // For the first text after a block, inlineDup is asked to re-open pending
                    // inline elements. A positive result skips inserting this text node here, and
                    // the loop goes on to the next token from the lexer.
                    if (checkstack)
                    {
                        checkstack = false;

                        if (lexer.inlineDup( node) > 0)
                            continue;
                    }

                    // Text is appended directly to body, which narrows the detected HTML versions
                    // as done just above.
                    Node.insertNodeAtEnd(body, node);
                    mode = Lexer.MixedContent;
                    continue;
                }

                // A doctype met in body is handed to insertDocType, just as in head.
                if (node.type == Node.DocTypeTag)
                {
                    Node.insertDocType(lexer, body, node);
                    continue;
                }
                /* discard unknown  and PARAM tags */
                if (node.tag == null || node.tag == tt.tagParam)
                {
                    // Unknown tags and param tags are dropped in body. param is accepted only
                    // inside elements flagged CM_PARAM, in ParseBlock.
                    Report.warning(lexer, body, node, Report.DISCARDING_UNEXPECTED);
                    continue;
                }

                /*
                  Netscape allows LI and DD directly in BODY
                  We infer UL or DL respectively and use this
                  boolean to exclude block-level elements so as
                  to match Netscape's observed behaviour.
                */
                lexer.excludeBlocks = false;
        
                // Tags that are neither block nor inline get special handling here: structural
                // html tags, head-only tags, list items, definition terms, table parts and form
                // fields.
                if (!((node.tag.model & Dict.CM_BLOCK) != 0) &&
                    !((node.tag.model & Dict.CM_INLINE) != 0))
                {
                    /* avoid this error message being issued twice */
                    if (!((node.tag.model & Dict.CM_HEAD) != 0))
                        Report.warning(lexer, body, node, Report.TAG_NOT_ALLOWED_IN);

                    // Structural tags such as a second body or head are not inserted. A second
                    // body lends its attributes to an inferred body that has none, so text
                    // followed by a body tag with attributes gives one body carrying those
                    // attributes.
                    if ((node.tag.model & Dict.CM_HTML) != 0)
                    {
                        /* copy body attributes if current body was inferred */
                        if (node.tag == tt.tagBody && body.implicit 
                                            && body.attributes == null)
                        {
                            // The attribute list is moved rather than shared: the discarded token
                            // is left with none, so only the body holds it.
                            body.attributes = node.attributes;
                            node.attributes = null;
                        }

                        continue;
                    }

                    // Head-only tags in body are moved into head by moveToHead.
                    if ((node.tag.model & Dict.CM_HEAD) != 0)
                    {
                        moveToHead(lexer, body, node);
                        continue;
                    }

                    // A list item directly in body is pushed back under an inferred ul with class
                    // noindent. excludeBlocks is set so the list ends at the next block tag
                    // instead of swallowing it.
                    if ((node.tag.model & Dict.CM_LIST) != 0)
                    {
                        lexer.ungetToken();
                        node = lexer.inferredTag( "ul");
                        Node.addClass(node, "noindent");
                        lexer.excludeBlocks = true;
                    }
                    else if ((node.tag.model & Dict.CM_DEFLIST) != 0)
                    {
                        // A dt or dd directly in body gets an inferred dl in the same way, again
                        // with block tags excluded from it.
                        lexer.ungetToken();
                        node = lexer.inferredTag( "dl");
                        lexer.excludeBlocks = true;
                    }
                    else if ((node.tag.model & (Dict.CM_TABLE | Dict.CM_ROWGRP | Dict.CM_ROW)) != 0)
                    {
                        // A stray table part such as tr or td gets an inferred table. The
                        // pushed-back token is then read inside that table.
                        lexer.ungetToken();
                        node = lexer.inferredTag( "table");
                        lexer.excludeBlocks = true;
                    }
                    else
                    {
                        /* AQ: The following line is from the official C
                           version of tidy.  It doesn't make sense to me
                           because the '!' operator has higher precedence
                           than the '&' operator.  It seems to me that the
                           expression always evaluates to 0.

                           if (!node->tag->model & (CM_ROW | CM_FIELD))

                           AQ: 13Jan2000 fixed in C tidy
                        */
                        if (!((node.tag.model & (Dict.CM_ROW | Dict.CM_FIELD)) != 0))
                        {
                            // Any other non-block, non-inline tag outside the CM_ROW and CM_FIELD
                            // groups is pushed back, and body parsing returns, leaving the token
                            // for the caller.
                            lexer.ungetToken();
                            return;
                        }

                        /* ignore </td> </th> <option> etc. */
                        continue;
                    }
                }

                // End tags that reach this point are either br and p, which are rewritten, or
                // inline end tags, which only update the inline stack before being discarded.
                if (node.type == Node.EndTag)
                {
                    if (node.tag == tt.tagBr)
                        node.type = Node.StartTag;
                    else if (node.tag == tt.tagP)
                    {
                        // An end tag for p in body is coerced to br and appended. A second br is
                        // then inferred and handled by the start-tag branch below, so the stray p
                        // end tag becomes two line breaks.
                        Node.coerceNode(lexer, node, tt.tagBr);
                        Node.insertNodeAtEnd(body, node);
                        // The inferred br is a start tag, so it falls into the start-tag branch
                        // below, where it is inserted and parsed.
                        node = lexer.inferredTag("br");
                    }
                    else if ((node.tag.model & Dict.CM_INLINE) != 0)
                        lexer.popInline(node);
                }

                // Start and self-closing tags are inserted and parsed as children. Inline ones
                // first get a chance to re-open pending emphasis.
                if (node.type == Node.StartTag || node.type == Node.StartEndTag)
                {
                    // Inline elements that are not mixed block containers directly in body make
                    // the document non-strict. img alone is still allowed for HTML 2.0.
                    if (((node.tag.model & Dict.CM_INLINE) != 0) && !((node.tag.model & Dict.CM_MIXED) != 0))
                    {
                        /* HTML4 strict doesn't allow inline content here */
                        /* but HTML2 does allow img elements as children of body */
                        if (node.tag == tt.tagImg)
                            lexer.versions &= ~Dict.VERS_HTML40_STRICT;
                        else
                            lexer.versions &= ~(Dict.VERS_HTML40_STRICT | Dict.VERS_HTML20);

                        // Implicit nodes skip inlineDup: they were themselves created by
                        // inference, so re-opening emphasis before them is not attempted.
                        if (checkstack && !node.implicit)
                        {
                            checkstack = false;

                            // A positive inlineDup result skips inserting this inline element
                            // here, as with text above.
                            if (lexer.inlineDup( node) > 0)
                                continue;
                        }

                        // After an inline child, spaces become significant, so the next text token
                        // keeps its separators.
                        mode = Lexer.MixedContent;
                    }
                    else
                    {
                        // A block child resets checkstack, so the first text or inline element
                        // after it re-opens the pending inline emphasis.
                        checkstack = true;
                        mode = Lexer.IgnoreWhitespace;
                    }

                    // Implicit children are reported as inserted tags before being attached.
                    if (node.implicit)
                        Report.warning(lexer, body, node, Report.INSERTING_TAG);

                    Node.insertNodeAtEnd(body, node);
                    // The child is parsed in the mode just chosen. For a block this is
                    // IgnoreWhitespace; for an inline element it is MixedContent.
                    parseTag(lexer, node, mode);
                    continue;
                }

                /* discard unexpected tags */
                Report.warning(lexer, body, node, Report.DISCARDING_UNEXPECTED);
            }
        }

    };

    /**
     * Parses a frameset: it keeps frames-group children, turns body into an inferred noframes,
     * moves head content into head, and discards the rest.
     */
    public static class ParseFrameSet implements Parser {

        public void parse( Lexer lexer, Node frameset, short mode )
        {
            Node node;
            TagTable tt = lexer.configuration.tt;

            // Using frames is recorded as an accessibility note by OR-ing a bit into badAccess.
            // Repeated framesets leave the same bit set.
            lexer.badAccess |=  Report.USING_FRAMES;

            while (true)
            {
                // Whitespace inside a frameset is not content, so IgnoreWhitespace is used
                // throughout.
                node = lexer.getToken(Lexer.IgnoreWhitespace);
                if (node == null) break;
                // The matching end tag closes the frameset. Trailing spaces are trimmed before
                // returning.
                if (node.tag == frameset.tag && node.type == Node.EndTag)
                {
                    frameset.closed = true;
                    Node.trimSpaces(lexer, frameset);
                    return;
                }

                /* deal with comments etc. */
                if (Node.insertMisc(frameset, node))
                    continue;

                // Unknown tags are dropped.
                if (node.tag == null)
                {
                    Report.warning(lexer, frameset, node, Report.DISCARDING_UNEXPECTED);
                    continue; 
                }

                if (node.type == Node.StartTag || node.type == Node.StartEndTag)
                {
                    // Head-only start tags are moved into head. The null check repeats the test
                    // just above, so it always holds here.
                    if (node.tag != null && (node.tag.model & Dict.CM_HEAD) != 0)
                    {
                        moveToHead(lexer, frameset, node);
                        continue;
                    }
                }

                // A body tag inside a frameset is pushed back, and a noframes is inferred in its
                // place. The noframes parser then reads the body token as its first child.
                if (node.tag == tt.tagBody)
                {
                    lexer.ungetToken();
                    node = lexer.inferredTag("noframes");
                    Report.warning(lexer, frameset, node, Report.INSERTING_TAG);
                }

                // Frames-group start tags are inserted and parsed in MixedContent mode.
                // excludeBlocks is cleared first so a value left by earlier list inference does
                // not carry into the child.
                if (node.type == Node.StartTag && (node.tag.model & Dict.CM_FRAMES) != 0)
                {
                    Node.insertNodeAtEnd(frameset, node);
                    lexer.excludeBlocks = false;
                    parseTag(lexer, node, Lexer.MixedContent);
                    continue;
                }
                else if (node.type == Node.StartEndTag && (node.tag.model & Dict.CM_FRAMES) != 0)
                {
                    // Self-closing frames-group tags are inserted without being parsed, as they
                    // have no content.
                    Node.insertNodeAtEnd(frameset, node);
                    continue;
                }

                /* discard unexpected tags */
                Report.warning(lexer, frameset, node, Report.DISCARDING_UNEXPECTED);
            }

            // End of input without the frameset end tag. node is null here, so the warning has no
            // token.
            Report.warning(lexer, frameset, node, Report.MISSING_ENDTAG_FOR);
        }

    };

    /**
     * Parses inline elements, and headings and dt which share this parser. It maintains the inline
     * stack, coerces repeated emphasis into end tags, splits headings around center, div and hr,
     * and closes itself when a block tag, a heading, an ancestor's end tag or a mismatched inline
     * end tag arrives.
     */
    public static class ParseInline implements Parser {

        public void parse( Lexer lexer, Node element, short mode )
        {
            Node node, parent;
            TagTable tt = lexer.configuration.tt;

            // Empty inline elements such as img or br have no content to read.
            if ((element.tag.model & Dict.CM_EMPTY) != 0)
                return;

            // An a element with no attributes at all is removed from the tree before its content
            // is parsed. Its content tokens are then read by the parent parser.
            if (element.tag == tt.tagA)
            {
                if (element.attributes == null)
                {
                    Report.warning(lexer, element.parent, element, Report.DISCARDING_UNEXPECTED);
                    Node.discardElement(element);
                    return;
                }
            }

            /*
             ParseInline is used for some block level elements like H1 to H6
             For such elements we need to insert inline emphasis tags currently
             on the inline stack. For Inline elements, we normally push them
             onto the inline stack provided they aren't implicit or OBJECT/APPLET.
             This test is carried out in PushInline and PopInline, see istack.c
             We don't push A or SPAN to replicate current browser behavior
            */
            if (((element.tag.model & Dict.CM_BLOCK) != 0) || (element.tag == tt.tagDt))
                lexer.inlineDup( null);
            else if ((element.tag.model & Dict.CM_INLINE) != 0 &&
                        element.tag != tt.tagA && element.tag != tt.tagSpan)
                lexer.pushInline( element);

            // Using nobr or font is recorded as a layout note by OR-ing bits into badLayout.
            if (element.tag == tt.tagNobr)
                lexer.badLayout |= Report.USING_NOBR;
            else if (element.tag == tt.tagFont)
                lexer.badLayout |= Report.USING_FONT;

            /* Inline elements may or may not be within a preformatted element */
            if (mode != Lexer.Preformatted)
                mode = Lexer.MixedContent;

            // Each pass reads one token in the current mode, Preformatted or MixedContent, and
            // either absorbs it, pushes it back and returns, or discards it with a warning.
            while (true)
            {
                node = lexer.getToken(mode);
                if (node == null) break;
                /* end tag for current element */
                if (node.tag == element.tag && node.type == Node.EndTag)
                {
                    // On its own end tag an inline element, other than a, is popped from the
                    // inline stack, so it is not re-opened later by inlineDup.
                    if ((element.tag.model & Dict.CM_INLINE) != 0 &&
                        element.tag != tt.tagA)
                        lexer.popInline( node);

                    // Outside preformatted text, trailing spaces are trimmed before the font swap
                    // below.
                    if (!((mode & Lexer.Preformatted) != 0))
                        Node.trimSpaces(lexer, element);
                    /*
                     if a font element wraps an anchor and nothing else
                     then move the font element inside the anchor since
                     otherwise it won't alter the anchor text color
                    */
                    if (element.tag == tt.tagFont &&
                        element.content != null &&
                        element.content == element.last)
                    {
                        // A font whose only child is an a is swapped inside it. For example font
                        // wrapping a link becomes the link wrapping font, so the font colour
                        // applies to the link text.
                        Node child = element.content;

                        if (child.tag == tt.tagA)
                        {
                            // The a child takes the font element's place among the font's
                            // siblings: same parent, same next and prev.
                            child.parent = element.parent;
                            child.next = element.next;
                            child.prev = element.prev;

                            // The neighbours are relinked to the a, or, if font was the first or
                            // last child, the parent's content or last pointer is updated.
                            if (child.prev != null)
                                child.prev.next = child;
                            else
                                child.parent.content = child;

                            if (child.next != null)
                                child.next.prev = child;
                            else
                                child.parent.last = child;

                            // The font becomes the sole child of the a and adopts the a's former
                            // children. The loop below then repoints each of those children's
                            // parent field at the font.
                            element.next = null;
                            element.prev = null;
                            element.parent = child;
                            element.content = child.content;
                            element.last = child.last;
                            child.content = element;
                            child.last = element;
                            for (child = element.content; child != null; child = child.next)
                                child.parent = element;
                        }
                    }
                    // The element is marked closed, and empty inline elements are removed by
                    // trimEmptyElement. For example an empty b pair disappears from the tree.
                    element.closed = true;
                    Node.trimSpaces(lexer, element);
                    Node.trimEmptyElement(lexer, element);
                    return;
                }

                /* <u>...<u>  map 2nd <u> to </u> if 1st is explicit */
                /* otherwise emphasis nesting is probably unintentional */
                /* big and small have cumulative effect to leave them alone */
                if (node.type == Node.StartTag
                        && node.tag == element.tag
                        && lexer.isPushed(node)
                        && !node.implicit
                        && !element.implicit
                        && node.tag != null && ((node.tag.model & Dict.CM_INLINE) != 0)
                        && node.tag != tt.tagA
                        && node.tag != tt.tagFont
                        && node.tag != tt.tagBig
                        && node.tag != tt.tagSmall)
                {
                    // A second identical start tag with no attributes inside a non-empty element
                    // becomes an end tag. For example u, then a, then u, then b reads as u around
                    // a, followed by b. The token is pushed back so the end-tag branch above
                    // closes the element.
                    if (element.content != null && node.attributes == null)
                    {
                        Report.warning(lexer, element, node, Report.COERCE_TO_ENDTAG);
                        node.type = Node.EndTag;
                        lexer.ungetToken();
                        continue;
                    }

                    // Otherwise the nested element is kept and reported as nested emphasis. This
                    // applies when the inner tag has attributes or the outer element is still
                    // empty.
                    Report.warning(lexer, element, node, Report.NESTED_EMPHASIS);
                }

                // Text is appended to the element. Only the first text child triggers trimming of
                // leading space, outside preformatted mode.
                if (node.type == Node.TextNode)
                {
                    /* only called for 1st child */
                    if (element.content == null &&
                        !((mode & Lexer.Preformatted) != 0))
                        Node.trimSpaces(lexer, element);

                    // Text emptied by trimming is skipped, with nothing inserted.
                    if (node.start >= node.end)
                    {
                        continue;
                    }

                    Node.insertNodeAtEnd(element, node);
                    continue;
                }

                /* mixed content model so allow text */
                if (Node.insertMisc(element, node))
                    continue;

                /* deal with HTML tags */
                if (node.tag == tt.tagHtml)
                {
                    // html start tags are dropped. An html end tag instead closes this element and
                    // is pushed back for the outer parsers.
                    if (node.type == Node.StartTag || node.type == Node.StartEndTag)
                    {
                        Report.warning(lexer, element, node, Report.DISCARDING_UNEXPECTED);
                        continue;
                    }

                    /* otherwise infer end of inline element */
                    lexer.ungetToken();
                    if (!((mode & Lexer.Preformatted) != 0))
                        Node.trimSpaces(lexer, element);
                    Node.trimEmptyElement(lexer, element);
                    return;
                }

                /* within <dt> or <pre> map <p> to <br> */
                if (node.tag == tt.tagP &&
                      node.type == Node.StartTag &&
                      ((mode & Lexer.Preformatted) != 0 ||
                       element.tag == tt.tagDt ||
                      element.isDescendantOf(tt.tagDt)))
                {
                    // Inside preformatted content or a dt, a p start tag is retagged as br in
                    // place, changing both the tag and the element name, and appended.
                    node.tag = tt.tagBr;
                    node.element = "br";
                    Node.trimSpaces(lexer, element);
                    Node.insertNodeAtEnd(element, node);
                    continue;
                }

                /* ignore unknown and PARAM tags */
                if (node.tag == null || node.tag == tt.tagParam)
                {
                    // Unknown tags and param tags are dropped, and the element continues.
                    Report.warning(lexer, element, node, Report.DISCARDING_UNEXPECTED);
                    continue;
                }

                // An end tag for br is turned into a br start tag, which the start-tag branch near
                // the end of the loop inserts.
                if (node.tag == tt.tagBr && node.type == Node.EndTag)
                    node.type = Node.StartTag;

                if (node.type == Node.EndTag)
                {
                    /* coerce </br> to <br> */
                    if (node.tag == tt.tagBr)
                        node.type = Node.StartTag;
                    else if (node.tag == tt.tagP)
                    {
                        /* coerce unmatched </p> to <br><br> */
                        if (!element.isDescendantOf(tt.tagP))
                        {
                            // An unmatched p end tag with no p ancestor is coerced to a br element
                            // and appended, after trailing spaces are trimmed.
                            Node.coerceNode(lexer, node, tt.tagBr);
                            Node.trimSpaces(lexer, element);
                            Node.insertNodeAtEnd(element, node);
                            node = lexer.inferredTag("br");
                            continue;
                        }
                    }
                    else if ((node.tag.model & Dict.CM_INLINE) != 0
                                && node.tag != tt.tagA
                                        && !((node.tag.model & Dict.CM_OBJECT) != 0)
                                        && (element.tag.model & Dict.CM_INLINE) != 0)
                    {
                        /* allow any inline end tag to end current element */
                        lexer.popInline( element);

                        // A mismatched inline end tag closes this inline element after popping it.
                        // If the end tag is for a, it is pushed back so an enclosing a can close;
                        // otherwise it is consumed with a warning. For example b, then x, then an
                        // i end tag leaves b closed with the i end tag gone.
                        if (element.tag != tt.tagA)
                        {
                            if (node.tag == tt.tagA && node.tag != element.tag)
                            {
                               // The a end tag is reported as arriving before this element's end,
                               // and is pushed back so an enclosing a can consume it.
                               Report.warning(lexer, element, node, Report.MISSING_ENDTAG_BEFORE);
                               lexer.ungetToken();
                            }
                            else
                            {
                                // Other mismatched inline end tags are consumed here with a
                                // warning.
                                Report.warning(lexer, element, node, Report.NON_MATCHING_ENDTAG);
                            }

                            if (!((mode & Lexer.Preformatted) != 0))
                                Node.trimSpaces(lexer, element);
                            // This element may end up empty after popping, in which case
                            // trimEmptyElement removes it.
                            Node.trimEmptyElement(lexer, element);
                            return;
                        }

                        /* if parent is <a> then discard unexpected inline end tag */
                        Report.warning(lexer, element, node, Report.DISCARDING_UNEXPECTED);
                        continue;
                    }  /* special case </tr> etc. for stuff moved in front of table */
                    else if (lexer.exiled
                                && node.tag.model != 0
                                && (node.tag.model & Dict.CM_TABLE) != 0)
                    {
                        // While exiled is set, content moved in front of a table ends at a
                        // table-group end tag. The tag is pushed back so the table parsers see it.
                        lexer.ungetToken();
                        Node.trimSpaces(lexer, element);
                        Node.trimEmptyElement(lexer, element);
                        return;
                    }
                }

                /* allow any header tag to end current header */
                if ((node.tag.model & Dict.CM_HEADING) != 0 && (element.tag.model & Dict.CM_HEADING) != 0)
                {
                    // A heading met inside a heading ends the current one. The same heading tag is
                    // consumed with a non-matching warning. A different heading, start or end, is
                    // pushed back so the parent handles it.
                    if (node.tag == element.tag)
                    {
                        Report.warning(lexer, element, node, Report.NON_MATCHING_ENDTAG);
                    }
                    else
                    {
                        Report.warning(lexer, element, node, Report.MISSING_ENDTAG_BEFORE);
                        lexer.ungetToken();
                    }
                    // Trimming and empty-element removal run on every heading exit, so an empty h1
                    // ended by another heading is removed.
                    if (!((mode & Lexer.Preformatted) != 0))
                        Node.trimSpaces(lexer, element);
                    Node.trimEmptyElement(lexer, element);
                    return;
                }

                /*
                   an <A> tag to ends any open <A> element
                   but <A href=...> is mapped to </A><A href=...>
                */
                if (node.tag == tt.tagA && !node.implicit && lexer.isPushed(node))
                {
                 /* coerce <a> to </a> unless it has some attributes */
                    if (node.attributes == null)
                    {
                        // An a start tag without attributes, while an a is open, is turned into an
                        // a end tag, popped and pushed back. It then closes the open a through the
                        // end-tag handling.
                        node.type = Node.EndTag;
                        Report.warning(lexer, element, node, Report.COERCE_TO_ENDTAG);
                        lexer.popInline( node);
                        lexer.ungetToken();
                        continue;
                    }

                    // An a start tag with attributes inside an open a closes the current one. The
                    // token is pushed back so the new link starts as a sibling instead of nesting.
                    lexer.ungetToken();
                    Report.warning(lexer, element, node, Report.MISSING_ENDTAG_BEFORE);
                    lexer.popInline( element);
                    if (!((mode & Lexer.Preformatted) != 0))
                        Node.trimSpaces(lexer, element);
                    Node.trimEmptyElement(lexer, element);
                    return;
                }

                if ((element.tag.model & Dict.CM_HEADING) != 0)
                {
                    // center and div inside a heading are reported. Their end tags are discarded,
                    // and their start tags restructure the heading.
                    if (node.tag == tt.tagCenter ||
                        node.tag == tt.tagDiv)
                    {
                        if (node.type != Node.StartTag &&
                            node.type != Node.StartEndTag)
                        {
                            Report.warning(lexer, element, node, Report.DISCARDING_UNEXPECTED);
                            continue;
                        }

                        Report.warning(lexer, element, node, Report.TAG_NOT_ALLOWED_IN);

                        /* insert center as parent if heading is empty */
                        if (element.content == null)
                        {
                            // If the heading is still empty, the center or div becomes its parent,
                            // and the heading continues inside it.
                            Node.insertNodeAsParent(element, node);
                            continue;
                        }

                        /* split heading and make center parent of 2nd part */
                        Node.insertNodeAfterElement(element, node);

                        if (!((mode & Lexer.Preformatted) != 0))
                            Node.trimSpaces(lexer, element);

                        // Otherwise the heading is split. The center or div follows it, and a
                        // clone of the heading is appended inside that element. element now refers
                        // to the clone, so later content fills the second part; h1 a center b
                        // gives h1 a, then center holding h1 b.
                        element = lexer.cloneNode(element);
                        // The clone gets an empty source span at the current end of the lexer
                        // buffer, lexsize.
                        element.start = lexer.lexsize;
                        element.end   = lexer.lexsize;
                        Node.insertNodeAtEnd(node, element);
                        continue;
                    }

                    // An hr inside a heading is reported. hr end tags are discarded.
                    if (node.tag == tt.tagHr)
                    {
                        if (node.type != Node.StartTag &&
                            node.type != Node.StartEndTag)
                        {
                            Report.warning(lexer, element, node, Report.DISCARDING_UNEXPECTED);
                            continue;
                        }

                        Report.warning(lexer, element, node, Report.TAG_NOT_ALLOWED_IN);

                        /* insert hr before heading if heading is empty */
                        if (element.content == null)
                        {
                            // In an empty heading the hr is placed before the heading, and parsing
                            // of the heading continues.
                            Node.insertNodeBeforeElement(element, node);
                            continue;
                        }

                        /* split heading and insert hr before 2nd part */
                        Node.insertNodeAfterElement(element, node);

                        if (!((mode & Lexer.Preformatted) != 0))
                            Node.trimSpaces(lexer, element);

                        // Otherwise the heading is split around the hr: h1 a hr b gives h1 a, hr,
                        // h1 b. The clone holds the content that follows.
                        element = lexer.cloneNode(element);
                        element.start = lexer.lexsize;
                        element.end   = lexer.lexsize;
                        Node.insertNodeAfterElement(node, element);
                        continue;
                    }
                }

                if (element.tag == tt.tagDt)
                {
                    // An hr inside a dt is placed in an inferred dd.
                    if (node.tag == tt.tagHr)
                    {
                        Node dd;

                        if (node.type != Node.StartTag &&
                            node.type != Node.StartEndTag)
                        {
                            Report.warning(lexer, element, node, Report.DISCARDING_UNEXPECTED);
                            continue;
                        }

                        Report.warning(lexer, element, node, Report.TAG_NOT_ALLOWED_IN);
                        // The dd is inferred once per hr and holds only that hr.
                        dd = lexer.inferredTag("dd");

                        /* insert hr within dd before dt if dt is empty */
                        if (element.content == null)
                        {
                            // If the dt is empty, the dd holding the hr goes before the dt.
                            Node.insertNodeBeforeElement(element, dd);
                            Node.insertNodeAtEnd(dd, node);
                            continue;
                        }

                        /* split dt and insert hr within dd before 2nd part */
                        Node.insertNodeAfterElement(element, dd);
                        Node.insertNodeAtEnd(dd, node);

                        if (!((mode & Lexer.Preformatted) != 0))
                            Node.trimSpaces(lexer, element);

                        // Otherwise the dt is split: the first part, then the dd holding the hr,
                        // then a cloned dt that receives the content that follows.
                        element = lexer.cloneNode(element);
                        element.start = lexer.lexsize;
                        element.end   = lexer.lexsize;
                        Node.insertNodeAfterElement(dd, element);
                        continue;
                    }
                }


                /* 
                  if this is the end tag for an ancestor element
                  then infer end tag for this element
                */
                if (node.type == Node.EndTag)
                {
                    // An end tag that matches any ancestor closes this element implicitly, and the
                    // token is pushed back for that ancestor. An end tag matching no ancestor
                    // falls through to the checks below.
                    for (parent = element.parent;
                            parent != null; parent = parent.parent)
                    {
                        if (node.tag == parent.tag)
                        {
                            // No warning is given for elements whose end tag is optional (CM_OPT),
                            // or for elements the parser inferred itself.
                            if (!((element.tag.model & Dict.CM_OPT) != 0) &&
                                !element.implicit)
                                Report.warning(lexer, element, node, Report.MISSING_ENDTAG_BEFORE);

                            // An a has to be popped explicitly here: its end-tag path above does
                            // not pop it.
                            if (element.tag == tt.tagA)
                                lexer.popInline(element);

                            lexer.ungetToken();

                            if (!((mode & Lexer.Preformatted) != 0))
                                Node.trimSpaces(lexer, element);

                            Node.trimEmptyElement(lexer, element);
                            return;
                        }
                    }
                }

                /* block level tags end this element */
                if (!((node.tag.model & Dict.CM_INLINE) != 0))
                {
                    // Block end tags that match no ancestor are discarded; they do not close this
                    // element.
                    if (node.type != Node.StartTag)
                    {
                        Report.warning(lexer, element, node, Report.DISCARDING_UNEXPECTED);
                        continue;
                    }

                    // A block start tag closes this inline element. The warning is skipped when
                    // the element's end tag is optional.
                    if (!((element.tag.model & Dict.CM_OPT) != 0))
                        Report.warning(lexer, element, node, Report.MISSING_ENDTAG_BEFORE);

                    // Head-only non-block tags are moved into head, and the inline element
                    // continues.
                    if ((node.tag.model & Dict.CM_HEAD) != 0 &&
                        !((node.tag.model & Dict.CM_BLOCK) != 0))
                    {
                        moveToHead(lexer, element, node);
                        continue;
                    }

                    /*
                       prevent anchors from propagating into block tags
                       except for headings h1 to h6
                    */
                    if (element.tag == tt.tagA)
                    {
                        // An a is popped before a non-heading block so it is not re-opened inside
                        // the block. Before a heading, an empty a is removed outright. An a with
                        // content stays on the stack.
                        if (node.tag != null &&
                            !((node.tag.model & Dict.CM_HEADING) != 0))
                            lexer.popInline(element);
                        else if (!(element.content != null))
                        {
                            Node.discardElement(element);
                            lexer.ungetToken();
                            return;
                        }
                    }

                    // The block token is pushed back for the enclosing block parser, and this
                    // element ends.
                    lexer.ungetToken();

                    if (!((mode & Lexer.Preformatted) != 0))
                        Node.trimSpaces(lexer, element);

                    Node.trimEmptyElement(lexer, element);
                    return;
                }

                /* parse inline element */
                if (node.type == Node.StartTag || node.type == Node.StartEndTag)
                {
                    // Inline children are appended and parsed in the current mode, so preformatted
                    // mode carries into nested inline elements.
                    if (node.implicit)
                        Report.warning(lexer, element, node, Report.INSERTING_TAG);

                    /* trim white space before <br> */
                    if (node.tag == tt.tagBr)
                        Node.trimSpaces(lexer, element);
            
                    Node.insertNodeAtEnd(element, node);
                    parseTag(lexer, node, mode);
                    continue;
                }

                /* discard unexpected tags */
                Report.warning(lexer, element, node, Report.DISCARDING_UNEXPECTED);
            }

            // At end of input, elements with a required end tag get a missing-end-tag warning.
            // Empty ones are removed by trimEmptyElement.
            if (!((element.tag.model & Dict.CM_OPT) != 0))
                Report.warning(lexer, element, node, Report.MISSING_ENDTAG_FOR);

            Node.trimEmptyElement(lexer, element);
        }
    };

    /**
     * Parses list content. It accepts li children, infers an li for other content unless block
     * tags are excluded, handles ancestor end tags, and renames lists flagged CM_OBSOLETE to ul on
     * close.
     */
    public static class ParseList implements Parser {

        public void parse( Lexer lexer, Node list, short mode )
        {
            Node node;
            Node parent;
            TagTable tt = lexer.configuration.tt;

            if ((list.tag.model & Dict.CM_EMPTY) != 0)
                return;

            lexer.insert = -1;  /* defer implicit inline start tags */

            while (true)
            {
                node = lexer.getToken(Lexer.IgnoreWhitespace);
                if (node == null) break;

                // A list tag flagged CM_OBSOLETE is renamed to ul when the list closes, on this
                // path, the ancestor-end path and the end-of-input path.
                if (node.tag == list.tag && node.type == Node.EndTag)
                {
                    if ((list.tag.model & Dict.CM_OBSOLETE) != 0)
                        Node.coerceNode(lexer, list, tt.tagUl);

                    list.closed = true;
                    Node.trimEmptyElement(lexer, list);
                    return;
                }

                /* deal with comments etc. */
                if (Node.insertMisc(list, node))
                    continue;

                // Unknown tags are dropped. Text passes on and is later wrapped in an inferred li.
                if (node.type != Node.TextNode && node.tag == null)
                {
                    Report.warning(lexer, list, node, Report.DISCARDING_UNEXPECTED);
                    continue;
                }

                /* 
                  if this is the end tag for an ancestor element
                  then infer end tag for this element
                */
                if (node.type == Node.EndTag)
                {
                    // A form end tag inside a list sets badForm and is dropped, so it does not
                    // close the list.
                    if (node.tag == tt.tagForm)
                    {
                        lexer.badForm = 1;
                        Report.warning(lexer, list, node, Report.DISCARDING_UNEXPECTED);
                        continue;
                    }

                    // Inline end tags inside a list are popped from the inline stack and
                    // discarded.
                    if (node.tag != null && (node.tag.model & Dict.CM_INLINE) != 0)
                    {
                        Report.warning(lexer, list, node, Report.DISCARDING_UNEXPECTED);
                        lexer.popInline(node);
                        continue;
                    }

                    // The end tag of an ancestor closes the list, and the token is pushed back.
                    // Other end tags are discarded after the loop.
                    for (parent = list.parent;
                            parent != null; parent = parent.parent)
                    {
                        if (node.tag == parent.tag)
                        {
                            Report.warning(lexer, list, node, Report.MISSING_ENDTAG_BEFORE);
                            lexer.ungetToken();

                            if ((list.tag.model & Dict.CM_OBSOLETE) != 0)
                                Node.coerceNode(lexer, list, tt.tagUl);

                            Node.trimEmptyElement(lexer, list);
                            return;
                        }
                    }

                    Report.warning(lexer, list, node, Report.DISCARDING_UNEXPECTED);
                    continue;
                }

                if (node.tag != tt.tagLi)
                {
                    // Non-li content is pushed back. Either the list ends, or an li is inferred to
                    // hold the content.
                    lexer.ungetToken();

                    if (node.tag != null &&
                        (node.tag.model & Dict.CM_BLOCK) != 0 &&
                        lexer.excludeBlocks)
                    {
                        // With excludeBlocks set, which body sets when it infers this list for a
                        // stray li, a block start tag ends the list. That keeps a following p
                        // outside the list.
                        Report.warning(lexer, list, node, Report.MISSING_ENDTAG_BEFORE);
                        Node.trimEmptyElement(lexer, list);
                        return;
                    }

                    // The inferred li gets the style list-style: none. For example a ul holding
                    // bare text becomes a ul with one such li containing the text.
                    node = lexer.inferredTag("li");
                    node.addAttribute("style", "list-style: none");
                    Report.warning(lexer, list, node, Report.MISSING_STARTTAG);
                }

                /* node should be <LI> */
                Node.insertNodeAtEnd(list, node);
                // li content is parsed in IgnoreWhitespace mode. ParseBlock switches to
                // MixedContent once text appears.
                parseTag(lexer, node, Lexer.IgnoreWhitespace);
            }

            if ((list.tag.model & Dict.CM_OBSOLETE) != 0)
                Node.coerceNode(lexer, list, tt.tagUl);

            // End of input without the list end tag. node is null here.
            Report.warning(lexer, list, node, Report.MISSING_ENDTAG_FOR);
            Node.trimEmptyElement(lexer, list);
        }

    };

    /**
     * Parses dl content. It infers dt for text and dd for other content, splits the list around
     * center, and ends at an ancestor's end tag or at a tag that is neither block nor inline.
     */
    public static class ParseDefList implements Parser {

        public void parse( Lexer lexer, Node list, short mode )
        {
            Node node, parent;
            TagTable tt = lexer.configuration.tt;

            if ((list.tag.model & Dict.CM_EMPTY) != 0)
                return;

            lexer.insert = -1;  /* defer implicit inline start tags */

            while (true)
            {
                node = lexer.getToken(Lexer.IgnoreWhitespace);
                if (node == null) break;
                if (node.tag == list.tag && node.type == Node.EndTag)
                {
                    list.closed = true;
                    Node.trimEmptyElement(lexer, list);
                    return;
                }

                /* deal with comments etc. */
                if (Node.insertMisc(list, node))
                    continue;

                // Bare text in a dl is pushed back, and a dt is inferred. The dt then flows
                // through the checks below and is inserted.
                if (node.type == Node.TextNode)
                {
                    lexer.ungetToken();
                    node = lexer.inferredTag( "dt");
                    Report.warning(lexer, list, node, Report.MISSING_STARTTAG);
                }

                if (node.tag == null)
                {
                    Report.warning(lexer, list, node, Report.DISCARDING_UNEXPECTED);
                    continue;
                }

                /* 
                  if this is the end tag for an ancestor element
                  then infer end tag for this element
                */
                if (node.type == Node.EndTag)
                {
                    // A form end tag sets badForm and is dropped.
                    if (node.tag == tt.tagForm)
                    {
                        lexer.badForm = 1;
                        Report.warning(lexer, list, node, Report.DISCARDING_UNEXPECTED);
                        continue;
                    }

                    // The end tag of an ancestor closes the dl, and the token is pushed back.
                    // Other end tags continue to the checks below.
                    for (parent = list.parent;
                            parent != null; parent = parent.parent)
                    {
                        if (node.tag == parent.tag)
                        {
                            Report.warning(lexer, list, node, Report.MISSING_ENDTAG_BEFORE);

                            lexer.ungetToken();
                            Node.trimEmptyElement(lexer, list);
                            return;
                        }
                    }
                }

                /* center in a dt or a dl breaks the dl list in two */
                if (node.tag == tt.tagCenter)
                {
                    // center breaks the list in two: center goes after the dl, or replaces it when
                    // the dl is still empty. Its content is then parsed, and a new dl is inferred
                    // after it. list now refers to the new dl, so later dt and dd items and the dl
                    // end tag go there.
                    if (list.content != null)
                        Node.insertNodeAfterElement(list, node);
                    else /* trim empty dl list */
                    {
                        Node.insertNodeBeforeElement(list, node);
                        // An empty dl is removed from the tree once the center has been placed in
                        // front of it.
                        Node.discardElement(list);
                    }

                    /* and parse contents of center */
                    parseTag(lexer, node, mode);

                    /* now create a new dl element */
                    list = lexer.inferredTag("dl");
                    // The new inferred dl follows the center and becomes the target of the rest of
                    // this parse.
                    Node.insertNodeAfterElement(node, list);
                    continue;
                }

                // Content other than dt or dd is pushed back. The list then either ends or
                // receives an inferred dd.
                if (!(node.tag == tt.tagDt || node.tag == tt.tagDd))
                {
                    lexer.ungetToken();

                    // Tags that are neither block nor inline, such as table parts, end the dl with
                    // a warning.
                    if (!((node.tag.model & (Dict.CM_BLOCK | Dict.CM_INLINE)) != 0))
                    {
                        Report.warning(lexer, list, node, Report.TAG_NOT_ALLOWED_IN);
                        Node.trimEmptyElement(lexer, list);
                        return;
                    }

                    /* if DD appeared directly in BODY then exclude blocks */
                    if (!((node.tag.model & Dict.CM_INLINE) != 0) && lexer.excludeBlocks)
                    {
                        // Blocks end the list when excludeBlocks is set, which body sets when it
                        // infers a dl for a stray dd.
                        Node.trimEmptyElement(lexer, list);
                        return;
                    }

                    // Other content gets an inferred dd. For example a p directly inside dl
                    // becomes a dd containing the p.
                    node = lexer.inferredTag( "dd");
                    Report.warning(lexer, list, node, Report.MISSING_STARTTAG);
                }

                // dt and dd end tags reaching here are discarded.
                if (node.type == Node.EndTag)
                {
                    Report.warning(lexer, list, node, Report.DISCARDING_UNEXPECTED);
                    continue;
                }
        
                /* node should be <DT> or <DD>*/
                Node.insertNodeAtEnd(list, node);
                // dt and dd are parsed in IgnoreWhitespace mode.
                parseTag(lexer, node, Lexer.IgnoreWhitespace);
            }

            // End of input. node is null here.
            Report.warning(lexer, list, node, Report.MISSING_ENDTAG_FOR);
            Node.trimEmptyElement(lexer, list);
        }

    };

    /**
     * Parses preformatted content. It keeps whitespace, strips one leading newline, maps p to br,
     * and splits the pre around block tags so preformatting resumes after them.
     */
    public static class ParsePre implements Parser {

        public void parse( Lexer lexer, Node pre, short mode )
        {
            Node node, parent;
            TagTable tt = lexer.configuration.tt;

            if ((pre.tag.model & Dict.CM_EMPTY) != 0)
                return;

            // Elements flagged CM_OBSOLETE that use this parser are renamed to pre before their
            // content is read.
            if ((pre.tag.model & Dict.CM_OBSOLETE) != 0)
                Node.coerceNode(lexer, pre, tt.tagPre);

            lexer.inlineDup( null); /* tell lexer to insert inlines if needed */

            while (true)
            {
                // Preformatted mode keeps spaces and newlines in text nodes as written.
                node = lexer.getToken(Lexer.Preformatted);
                if (node == null) break;
                // On its own end tag the pre is trimmed, closed and removed if empty.
                if (node.tag == pre.tag && node.type == Node.EndTag)
                {
                    Node.trimSpaces(lexer, pre);
                    pre.closed = true;
                    Node.trimEmptyElement(lexer, pre);
                    return;
                }

                // html start tags are reported and dropped. html end tags are dropped silently.
                if (node.tag == tt.tagHtml)
                {
                    if (node.type == Node.StartTag || node.type == Node.StartEndTag)
                        Report.warning(lexer, pre, node, Report.DISCARDING_UNEXPECTED);

                    continue;
                }

                if (node.type == Node.TextNode)
                {
                    /* if first check for inital newline */
                    if (pre.content == null)
                    {
                        // A newline right after the pre start tag is dropped. For example a pre
                        // whose text is a newline followed by abc keeps only abc, and a pre
                        // containing just a newline gets no text node.
                        if (node.textarray[node.start] == (byte)'\n')
                            ++node.start;

                        if (node.start >= node.end)
                        {
                            continue;
                        }
                    }

                    // Later text nodes are appended unchanged, including leading newlines.
                    Node.insertNodeAtEnd(pre, node);
                    continue;
                }

                /* deal with comments etc. */
                if (Node.insertMisc(pre, node))
                    continue;

                /* discard unknown  and PARAM tags */
                if (node.tag == null || node.tag == tt.tagParam)
                {
                    // Unknown tags and param tags are dropped.
                    Report.warning(lexer, pre, node, Report.DISCARDING_UNEXPECTED);
                    continue;
                }

                // A p start tag inside pre becomes a br after trailing spaces are trimmed. A p end
                // tag is discarded.
                if (node.tag == tt.tagP)
                {
                    if (node.type == Node.StartTag)
                    {
                        // The warning records that a br replaced the p.
                        Report.warning(lexer, pre, node, Report.USING_BR_INPLACE_OF);

                        /* trim white space before <p> in <pre>*/
                        Node.trimSpaces(lexer, pre);
            
                        /* coerce both <p> and </p> to <br> */
                        Node.coerceNode(lexer, node, tt.tagBr);
                        Node.insertNodeAtEnd(pre, node);
                    }
                    else
                    {
                        Report.warning(lexer, pre, node, Report.DISCARDING_UNEXPECTED);
                    }
                    continue;
                }

                // Head-only non-block tags are moved into head.
                if ((node.tag.model & Dict.CM_HEAD) != 0 && !((node.tag.model & Dict.CM_BLOCK) != 0))
                {
                    moveToHead(lexer, pre, node);
                    continue;
                }

                /* 
                  if this is the end tag for an ancestor element
                  then infer end tag for this element
                */
                if (node.type == Node.EndTag)
                {
                    // A form end tag sets badForm and is dropped.
                    if (node.tag == tt.tagForm)
                    {
                        lexer.badForm = 1;
                        Report.warning(lexer, pre, node, Report.DISCARDING_UNEXPECTED);
                        continue;
                    }

                    // The end tag of an ancestor closes the pre, and the token is pushed back.
                    for (parent = pre.parent;
                            parent != null; parent = parent.parent)
                    {
                        if (node.tag == parent.tag)
                        {
                            Report.warning(lexer, pre, node, Report.MISSING_ENDTAG_BEFORE);

                            lexer.ungetToken();
                            Node.trimSpaces(lexer, pre);
                            Node.trimEmptyElement(lexer, pre);
                            return;
                        }
                    }
                }

                /* what about head content, HEAD, BODY tags etc? */
                if (!((node.tag.model & Dict.CM_INLINE) != 0))
                {
                    // A block start tag splits the pre. The block, or an inferred ul, dl or table
                    // around it, goes after the pre, and a new inferred pre follows it. For
                    // example pre a, then h1 b with its end tag, then c gives pre a, h1 b, pre c.
                    if (node.type != Node.StartTag)
                    {
                        Report.warning(lexer, pre, node, Report.DISCARDING_UNEXPECTED);
                        continue;
                    }
 
                    Report.warning(lexer, pre, node, Report.MISSING_ENDTAG_BEFORE);
                    // excludeBlocks stays set while the block is parsed and is cleared afterwards,
                    // so an inferred list ends at the next block tag.
                    lexer.excludeBlocks = true;

                    /* check if we need to infer a container */
                    if ((node.tag.model & Dict.CM_LIST) != 0)
                    {
                        lexer.ungetToken();
                        node = lexer.inferredTag( "ul");
                        Node.addClass(node, "noindent");
                    }
                    else if ((node.tag.model & Dict.CM_DEFLIST) != 0)
                    {
                        lexer.ungetToken();
                        node = lexer.inferredTag( "dl");
                    }
                    else if ((node.tag.model & Dict.CM_TABLE) != 0)
                    {
                        lexer.ungetToken();
                        node = lexer.inferredTag( "table");
                    }

                    // Both new nodes are placed before the block is parsed, so its content lands
                    // in the right place.
                    Node.insertNodeAfterElement(pre, node);
                    // pre now refers to the new inferred pre, so text after the block and the pre
                    // end tag apply to it.
                    pre = lexer.inferredTag( "pre");
                    Node.insertNodeAfterElement(node, pre);
                    // The block is parsed in IgnoreWhitespace mode. For inferred containers, the
                    // pushed-back token is the first thing read.
                    parseTag(lexer, node, Lexer.IgnoreWhitespace);
                    lexer.excludeBlocks = false;
                    continue;
                }
                /*
                if (!((node.tag.model & Dict.CM_INLINE) != 0))
                {
                    Report.warning(lexer, pre, node, Report.MISSING_ENDTAG_BEFORE);
                    lexer.ungetToken();
                    return;
                }
                */
                if (node.type == Node.StartTag || node.type == Node.StartEndTag)
                {
                    /* trim white space before <br> */
                    if (node.tag == tt.tagBr)
                        Node.trimSpaces(lexer, pre);
            
                    // Inline children are parsed in Preformatted mode, so whitespace inside them
                    // is kept too.
                    Node.insertNodeAtEnd(pre, node);
                    parseTag(lexer, node, Lexer.Preformatted);
                    continue;
                }

                /* discard unexpected tags */
                Report.warning(lexer, pre, node, Report.DISCARDING_UNEXPECTED);
            }

            // End of input. node is null here. The pre is removed if still empty.
            Report.warning(lexer, pre, node, Report.MISSING_ENDTAG_FOR);
            Node.trimEmptyElement(lexer, pre);
        }

    };

    /**
     * Parses block elements such as div, li, dd, td and blockquote. It re-opens pending inline
     * emphasis, manages a private inline-stack context for object-like elements, wraps text when
     * configured, and closes at ancestor end tags or at list, table and block tags that cannot
     * nest here.
     */
    public static class ParseBlock implements Parser {

        public void parse( Lexer lexer, Node element, short mode )
        /*
           element is node created by the lexer
           upon seeing the start tag, or by the
           parser when the start tag is inferred
        */
        {
            Node node, parent;
            boolean checkstack;
            // Holds the caller's inline-stack base for object-like elements. It is restored on
            // each exit path for them.
            int istackbase = 0;
            TagTable tt = lexer.configuration.tt;

            // Starts true so the first text or inline element in the block can re-open pending
            // emphasis.
            checkstack = true;

            if ((element.tag.model & Dict.CM_EMPTY) != 0)
                return;

            // A form nested in a form is reported, but still parsed as a child.
            if (element.tag == tt.tagForm && element.isDescendantOf(tt.tagForm))
                Report.warning(lexer, element, null, Report.ILLEGAL_NESTING);

            /*
             InlineDup() asks the lexer to insert inline emphasis tags
             currently pushed on the istack, but take care to avoid
             propagating inline emphasis inside OBJECT or APPLET.
             For these elements a fresh inline stack context is created
             and disposed of upon reaching the end of the element.
             They thus behave like table cells in this respect.
            */
            if ((element.tag.model & Dict.CM_OBJECT) != 0)
            {
                // Object-like elements (CM_OBJECT) raise the inline-stack base to the current
                // stack size, so emphasis opened outside is not re-opened inside them. Entries
                // pushed inside are popped when they close.
                istackbase = lexer.istackbase;
                lexer.istackbase = lexer.istack.size();
            }

            // Blocks without mixed content re-open pending inline emphasis right away.
            if (!((element.tag.model & Dict.CM_MIXED) != 0))
                lexer.inlineDup( null);

            // The mode argument is overwritten; reading starts in IgnoreWhitespace mode.
            mode = Lexer.IgnoreWhitespace;

            while (true)
            {
                node = lexer.getToken(mode /*Lexer.MixedContent*/);
                if (node == null) break;
                /* end tag for this element */
                if (node.type == Node.EndTag && node.tag != null &&
                    (node.tag == element.tag || element.was == node.tag))
                {

                    // The end tag matches either the current tag or the tag the element had before
                    // coercion, held in element.was. Object-like elements pop their own stack
                    // entries and restore the saved base before closing.
                    if ((element.tag.model & Dict.CM_OBJECT) != 0)
                    {
                        /* pop inline stack */
                        while (lexer.istack.size() > lexer.istackbase)
                            lexer.popInline( null);
                        lexer.istackbase = istackbase;
                    }

                    element.closed = true;
                    Node.trimSpaces(lexer, element);
                    Node.trimEmptyElement(lexer, element);
                    return;
                }

                // html, head and body tokens are dropped. Only start and self-closing forms warn.
                if (node.tag == tt.tagHtml ||
                    node.tag == tt.tagHead ||
                    node.tag == tt.tagBody)
                {
                    if (node.type == Node.StartTag || node.type == Node.StartEndTag)
                        Report.warning(lexer, element, node, Report.DISCARDING_UNEXPECTED);

                    continue;
                }

                if (node.type == Node.EndTag)
                {
                    // Unknown end tags are discarded.
                    if (node.tag == null)
                    {
                        Report.warning(lexer, element, node, Report.DISCARDING_UNEXPECTED);

                        continue;
                    }
                    else if (node.tag == tt.tagBr)
                        node.type = Node.StartTag;
                    else if (node.tag == tt.tagP)
                    {
                        // An end tag for p in a block becomes two br elements. The coerced token
                        // is appended, and an inferred br falls through to the start-tag handling
                        // below.
                        Node.coerceNode(lexer, node, tt.tagBr);
                        Node.insertNodeAtEnd(element, node);
                        node = lexer.inferredTag("br");
                    }
                    else
                    {
                        /* 
                          if this is the end tag for an ancestor element
                          then infer end tag for this element
                        */
                        for (parent = element.parent;
                                parent != null; parent = parent.parent)
                        {
                            // The end tag of an ancestor closes this block, and the token is
                            // pushed back. A warning is given unless the end tag is optional.
                            if (node.tag == parent.tag)
                            {
                                if (!((element.tag.model & Dict.CM_OPT) != 0))
                                    Report.warning(lexer, element, node, Report.MISSING_ENDTAG_BEFORE);

                                lexer.ungetToken();

                                if ((element.tag.model & Dict.CM_OBJECT) != 0)
                                {
                                    /* pop inline stack */
                                    while (lexer.istack.size() > lexer.istackbase)
                                        lexer.popInline( null);
                                    lexer.istackbase = istackbase;
                                }

                                Node.trimSpaces(lexer, element);
                                Node.trimEmptyElement(lexer, element);
                                return;
                            }
                        }
                        /* special case </tr> etc. for stuff moved in front of table */
                        if (lexer.exiled
                                    && node.tag.model != 0
                                    && (node.tag.model & Dict.CM_TABLE) != 0)
                        {
                            // While exiled is set, a table-group end tag ends content that was
                            // moved before a table. It is pushed back for the table parsers.
                            lexer.ungetToken();
                            Node.trimSpaces(lexer, element);
                            Node.trimEmptyElement(lexer, element);
                            return;
                        }
                    }
                }

                /* mixed content model permits text */
                if (node.type == Node.TextNode)
                {
                    boolean iswhitenode = false;

                    // Whitespace here means a single-byte text node whose byte is a space.
                    if (node.type == Node.TextNode &&
                           node.end <= node.start + 1 &&
                           lexer.lexbuf[node.start] == (byte)' ')
                        iswhitenode = true;

                    // With EncloseBlockText set, non-whitespace text is pushed back and wrapped in
                    // an inferred p parsed in MixedContent mode.
                    if (lexer.configuration.EncloseBlockText && !iswhitenode)
                    {
                        lexer.ungetToken();
                        node = lexer.inferredTag("p");
                        Node.insertNodeAtEnd(element, node);
                        parseTag(lexer, node, Lexer.MixedContent);
                        continue;
                    }

                    if (checkstack)
                    {
                        checkstack = false;

                        // Only blocks without mixed content ask inlineDup to re-open emphasis
                        // before the first text. A positive result skips inserting this text node
                        // here.
                        if (!((element.tag.model & Dict.CM_MIXED) != 0))
                        {
                            if (lexer.inlineDup( node) > 0)
                                continue;
                        }
                    }

                    // Text is appended and the mode becomes MixedContent, so later spaces are kept
                    // as separators.
                    Node.insertNodeAtEnd(element, node);
                    mode = Lexer.MixedContent;
                    /*
                      HTML4 strict doesn't allow mixed content for
                      elements with %block; as their content model
                    */
                    lexer.versions &= ~Dict.VERS_HTML40_STRICT;
                    continue;
                }

                if (Node.insertMisc(element, node))
                    continue;

                /* allow PARAM elements? */
                if (node.tag == tt.tagParam)
                {
                    // param is kept only inside elements flagged CM_PARAM, and only as a start or
                    // self-closing tag.
                    if (((element.tag.model & Dict.CM_PARAM) != 0) &&
                            (node.type == Node.StartTag || node.type == Node.StartEndTag))
                    {
                        Node.insertNodeAtEnd(element, node);
                        continue;
                    }

                    /* otherwise discard it */
                    Report.warning(lexer, element, node, Report.DISCARDING_UNEXPECTED);
                    continue;
                }

                /* allow AREA elements? */
                if (node.tag == tt.tagArea)
                {
                    // area is kept only directly inside map.
                    if ((element.tag == tt.tagMap) &&
                            (node.type == Node.StartTag || node.type == Node.StartEndTag))
                    {
                        Node.insertNodeAtEnd(element, node);
                        continue;
                    }

                    /* otherwise discard it */
                    Report.warning(lexer, element, node, Report.DISCARDING_UNEXPECTED);
                    continue;
                }

                /* ignore unknown start/end tags */
                if (node.tag == null)
                {
                    // Unknown tags are dropped.
                    Report.warning(lexer, element, node, Report.DISCARDING_UNEXPECTED);
                    continue;
                }

                /*
                  Allow Dict.CM_INLINE elements here.

                  Allow Dict.CM_BLOCK elements here unless
                  lexer.excludeBlocks is yes.

                  LI and DD are special cased.

                  Otherwise infer end tag for this element.
                */

                if (!((node.tag.model & Dict.CM_INLINE) != 0))
                {
                    // Non-inline end tags that match no ancestor are discarded.
                    if (node.type != Node.StartTag && node.type != Node.StartEndTag)
                    {
                        Report.warning(lexer, element, node, Report.DISCARDING_UNEXPECTED);
                        continue;
                    }

                    // Table cells do not close for head, list or block content. Head tags move to
                    // head, and list items get an inferred container.
                    if (element.tag == tt.tagTd || element.tag == tt.tagTh)
                    {
                        /* if parent is a table cell, avoid inferring the end of the cell */

                        if ((node.tag.model & Dict.CM_HEAD) != 0)
                        {
                            moveToHead(lexer, element, node);
                            continue;
                        }

                        // A list item in a cell gets an inferred ul with class noindent.
                        // excludeBlocks is set so the list ends at the next block.
                        if ((node.tag.model & Dict.CM_LIST) != 0)
                        {
                            lexer.ungetToken();
                            node = lexer.inferredTag( "ul");
                            Node.addClass(node, "noindent");
                            lexer.excludeBlocks = true;
                        }
                        else if ((node.tag.model & Dict.CM_DEFLIST) != 0)
                        {
                            lexer.ungetToken();
                            node = lexer.inferredTag( "dl");
                            lexer.excludeBlocks = true;
                        }

                        /* infer end of current table cell */
                        if (!((node.tag.model & Dict.CM_BLOCK) != 0))
                        {
                            // Non-block tags such as another td or tr end the current cell, and
                            // the token is pushed back for ParseRow. For example td a, td b gives
                            // two sibling cells.
                            lexer.ungetToken();
                            Node.trimSpaces(lexer, element);
                            Node.trimEmptyElement(lexer, element);
                            return;
                        }
                    }
                    else if ((node.tag.model & Dict.CM_BLOCK) != 0)
                    {
                        // With excludeBlocks set, a block start tag ends this element. Inside an
                        // li of an inferred list, a p ends the li, and ParseList then ends the
                        // list.
                        if (lexer.excludeBlocks)
                        {
                            if (!((element.tag.model & Dict.CM_OPT) != 0))
                                Report.warning(lexer, element, node, Report.MISSING_ENDTAG_BEFORE);

                            lexer.ungetToken();

                            // For object-like elements the saved stack base is restored before
                            // returning.
                            if ((element.tag.model & Dict.CM_OBJECT) != 0)
                                lexer.istackbase = istackbase;

                            Node.trimSpaces(lexer, element);
                            Node.trimEmptyElement(lexer, element);
                            return;
                        }
                    }
                    else /* things like list items */
                    {
                        // Other non-inline, non-block tags, such as list items and table parts,
                        // end or restructure this element. A warning is given unless the end tag
                        // is optional or the element was inferred.
                        if (!((element.tag.model & Dict.CM_OPT) != 0) && !element.implicit)
                            Report.warning(lexer, element, node, Report.MISSING_ENDTAG_BEFORE);

                        if ((node.tag.model & Dict.CM_HEAD) != 0)
                        {
                            moveToHead(lexer, element, node);
                            continue;
                        }

                        // From here the token is always pushed back. Either this element ends, or
                        // an inferred container is created to receive it.
                        lexer.ungetToken();

                        if ((node.tag.model & Dict.CM_LIST) != 0)
                        {
                            // An li inside an element whose parent uses the list parser closes
                            // this element, so the list takes the new li as a sibling. For example
                            // li a, li b gives two items. Otherwise a ul is inferred.
                            if (element.parent != null && element.parent.tag != null &&
                                element.parent.tag.parser == getParseList())
                            {
                                Node.trimSpaces(lexer, element);
                                Node.trimEmptyElement(lexer, element);
                                return;
                            }

                            node = lexer.inferredTag("ul");
                            Node.addClass(node, "noindent");
                        }
                        else if ((node.tag.model & Dict.CM_DEFLIST) != 0)
                        {
                            // A dt or dd inside an element whose parent is a dl closes the
                            // element. Otherwise a dl is inferred.
                            if (element.parent.tag == tt.tagDl)
                            {
                                Node.trimSpaces(lexer, element);
                                Node.trimEmptyElement(lexer, element);
                                return;
                            }

                            node = lexer.inferredTag("dl");
                        }
                        else if ((node.tag.model & Dict.CM_TABLE) != 0 ||
                                 (node.tag.model & Dict.CM_ROW) != 0)
                        {
                            // Table parts inside a block get an inferred table.
                            node = lexer.inferredTag("table");
                        }
                        else if ((element.tag.model & Dict.CM_OBJECT) != 0)
                        {
                            /* pop inline stack */
                            while (lexer.istack.size() > lexer.istackbase)
                                lexer.popInline( null);
                            // For object-like elements, entries pushed inside are popped and the
                            // base is restored before closing.
                            lexer.istackbase = istackbase;
                            Node.trimSpaces(lexer, element);
                            Node.trimEmptyElement(lexer, element);
                            return;

                        }
                        else
                        {
                            // Any other tag of this group ends the element.
                            Node.trimSpaces(lexer, element);
                            Node.trimEmptyElement(lexer, element);
                            return;
                        }
                    }
                }

                /* parse known element */
                if (node.type == Node.StartTag || node.type == Node.StartEndTag)
                {
                    // Inline start tags re-open pending emphasis once per block run. A positive
                    // inlineDup result skips inserting this element here.
                    if ((node.tag.model & Dict.CM_INLINE) != 0)
                    {
                        if (checkstack && !node.implicit)
                        {
                            checkstack = false;

                            if (lexer.inlineDup( node) > 0)
                                continue;
                        }

                        mode = Lexer.MixedContent;
                    }
                    else
                    {
                        // A block child resets checkstack and whitespace mode, so text after it
                        // starts a fresh inline run.
                        checkstack = true;
                        mode = Lexer.IgnoreWhitespace;
                    }

                    /* trim white space before <br> */
                    if (node.tag == tt.tagBr)
                        Node.trimSpaces(lexer, element);

                    // The child is appended before being parsed, so moveToHead and the splitting
                    // logic in nested parsers can see its position.
                    Node.insertNodeAtEnd(element, node);
            
                    if (node.implicit)
                        Report.warning(lexer, element, node, Report.INSERTING_TAG);

                    // Children are parsed in IgnoreWhitespace mode. The mode variable only affects
                    // this loop's own getToken calls.
                    parseTag(lexer, node, Lexer.IgnoreWhitespace /*Lexer.MixedContent*/);
                    continue;
                }

                /* discard unexpected tags */
                if (node.type == Node.EndTag)
                    lexer.popInline( node);  /* if inline end tag */

                // Anything left is discarded. Unmatched end tags were popped from the inline stack
                // just above.
                Report.warning(lexer, element, node, Report.DISCARDING_UNEXPECTED);
            }

            // End of input: a warning unless the end tag is optional. The inline stack is restored
            // for object-like elements, then the element is trimmed.
            if (!((element.tag.model & Dict.CM_OPT) != 0))
                Report.warning(lexer, element, node, Report.MISSING_ENDTAG_FOR);

            if ((element.tag.model & Dict.CM_OBJECT) != 0)
            {
                /* pop inline stack */
                while (lexer.istack.size() > lexer.istackbase)
                    lexer.popInline( null);
                lexer.istackbase = istackbase;
            }

            Node.trimSpaces(lexer, element);
            Node.trimEmptyElement(lexer, element);
        }

    };

    /**
     * Parses a table. It infers tr for stray cells, moves text and inline or block content in
     * front of the table, moves head content to head, and keeps its own inline-stack context.
     */
    public static class ParseTableTag implements Parser {

        public void parse( Lexer lexer, Node table, short mode )
        {
            Node node, parent;
            int istackbase;
            TagTable tt = lexer.configuration.tt;

            // deferDup is called before the table's own content is read.
            lexer.deferDup();
            // Raising istackbase to the current stack size means emphasis opened outside the table
            // is not re-opened in its cells. The saved base is restored on each exit.
            istackbase = lexer.istackbase;
            lexer.istackbase = lexer.istack.size();
    
            while (true)
            {
                node = lexer.getToken(Lexer.IgnoreWhitespace);
                if (node == null) break;
                // On the table end tag the base is restored, and an empty table is removed.
                if (node.tag == table.tag && node.type == Node.EndTag)
                {
                    lexer.istackbase = istackbase;
                    table.closed = true;
                    Node.trimEmptyElement(lexer, table);
                    return;
                }

                /* deal with comments etc. */
                if (Node.insertMisc(table, node))
                    continue;

                /* discard unknown tags */
                if (node.tag == null && node.type != Node.TextNode)
                {
                    // Unknown tags are dropped. Unknown-tag text passes on.
                    Report.warning(lexer, table, node, Report.DISCARDING_UNEXPECTED);
                    continue;
                }

                /* if TD or TH or text or inline or block then infer <TR> */

                if (node.type != Node.EndTag)
                {
                    // A td, th or nested table start gets an inferred tr ahead of it. The token is
                    // pushed back and read by ParseRow.
                    if (node.tag == tt.tagTd || 
                        node.tag == tt.tagTh || 
                        node.tag == tt.tagTable)
                    {
                        lexer.ungetToken();
                        node = lexer.inferredTag( "tr");
                        Report.warning(lexer, table, node, Report.MISSING_STARTTAG);
                    }
                    else if (node.type == Node.TextNode
                               || (node.tag.model & (Dict.CM_BLOCK | Dict.CM_INLINE)) != 0)
                    {
                        // Text, inline and block content is placed just before the table, not
                        // inside it. exiled marks the span during which such content is handled.
                        Node.insertNodeBeforeElement(table, node);
                        Report.warning(lexer, table, node, Report.TAG_NOT_ALLOWED_IN);
                        lexer.exiled = true;

                        /* AQ: TODO
                           Line 2040 of parser.c (13 Jan 2000) reads as follows:
                           if (!node->type == TextNode)
                           This will always evaluate to false.
                           This has been reported to Dave Raggett <dsr@w3.org>
                        */
                        //Should be?: if (!(node.type == Node.TextNode))
                        if (false)
                            parseTag(lexer, node, Lexer.IgnoreWhitespace);

                        lexer.exiled = false;
                        continue;
                    }
                    else if ((node.tag.model & Dict.CM_HEAD) != 0)
                    {
                        // Head-only start tags in a table are moved into head.
                        moveToHead(lexer, table, node);
                        continue;
                    }
                }

                /* 
                  if this is the end tag for an ancestor element
                  then infer end tag for this element
                */
                if (node.type == Node.EndTag)
                {
                    // A form end tag sets badForm and is dropped.
                    if (node.tag == tt.tagForm)
                    {
                        lexer.badForm = 1;
                        Report.warning(lexer, table, node, Report.DISCARDING_UNEXPECTED);
                        continue;
                    }

                    // Table-part end tags such as those for tr or td, arriving directly in the
                    // table, are discarded.
                    if (node.tag != null && (node.tag.model & (Dict.CM_TABLE|Dict.CM_ROW)) != 0)
                    {
                        Report.warning(lexer, table, node, Report.DISCARDING_UNEXPECTED);
                        continue;
                    }

                    // The end tag of an ancestor closes the table, and the token is pushed back
                    // after the stack base is restored.
                    for (parent = table.parent;
                            parent != null; parent = parent.parent)
                    {
                        if (node.tag == parent.tag)
                        {
                            Report.warning(lexer, table, node, Report.MISSING_ENDTAG_BEFORE);
                            lexer.ungetToken();
                            lexer.istackbase = istackbase;
                            Node.trimEmptyElement(lexer, table);
                            return;
                        }
                    }
                }

                // Any tag outside the table group ends the table with a warning. It is pushed back
                // for the parent.
                if (!((node.tag.model & Dict.CM_TABLE) != 0))
                {
                    lexer.ungetToken();
                    Report.warning(lexer, table, node, Report.TAG_NOT_ALLOWED_IN);
                    lexer.istackbase = istackbase;
                    Node.trimEmptyElement(lexer, table);
                    return;
                }

                // caption, colgroup, row groups and tr are appended and parsed in IgnoreWhitespace
                // mode.
                if (node.type == Node.StartTag || node.type == Node.StartEndTag)
                {
                    Node.insertNodeAtEnd(table, node);;
                    parseTag(lexer, node, Lexer.IgnoreWhitespace);
                    continue;
                }

                /* discard unexpected text nodes and end tags */
                Report.warning(lexer, table, node, Report.DISCARDING_UNEXPECTED);
            }

            // End of input: a warning, empty-table removal, then the base is restored.
            Report.warning(lexer, table, node, Report.MISSING_ENDTAG_FOR);
            Node.trimEmptyElement(lexer, table);
            lexer.istackbase = istackbase;
        }

    };

    /**
     * Parses a colgroup. It keeps only col children and ends silently, without trimming, at any
     * other content.
     */
    public static class ParseColGroup implements Parser {

        public void parse( Lexer lexer, Node colgroup, short mode )
        {
            Node node, parent;
            TagTable tt = lexer.configuration.tt;

            if ((colgroup.tag.model & Dict.CM_EMPTY) != 0)
                return;

            while (true)
            {
                node = lexer.getToken(Lexer.IgnoreWhitespace);
                if (node == null) break;
                // The matching end tag closes the colgroup and returns.
                if (node.tag == colgroup.tag && node.type == Node.EndTag)
                {
                    colgroup.closed = true;
                    return;
                }

                /* 
                  if this is the end tag for an ancestor element
                  then infer end tag for this element
                */
                if (node.type == Node.EndTag)
                {
                    // A form end tag sets badForm and is dropped.
                    if (node.tag == tt.tagForm)
                    {
                        lexer.badForm = 1;
                        Report.warning(lexer, colgroup, node, Report.DISCARDING_UNEXPECTED);
                        continue;
                    }

                    // The end tag of an ancestor, such as the table end tag, ends the colgroup and
                    // is pushed back.
                    for (parent = colgroup.parent;
                            parent != null; parent = parent.parent)
                    {

                        if (node.tag == parent.tag)
                        {
                            lexer.ungetToken();
                            return;
                        }
                    }
                }

                // Text ends the colgroup. It is pushed back for ParseTableTag, which moves it
                // before the table.
                if (node.type == Node.TextNode)
                {
                    lexer.ungetToken();
                    return;
                }

                /* deal with comments etc. */
                if (Node.insertMisc(colgroup, node))
                    continue;

                /* discard unknown tags */
                if (node.tag == null)
                {
                    Report.warning(lexer, colgroup, node, Report.DISCARDING_UNEXPECTED);
                    continue;
                }

                // Any known tag other than col ends the colgroup. For example a tr after col tags
                // is pushed back for the table.
                if (node.tag != tt.tagCol)
                {
                    lexer.ungetToken();
                    return;
                }

                // col end tags are discarded.
                if (node.type == Node.EndTag)
                {
                    Report.warning(lexer, colgroup, node, Report.DISCARDING_UNEXPECTED);
                    continue;
                }
        
                /* node should be <COL> */
                Node.insertNodeAtEnd(colgroup, node);
                // col is empty, so parseTag returns without reading content.
                parseTag(lexer, node, Lexer.IgnoreWhitespace);
            }
        }

    };

    /**
     * Parses thead, tbody and tfoot. It infers tr for cells and other content, moves stray content
     * before the table and head content to head, and ends at the next row group or an ancestor's
     * end tag.
     */
    public static class ParseRowGroup implements Parser {

        public void parse( Lexer lexer, Node rowgroup, short mode )
        {
            Node node, parent;
            TagTable tt = lexer.configuration.tt;

            if ((rowgroup.tag.model & Dict.CM_EMPTY) != 0)
                return;

            while (true)
            {
                node = lexer.getToken(Lexer.IgnoreWhitespace);
                if (node == null) break;
                // The same row-group tag ends this group. An end tag closes it; a start tag is
                // pushed back, so a second tbody start becomes a sibling.
                if (node.tag == rowgroup.tag)
                {
                    if (node.type == Node.EndTag)
                    {
                        rowgroup.closed = true;
                        Node.trimEmptyElement(lexer, rowgroup);
                        return;
                    }

                    lexer.ungetToken();
                    return;
                }

                /* if </table> infer end tag */
                if (node.tag == tt.tagTable && node.type == Node.EndTag)
                {
                    // The table end tag ends the group and is pushed back for ParseTableTag.
                    lexer.ungetToken();
                    Node.trimEmptyElement(lexer, rowgroup);
                    return;
                }

                /* deal with comments etc. */
                if (Node.insertMisc(rowgroup, node))
                    continue;

                /* discard unknown tags */
                if (node.tag == null && node.type != Node.TextNode)
                {
                    // Unknown tags are dropped. Unknown-tag text passes on to the
                    // move-before-table branch.
                    Report.warning(lexer, rowgroup, node, Report.DISCARDING_UNEXPECTED);
                    continue;
                }

                /*
                  if TD or TH then infer <TR>
                  if text or inline or block move before table
                  if head content move to head
                */

                if (node.type != Node.EndTag)
                {
                    // A td or th start gets an inferred tr. The token is pushed back and read by
                    // ParseRow.
                    if (node.tag == tt.tagTd || node.tag == tt.tagTh)
                    {
                        lexer.ungetToken();
                        node = lexer.inferredTag("tr");
                        Report.warning(lexer, rowgroup, node, Report.MISSING_STARTTAG);
                    }
                    else if (node.type == Node.TextNode
                            || (node.tag.model & (Dict.CM_BLOCK | Dict.CM_INLINE)) != 0)
                    {
                        // Text, inline and block content is moved before the enclosing table.
                        // Non-text nodes are then parsed with exiled set, so a table-group end tag
                        // ends them and is pushed back here.
                        Node.moveBeforeTable(rowgroup, node, tt);
                        Report.warning(lexer, rowgroup, node, Report.TAG_NOT_ALLOWED_IN);
                        lexer.exiled = true;

                        if (node.type != Node.TextNode)
                            parseTag(lexer, node, Lexer.IgnoreWhitespace);

                        lexer.exiled = false;
                        continue;
                    }
                    else if ((node.tag.model & Dict.CM_HEAD) != 0)
                    {
                        // Head-only start tags are reported and moved into head.
                        Report.warning(lexer, rowgroup, node, Report.TAG_NOT_ALLOWED_IN);
                        moveToHead(lexer, rowgroup, node);
                        continue;
                    }
                }

                /* 
                  if this is the end tag for ancestor element
                  then infer end tag for this element
                */
                if (node.type == Node.EndTag)
                {
                    // A form end tag sets badForm and is dropped.
                    if (node.tag == tt.tagForm)
                    {
                        lexer.badForm = 1;
                        Report.warning(lexer, rowgroup, node, Report.DISCARDING_UNEXPECTED);
                        continue;
                    }

                    // tr, td and th end tags at this level are discarded.
                    if (node.tag == tt.tagTr || node.tag == tt.tagTd || node.tag == tt.tagTh)
                    {
                        Report.warning(lexer, rowgroup, node, Report.DISCARDING_UNEXPECTED);
                        continue;
                    }

                    // The end tag of an ancestor ends the group and is pushed back.
                    for (parent = rowgroup.parent;
                            parent != null; parent = parent.parent)
                    {
                        if (node.tag == parent.tag)
                        {
                            lexer.ungetToken();
                            Node.trimEmptyElement(lexer, rowgroup);
                            return;
                        }
                    }
                }

                /*
                  if THEAD, TFOOT or TBODY then implied end tag

                */
                if ((node.tag.model & Dict.CM_ROWGRP) != 0)
                {
                    // Another row group ends this one. Its start tag is pushed back to start a
                    // sibling; its end tag, for example a thead end tag inside tbody, is consumed.
                    if (node.type != Node.EndTag)
                        lexer.ungetToken();

                    Node.trimEmptyElement(lexer, rowgroup);
                    return;
                }

                // Other end tags are discarded.
                if (node.type == Node.EndTag)
                {
                    Report.warning(lexer, rowgroup, node, Report.DISCARDING_UNEXPECTED);
                    continue;
                }
        
                // Other start tags get an inferred tr, which is appended and parsed below.
                if (!(node.tag == tt.tagTr))
                {
                    node = lexer.inferredTag( "tr");
                    Report.warning(lexer, rowgroup, node, Report.MISSING_STARTTAG);
                    lexer.ungetToken();
                }

               /* node should be <TR> */
                Node.insertNodeAtEnd(rowgroup, node);
                // Rows are parsed in IgnoreWhitespace mode.
                parseTag(lexer, node, Lexer.IgnoreWhitespace);
            }

            // End of input: empty row groups are removed.
            Node.trimEmptyElement(lexer, rowgroup);
        }

    };

    /**
     * Parses a tr. It keeps td and th cells, infers td around form, moves other content before the
     * table, and clears the inline stack after each cell.
     */
    public static class ParseRow implements Parser {

        public void parse( Lexer lexer, Node row, short mode )
        {
            Node node, parent;
            boolean exclude_state;
            TagTable tt = lexer.configuration.tt;

            if ((row.tag.model & Dict.CM_EMPTY) != 0)
                return;

            while (true)
            {
                node = lexer.getToken(Lexer.IgnoreWhitespace);
                if (node == null) break;
                // Another tr ends this row: its end tag closes it, and its start tag is pushed
                // back. fixEmptyRow is applied on both paths.
                if (node.tag == row.tag)
                {
                    if (node.type == Node.EndTag)
                    {
                        row.closed = true;
                        Node.fixEmptyRow(lexer, row);
                        return;
                    }

                    lexer.ungetToken();
                    Node.fixEmptyRow(lexer, row);
                    return;
                }

                /* 
                  if this is the end tag for an ancestor element
                  then infer end tag for this element
                */
                if (node.type == Node.EndTag)
                {
                    // A form end tag sets badForm and is dropped.
                    if (node.tag == tt.tagForm)
                    {
                        lexer.badForm = 1;
                        Report.warning(lexer, row, node, Report.DISCARDING_UNEXPECTED);
                        continue;
                    }

                    // Stray td or th end tags at row level are discarded.
                    if (node.tag == tt.tagTd || node.tag == tt.tagTh)
                    {
                        Report.warning(lexer, row, node, Report.DISCARDING_UNEXPECTED);
                        continue;
                    }

                    // The end tag of an ancestor ends the row and is pushed back.
                    for (parent = row.parent;
                            parent != null; parent = parent.parent)
                    {
                        if (node.tag == parent.tag)
                        {
                            lexer.ungetToken();
                            Node.trimEmptyElement(lexer, row);
                            return;
                        }
                    }
                }

                /* deal with comments etc. */
                if (Node.insertMisc(row, node))
                    continue;

                /* discard unknown tags */
                if (node.tag == null && node.type != Node.TextNode)
                {
                    // Unknown tags are dropped. Unknown-tag text passes on.
                    Report.warning(lexer, row, node, Report.DISCARDING_UNEXPECTED);
                    continue;
                }

                /* discard unexpected <table> element */
                if (node.tag == tt.tagTable)
                {
                    // A table start directly inside a row is discarded. Its content tokens are
                    // then read at row level.
                    Report.warning(lexer, row, node, Report.DISCARDING_UNEXPECTED);
                    continue;
                }

                /* THEAD, TFOOT or TBODY */
                if (node.tag != null && (node.tag.model & Dict.CM_ROWGRP) != 0)
                {
                    // A row-group tag ends the row, and the token is pushed back for
                    // ParseRowGroup.
                    lexer.ungetToken();
                    Node.trimEmptyElement(lexer, row);
                    return;
                }

                if (node.type == Node.EndTag)
                {
                    // Any other end tag is discarded.
                    Report.warning(lexer, row, node, Report.DISCARDING_UNEXPECTED);
                    continue;
                }

                /*
                  if text or inline or block move before table
                  if head content move to head
                */

                if (node.type != Node.EndTag)
                {
                    if (node.tag == tt.tagForm)
                    {
                        // A form start tag in a row is pushed back inside an inferred td, so the
                        // form ends up in a cell.
                        lexer.ungetToken();
                        node = lexer.inferredTag("td");
                        Report.warning(lexer, row, node, Report.MISSING_STARTTAG);
                    }
                    else if (node.type == Node.TextNode
                            || (node.tag.model & (Dict.CM_BLOCK | Dict.CM_INLINE)) != 0)
                    {
                        // Text, inline and block content is moved before the table. Non-text nodes
                        // are parsed with exiled set.
                        Node.moveBeforeTable(row, node, tt);
                        Report.warning(lexer, row, node, Report.TAG_NOT_ALLOWED_IN);
                        lexer.exiled = true;

                        if (node.type != Node.TextNode)
                            parseTag(lexer, node, Lexer.IgnoreWhitespace);

                        lexer.exiled = false;
                        continue;
                    }
                    else if ((node.tag.model & Dict.CM_HEAD) != 0)
                    {
                        // Head-only tags are reported and moved into head.
                        Report.warning(lexer, row, node, Report.TAG_NOT_ALLOWED_IN);
                        moveToHead(lexer, row, node);
                        continue;
                    }
                }

                if (!(node.tag == tt.tagTd || node.tag == tt.tagTh))
                {
                    // Any remaining tag that is not td or th, such as caption, is discarded with a
                    // warning.
                    Report.warning(lexer, row, node, Report.TAG_NOT_ALLOWED_IN);
                    continue;
                }
        
                /* node should be <TD> or <TH> */
                Node.insertNodeAtEnd(row, node);
                exclude_state = lexer.excludeBlocks;
                lexer.excludeBlocks = false;
                parseTag(lexer, node, Lexer.IgnoreWhitespace);
                // excludeBlocks is saved, cleared while the cell is parsed, and then restored. The
                // cell accepts blocks even inside an inferred list, and the list's state survives
                // afterwards. The loop that follows pops inline entries pushed in the cell, down
                // to the table's base.
                lexer.excludeBlocks = exclude_state;

                /* pop inline stack */

                while (lexer.istack.size() > lexer.istackbase)
                    lexer.popInline( null);
            }

            // End of input: empty rows are removed.
            Node.trimEmptyElement(lexer, row);
        }

    };

    /**
     * Parses noframes. It wraps content in a body, explicit or inferred, and ends at its end tag
     * or at a frame or frameset token.
     */
    public static class ParseNoFrames implements Parser {

        public void parse( Lexer lexer, Node noframes, short mode )
        {
            Node node;
            boolean checkstack;
            TagTable tt = lexer.configuration.tt;

            // Using noframes is recorded by OR-ing a bit into badAccess.
            lexer.badAccess |=  Report.USING_NOFRAMES;
            // The mode argument is overwritten; IgnoreWhitespace is used throughout, since content
            // is passed on to body.
            mode = Lexer.IgnoreWhitespace;
            checkstack = true;

            while (true)
            {
                node = lexer.getToken(mode);
                if (node == null) break;
                // The matching end tag closes noframes.
                if (node.tag == noframes.tag && node.type == Node.EndTag)
                {
                    noframes.closed = true;
                    Node.trimSpaces(lexer, noframes);
                    return;
                }

                // frame or frameset ends noframes with a warning. The token is pushed back for
                // ParseFrameSet.
                if ((node.tag == tt.tagFrame || node.tag == tt.tagFrameset))
                {
                    Report.warning(lexer, noframes, node, Report.MISSING_ENDTAG_BEFORE);
                    Node.trimSpaces(lexer, noframes);
                    lexer.ungetToken();
                    return;
                }

                // html start tags are reported. html end tags are dropped silently.
                if (node.tag == tt.tagHtml)
                {
                    if (node.type == Node.StartTag || node.type == Node.StartEndTag)
                        Report.warning(lexer, noframes, node, Report.DISCARDING_UNEXPECTED);

                    continue;
                }

                /* deal with comments etc. */
                if (Node.insertMisc(noframes, node))
                    continue;

                // An explicit body start is appended and parsed. That body stops at the noframes
                // end tag, which is then read here.
                if (node.tag == tt.tagBody && node.type == Node.StartTag)
                {
                    Node.insertNodeAtEnd(noframes, node);
                    parseTag(lexer, node, Lexer.IgnoreWhitespace /*MixedContent*/);
                    continue;
                }

                /* implicit body element inferred */
                if (node.type == Node.TextNode || node.tag != null)
                {
                    // Text or any known tag gets an inferred body, which reads the pushed-back
                    // token first. The insertion is reported only when XmlOut is set.
                    lexer.ungetToken();
                    node = lexer.inferredTag("body");
                    if (lexer.configuration.XmlOut)
                        Report.warning(lexer, noframes, node, Report.INSERTING_TAG);
                    Node.insertNodeAtEnd(noframes, node);
                    parseTag(lexer, node, Lexer.IgnoreWhitespace /*MixedContent*/);
                    continue;
                }
                /* discard unexpected end tags */
                Report.warning(lexer, noframes, node, Report.DISCARDING_UNEXPECTED);
            }

            // End of input without a noframes end tag. node is null here.
            Report.warning(lexer, noframes, node, Report.MISSING_ENDTAG_FOR);
        }

    };

    /**
     * Parses select content, keeping only option, optgroup and script start tags. Text and other
     * tags are discarded.
     */
    public static class ParseSelect implements Parser {

        public void parse( Lexer lexer, Node field, short mode )
        {
            Node node;
            TagTable tt = lexer.configuration.tt;

            // insert is set to -1 before option content is read.
            lexer.insert = -1;  /* defer implicit inline start tags */

            while (true)
            {
                node = lexer.getToken(Lexer.IgnoreWhitespace);
                if (node == null) break;
                // The matching end tag closes the element after trailing spaces are trimmed.
                if (node.tag == field.tag && node.type == Node.EndTag)
                {
                    field.closed = true;
                    Node.trimSpaces(lexer, field);
                    return;
                }

                /* deal with comments etc. */
                if (Node.insertMisc(field, node))
                    continue;

                // Accepted children are appended and parsed in IgnoreWhitespace mode.
                if (node.type == Node.StartTag && 
                     (node.tag == tt.tagOption ||
                      node.tag == tt.tagOptgroup ||
                      node.tag == tt.tagScript))
                {
                    Node.insertNodeAtEnd(field, node);
                    parseTag(lexer, node, Lexer.IgnoreWhitespace);
                    continue;
                }

                /* discard unexpected tags */
                Report.warning(lexer, field, node, Report.DISCARDING_UNEXPECTED);
            }

            // End of input. node is null here.
            Report.warning(lexer, field, node, Report.MISSING_ENDTAG_FOR);
        }

    };

    /**
     * Reads plain text content for form fields. It keeps text, drops font tags, and ends at any
     * other tag.
     */
    public static class ParseText implements Parser {

        public void parse( Lexer lexer, Node field, short mode )
        {
            Node node;
            TagTable tt = lexer.configuration.tt;

            lexer.insert = -1;  /* defer implicit inline start tags */

            // A textarea reads in Preformatted mode, so its whitespace is kept. Other fields use
            // the mode given by the caller.
            if (field.tag == tt.tagTextarea)
                mode = Lexer.Preformatted;

            while (true)
            {
                node = lexer.getToken(mode);
                if (node == null) break;
                // The matching end tag closes the field after trimming.
                if (node.tag == field.tag && node.type == Node.EndTag)
                {
                    field.closed = true;
                    Node.trimSpaces(lexer, field);
                    return;
                }

                /* deal with comments etc. */
                if (Node.insertMisc(field, node))
                    continue;

                // Outside preformatted mode, leading space is trimmed before the first text child.
                if (node.type == Node.TextNode)
                {
                    /* only called for 1st child */
                    if (field.content == null && !((mode & Lexer.Preformatted) != 0))
                        Node.trimSpaces(lexer, field);

                    // Text emptied by trimming is skipped.
                    if (node.start >= node.end)
                    {
                        continue;
                    }

                    Node.insertNodeAtEnd(field, node);
                    continue;
                }

                // font tags are discarded inside the field; their text is kept.
                if (node.tag == tt.tagFont)
                {
                    Report.warning(lexer, field, node, Report.DISCARDING_UNEXPECTED);
                    continue;
                }

                /* terminate element on other tags */
                if (!((field.tag.model & Dict.CM_OPT) != 0))
                        Report.warning(lexer, field, node, Report.MISSING_ENDTAG_BEFORE);

                // Any other tag ends the field and is pushed back. For example option a, option b
                // gives two options. A warning is given only when the field's end tag is not
                // optional.
                lexer.ungetToken();
                Node.trimSpaces(lexer, field);
                return;
            }

            // End of input: a warning unless the end tag is optional.
            if (!((field.tag.model & Dict.CM_OPT) != 0))
                Report.warning(lexer, field, node, Report.MISSING_ENDTAG_FOR);
        }

    };

    /**
     * Parses optgroup content, keeping option and optgroup start tags. A nested optgroup is kept
     * but reported.
     */
    public static class ParseOptGroup implements Parser {

        public void parse( Lexer lexer, Node field, short mode )
        {
            Node node;
            TagTable tt = lexer.configuration.tt;

            lexer.insert = -1;  /* defer implicit inline start tags */

            while (true)
            {
                node = lexer.getToken(Lexer.IgnoreWhitespace);
                if (node == null) break;
                // The matching end tag closes the group after trimming.
                if (node.tag == field.tag && node.type == Node.EndTag)
                {
                    field.closed = true;
                    Node.trimSpaces(lexer, field);
                    return;
                }

                /* deal with comments etc. */
                if (Node.insertMisc(field, node))
                    continue;

                if (node.type == Node.StartTag && 
                     (node.tag == tt.tagOption || node.tag == tt.tagOptgroup))
                {
                    // A nested optgroup is warned about but still inserted and parsed.
                    if (node.tag == tt.tagOptgroup)
                        Report.warning(lexer, field, node, Report.CANT_BE_NESTED);

                    Node.insertNodeAtEnd(field, node);
                    // Children are parsed in MixedContent mode, so spaces in option text are kept.
                    parseTag(lexer, node, Lexer.MixedContent);
                    continue;
                }

                /* discard unexpected tags */
                Report.warning(lexer, field, node, Report.DISCARDING_UNEXPECTED);
            }
        }

    };

    /**
     * Each accessor returns a shared instance created once below. The parser classes have no
     * fields, so one instance serves every document. ParseBlock compares element.parent.tag.parser
     * with getParseList() by identity, which depends on this sharing.
     */
    public static Parser getParseHTML()
    {
        // The same object is returned on every call.
        return _parseHTML;
    }

    public static Parser getParseHead()
    {
        return _parseHead;
    }

    public static Parser getParseTitle()
    {
        return _parseTitle;
    }

    public static Parser getParseScript()
    {
        return _parseScript;
    }

    public static Parser getParseBody()
    {
        return _parseBody;
    }

    public static Parser getParseFrameSet()
    {
        return _parseFrameSet;
    }

    public static Parser getParseInline()
    {
        return _parseInline;
    }

    /**
     * The list parser's identity is what ParseBlock checks to decide whether an li should close
     * the current element.
     */
    public static Parser getParseList()
    {
        return _parseList;
    }

    public static Parser getParseDefList()
    {
        return _parseDefList;
    }

    /**
     * XMLPreserveWhiteSpace compares tt.findParser(element) with this instance to treat pre-like
     * tags as whitespace-preserving.
     */
    public static Parser getParsePre()
    {
        return _parsePre;
    }

    public static Parser getParseBlock()
    {
        return _parseBlock;
    }

    public static Parser getParseTableTag()
    {
        return _parseTableTag;
    }

    public static Parser getParseColGroup()
    {
        return _parseColGroup;
    }

    public static Parser getParseRowGroup()
    {
        return _parseRowGroup;
    }

    public static Parser getParseRow()
    {
        return _parseRow;
    }

    public static Parser getParseNoFrames()
    {
        return _parseNoFrames;
    }

    public static Parser getParseSelect()
    {
        return _parseSelect;
    }

    public static Parser getParseText()
    {
        return _parseText;
    }

    public static Parser getParseOptGroup()
    {
        return _parseOptGroup;
    }


    /**
     * Instances are created at class initialisation. Identity comparisons, such as the one against
     * getParsePre(), succeed only when the tag table refers to these same objects.
     */
    private static Parser _parseHTML = new ParseHTML();
    private static Parser _parseHead = new ParseHead();
    private static Parser _parseTitle = new ParseTitle();
    private static Parser _parseScript = new ParseScript();
    private static Parser _parseBody = new ParseBody();
    private static Parser _parseFrameSet = new ParseFrameSet();
    private static Parser _parseInline = new ParseInline();
    private static Parser _parseList = new ParseList();
    private static Parser _parseDefList = new ParseDefList();
    private static Parser _parsePre = new ParsePre();
    private static Parser _parseBlock = new ParseBlock();
    private static Parser _parseTableTag = new ParseTableTag();
    private static Parser _parseColGroup = new ParseColGroup();
    private static Parser _parseRowGroup = new ParseRowGroup();
    private static Parser _parseRow = new ParseRow();
    private static Parser _parseNoFrames = new ParseNoFrames();
    private static Parser _parseSelect = new ParseSelect();
    private static Parser _parseText = new ParseText();
    private static Parser _parseOptGroup = new ParseOptGroup();

    /*
      HTML is the top level element
    */
    public static Node parseDocument(Lexer lexer)
    {
        // Builds the document tree: a root node holding leading comments and at most one doctype,
        // followed by a single html element that ParseHTML fills from the rest of the input.
        Node node, document, html;
        Node doctype = null;
        TagTable tt = lexer.configuration.tt;

        // The root node has no tag. Its type alone marks it as the document.
        document = lexer.newNode();
        document.type = Node.RootNode;

        // Tokens before the html element are examined one at a time. Comments and similar items go
        // under the root, the first doctype is kept, and end tags are dropped.
        while (true)
        {
            node = lexer.getToken(Lexer.IgnoreWhitespace);
            if (node == null) break;

            /* deal with comments etc. */
            if (Node.insertMisc(document, node))
                continue;

            if (node.type == Node.DocTypeTag)
            {
                // Only the first doctype is kept. Later ones are discarded with a warning.
                if (doctype == null)
                {
                    Node.insertNodeAtEnd(document, node);
                    doctype = node;
                }
                else
                    Report.warning(lexer, document, node, Report.DISCARDING_UNEXPECTED);
                continue;
            }

            if (node.type == Node.EndTag)
            {
                // End tags before the html element are discarded.
                Report.warning(lexer, document, node, Report.DISCARDING_UNEXPECTED); //TODO?
                continue;
            }

            // Any first content other than an html start tag is pushed back, and html is inferred.
            // For example input starting with a p tag gives an inferred html, which ParseHTML
            // fills starting from that p.
            if (node.type != Node.StartTag || node.tag != tt.tagHtml)
            {
                lexer.ungetToken();
                html = lexer.inferredTag("html");
            }
            else
                html = node;

            Node.insertNodeAtEnd(document, html);
            // ParseHTML reads until the lexer returns null, so the loop is left right after this
            // call.
            getParseHTML().parse(lexer, html, (short)0); // TODO?
            break;
        }

        // With empty input the root has no children.
        return document;
    }

    /**
     *  Indicates whether or not whitespace should be preserved for this element.
     *  If an <code>xml:space</code> attribute is found, then if the attribute value is
     *  <code>preserve</code>, returns <code>true</code>.  For any other value, returns
     *  <code>false</code>.  If an <code>xml:space</code> attribute was <em>not</em>
     *  found, then the following element names result in a return value of <code>true:
     *  pre, script, style,</code> and <code>xsl:text</code>.  Finally, if a
     *  <code>TagTable</code> was passed in and the element appears as the "pre" element
     *  in the <code>TagTable</code>, then <code>true</code> will be returned.
     *  Otherwise, <code>false</code> is returned.
     *  @param element The <code>Node</code> to test to see if whitespace should be
     *                 preserved.
     *  @param tt The <code>TagTable</code> to test for the <code>getNodePre()</code>
     *            function.  This may be <code>null</code>, in which case this test
     *            is bypassed.
     *  @return <code>true</code> or <code>false</code>, as explained above.
     */

    public static boolean XMLPreserveWhiteSpace(Node element, TagTable tt)
    {
        // Only the first xml:space attribute is looked at; its value decides the result.
        AttVal attribute;

        /* search attributes for xml:space */
        for (attribute = element.attributes; attribute != null; attribute = attribute.next)
        {
            // The attribute name is compared case-sensitively.
            if (attribute.attribute.equals("xml:space"))
            {
                // Any value other than preserve, for example default, gives false even for a pre
                // element.
                if (attribute.value.equals("preserve"))
                    return true;

                return false;
            }
        }

        /* kludge for html docs without explicit xml:space attribute */
        if (Lexer.wstrcasecmp(element.element, "pre") == 0
            || Lexer.wstrcasecmp(element.element, "script") == 0
            || Lexer.wstrcasecmp(element.element, "style") == 0)
            return true;

        // A non-null tag table adds elements whose parser is the pre parser to the preserving set.
        if ( (tt != null) && (tt.findParser(element) == getParsePre()) )
            return true;

        /* kludge for XSL docs */
        if (Lexer.wstrcasecmp(element.element, "xsl:text") == 0)
            return true;

        // Elements not matched above get false.
        return false;
    }

    /*
      XML documents
    */
    public static void parseXMLElement(Lexer lexer, Node element, short mode)
    {
        // Reads XML content recursively. Whitespace handling follows xml:space and pre-like names,
        // end tags must match by name, and single leading and trailing spaces are trimmed.
        Node node;

        /* Jeff Young's kludge for XSL docs */

        if (Lexer.wstrcasecmp(element.element, "xsl:text") == 0)
            return;

        /* if node is pre or has xml:space="preserve" then do so */

        if (XMLPreserveWhiteSpace(element, lexer.configuration.tt))
            mode = Lexer.Preformatted;

        // Each token is taken in the current mode. The mode is passed into recursive calls, so
        // preserving whitespace is inherited by all descendants.
        while (true)
        {
            node = lexer.getToken(mode);
            if (node == null) break;
            // The end tag must match the element name exactly, since the comparison is
            // case-sensitive. The loop stops and marks the element closed.
            if (node.type == Node.EndTag && node.element.equals(element.element))
            {
                element.closed = true;
                break;
            }

            /* discard unexpected end tags */
            if (node.type == Node.EndTag)
            {
                // Other end tags are reported as errors and dropped. They do not close any
                // ancestor.
                Report.error(lexer, element, node, Report.UNEXPECTED_ENDTAG);
                continue;
            }

            /* parse content on seeing start tag */
            if (node.type == Node.StartTag)
                parseXMLElement(lexer, node, mode);

            // Every non-end token is appended, including elements after their content has been
            // parsed. Self-closing tags are appended without recursion.
            Node.insertNodeAtEnd(element, node);
        }

        /*
         if first child is text then trim initial space and
         delete text node if it is empty.
        */

        node = element.content;

        // Outside preformatted mode, one leading space of the first text child is removed. For
        // example start 4, end 5 with a space at index 4 gives start 5, and the empty node is
        // discarded.
        if (node != null && node.type == Node.TextNode && mode != Lexer.Preformatted)
        {
            if (node.textarray[node.start] == (byte)' ')
            {
                node.start++;

                if (node.start >= node.end)
                    Node.discardElement(node);
            }
        }

        /*
         if last child is text then trim final space and
         delete the text node if it is empty
        */

        node = element.last;

        if (node != null && node.type == Node.TextNode && mode != Lexer.Preformatted)
        {
            // One trailing space of the last text child is removed in the same way. For start 4,
            // end 6 ending in a space, end becomes 5 and the node is kept.
            if (node.textarray[node.end - 1] == (byte)' ')
            {
                node.end--;

                if (node.start >= node.end)
                    Node.discardElement(node);
            }
        }
    }

    public static Node parseXMLDocument(Lexer lexer)
    {
        Node node, document, doctype;

        // The root node holds the doctype, comments and each top-level element.
        document = lexer.newNode();
        document.type = Node.RootNode;
        doctype = null;
        // XmlTags is switched on so the lexer treats the input as XML for the rest of this parse.
        lexer.configuration.XmlTags = true;

        while (true)
        {
            node = lexer.getToken(Lexer.IgnoreWhitespace);
            if (node == null) break;
            /* discard unexpected end tags */
            if (node.type == Node.EndTag)
            {
                // Top-level end tags are reported and dropped.
                Report.warning(lexer, null, node, Report.UNEXPECTED_ENDTAG);
                continue;
            }

            /* deal with comments etc. */
            if (Node.insertMisc(document, node))
                continue;

            // Only the first doctype is kept.
            if (node.type == Node.DocTypeTag)
            {
                if (doctype == null)
                {
                    Node.insertNodeAtEnd(document, node);
                    doctype = node;
                }
                else
                    Report.warning(lexer, document, node, Report.DISCARDING_UNEXPECTED); // TODO
                continue;
            }

            /* if start tag then parse element's content */
            if (node.type == Node.StartTag)
            {
                // Each top-level start tag is appended and parsed recursively. Tokens of other
                // kinds, such as top-level text, fall through every branch and are not added to
                // the tree.
                Node.insertNodeAtEnd(document, node);
                parseXMLElement(lexer, node, Lexer.IgnoreWhitespace);
            }

        }

if (false) { //#if 0
        /* discard the document type */
        node = document.findDocType();

        if (node != null)
            Node.discardElement(node);
} // #endif

        // The doctype's keywords are checked for case by checkDocTypeKeyWords, and a warning is
        // given when the check fails.
        if  (doctype != null && !lexer.checkDocTypeKeyWords(doctype))
                Report.warning(lexer, doctype, null, Report.DTYPE_NOT_UPPER_CASE);

        /* ensure presence of initial <?XML version="1.0"?> */
        if (lexer.configuration.XmlPi)
            lexer.fixXMLPI(document);

        // The root is returned once the lexer runs out of tokens.
        return document;
    }

    /**
     * Decides whether a script-like element holds JavaScript. An element with no attributes counts
     * as JavaScript. Otherwise the result is true when any language or type attribute value
     * contains javascript in any letter case.
     */
    public static boolean isJavaScript(Node node)
    {
        boolean result = false;
        AttVal attr;

        // With no attributes at all the answer is true, since nothing names another language.
        if (node.attributes == null)
            return true;

        for (attr = node.attributes; attr != null; attr = attr.next)
        {
            // Attribute names are compared without regard to case, and values are lowercased
            // before the search. A type of text/JavaScript matches, while a type of text/vbscript
            // leaves the result false.
            if ( (Lexer.wstrcasecmp(attr.attribute, "language") == 0
                    || Lexer.wstrcasecmp(attr.attribute, "type") == 0)
                    && attr.value.toLowerCase().indexOf("javascript") >= 0)
                result = true;
        }

        // The loop does not stop at the first match, but once set the result stays true.
        return result;
    }

}
