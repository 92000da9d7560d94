package com.lorvoria.editlive.java2.editor.htmlreader;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.htmlreader.actions.AAction;
import com.lorvoria.editlive.java2.editor.htmlreader.actions.BaseAction;
import com.lorvoria.editlive.java2.editor.htmlreader.actions.BodyAction;
import com.lorvoria.editlive.java2.editor.htmlreader.actions.FormTextAction;
import com.lorvoria.editlive.java2.editor.htmlreader.actions.HandleBeingFirstTagAction;
import com.lorvoria.editlive.java2.editor.htmlreader.actions.InlineAction;
import com.lorvoria.editlive.java2.editor.htmlreader.actions.LinkAction;
import com.lorvoria.editlive.java2.editor.htmlreader.actions.MetaAction;
import com.lorvoria.editlive.java2.editor.htmlreader.actions.PreAction;
import com.lorvoria.editlive.java2.editor.htmlreader.actions.SelectAction;
import com.lorvoria.editlive.java2.editor.htmlreader.actions.SimpleTagFromBlockTagAction;
import com.lorvoria.editlive.java2.editor.htmlreader.actions.StyleAction;
import com.lorvoria.editlive.java2.editor.htmlreader.actions.TagAction;
import com.lorvoria.editlive.java2.editor.htmlreader.actions.TitleAction;
import com.lorvoria.editlive.java2.editor.parser.ETag;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Parser callback that routes parsed HTML tags to registered TagActions,
 * which generate element specs through the rules engine.
 */
public class LorvoriaHTMLReader extends HTMLEditorKit.ParserCallback {

    /**
     * Shared by every reader instance; trace output is built only when trace is enabled.
     */
    private static final Log log = LogFactory.getLog(LorvoriaHTMLReader.class);

    // Flag that indicates the entire document is going to be inserted in to
    // another document.
    private boolean _insertingEntireDocumentIntoExistingDocument;

    /**
     * True until the first start tag arrives; while true, comments are stored as document-level
     * additional comments.
     */
    private boolean _commentBeforeHtml = true;
    private final LorvoriaHTMLDocument _document;
    private final HTML.Tag _firstTagToInsert;
    private final boolean _insertAfterImplied;
    private boolean _inserting;
    // Are we currently inside the body element?
    private boolean _inBody;
    /**
     * Receives parsed text and comments. It stays fixed on a PreAction until </pre>, so tags
     * nested in PRE don't capture its text.
     */
    private TagAction _tagToSendTextTo;

    // Maps from an HTML.Tag to a TagAction.
    private final Map _tagActions = new HashMap();
    private final ElementSpecRulesEngine _engine;
    /**
     * In the constructor this is 0 for an empty document, otherwise pos. flush() may advance it by
     * one.
     */
    private int _offset; // may change once if the last paragraph had an extra \n in it.

    private final boolean _allowMergingElements;
    private final InlineAction _inlineAction = new InlineAction();
    private final TagAction _defaultTagAction = new TagAction();
    private final boolean _wantsTrailingNewline;

    public LorvoriaHTMLReader(
        final ElementSpecRulesEngine engine,
        final LorvoriaHTMLDocument doc,
        final int pos,
        // we are _going_ to insert this tag.
        final HTML.Tag firstTagToInsert,
        final boolean insertAfterImplied,
        final boolean allowMergingElements,
        final boolean wantsTrailingNewline)
    {
        if (log.isTraceEnabled()) {
            log.trace(
                new StringBuffer()
                    .append("Create reader. Pos: ").append(pos)
                    .append(" firstTagToInsert: ").append(firstTagToInsert)
                    .append(" insertAfterImplied: ").append(insertAfterImplied)
                    .append(" Allow merging elements: ").append(allowMergingElements)
                    .append(" Wants trailing newline: ").append(wantsTrailingNewline)
                    .toString()
            );
        }

        _document = doc;
        _engine = engine;
        _allowMergingElements = allowMergingElements;
        _wantsTrailingNewline = wantsTrailingNewline;
        // With an empty document the caller's first tag and after-implied flag are ignored, so the
        // normal insert path below always runs.
        if (_document.getLength() == 0) {
            // Inserting into an empty document, don't worry about
            // what is there now.
            _firstTagToInsert = null;
            _insertAfterImplied = false;
            _offset = 0;
        } else {
            _insertAfterImplied = insertAfterImplied;
            _firstTagToInsert = firstTagToInsert;
            _offset = pos;
        }
        createTagActions();
        // Normal insert: inserting starts immediately. checkForMidInsert only switches to
        // whole-document mode when the document already has content.
        if (!_insertAfterImplied && _firstTagToInsert == null) {
            // normal insert case.
            checkForMidInsert(pos);
            _inserting = true;
        }
        // Exclusive with the branch above. Here _inserting stays false until cannotInsert sees the
        // first tag or content.
        if (_firstTagToInsert != null ||_insertAfterImplied) {
            // This is called to calc correct pop/push depth.
            _engine.generateSpecsForPopAndPush(pos);
        }
    }


    // ParserCallback methods.
    public void handleStartTag(
        final HTML.Tag tag,
        final MutableAttributeSet attrs,
        final int pos)
    {
        // Any start tag ends the window in which comments count as coming before the html element.
        _commentBeforeHtml = false;
        if (log.isTraceEnabled()) {
            log.trace(new StringBuffer()
                .append("Handle start tag: ")
                .append(tag)
                .toString());
        }
        final TagAction action = getAction(tag);
        // The text target is set before cannotInsert, so a skipped start tag still becomes the
        // text target.
        if (!(_tagToSendTextTo instanceof PreAction))
            _tagToSendTextTo = action;
        // cannotInsert must run for every tag because it also updates _inserting and _inBody.
        if (cannotInsert(tag, false, attrs)) {
            return;  // don't insert text this step
        }
        checkIfFirstInsert(tag);
        // Remove IMPLIED attribute.
        attrs.removeAttribute(IMPLIED);
        // A call back from the TagAction.
        action.actionStartTag(_engine, tag, attrs);
    }

    /**
     * Unregistered empty tags get a new HandleBeingFirstTagAction on each call. Unregistered
     * inline ETags share _inlineAction, and all other tags use _defaultTagAction.
     */
    public TagAction getAction(final HTML.Tag t)
    {
        TagAction action = (TagAction) _tagActions.get(t);
        if (action == null) {
            action = ElementUtils.isEmptyTag(t) ?
                new HandleBeingFirstTagAction() :
                t instanceof ETag && ((ETag) t).isInline() ? _inlineAction : _defaultTagAction;
        }
        return action;
    }

    public void handleEndTag(final HTML.Tag tag, final int pos)
    {
        if (log.isTraceEnabled()) {
            log.trace(new StringBuffer()
                .append("Handle end tag: ")
                .append(tag)
                .toString());
        }
        if (cannotInsert(tag, true, null)) {
            return;  // don't insert text this step
        }
        // Inside PRE only </pre> clears the text target. A skipped end tag returns above and
        // leaves the target unchanged.
        if (!(_tagToSendTextTo instanceof PreAction) || tag == HTML.Tag.PRE)
            _tagToSendTextTo = null;
        final TagAction action = getAction(tag);
        action.actionEndTag(_engine, tag);
    }

    public void handleSimpleTag(
        final HTML.Tag tag,
        final MutableAttributeSet attrs,
        final int pos)
    {
        // Skipped simple tags return before the trace, so they are never logged.
        if (cannotInsert(tag, false, attrs)) {
            return;  // don't insert text this step
        }
        if (log.isTraceEnabled()) {
            log.trace(new StringBuffer()
                .append("Handle simple tag: ")
                .append(tag)
                .toString());
        }
        final TagAction action = getAction(tag);
        checkIfFirstInsert(tag);
        action.actionSimpleTag(_engine, tag, attrs);
    }

    private void checkIfFirstInsert(final HTML.Tag tag)
    {
        // Identity comparison, since HTML.Tag values are shared constants.
        if (tag == _firstTagToInsert) {
            getAction(tag).handleBeingFirstTag(_engine);
        }
    }

    public void handleText(final char[] data, final int pos)
    {
        if (log.isTraceEnabled()) {
            log.trace(new StringBuffer().append("handleText: ").append(new String(data)).toString());
        }
        if (cannotInsert(HTML.Tag.CONTENT, false, null)) {
            return;
        }
        // Text with no open tag action goes straight to the engine.
        if (_tagToSendTextTo != null)
            _tagToSendTextTo.actionText(_engine, data);
        else
            _engine.insertText(data);
    }

    public void handleEndOfLineString(final String eol)
    {
        // Same key as DefaultEditorKit.EndOfLineStringProperty, so the document keeps the parser's
        // line separator.
        _document.putProperty("__EndOfLine__",  eol);
    }

    /**
     * Callback from the parser. Route to the appropriate spot.
     */
    public void handleComment(final char[] data, final int pos)
    {
        // In after-implied mode a comment that comes before inserting has started also starts
        // inserting into the existing paragraph.
        if (_insertAfterImplied && !_inserting) {
            // Assume content now goes into pre-existing structure
            _inserting = true;
            _engine.setInParagraph();
        }
        // If _inserting, then if this comes before the html/body/head then
        // treat it as an additional comment.
        if (_inserting && !_commentBeforeHtml) {
            if (_tagToSendTextTo != null) {
                _tagToSendTextTo.actionComment(_engine, data);
            }
        } else {
            // store the comment as an additional comment.
            storeAsAdditionalComment(data);
        }
    }

    public void flush() throws BadLocationException
    {
        // Worked case: HR is the first tag, _offset is 10, the paragraph at 10 spans 4..11 and the
        // document is longer than 11. The offset moves to 11, so the newline just inserted at 10
        // is not merged away as a redundant paragraph end.
        if (_document.getLength() > _offset + 1 &&
            // In this case we must be careful in case we just inserted a HR tag
            // at the end of a document. If we did, then we must avoid removing
            // the final newline that we have just inserted. That is, we must
            // not consider the end of an HR tag that is at the end of the doc
            // to be redundant and remove it.
            _firstTagToInsert == HTML.Tag.HR &&
            _document.getParagraphElement(_offset).getEndOffset() == _offset + 1 &&
            _document.getParagraphElement(_offset).getStartOffset() != _offset)
        {
            _offset ++;
        }
        _engine.flush(_offset, _allowMergingElements, false, _wantsTrailingNewline);
    }

    private void storeAsAdditionalComment(final char[] data)
    {
        // The list is created on first use. If the property holds something other than a Vector,
        // the comment is silently discarded.
        Object additionalComments = _document.getProperty(
            "AdditionalComments");
        if (additionalComments == null) {
            additionalComments = new Vector();
            _document.putProperty("AdditionalComments",
                additionalComments);
        }
        if (additionalComments instanceof Vector) {
            ((Collection) additionalComments).add(new String(data));
        }
    }

    /**
     * If any data has been previously inserted into this document
     * it is assumed we will be inserting content inside the html body
     * and thus many of the rules for mid inserts will need to be applied.
     *
     */
    private void checkForMidInsert(final int pos)
    {
        // Whole-document mode means only tags inside BODY are inserted, at pos.
        if (_document.getLength() > 0) {
            _insertingEntireDocumentIntoExistingDocument = true;
            _engine.setupForInsertingEntireDocumentIntoExistingDoc(pos);
        }
    }

    /**
     * Returns true if we are not allowed to insert a tag at this
     * point. This is the case while inserting has not started yet, or
     * while an entire document is being inserted into an existing one
     * and the body has not been entered.
     * @param isEndTag - Indicates that this call was triggered by an end tag
     *                   from the parser.
     */
    private boolean cannotInsert(
        final HTML.Tag t,
        final boolean isEndTag,
        final AttributeSet attrs)
    {
        // The first start tag, simple tag or text that the parser did not inject turns inserting
        // on. When a first tag is given, it must be that tag. End tags never trigger this.
        if (!_inserting && _insertAfterImplied && (_firstTagToInsert == null || _firstTagToInsert == t) &&
            // and not injected from parser
            (attrs == null || ! Boolean.TRUE.equals(attrs.getAttribute(IMPLIED))) &&
            // and next tag is not an EndTag
            !isEndTag)
        {
            _inserting = true;
            // Text, or an inline tag when pop and push depths are equal, continues the existing
            // paragraph instead of opening a block.
            if (t == HTML.Tag.CONTENT || (! t.isBlock() &&
                _engine.getPopDepth() - _engine.getPushDepth() == 0))
            {
                // Assume content now goes into pre-existing structure
                _engine.setInParagraph();
            }
        }
        // This can also be reached on an end tag of the first tag.
        if (t == _firstTagToInsert) {
            _inserting = true;
        }
        // Computed before _inBody changes, so <body> itself is rejected and </body> is accepted in
        // whole-document mode.
        final boolean disallowInsert = !_inserting || (_insertingEntireDocumentIntoExistingDocument && !_inBody);
        if (t == HTML.Tag.BODY) {
            _inBody = !isEndTag;
        }
        return disallowInsert;
    }

    /**
     * Creates instances of the TagAction subclasses and registers them in
     * the Map.
     */
    private void createTagActions()
    {
        // Shared instances share state: all inline tags use one action, and INPUT/TEXTAREA share
        // one grouper, so radio groups span the whole parse.
        registerTag(HTML.Tag.HTML, _defaultTagAction);
        registerTag(HTML.Tag.TITLE, new TitleAction());
        registerTag(HTML.Tag.STYLE, new StyleAction());
        registerTag(HTML.Tag.PRE, new PreAction());
        registerTag(HTML.Tag.BODY, new BodyAction());
        // character tags:
        registerTag(HTML.Tag.FONT, _inlineAction);
        registerTag(HTML.Tag.B, _inlineAction);
        registerTag(HTML.Tag.STRONG, _inlineAction);
        registerTag(HTML.Tag.I, _inlineAction);
        registerTag(HTML.Tag.EM, _inlineAction);
        registerTag(HTML.Tag.U, _inlineAction);
        registerTag(HTML.Tag.STRIKE, _inlineAction);
        registerTag(HTML.Tag.S, _inlineAction);
        registerTag(HTML.Tag.SUP, _inlineAction);
        registerTag(HTML.Tag.SUB, _inlineAction);
        registerTag(HTML.Tag.SPAN, _inlineAction);
        registerTag(HTML.Tag.BASEFONT, _inlineAction);
        registerTag(HTML.Tag.BIG, _inlineAction);
        registerTag(HTML.Tag.CITE, _inlineAction);
        registerTag(HTML.Tag.CODE, _inlineAction);
        registerTag(HTML.Tag.DFN, _inlineAction);
        registerTag(HTML.Tag.KBD, _inlineAction);
        registerTag(ETag.NOBR, _inlineAction);
        registerTag(HTML.Tag.SAMP, _inlineAction);
        registerTag(HTML.Tag.SMALL, _inlineAction);
        registerTag(HTML.Tag.TT, _inlineAction);
        registerTag(HTML.Tag.VAR, _inlineAction);
        registerTag(HTML.Tag.HR, _defaultTagAction);
        registerTag(HTML.Tag.A, new AAction());
        final TagAction objectAction = new SimpleTagFromBlockTagAction();
        registerTag(HTML.Tag.OBJECT, objectAction);
        registerTag(HTML.Tag.APPLET, objectAction);
        registerTag(HTML.Tag.BASE, new BaseAction());
        // LINK and META share one manager, so the default style and the alternate sheets can
        // arrive in either order.
        final StylesManager stylesManager = new StylesManager(_document.getStyleSheet());
        registerTag(HTML.Tag.LINK, new LinkAction(_document.getBase(), stylesManager));
        registerTag(HTML.Tag.META, new MetaAction(stylesManager));
        final FormTextAction inputAction = new FormTextAction(new RadioButtonGrouper());
        registerTag(HTML.Tag.INPUT, inputAction);
        registerTag(HTML.Tag.TEXTAREA, inputAction);
        final SelectAction selectAction = new SelectAction();
        registerTag(HTML.Tag.SELECT, selectAction);
        registerTag(HTML.Tag.OPTION, selectAction);
    }

    /**
     * Registers an TagAction implementation for the specified tag.
     */
    void registerTag(final HTML.Tag t, final TagAction a)
    {
        // A later registration for the same tag replaces the earlier one.
        _tagActions.put(t, a);
    }
}
