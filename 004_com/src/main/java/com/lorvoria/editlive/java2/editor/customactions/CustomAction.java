/*
 * Runs one editor command chosen by an integer action code against a string value, and usually
 * answers a script-side callback. The constructor stores the pane, document, command handler and
 * encoding, then dispatches at once to one handler, so the work happens during construction. Most
 * handlers treat _value as a callback name and reply through returnStringAction, which wraps the
 * result in a JSFunctionCall inside a TextEvent. Handlers parse _value in place and overwrite it,
 * which insertAndEditInlineTag uses to chain two handlers. The static eventFor and actionFor turn
 * "customaction:name:value" text into a TextEvent carrying the matching action code.
 */
package com.lorvoria.editlive.java2.editor.customactions;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.applet.JSFunctionCall;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EditorEventBroadcaster;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.EventUtils;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.http.manager.NameValuePair;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EPane;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.bookmark.BookmarkUtils;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.filter.Filter;
import com.lorvoria.editlive.java2.editor.hyperlink.HyperLinkUtils;
import com.lorvoria.editlive.java2.editor.image.ImageUtils;
import com.lorvoria.editlive.java2.editor.parser.ETag;
import com.lorvoria.editlive.java2.editor.upload.Uploader;
import com.lorvoria.editlive.java2.http.HttpManagerImpl;
import com.lorvoria.editlive.java2.http.HttpUtils;
import com.lorvoria.editlive.java2.http.InternalHttpManager;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.StringUtils;
import com.lorvoria.editlive.util.core.URLUtils;

import java.awt.FileDialog;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;

/**
 * Allows custom actions to use encoded string parameters to control the editor.
 */
public class CustomAction {

    private static final Log log = LogFactory.getLog(CustomAction.class);

    /**
     * Set only when the constructor gets a non-null EPane; the editing handlers read selection,
     * caret and document through these two fields.
     */
    private HTMLPane _htmlPane;
    private LorvoriaHTMLDocument _htmlDoc;

    /**
     * Holds the value only when it was passed as a String, otherwise null. Handlers decode, split
     * or shorten it in place, so it rarely keeps the caller's original text.
     */
    private String _value;

    private EditorCommandHandler _edCommand;

    private EPane _ePane;

    /**
     * An empty string makes insertHTMLAction decode with URLUtils' default; a null encoding
     * argument leaves it empty.
     */
    private String _sEncoding= "";

    private DocumentModifier _documentModifier;

    /**
     * Supplies the empty attribute sets: ordered() for inline tags, asla() for hyperlink
     * attributes.
     */
    private final AttributeSetFactory asf = new DefaultAttributeSetFactory();

    public static final String LORVORIA_DELIMITER = "##ephoxdelim##";

    /**
     * Runs no action and leaves every field at its default, so _value is null and _sEncoding is
     * empty.
     */
    public CustomAction() {
    }

    /**
     * Delegates with an empty encoding, so HTML inserts are decoded with the default decoding.
     */
    public CustomAction(int action , Object value, DocumentModifier documentModifier,
                        EditorCommandHandler edCom , EPane ePane) {

        this(action, value, documentModifier, edCom, ePane, "");

    }

    /**
     * All work happens in this constructor: the fields are filled first because every handler
     * reads them, and then the switch runs exactly one handler.
     */
    public CustomAction(int action , Object value, DocumentModifier documentModifier, EditorCommandHandler edCom ,
                        EPane ePane , String sEnc) {

        if (log.isDebugEnabled()) {
            log.debug("Custom action: " + value);
        }
        _documentModifier = documentModifier;

        // A non-String value leaves _value null; only case 10 receives the raw Object.
        if (value instanceof String)
            _value = (String) value;

        // With a null pane, _htmlPane and _htmlDoc stay null, and every handler that edits or
        // scrolls depends on them.
        if (ePane != null) {
            _htmlPane = ePane.getHTMLPane();
            _htmlDoc = _htmlPane.getLorvoriaDocument();
        }

        _edCommand = edCom;
        _ePane = ePane;

        if (sEnc != null)
            _sEncoding = sEnc;

        // Codes usually come from actionFor. Code 0 does nothing, and a code with no case, such as
        // the -1 that actionFor returns for an unknown name, throws IllegalArgumentException.
        switch (action) {
            case 0: break;
            case 1: {
                insertHyperlinkAction();
                break;
            }
            case 2: {
                insertHTMLAction();
                break;
            }
            case 3: {
                getDocumentAction();
                break;
            }
            case 4: {
                getBodyAction();
                break;
            }
            case 5: {
                getStylesAction();
                break;
            }
            case 6: {
                setDocumentAction();
                break;
            }
            case 7: {
                setBodyAction();
                break;
            }
            case 8: {
                getWordCountAction();
                break;
            }
            case 9: {
                getCharCountAction();
                break;
            }
            case 10: {
                // Passes the original value object rather than _value, so non-String settings
                // reach CustomProperties.
                CustomProperties.applyCustomSettings(_documentModifier, value);
                break;
            }
            case 11: {
                customPropertiesAction();
                break;
            }
            case 12: {
                uploadImages();
                break;
            }
            case 13: {
                getCurrentFileAction();
                break;
            }
            case 15: {
                getSelectedText();
                break;
            }
            case 16: {
                postDocument();
                break;
            }
            case 18: {
                insertInlineTag();
                break;
            }
            case 25: {
                insertAndEditInlineTag();
                break;
            }
            case 19 : {
                isDirty();
                break;
            }
            case 21 : {
                scrollTo();
                break;
            }
            case 22: {
                getWordAtCursor();
                break;
            }
            case 23: {
                getHyperlinkAtCursor();
                break;
            }
            case 24: {
                getBookmarkList(_edCommand, _value);
                break;
            }
            case 26 : {
                setDirectionAction(_value);
                break;
            }
            default:
                throw new IllegalArgumentException("Unsupported custom action type: " + action);
        }
    }

    /**
     * Accepts "view:anchor" or a bare anchor. It splits at the first colon, so "Code:top" switches
     * to view Code and scrolls to "top", while "a:b:c" gives view "a" and anchor "b:c".
     */
    private void scrollTo() {
        //this may be prefixed with the view name
        String anchor;
        String viewName;

        if (_value.indexOf(':') >= 0) {
            //view name has been specified (i.e: view:anchor)
            anchor = _value.substring(_value.indexOf(':') + 1);
            viewName = _value.substring(0, _value.indexOf(':'));
        } else {
            //no view specified
            anchor = _value;
            viewName = null;
        }

        if (viewName != null) {
            boolean found = false;
            //find the desired view
            for (int i = 0; _edCommand.getTab(i) != null; i++) {
                Object[] tab = _edCommand.getTab(i);
                if (viewName.equalsIgnoreCase((String) tab[0])) {
                    //found it, so request a switch to it
                    _edCommand.broadcastEvent(new TextEvent(this,
                            95,
                            tab, i));
                    found = true;
                    break;
                }
            }
            if (!found) {
                //couldn't find that view
                log.error("Failed to find view to switch to.");
                //continue on anyway, maybe the reference is in the current view
            }
        }

        // The scroll is queued on the event thread so that it runs after the work already queued
        // by the view switch; the anchor is still tried when no view matched.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                _htmlPane.scrollToReference(anchor);
            }
        });
    }

    /**
     * Uploads first and then broadcasts a notification with _value as its payload. Nothing is
     * broadcast when _value is null or the literal text "undefined".
     */
    private void uploadImages() {
        new Uploader(_edCommand).doUpload();
        if(! ("undefined".equals(_value) || _value == null))
            _edCommand.broadcastEvent(new TextEvent(this,
                    82, _value, 0));
    }

    /**
     * Decodes the URL-encoded HTML with the caller's encoding when one was given. If that encoding
     * is unsupported, it logs the error and falls back to the default decoding rather than
     * aborting.
     */
    private void insertHTMLAction() {

        if (_sEncoding.length() == 0)
            _value = URLUtils.decode(_value);
        else {
            try {
                _value = URLUtils.decode(_value, _sEncoding);
            } catch (UnsupportedEncodingException e) {
                log.error("Failed to decode using specified encoding: " + _sEncoding, e);
                _value = URLUtils.decode(_value);
            }
        }

        // Removes every occurrence of the cursor marker text so that it never reaches the
        // document.
        _value = _value.replaceAll("##ephoxcursor##", "");

        insertHTMLAction(_htmlPane, _documentModifier, _value);
    }


    /**
     * Inserts HTML at the selection and removes what was selected. Block content at a paragraph
     * end may be moved past the newline, trailing spaces may be skipped when the HTML ends in a
     * br, and the caret ends where the old selection end has moved to.
     */
    public static void insertHTMLAction(HTMLPane textComponent, DocumentModifier documentModifier, String value) {
        try {
            LorvoriaHTMLDocument lorvoriaDocument = textComponent.getLorvoriaDocument();
            int start = textComponent.getSelectionStart();
            int end = textComponent.getSelectionEnd();

            // order the selection bounds
            int selectionStart = Math.min(start, end);
            // Orders the bounds so that a backwards selection, where the caret sits before the
            // mark, still gives start <= end.
            int selectionEnd = Math.max(start, end);

            boolean insertTable = false;
            // if we are at the end of a line, AND we are not at the end of the document,
            // AND value starts with '<p' or '<table', "slide" the cursor over the newline char.
            if (atEndOfLineAndNotAtTheEndOfDocumentInsertingBreakingContent(textComponent, value, selectionEnd, selectionStart, lorvoriaDocument)) {
                // check if this is a caret (no selection) insert
                if (selectionStart == selectionEnd) {
                    // With a caret at 10 and "\n" at 10, both bounds become 11, so the paragraph
                    // or table lands after the line break. With a selection from 5 to 10, only the
                    // end moves to 11, so the newline is removed as well.
                    selectionStart += 1;
                }
                selectionEnd += 1;
                insertTable = value.toLowerCase().startsWith("<table");
            }

            // we also want to skip over spaces at the end of lines if the _insert_ ends in a <br>
            int offset = skipOverSpacesAtEndOfLineIfInsertEndsInABRTag(lorvoriaDocument, start, value);
            // The shift is computed from the raw start but added to both ordered bounds.
            selectionStart += offset;
            selectionEnd += offset;

            // Positions move with later edits, so after the insert they give where the old
            // selection now lies, and that range is what gets removed.
            Position startOffset = lorvoriaDocument.createPosition(selectionStart);
            Position endOffset = lorvoriaDocument.createPosition(selectionEnd);

            // In element selection mode the end is pulled back by one, the HTML is inserted there,
            // and the removal uses the adjusted plain offsets rather than the tracked Positions.
            if (textComponent.getECaret().isElementSelectionMode()) {
                // api supports selected element insert
                selectionEnd -= 1; // selection end is inclusive -- the rtn from insertHTML is end inclusive
                doInsert(documentModifier, value, selectionEnd);
                removeSelection(documentModifier, lorvoriaDocument, selectionStart, selectionEnd);
            } else {
                // insert into the front
                if (insertTable) {
                    // A table is inserted as a TABLE into the parent of the paragraph that holds
                    // the character just before selectionEnd.
                    textComponent.setCaretPosition(selectionStart);
                    Element insertInto = lorvoriaDocument.getParagraphElement(selectionEnd - 1).getParentElement();
                    documentModifier.insertHtml(selectionStart, value, HTML.Tag.TABLE, insertInto);
                } else {
                    doInsert(documentModifier, value, selectionStart);
                }
                // remove selected, if present
                removeSelection(documentModifier, lorvoriaDocument, startOffset.getOffset(), endOffset.getOffset());
            }
            // set caret position
            textComponent.setCaretPosition(endOffset.getOffset());

        } catch (BadLocationException e) {
            // BadLocationException is only logged, so the caller gets no sign that nothing was
            // inserted.
            log.error("Failed to insert html: " + value, e);
        }
    }

    /**
     * True only when the character at pos is a newline, pos is inside the document, pos is not in
     * a table cell, the HTML starts with <p or <table in any case, and the paragraph at pos does
     * not begin at selectionStart.
     */
    private static boolean atEndOfLineAndNotAtTheEndOfDocumentInsertingBreakingContent(HTMLPane textComponent, String value, int pos, int selectionStart, LorvoriaHTMLDocument document) throws BadLocationException {
        String lowerCasedValue = value.toLowerCase();
        return textComponent.getText(pos, 1).equals("\n") &&
                textComponent.getDocument().getLength() > pos && // we are _not_ at the end of document
                notInTableCell(textComponent.getDocument(), pos) && // we are not in a table cell
                (lowerCasedValue.startsWith("<p") || lowerCasedValue.startsWith("<table")) && // we are inserting some html that starts with <p or <table
                document.getParagraphElement(pos).getStartOffset() != selectionStart; // make sure we are not doing a "put at front"
    }

    /**
     * Casts without checking, so any document other than the editor's HTML document type throws
     * ClassCastException.
     */
    private static boolean notInTableCell(Document document, int pos) {
        // Requires the pane's document to be an LorvoriaHTMLDocument.
        LorvoriaHTMLDocument lorvoriaDocument = (LorvoriaHTMLDocument) document;
        Element characterElement = lorvoriaDocument.getCharacterElement(pos);
        return ElementUtils.getTableAncestor(characterElement) == null;
    }

    private static void doInsert(DocumentModifier documentModifier, String value, int insertPos) throws BadLocationException {
        documentModifier.insertHtml(insertPos, value);
    }

    /**
     * Removes the selected range, and when track changes is off and the range spans exactly one
     * whole paragraph except its newline, it takes the newline too. For a paragraph with offsets
     * 10 to 21, a selection from 10 to 20 becomes 10 to 21.
     */
    public static void removeSelection(DocumentModifier documentModifier, LorvoriaHTMLDocument lorvoriaDocument, int selectionStart, int end) throws BadLocationException {
        int selectionEnd = end;
        // An empty selection, where start equals end, removes nothing.
        if (selectionStart != selectionEnd) {
            Element startEl = lorvoriaDocument.getParagraphElement(selectionStart);
            Element endEl = lorvoriaDocument.getParagraphElement(selectionEnd);

            if (!documentModifier.getOperationManager().isTrackChangesEnabled() &&
                    startEl == endEl &&
                    startEl.getStartOffset() == selectionStart &&
                    endEl.getEndOffset() == (selectionEnd + 1))
                selectionEnd++;
            documentModifier.remove(selectionStart, selectionEnd);
        }
    }

    /**
     * Applies the tag named by _value to the selected range as a character attribute, with an
     * empty attribute set as its value and nothing removed.
     */
    private void insertInlineTag() {
        HTML.Tag tag = ETag.getETag(_value, false, false);
        List<Object> remove = new LinkedList<Object>();

        MutableAttributeSet add = asf.ordered();
        add.addAttribute(tag, asf.ordered());

        try {
            _documentModifier.adjustCharacterAttributes(_htmlPane.getSelectionStart(), _htmlPane.getSelectionEnd(), add, remove);
        } catch (BadLocationException e) {
            log.error("Failed to insert inline tag.", e);
        }
    }

    /**
     * Insert an inline tag at the selection start. Then show the
     * custom tags dialog for a given function name. If no error occurs,
     * the value parameter will be in this form:
     * <functionName>:<tagName>
     */
    private void insertAndEditInlineTag() {
        // The Javadoc's form is checked only for the colon; without one, an error is logged and
        // nothing is changed.
        if (_value.indexOf(':') < 0) {
            log.error("Could not insert and edit a custom tag because a tag name and function name must be specified, separated by a :"); 
            return;
        }
        // Remembered before the insert, because the caret is put back here so that the properties
        // lookup starts from the newly tagged text.
        final int caretPos = Math.min(_htmlPane.getSelectionStart(), _htmlPane.getSelectionEnd());

        //value is in this format: <functionName>:<tagName e.g> EDITINLINEATCURSOR:icon
        String functionName = _value.substring(0, _value.indexOf(':'));
        String tagName = _value.substring(_value.indexOf(':') + 1);

        //insert the tag at the selection point
        _value = tagName;
        // For "EDITINLINEATCURSOR:icon", the tag "icon" is inserted first, and then _value becomes
        // "EDITINLINEATCURSOR:content@@icon" so that customPropertiesAction looks up the icon
        // inline tag on the caret element.
        insertInlineTag();

        //put the selection back
        _htmlPane.setCaretPosition(caretPos);

        //invoke the custom properties for that tag
        _value = functionName + ":content" + "@@" + tagName;
        customPropertiesAction();
    }

    /**
     * Turns the selection, or a newly inserted text run, into a hyperlink built from _value. When
     * the caret is on an img element, the whole handler does nothing beyond the cursor selection
     * step.
     */
    private void insertHyperlinkAction() {

        log.trace("enter insertHyperlinkAction()");

        boolean bIsImage = _htmlDoc.getCharacterElement(_htmlPane.getCaretPosition()).getName().equalsIgnoreCase("img");
        // This can change the selection, so the bounds are read only after it.
        HyperLinkUtils.selectHyperlinkAtCursor(_htmlPane);

        int start = _htmlPane.getSelectionStart();
        int last = _htmlPane.getSelectionEnd();

        if (!bIsImage) {
            // A is always removed from the range and re-added through finalSet, so any old link
            // attributes are replaced rather than merged.
            Vector<HTML.Tag> removeAttrs = new Vector<HTML.Tag>();
            removeAttrs.add(HTML.Tag.A);
            MutableAttributeSet finalSet = asf.asla();
            Hashtable<Object, Object> htmlAttribs = new Hashtable<Object, Object>();
            // The URL is the text before the first ##lorvoria##, URL-decoded. Attributes are read
            // only when the URL is non-empty. An empty URL adds no A attribute, yet A is still
            // removed from the range.
            String link = _value.contains("##lorvoria##") ? _value.substring(0, _value.indexOf("##lorvoria##")) : _value;
            // For a value with no delimiter, such as "page.html", the whole value is the URL and
            // becomes the only attribute, href.
            link = URLUtils.decode(link);

            if (link.length() != 0) {
                htmlAttribs.put(HTML.Attribute.HREF, link);

                if (_value.contains("##lorvoria##"))
                    htmlAttribs.putAll(extractAttibutes());
            }

            // When the URL is empty, finalSet stays empty and the adjustment below only strips
            // existing links.
            if (!htmlAttribs.isEmpty())
                finalSet.addAttribute(HTML.Tag.A, populateAttributes(htmlAttribs));

            // With no selection, the link text itself is inserted, as text, and becomes the linked
            // range.
            if (start == last) {
                try {
                    // Escapes &, < and > so that the link appears as literal text; & goes first so
                    // that the entities it produces are not escaped a second time. For example,
                    // "a&b" is inserted as "a&amp;b".
                    _documentModifier.insertHtml(start, link.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
                    // The end counts the decoded characters, so "a&b" gives start + 3, matching
                    // the three characters shown in the document.
                    last = start + link.length();
                } catch (BadLocationException e) {
                    log.error("Failed to apply hyperlink.", e);
                }
            } else {
                _htmlPane.setSelectionStart(start);
                _htmlPane.setSelectionEnd(last);
            }

            try {
                // The selection is set again on both paths so that the pane shows the range whose
                // attributes change.
                _htmlPane.setSelectionStart(start);
                _htmlPane.setSelectionEnd(last);
                _documentModifier.adjustCharacterAttributes(start, last, finalSet, removeAttrs);
            } catch (BadLocationException e) {
                log.error("Failed to apply hyperlink.", e);
            }
        }
    }

    /**
     * Expects a value of the form url##lorvoria##key=value##lorvoria##key=value. Each segment is split
     * at its first '=', so values may contain '='. One leading and one trailing quote, of either
     * kind, are stripped independently. Known HTML attribute names become HTML.Attribute keys; any
     * other name is kept as its String. This consumes _value, which ends holding the last segment.
     */
    private Hashtable<Object, Object> extractAttibutes() {
        Hashtable<Object, Object> htmlAttribs = new Hashtable<Object, Object>();

        // Each pass cuts _value past the next delimiter, reads one key=value segment, and puts the
        // delimiter back in front if more segments follow, so the loop ends after the last one.
        while (_value.contains("##lorvoria##")) {
            _value = _value.substring(_value.indexOf("##lorvoria##") + "##lorvoria##".length());
            int iAttribEnd = _value.indexOf("##lorvoria##");
            if (iAttribEnd == -1)
                iAttribEnd = _value.length();

            String sAttrib = _value.substring(0, iAttribEnd);
            sAttrib = sAttrib.trim();

            // For title="a b", the key is title and the value is a b once the quotes are stripped.
            String sKey = sAttrib.substring(0, sAttrib.indexOf('='));
            String sValue = sAttrib.substring(sAttrib.indexOf('=') + 1);
            if (sValue.startsWith("\"") || sValue.startsWith("'"))
                sValue = sValue.substring(1);
            if (sValue.endsWith("\"") || sValue.endsWith("'"))
                sValue = sValue.substring(0, sValue.length() - 1);

            // HTML.getAttributeKey returns null for names it does not know, such as data-x, and
            // those stay as plain strings.
            Object oKey = HTML.getAttributeKey(sKey);
            if (oKey == null)
                oKey = sKey;  // custom html attribute

            htmlAttribs.put(oKey, sValue);

            if (_value.contains("##lorvoria##"))
                _value = _value.substring(_value.indexOf("##lorvoria##"));
        }
        return htmlAttribs;
    }

    /**
     * Copies the attributes into a fresh set and lowercases custom string names, so Data-X becomes
     * data-x. HTML.Attribute keys are kept as they are. HyperLinkUtils then gets the final set to
     * settle name and id.
     */
    private MutableAttributeSet populateAttributes(Hashtable<Object, Object> htmlAttribs) {
        MutableAttributeSet valueSet = asf.asla();

        Enumeration<?> attribEntries = htmlAttribs.keys();
        while (attribEntries.hasMoreElements()) {
            Object entryKey = attribEntries.nextElement();
            Object entryValue = htmlAttribs.get(entryKey);

            if (entryKey instanceof String)
                entryKey = ((String) entryKey).toLowerCase();

            valueSet.addAttribute(entryKey, entryValue);
            htmlAttribs.remove(entryKey);
        }
        valueSet = HyperLinkUtils.ensureNameAndID(valueSet);

        return valueSet;
    }


    private void getDocumentAction() {
        log.debug("Get Document custom action called");

        boolean uploadImages = false;
        // Expects callback##lorvoria##true. Anything after the first delimiter other than "true", in
        // any case, leaves images unuploaded. _value is then cut to the callback name.
        if (_value.contains("##lorvoria##")) {
            // The flag is read before the cut below. Reversing the two steps would lose it, and
            // "onDoc", the delimiter and "TRUE" together give an upload with callback onDoc.
            String bDoUploadImages = _value.substring(_value.indexOf("##lorvoria##") + "##lorvoria##".length());
            uploadImages = bDoUploadImages.equalsIgnoreCase("true");
        }
        if (_value.contains("##lorvoria##")) {
            _value = _value.substring(0, _value.indexOf("##lorvoria##"));
        }

        String document = EventUtils.getDocument(_edCommand, uploadImages, true);
        if(document == null)
            log.error("getDocument() returned no source, skipping callback to JavaScript");
        // The callback is made with whatever getDocument returned, including null.
        returnStringAction(_edCommand, _value, document);
    }

    /**
     * Sends the editor's styles to the callback named by _value.
     */
    private void getStylesAction() {
        returnStringAction(_edCommand, _value, EventUtils.getStyles(_edCommand));
    }

    /**
     * Parses _value exactly as getDocumentAction does, callback then optional "true", but fetches
     * only the body.
     */
    private void getBodyAction() {
        log.debug("Get Body custom action called");

        boolean uploadImages = false;
        if (_value.contains("##lorvoria##")) {
            String bDoUploadImages = _value.substring(_value.indexOf("##lorvoria##") + "##lorvoria##".length());
            uploadImages = bDoUploadImages.equalsIgnoreCase("true");
        }
        if (_value.contains("##lorvoria##")) {
            _value = _value.substring(0, _value.indexOf("##lorvoria##"));
        }

        String body = EventUtils.getBody(_edCommand, uploadImages, true);
        if(body == null)
            log.error("getBody() returned no source, skipping callback to JavaScript");
        returnStringAction(_edCommand, _value, body);
    }

    private void customPropertiesAction() {
        log.debug("Custom properties action");

        String function = "";
        String key = null;
        String element;

        // use key to determine tag for custom properties when bringing up the
        // custom properties dialog
        if (_value.indexOf(':') >= 0) {
            function = _value.substring(0, _value.indexOf(':'));
            element = _value.substring(_value.indexOf(':') + 1);

            // For "fn:content@@icon", the function is "fn", the element is "content" and the key
            // is "icon".
            if (element.contains("@@")) {
                key = element.substring(element.indexOf("@@") + "@@".length());
                element = element.substring(0, element.indexOf("@@"));
            }
        } else {
            element = _value;
        }

        Map<String,?> attrs = null;

        // All three link names, matched in any case, use every hyperlink element that
        // HyperLinkUtils reports for the selection, read as A tags.
        if (element.equalsIgnoreCase("ahref") ||
                element.equalsIgnoreCase("aname") ||
                element.equalsIgnoreCase("a")) {

            List<Element> elements = HyperLinkUtils.getHyperLinkElements(_htmlPane);
            attrs = CustomProperties.getCustomProperties(elements, HTML.Tag.A);
        } else if (element.equalsIgnoreCase("custom")) {
            Element el = ImageUtils.getImageElement(_htmlPane);
            String id = (String) el.getAttributes().getAttribute(HTML.Attribute.ID);
            // The image element's id is passed together with the controller's custom tag
            // definitions.
            attrs = CustomProperties.getCustomProperties(el, id , _edCommand.getCustomTagController().getCustomTags());
        } else {
            Element el;
            if (element.equalsIgnoreCase("img"))
                el = ImageUtils.getImageElement(_htmlPane);
            else {
                el = ((ECaret) _htmlPane.getCaret()).getDotElement();
                // Returns null for names it does not know, and then the parent walk below is the
                // only match.
                HTML.Tag tagKey = ETag.getDeclaredETag(element);

                // Inline tags are stored as attributes on the caret's character element rather
                // than as elements. If one is present, that element is used and the tag name
                // becomes the key.
                if (tagKey != null && el.getAttributes().getAttribute(tagKey) != null)
                    key = tagKey.toString();
                else
                    while (el != null && !el.getName().equalsIgnoreCase(element))
                        el = el.getParentElement();
            }

            if (el != null) {
                HTML.Tag tagKey = null;
                // The key comes from the "@@" suffix or from the inline-tag check; otherwise
                // tagKey stays null.
                if (key != null)
                    tagKey = ETag.getDeclaredETag(key);
                attrs = CustomProperties.getCustomProperties(el, tagKey);
            }
        }

        if (attrs == null) {
            log.error("Failed to find attributes for: " + element);
        } else {
            performCustomPropertiesAction(_edCommand, function, attrs);
        }
    }

    /**
     * Broadcasts the custom properties map to listeners. If no one
     * handles it, returns the properties as a query string representation
     * and calls the JavaScript callback found in the function parameter.
     */
    void performCustomPropertiesAction(EditorEventBroadcaster editorCommandHandler, String function, Map<String,?> attrs) {

        // isHandled is read right after broadcastEvent returns, so only listeners that mark the
        // event during the broadcast stop the string fallback.
        TextEvent evt = new TextEvent(this, 193, attrs, -1);
        editorCommandHandler.broadcastEvent(evt);

        //did any listener handle it?
        if(!evt.isHandled()) {
            String strAttrs = CustomProperties.getCustomPropertiesAsString(attrs);
            returnStringAction(editorCommandHandler, function, strAttrs);
        }

    }

    private void returnStringAction(EditorEventBroadcaster edCommand, String function, String parameter) {
        // The result is sent as the single argument of a call to the function named by the caller,
        // which is usually _value.
        JSFunctionCall functionCall = new JSFunctionCall(function, new String[] {parameter});
        edCommand.broadcastEvent(new TextEvent(this, 338, functionCall, -1));
    }

    /**
     * Loads a complete URL-encoded document, taking the decoding charset from the document's own
     * declaration when one is found.
     */
    private void setDocumentAction() {
        _edCommand.broadcastSimpleEvent(29);

        // A first default decode is needed only to read the charset; the raw _value is then
        // decoded again with that charset.
        String tmp = URLUtils.decode(_value);

        String enc = Filter.extractCharset(tmp, _edCommand.getConfig().getCharset());
        // A null charset means none was found, so the default-decoded text is used; an unsupported
        // charset also falls back to it.
        if (enc == null)  // no charset found, use the default decoding
            _value = tmp;
        else {
            try {
                _value = URLUtils.decode(_value, enc);
            } catch (UnsupportedEncodingException e) {
                log.error("Unsupported character encoding.", e);
                _value = tmp;  // try it anyways
            }
        }

        // The head flag is set from the decoded content before it is loaded into the pane.
        _edCommand.setHeadIncluded(_edCommand.includesHead(_value));
        _ePane.setSource(_value);
        // Undo history is cleared so that the load cannot be undone back to the previous content.
        _ePane.clearUndos();
    }

    /**
     * Decodes _value with the editor's own charset, falling back to the default decoding, and sets
     * it through the command handler instead of the pane. It also resets the head flag and clears
     * undo.
     */
    private void setBodyAction() {

        _edCommand.broadcastSimpleEvent(29);

        try {
            _value = URLUtils.decode(_value, _edCommand.getCharset());
        } catch (UnsupportedEncodingException e) {
            log.error("Unsupported character encoding.", e);
            _value = URLUtils.decode(_value);
        }

        _edCommand.setHeadIncluded(_edCommand.includesHead(_value));
        _edCommand.setSource(_value);
        _ePane.clearUndos();
    }

    /**
     * Passes the value to the command handler without checking it.
     */
    void setDirectionAction(String direction) {
        _edCommand.setDirection(direction);
    }

    /**
     * The count is sent as a decimal string to the callback named by _value.
     */
    private void getWordCountAction() {
        returnStringAction(_edCommand, _value,
                String.valueOf(EventUtils.getWordCount(_htmlDoc, _ePane.getOperationManager())));
    }

    private void getCharCountAction() {
        // true keeps spaces in the char count
        returnStringAction(_edCommand, _value,
                String.valueOf(EventUtils.getCharacterCount(_htmlDoc, _ePane.getOperationManager(), true)));
    }

    /**
     * The current URL goes to the callback named by _value.
     */
    private void getCurrentFileAction() {
        returnStringAction(_edCommand, _value,
                EventUtils.getCurrentURL(_edCommand));
    }

    /**
     * Posts the full editor source to a URL, then either saves the response to a file the user
     * picks or passes the response text to a script callback.
     */
    private void postDocument() {

        // Expects field##lorvoria##url##lorvoria##mode, with ##lorvoria##callback added for the callback
        // mode. The first two delimiters are required. Example:
        // "content##lorvoria##save.jsp##lorvoria##callback##lorvoria##onSaved".
        int offset = _value.indexOf("##lorvoria##") ;

        /*parameter name*/
        String fieldName = _value.substring(0, offset);

        /*pass in url that doc should be posted to*/
        offset += "##lorvoria##".length();
        int nextOffset = _value.indexOf("##lorvoria##", offset);
        // If a second delimiter is missing, indexOf gives -1 and substring throws before anything
        // is posted.
        String url = _value.substring(offset, nextOffset);
        //make sure url is not relative
        //combine with the page url
        url = URLUtils.combineURL(_edCommand.getPageURL().toString(), url);

        /*pass in default action on response*/
        offset = nextOffset + "##lorvoria##".length();
        // The mode runs to the next delimiter or to the end, so "callback" is read both with and
        // without a following callback name.
        nextOffset = _value.indexOf("##lorvoria##", offset);
        String handleResponse = nextOffset >= 0 ?
                _value.substring(offset, nextOffset) :
                _value.substring(offset);

        _edCommand.broadcastSimpleCustomEvent(12);
        // The source is read after the custom event is broadcast, so the posted content is
        // whatever the source is at that point.
        String content = _edCommand.getSourceAll();

        InternalHttpManager upload = new HttpManagerImpl(_edCommand);
        InputStream responseBody = null;
        try {
            // The content is sent as one name/value pair in the editor's charset. Only
            // MalformedURLException is caught here, which leaves responseBody null.
            responseBody = upload.post(new URL(url), _edCommand.getCharset(), new NameValuePair[]{
                new NameValuePair(fieldName, content)}).getInputStream();
        } catch (MalformedURLException e) {
            log.error("Invalid URL to post to: " + url, e);    
        }

        //true if successful, false otherwise
        boolean success  = responseBody != null;

        // The mode is matched in any case. Any mode other than saveToDisk or callback does nothing
        // with the response beyond closing it.
        if (handleResponse.equalsIgnoreCase("saveToDisk")) {
            if(success) { //response was OK, so save to disk
                FileDialog dialog = new FileDialog(JOptionPane.getFrameForComponent(_ePane),
                        Languages.getString(1111), FileDialog.SAVE);
                // show() on a SAVE FileDialog blocks until the user chooses or cancels; a cancel
                // leaves the file name null, and nothing is written.
                dialog.show();
                String fileName = dialog.getFile();
                String dir = dialog.getDirectory();

                if(fileName != null && dir != null) {
                    File file = new File(dir, fileName);
                    try {
                        HttpUtils.writeStreamToFile(responseBody, file);
                    } catch (Exception e) {
                        log.error("Failed to save response.", e);
                        JOptionPane.showMessageDialog(_ePane, Languages.getString(20), Languages.getString(68), JOptionPane.ERROR_MESSAGE);
                    }
                }
            } else {
                // On failure, the message includes the response from the HTTP manager and the
                // resolved URL.
                JOptionPane.showMessageDialog(_ePane, Languages.getString(312, new String[]{String.valueOf(upload.getResponse()), url}), Languages.getString(68), JOptionPane.ERROR_MESSAGE);
            }

        } else if (handleResponse.equalsIgnoreCase("callback")) {
            if (success) {
                /*last parameter: name of Javascript callback*/
                _value = _value.substring(_value.lastIndexOf("##lorvoria##") + "##lorvoria##".length());
                try {
                    // The callback name is the text after the last delimiter, so "content",
                    // save.jsp, "callback" and "onSaved" joined by delimiters calls onSaved. If
                    // the fourth part is missing, the callback name is "callback".
                    returnStringAction(_edCommand, _value, HttpUtils.getStringFromStream(responseBody, upload.getCharset()));
                } catch (IOException e) {
                    log.error("Failed to read response content.", e);
                }
            } else {
                log.error("An error occured while posting the document. Callback not made.");
            }
        }

        // The response stream is closed whatever the mode, and close failures are logged at debug
        // level only.
        if (responseBody != null) {
            try {
                responseBody.close();
            } catch (IOException e) {
                log.debug("Failed to close response stream.", e);
            }
        }
        
    }

    /**
     * Parses "customaction:name:value". For "customaction:getBody:onBody", it returns an event
     * with value "onBody" and action 4.
     */
    public static TextEvent eventFor(Object source, String input) {
        String command = input;
        // The prefix check is case-sensitive, while the action name is matched in any case by
        // actionFor.
        if (!command.startsWith("customaction:")) return null;

        try {
            command = command.substring("customaction:".length());
            // The split is at the first colon after the prefix, so
            // "customaction:scrollTo:Code:top" yields the value "Code:top".
            String value = command.substring(command.indexOf(':') + 1);
            // Without a colon, this substring throws, and the catch below turns that into a null
            // result.
            command = command.substring(0, command.indexOf(':'));

            // An unknown name still produces an event, carrying action -1.
            return new TextEvent(source, 82, value, actionFor(command));
        } catch (Exception e) {
            log.debug("Failed to parse custom action: " + command, e);
            return null;  // invalid custom action
        }
    }

    /**
     * Maps a command name, in any case, to its action code; any name not listed returns -1.
     */
    public static int actionFor(String action) {
        if (action.equalsIgnoreCase("inserthtmlatcursor")) {
            return 2;
        } else if (action.equalsIgnoreCase("inserthyperlinkatcursor")) {
            return 1;
        } else if (action.equalsIgnoreCase("insertinlinetag")) {
            return 18;
        } else if (action.equalsIgnoreCase("insertandeditinlinetag")) {
            return 25;
        } else if (action.equalsIgnoreCase("raiseevent")) {
            return 0;
        } else if (action.equalsIgnoreCase("getdocument")) {
            return 3;
        } else if (action.equalsIgnoreCase("getstyles")) {
            return 5;
        } else if (action.equalsIgnoreCase("getbody")) {
            return 4;
        } else if (action.equalsIgnoreCase("setdocument")) {
            return 6;
        } else if (action.equalsIgnoreCase("setbody")) {
            return 7;
        } else if (action.equalsIgnoreCase("getwordcount")) {
            return 8;
        } else if (action.equalsIgnoreCase("getcharcount")) {
            return 9;
        } else if (action.equalsIgnoreCase("setproperties")) {
            return 10;
        } else if (action.equalsIgnoreCase("custompropertiesdialog")) {
            return 11;
        } else if (action.equalsIgnoreCase("uploadImages")) {
            return 12;
        } else if (action.equalsIgnoreCase("getcurrentfile")) {
            return 13;
        } else if (action.equalsIgnoreCase("isvalid")) {
            return 14;
        } else if (action.equalsIgnoreCase("getselectedtext")) {
            return 15;
        } else if (action.equalsIgnoreCase("getwordatcursor")) {
            return 22;
        } else if (action.equalsIgnoreCase("gethyperlinkatcursor")) {
            return 23;
        } else if (action.equalsIgnoreCase("postdocument")) {
            return 16;
        } else if (action.equalsIgnoreCase("setxmlnodevalue")) {
            return 17;
        } else if (action.equalsIgnoreCase("isdirty")) {
            return 19;
        } else if (action.equalsIgnoreCase("sethttplayer")) {
            return 20;
        } else if (action.equalsIgnoreCase("scrollto")) {
            return 21;
        } else if (action.equalsIgnoreCase("listbookmarks")) {
            return 24;
        } else if (action.equalsIgnoreCase("setdirection")) {
            return 26;
        }
        return  -1;
    }

    /**
     * Sends the selected text to the callback named by _value.
     */
    private void getSelectedText() {
        returnStringAction(_edCommand, _value, EventUtils.getSelectedText(_edCommand));
    }

    /**
     * Sends the word at the cursor to the callback named by _value.
     */
    private void getWordAtCursor() {
        returnStringAction(_edCommand, _value, EventUtils.getWordAtCursor(_edCommand));
    }

    /**
     * Sends the hyperlink at the cursor to the callback named by _value.
     */
    private void getHyperlinkAtCursor() {
        returnStringAction(_edCommand, _value, EventUtils.getHyperlinkAtCursor(_edCommand));
    }

    /**
     * Reads the bookmarks from the pane and hands them to the callback as an array.
     */
    void getBookmarkList(EditorEventBroadcaster broadcaster, String callback) {
        List bookmarks = BookmarkUtils.generateBookmarksList(_htmlPane);
        jsCallbackForBookmarkList(broadcaster, callback, bookmarks);
    }

    void jsCallbackForBookmarkList(EditorEventBroadcaster broadcaster, String callback, List bookmarks) {
        // The array is wrapped in an Object[], so the whole bookmark list arrives as one argument.
        jsCallback(broadcaster, callback, new Object[]{bookmarks.toArray()});
    }

    private void jsCallback(EditorEventBroadcaster broadcaster, String callbackFunctionName, Object[] callbackFunctionArgs) {
        Object[] actualArgs = new Object[2];
        actualArgs[0] = callbackFunctionName;
        actualArgs[1] = callbackFunctionArgs;
        // Unlike returnStringAction, this calls a fixed dispatcher function and passes the
        // callback name as the first argument and the argument array as the second.
        JSFunctionCall functionCall = new JSFunctionCall("EditLiveJava.doCallback", actualArgs);
        broadcaster.broadcastEvent(new TextEvent(this, 338, functionCall, -1));
    }

    /**
     * The dirty state is sent as "true" or "false".
     */
    private void isDirty() {
        returnStringAction(_edCommand, _value, String.valueOf(EventUtils.isDirty(_edCommand)));
    }

    /**
     * Matches "<br", then the fewest characters up to an optional "/" and ">", then any
     * whitespace. The match is case-sensitive, so "<BR>" does not count.
     */
    public static final Pattern brWithOptionalTrailingSpaces = Pattern.compile("<br.*?/?>[\\s]*");
    /**
     * Returns how many characters to skip when the inserted HTML ends in a br. For example, two
     * plain-content spaces at start followed by text give 2; otherwise the result is 0.
     */
    public static int skipOverSpacesAtEndOfLineIfInsertEndsInABRTag(LorvoriaHTMLDocument document, int start, String textToInsert) throws BadLocationException {
        int offset = 0;
        if (endsWithABRTag(textToInsert)) {
            while (skipOverSpace(document, start, offset)) // skip over spaces
                ++offset;
        }
        return offset;
    }

    private static boolean skipOverSpace(LorvoriaHTMLDocument document, int start, int offset) throws BadLocationException {
        int position = start + offset;
        char curChar = document.getText(position, 1).charAt(0);
        // A character counts only when StringUtils treats it as a space and it sits in a CONTENT
        // element, so spaces inside other elements stop the skipping.
        return StringUtils.isSpace(curChar) && ElementUtils.getTag(document.getCharacterElement(position)) == HTML.Tag.CONTENT;
    }

    /**
     * Finds the end of the last br match and requires it to reach the end of the input. "text<br/>
     * " gives true, "<br>x" gives false, and "" gives false because the end stays -1.
     */
    public static boolean endsWithABRTag(String input) {
        Matcher matcher = brWithOptionalTrailingSpaces.matcher(input);
        int end = -1;
        while (matcher.find())
            end = matcher.end();
        return end == input.length();
    }

}
