package com.lorvoria.editlive.java2.editor.html2;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditLiveUtils;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.htmlparse.CustomTag;
import com.lorvoria.editlive.java2.editor.html.handler.BaseTagHandler;
import com.lorvoria.editlive.java2.editor.html.handler.BodyTagHandler;
import com.lorvoria.editlive.java2.editor.html.handler.ButtonGroupRegistry;
import com.lorvoria.editlive.java2.editor.html.handler.DefaultStyleMetaHandler;
import com.lorvoria.editlive.java2.editor.html.handler.EmptyTagSpacer;
import com.lorvoria.editlive.java2.editor.html.handler.HorizontalRuleHandler;
import com.lorvoria.editlive.java2.editor.html.handler.InputTagHandler;
import com.lorvoria.editlive.java2.editor.html.handler.LineBreakHandler;
import com.lorvoria.editlive.java2.editor.html.handler.LinkTagHandler;
import com.lorvoria.editlive.java2.editor.actions.ListTypeHandler;
import com.lorvoria.editlive.java2.editor.html.handler.NewlineTextHandler;
import com.lorvoria.editlive.java2.editor.html.handler.PassThroughTagHandler;
import com.lorvoria.editlive.java2.editor.html.handler.PlainTextHandler;
import com.lorvoria.editlive.java2.editor.html.handler.SelectTagHandler;
import com.lorvoria.editlive.java2.editor.html.handler.StyleTagHandler;
import com.lorvoria.editlive.java2.editor.html.handler.TagHandler;
import com.lorvoria.editlive.java2.editor.html.handler.TitleTagHandler;
import com.lorvoria.either.Pair;
import com.lorvoria.fn.Maps;

import java.util.Arrays;
import java.util.Map;
import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Used to parse a block or set of blocks of HTML, and place the resulting 
 * elements inside an existing editor document.
 */
public class HtmlReader extends HTMLEditorKit.ParserCallback
{
    private static final Log log = LogFactory.getLog(HtmlReader.class);
    
    private final EditorDocument document;
    private final StyleTagHandler styleHandler = new StyleTagHandler();
    private final TagHandler defaultHandler = new TagHandler();
    private final HtmlWriter writer;
    
    /**
     * Offset at which content is inserted. It is forced to 0 for an empty document, and flush may
     * move it forward by one for a first HR.
     */
    private int position;
    
    private final HTML.Tag firstTag;
    private final Map<HTML.Tag, TagHandler> handlers;
    
    private final boolean insertAfterImplied;
    private final boolean allowMerging;
    private final boolean wantsTrailingNewline;
    
    /**
     * Once true, tags and text reach their handlers. It is set by the constructor, by reaching
     * firstTag, or by the first non-implied start tag or comment when insertAfterImplied is set.
     */
    private boolean contentStarted;
    /**
     * True only when the document already had text when writing started. From then on, only
     * content inside BODY is passed through.
     */
    private boolean hasLeadingContent;
    private boolean inBody;
    /**
     * Comments seen before any start tag are stored on the document property rather than written.
     */
    private boolean beforeFirstTag = true;

    /**
     * Receives text. A NewlineTextHandler (PRE) stays current through nested tags until the PRE
     * end tag.
     */
    private TagHandler currentHandler;
    
    /**
     * Constructor.
     * 
     * @param writer The object with which the handlers will write when 
     * processing tags.
     * @param document The document into which the resulting elements will 
     * be inserted.
     * @param position The position in the document at which to insert the 
     * resulting elements.
     * @param firstTagToInsert A tag for which to invoke <code>flush()</code>
     * within its handler before the tag is processed; content is only written 
     * from this tag onwards.
     * @param insertAfterImplied If true, content is only written from the 
     * first non-implied tag, with a newline inserted before it where needed. 
     * Ignored for an empty document.
     * @param allowMerging Set to true to allow the <code>HtmlWriter</code> to 
     * merge adjacent elements.
     * @param wantsTrailingNewline Passed to the <code>HtmlWriter</code> on 
     * flush to request a trailing newline.
     */
    public HtmlReader(final HtmlWriter writer, 
        final EditorDocument document, 
        final int position, 
        final HTML.Tag firstTagToInsert,
        final boolean insertAfterImplied,
        final boolean allowMerging,
        final boolean wantsTrailingNewline)
    {
        if (log.isTraceEnabled()) {
            log.trace("Create reader. Pos: " + position + " firstTagToInsert: " +
                firstTagToInsert + " insertAfterImplied: " + insertAfterImplied +
                " Allow merging elements: " + allowMerging + " Wants trailing newline: " +
                wantsTrailingNewline);
        }
        this.document = document;
        this.writer = writer;
        this.allowMerging = allowMerging;
        this.wantsTrailingNewline = wantsTrailingNewline;
        
        // In an empty document, firstTag and insertAfterImplied are dropped, so content is written
        // from the very first tag.
        if (document.getLength() == 0) {
            // Inserting into an empty document, so start at the beginning
            firstTag = null;
            this.insertAfterImplied = false;
            this.position = 0;
        } else {
            this.insertAfterImplied = insertAfterImplied;
            firstTag = firstTagToInsert;
            this.position = position;
        }
        
        // Handlers declared once here are shared by every tag mapped to them. INPUT and TEXTAREA
        // share one ButtonGroupRegistry for the whole parse, and LINK and META share one
        // StyleSheetLoader.
        final PassThroughTagHandler passThroughHandler = new PassThroughTagHandler();
        final StyleSheetLoader styleSheetLoader = new StyleSheetLoader(document.getStyleSheet());
        final InputTagHandler inputHandler = 
            new InputTagHandler(new ButtonGroupRegistry());
        final SelectTagHandler selectHandler = new SelectTagHandler();
        final ListTypeHandler listHandler = new ListTypeHandler();
        
        // Tags missing from this map fall back through handlerFor.
        handlers = Maps.fromPairs(Arrays.asList(
            Pair.of(HTML.Tag.HTML, defaultHandler),
            
            // Document-level tags
            Pair.of(HTML.Tag.TITLE, new TitleTagHandler()),
            Pair.of(HTML.Tag.STYLE, new PlainTextHandler()),
            Pair.of(HTML.Tag.PRE, new NewlineTextHandler()),
            Pair.of(HTML.Tag.BODY, new BodyTagHandler()),
        
            // Set up custom style processing for supported formatting elements
            Pair.of(HTML.Tag.FONT, styleHandler),
            Pair.of(HTML.Tag.B, styleHandler),
            Pair.of(HTML.Tag.STRONG, styleHandler),
            Pair.of(HTML.Tag.I, styleHandler),
            Pair.of(HTML.Tag.EM, styleHandler),
            Pair.of(HTML.Tag.U, styleHandler),
            Pair.of(HTML.Tag.STRIKE, styleHandler),
            Pair.of(HTML.Tag.S, styleHandler),
            Pair.of(HTML.Tag.SUP, styleHandler),
            Pair.of(HTML.Tag.SUB, styleHandler),
            Pair.of(HTML.Tag.SPAN, styleHandler),
            Pair.of(HTML.Tag.BASEFONT, styleHandler),
            Pair.of(HTML.Tag.BIG, styleHandler),
            Pair.of(HTML.Tag.CITE, styleHandler),
            Pair.of(HTML.Tag.CODE, styleHandler),
            Pair.of(HTML.Tag.DFN, styleHandler),
            Pair.of(HTML.Tag.KBD, styleHandler),
            Pair.of(CustomTag.NOBR, styleHandler),
            Pair.of(HTML.Tag.SAMP, styleHandler),
            Pair.of(HTML.Tag.SMALL, styleHandler),
            Pair.of(HTML.Tag.TT, styleHandler),
            Pair.of(HTML.Tag.VAR, styleHandler),
        
            // Miscellaneous element rendering
            Pair.of(HTML.Tag.HR, new HorizontalRuleHandler()),
            Pair.of(HTML.Tag.A, new EmptyTagSpacer()),
            Pair.of(HTML.Tag.OBJECT, passThroughHandler),
            Pair.of(HTML.Tag.APPLET, passThroughHandler),
            
            // Style sheet processing
            Pair.of(HTML.Tag.BASE, new BaseTagHandler()),
            Pair.of(HTML.Tag.LINK, new LinkTagHandler(document.getBase(), 
                styleSheetLoader)),
            Pair.of(HTML.Tag.META, new DefaultStyleMetaHandler(styleSheetLoader)),
            
            // Input fields
            Pair.of(HTML.Tag.INPUT, inputHandler),
            Pair.of(HTML.Tag.TEXTAREA, inputHandler),
            Pair.of(HTML.Tag.SELECT, selectHandler),
            Pair.of(HTML.Tag.OPTION, selectHandler),
            
            // Lists
            Pair.of(HTML.Tag.OL, listHandler),
            Pair.of(HTML.Tag.UL, listHandler)
        ));
        
        // Neither restriction applies, so content starts at once. startWriting does nothing on an
        // empty document.
        if (!this.insertAfterImplied && firstTag == null) {
            startWriting(position);
            contentStarted = true;
        }
        
        // Otherwise the writer only learns the start offset, and prepareTag opens content later.
        if (firstTag != null || this.insertAfterImplied) {
            writer.setStart(position);
        }
    }
    
    /** 
    * Starts writing content at the given position if the document already 
    * has content.
    * 
    * @param position The position in the document at which to 
    * start inserting the content.
    */
    private void startWriting(final int position) {
        // On an empty document hasLeadingContent stays false, so prepareTag never holds content
        // back until BODY.
        final int len = document.getLength();
        if (len > 0) {
            hasLeadingContent = true;
            writer.startContent(position);
        }
    }
    
    /* (non-Javadoc)
     * @see javax.swing.text.html.HTMLEditorKit$ParserCallback#handleStartTag(javax.swing.text.html.HTML$Tag, javax.swing.text.MutableAttributeSet, int)
     */
    @Override
    public void handleStartTag(final HTML.Tag t, final MutableAttributeSet a,
        @SuppressWarnings("unused")
        final int pos)
    {
        beforeFirstTag = false;
        if (log.isTraceEnabled()) {
            log.trace("Handle start tag: " + t);
        }
        final TagHandler handler = handlerFor(t);
        
        // Inside PRE the NewlineTextHandler stays current, so text of nested tags still goes
        // through it.
        if (!(currentHandler instanceof NewlineTextHandler)) {
            currentHandler = handler;
        }
        
        // prepareTag runs first so that firstTag opens content before its own handler runs. The
        // implied marker only matters to prepareTag and is stripped before the handler sees the
        // attributes.
        if (!prepareTag(t, false, a)) {
            insertFirstTag(t);
            a.removeAttribute(IMPLIED);
            handler.startTag(writer, t, a);
        }
    }
    
    /**
     * Line breaks get a fresh LineBreakHandler on each call. Inline-only custom tags share the
     * style handler, and anything else goes to the default handler.
     */
    private TagHandler handlerFor(final HTML.Tag t) {
        final TagHandler handler = handlers.get(t);
        if (handler == null) {
            if (EditLiveUtils.isLineBreak(t)) {
                return new LineBreakHandler();
            } else if (t instanceof CustomTag && ((CustomTag) t).isInlineOnly()) {
                return styleHandler;
            }
            return defaultHandler;
        }
        return handler;
    }

    /* (non-Javadoc)
     * @see javax.swing.text.html.HTMLEditorKit$ParserCallback#handleEndTag(javax.swing.text.html.HTML$Tag, int)
     */
    @Override
    public void handleEndTag(final HTML.Tag t,
        @SuppressWarnings("unused")
        final int pos) {
        if (log.isTraceEnabled()) {
            log.trace("Handle end tag: " + t);
        }
        if (!prepareTag(t, true, null)) {
            // The PRE end tag clears the retained NewlineTextHandler. Other end tags inside PRE
            // leave it current.
            if (!(currentHandler instanceof NewlineTextHandler) || t == HTML.Tag.PRE) {
                currentHandler = null;
            }
            handlerFor(t).endTag(writer, t);
        }
    }
    
    /* (non-Javadoc)
     * @see javax.swing.text.html.HTMLEditorKit$ParserCallback#handleSimpleTag(javax.swing.text.html.HTML$Tag, javax.swing.text.MutableAttributeSet, int)
     */
    @Override
    public void handleSimpleTag(final HTML.Tag t, final MutableAttributeSet a,
        @SuppressWarnings("unused")
        final int pos)
    {
        if (!prepareTag(t, false, a)) {
            if (log.isTraceEnabled()) {
                log.trace("Handle simple tag: " + t);
            }
            final TagHandler handler = handlerFor(t);
            insertFirstTag(t);
            handler.emptyTag(writer, t, a);
        }
    }
    
    /**
     * The handler of firstTag is flushed just before that tag's own start or empty tag. For
     * LineBreakHandler subclasses this inserts a newline.
     */
    private void insertFirstTag(final HTML.Tag t) {
        if (t == firstTag) {
            handlerFor(t).flush(writer);
        }
    }

    /* (non-Javadoc)
     * @see javax.swing.text.html.HTMLEditorKit$ParserCallback#handleText(char[], int)
     */
    @Override
    public void handleText(final char[] data,
        @SuppressWarnings("unused")
        final int pos) {
        if (log.isTraceEnabled()) {
            log.trace("handleText: " + new String(data));
        }
        // Text counts as the CONTENT tag. With insertAfterImplied and no firstTag, the first text
        // opens content and gets a leading newline.
        if (!prepareTag(HTML.Tag.CONTENT, false, null)) {
            // Text outside any handler is written as is.
            if (currentHandler == null) {
                writer.write(data);
            } else {
                currentHandler.text(writer, data);
            }
        }
    }
    
    /* (non-Javadoc)
     * @see javax.swing.text.html.HTMLEditorKit$ParserCallback#handleEndOfLineString(java.lang.String)
     */
    @Override
    public void handleEndOfLineString(final String data) {
        // Records the parser's line terminator on the document.
        document.putProperty("__EndOfLine__", data);
    }
    
    /* (non-Javadoc)
     * @see javax.swing.text.html.HTMLEditorKit$ParserCallback#handleComment(char[], int)
     */
    @Override
    public void handleComment(final char[] data,
        @SuppressWarnings("unused")
        final int pos)
    {
        // Under insertAfterImplied, a comment after the first tag opens content and inserts a
        // newline only if content has not started yet.
        if (insertAfterImplied && !contentStarted && !beforeFirstTag) {
            contentStarted = true;
            writer.insertNewline();
        }
        // Comments inside content become preformatted text of the current handler and are dropped
        // when there is none. Earlier comments are collected in the "AdditionalComments" Vector,
        // which is created on first use.
        if (contentStarted && !beforeFirstTag) {
            if (currentHandler != null) {
                currentHandler.preformattedText(writer, data);
            }
        } else {
            Object comments = document.getProperty("AdditionalComments");
            if (comments == null) {
                comments = new Vector<String>();
                document.putProperty("AdditionalComments", comments);
            }
            if (comments instanceof Vector) {
                ((Vector<String>) comments).add(new String(data));
            }
        }
    }
    
    /**
     * Insert all appropriate elements into the document.
     * 
     * @throws BadLocationException If the current position is invalid.
     */
    @Override
    public void flush() throws BadLocationException {
        
        // Fix up position for boundaries like <p>Paragraph</p><hr><br><p>Paragraph2</p>.
        // Where position is not at the beginning of the HR element.
        if (document.getLength() > position + 1 
            && firstTag == HTML.Tag.HR) {
            final Element paraElement = document.getParagraphElement(position);
            if (paraElement.getEndOffset() == position + 1 && paraElement.getStartOffset() != position  ) {
                position++;
            }
        }
        
        writer.flush(position, allowMerging, wantsTrailingNewline);
    }
    
    /**
     * Returns true when the tag or text must be skipped. End tags never open content under
     * insertAfterImplied, but reaching firstTag opens it for start and end tags alike.
     */
    private boolean prepareTag(final HTML.Tag t, final boolean end,
        final AttributeSet attrs)
    {
        if (!contentStarted && insertAfterImplied && (firstTag == null || firstTag == t) && 
            (attrs == null || !Boolean.TRUE.equals(attrs.getAttribute(IMPLIED))) 
            && !end) 
        {
            contentStarted = true;
            if (t == HTML.Tag.CONTENT || 
                (!t.isBlock() && writer.getCurrentLength() - writer.getStartLength()  == 0)) {
                writer.insertNewline();
            }
        }
        if (t == firstTag) {
            contentStarted = true;
        }
        // inBody is updated after skip is computed. So with leading content the BODY start tag is
        // skipped while the BODY end tag is passed through.
        final boolean skip = !contentStarted || (hasLeadingContent && !inBody);
        if (t == HTML.Tag.BODY) {
            inBody = !end;
        }
        return skip;
    }
}
