/*
 * Runs one scripted editor command for each object built: the constructor stores the pane,
 * document, command handler and arguments, then at once dispatches on the action code to a private
 * handler. Getter handlers read HTML, styles or counts from the command handler or document and
 * hand them to deliverResult. deliverResult calls a named callback, either through
 * AppleScriptRunner when the handler's user object is a String or through a JavaScript object
 * otherwise. Setter handlers decode the value and reload the pane, and the two insert handlers
 * rewrite the document around the caret. parseCustomAction and actionTypeOf turn a
 * "customaction:name:args" string into an EditorEvent that carries the action code. The value
 * field is shared state: several handlers cut it down to a callback name before deliverResult uses
 * it as the function to call.
 */
package com.lorvoria.editlive.java2.editor.customproperties;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EditorEvent;
import com.lorvoria.editlive.java2.UrlUtils;
import com.lorvoria.editlive.java2.editor.EPane;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.HtmlFragmentWriter;
import com.lorvoria.editlive.java2.editor.htmlcleaner.HtmlCleaner;
import com.lorvoria.editlive.java2.editor.hyperlink.AnchorUtils;
import com.lorvoria.editlive.java2.editor.image.ElementFinder;
import com.lorvoria.editlive.osx.AppleScriptRunner;

import java.awt.event.ActionEvent;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

import netscape.javascript.JSObject;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

public class CustomAction {

    private static Log log = LogFactory.getLog("com.lorvoria.editlive.java2.editor" +
        ".customactions.CustomAction");

    /**
     * Splits the fields packed into value: the href and its extra attributes in insertHyperlink,
     * and the callback name and upload flag in getDocument and getBody.
     */
    private final static String SEPARATOR = "##lorvoria##";

    // Custom actions available.
    private final static int ACTION_RAISEEVENT              = 0;
    /**
     * These codes are what actionTypeOf returns and what the constructor's switch dispatches on;
     * any other code, including the -1 for unknown names, reaches the default branch and throws.
     */
    private final static int ACTION_INSERTHYPERLINKATCURSOR = 1;
    private final static int ACTION_INSERTHTMLATCURSOR      = 2;
    private final static int ACTION_GETDOCUMENT             = 3;
    private final static int ACTION_GETBODY                 = 4;
    private final static int ACTION_GETSTYLES               = 5;
    private final static int ACTION_SETDOCUMENT             = 6;
    private final static int ACTION_SETBODY                 = 7;
    private final static int ACTION_GETWORDCOUNT            = 8;
    private final static int ACTION_GETCHARACTERCOUNT       = 9;
    private final static int ACTION_SETPROPERTIES           = 10;
    private final static int ACTION_CUSTOM_PROPERTIES_DIALOG = 11;

    private JTextPane pane;
    private EditorDocument document;
    private int actionType;
    /**
     * Set only when args is a String and left null otherwise, so every handler that reads it needs
     * a String argument; most handlers also overwrite it while they run.
     */
    private String value;
    private EditorCommandHandler commandHandler;
    private EPane editPane;
    /**
     * Empty means insertHtmlAtCursor URL-decodes the inserted HTML; non-empty means it URL-encodes
     * it with this charset and the cleaner uses the same charset while it reformats.
     */
    private String charset = "";

    public CustomAction(int actionType, Object args, JTextPane hPane,
        EditorDocument hDoc, EditorCommandHandler edCom, EPane ePane) {
        // Passes an empty charset, so inserted HTML is URL-decoded rather than encoded.
        this(actionType, args, hPane, hDoc, edCom, ePane, "");
    }

    public CustomAction(int actionType, Object args, JTextPane hPane,
        EditorDocument hDoc, EditorCommandHandler edCom, EPane ePane,
        String charset) {

        // All work happens inside this constructor; there is no separate call to run the action
        // after building the object.
        log.trace("enter CustomAction(String action, JTextPane hPane, " +
            "HTMLEditorKit hKit, LorvoriaHTMLDocument hDoc, " +
            "EditorCommandHandler edCom, EPane ePane)");

        this.actionType = actionType;
        // Any other argument type leaves value null; only ACTION_SETPROPERTIES reads the raw args.
        if (args instanceof String) {
            this.value = (String) args;
        }
        this.pane = hPane;
        this.document = hDoc;
        this.commandHandler = edCom;
        this.editPane = ePane;
        this.charset = charset;

        switch (this.actionType) {
            case ACTION_RAISEEVENT:
                raiseEvent();
                break;
            case ACTION_INSERTHYPERLINKATCURSOR:
                insertHyperlink();
                break;
            case ACTION_INSERTHTMLATCURSOR:
                insertHtmlAtCursor();
                break;
            case ACTION_GETDOCUMENT:
                getDocument();
                break;
            case ACTION_GETSTYLES:
                getStyles();
                break;
            case ACTION_GETBODY:
                getBody();
                break;
            case ACTION_SETDOCUMENT:
                setDocument();
                break;
            case ACTION_SETBODY:
                setBody();
                break;
            case ACTION_GETWORDCOUNT:
                getWordCount();
                break;
            case ACTION_GETCHARACTERCOUNT:
                getCharCount();
                break;
            case ACTION_SETPROPERTIES:
                // Receives the original args object instead of value, so this action can take
                // arguments that are not Strings.
                CustomProperties.applyProperties(args);
                break;
            case  ACTION_CUSTOM_PROPERTIES_DIALOG:
                customPropertiesDialog();
                break;
            default:
                // A -1 from actionTypeOf for an unrecognised name ends up here as an exception
                // thrown out of the constructor.
                throw new IllegalArgumentException("Unsupported custom" +
                    " action type: " + this.actionType);
        }
    }

    // end CustomAction


      // insertHTMLAtCursor --------------------------------------------------------

      private void insertHtmlAtCursor() {

        // Check to see if cursor is in the header range.  If so, we have to
        // move it out into the body range.
        Element paraEl = document.getParagraphElement(pane.getCaretPosition());
        // A caret inside the head cannot take body HTML, so it is moved to the start of the body
        // element, which is searched for by name among the html element's children.
        if (paraEl.getParentElement().getName().equals(HTML.Tag.HEAD.toString())) {
          Element htmlEl = paraEl.getParentElement().getParentElement();
          //there may be comments outside the body
          Element bodyEl = null;
          for(int i=0; i< htmlEl.getElementCount(); i++) {
            if(htmlEl.getElement(i).getName().equalsIgnoreCase(HTML.Tag.BODY.toString())) {
              bodyEl = htmlEl.getElement(i);
              break;
            }
          }
          if(bodyEl != null) {
            pane.setCaretPosition(bodyEl.getStartOffset());
          }
        }

        // Handles an implied paragraph sitting directly in the body, that is, loose text with no
        // block tag, so that the inserted HTML later lands in a real block.
        if (paraEl.getName().equalsIgnoreCase(HTML.Tag.IMPLIED.toString()) &&
          paraEl.getParentElement().getName().equalsIgnoreCase(
          HTML.Tag.BODY.toString())) {

          // Cleared when any child element's attribute names include address, pre or blockquote;
          // in that case the paragraph is left as it is.
          int flag = 1;
          int i;
          for (i = 0; i < paraEl.getElementCount(); i++) {
            Enumeration e = paraEl.getElement(i).getAttributes()
              .getAttributeNames();
            while (e.hasMoreElements()) {
              Object tagName = e.nextElement();
              if (tagName.toString()
                  .equalsIgnoreCase("address")
                || tagName.toString()
                  .equalsIgnoreCase("pre")
                || tagName.toString()
                  .equalsIgnoreCase("blockquote") ) {
                flag = 0;
                break;
              }
            }

          }
          if (flag == 1) {
            try {
              // Serialises the paragraph and keeps only the text between the end of the body open
              // tag and the "</body" tag; for example "<html><body>abc</body></html>" leaves
              // "abc".
              StringWriter parag = new StringWriter();
              HtmlFragmentWriter paraObj = new HtmlFragmentWriter(parag,
                document, paraEl.getStartOffset(), paraEl.getEndOffset());
              paraObj.write();
              String pHtml = parag.toString();
              String pHtml2 = pHtml.substring(pHtml.indexOf(">",
                pHtml.indexOf("<body"))+1);
              pHtml2 = pHtml2.substring(0, pHtml2.indexOf("</body"));

              // If the paragraph holds markup, move the caret past it, adding
              // an empty P when the caret can't go there; otherwise wrap its
              // text in a P.

              if (pHtml2.indexOf(">") >= 0) {
                // The paragraph holds markup, so the caret is moved past it; if that position is
                // rejected, an empty P is added after it and the caret is put one position
                // further.
                try {
                  pane.setCaretPosition(paraEl.getEndOffset());
                }
                catch (Exception e) {
                  document.insertAfterEnd(paraEl, "<p></p>");
                  pane.setCaretPosition(paraEl.getEndOffset() + 1);
                }
              }
              else {
                // Plain text is rewrapped as a P, and the caret goes one position before the
                // paragraph's end offset, which keeps it inside the new block.
                document.setOuterHTML(paraEl, "<p>" + pHtml2.trim() +
                  "</p>");
                pane.setCaretPosition(paraEl.getEndOffset() - 1);
              }
            }
            catch (Exception e) {
              log.error("Caught exception while inserting extra P tag.");
              e.printStackTrace();
            }
          }
        }

        try {
          // value.getBytes uses the platform default charset before the bytes are encoded with the
          // given charset.
          if (charset.equals("")) {
            value = UrlUtils.decodeUrl(value);
          }
          else {
            value = UrlUtils.encodeUrl(value.getBytes(), charset);
          }

          int spos = pane.getCaretPosition();

          // Text from the caret to the end of the document, kept so the caret can be found again
          // by content after the block is replaced.
          String fullDoc = document.getText(spos,
            document.getLength() - spos);

          // imp is the block that gets rebuilt: the paragraph itself, or its parent when the
          // paragraph is implied.
          Element imp = document.getParagraphElement(spos);
          if (imp.getName().equalsIgnoreCase(HTML.Tag.IMPLIED.toString())) {
            imp = imp.getParentElement();
          }

          boolean onimg = false;
          // When the character just before the caret is an IMG element whose text is char 160,
          // spos steps back so the "before" range stops short of it; a space is added in its place
          // below and spos is restored, so the "after" range begins past it. Any failure here,
          // such as spos being 0, is only logged.
          try {
            AttributeSet newAttrs =
              document.getCharacterElement(spos - 1).getAttributes();
            if (newAttrs.getAttribute(StyleConstants.NameAttribute) ==
                HTML.Tag.IMG && document.getText(spos - 1, 1).charAt(0) ==
                (char) 160) {
              onimg = true;
              spos--;
            }
          }
          catch (Exception e) {
            log.debug("Couldn't check for image.", e);
          }

          // Writes the HTML of the block from its start up to spos.
          StringWriter before = new StringWriter();
          HtmlFragmentWriter bhw = new HtmlFragmentWriter(before, document,
            imp.getStartOffset(), spos - imp.getStartOffset());
          bhw.write();

          String htmlBefore = before.toString();

          // After the parent wrappers are stripped, the block's own closing tag is cut from the
          // last "</", so "<p>ab</p>" becomes "<p>ab" and stays open for the inserted HTML.
          htmlBefore = HtmlFragmentWriter.stripEnclosingTags(htmlBefore,
            HtmlFragmentWriter.getParentNames(imp));
          if (htmlBefore.startsWith("<")) {
            htmlBefore = htmlBefore.substring(0,
              htmlBefore.lastIndexOf("</"));
          }
          if (onimg) {
            htmlBefore += " ";
            spos ++;
          }

          StringWriter oss = new StringWriter();

          // Join the HTML before the caret, the new HTML and the HTML after it.

          htmlBefore += value;
          // Writes the rest of the block from spos to its end.
          HtmlFragmentWriter ss = new HtmlFragmentWriter(oss, document,
            spos, imp.getEndOffset() - spos);
          ss.write();

          String htmlAfter = oss.toString();
          htmlAfter = HtmlFragmentWriter.stripEnclosingTags(htmlAfter,
            HtmlFragmentWriter.getParentNames(imp));

          // Drops the leading open tag up to its first '>', so "<p>cd</p>" becomes "cd</p>"; with
          // the before part this gives "<p>ab" + value + "cd</p>".
          if (htmlAfter.startsWith("<")) {
            htmlAfter = htmlAfter.substring(htmlAfter.indexOf(">") + 1);
          }

          htmlBefore += htmlAfter;

          String initTag = null;

          // Records the text inside the first tag, such as "p class=x", so the reformatted output
          // can be cut back to that element.
          if (htmlBefore.charAt(0) == '<' && htmlBefore.indexOf(">") >= 0) {
            initTag = htmlBefore.substring(1, htmlBefore.indexOf(">"));
          }

          // The cleaner turns the merged fragment into a full document. With a charset, its
          // encoding is swapped in only for this call and then restored.
          HtmlCleaner clean = new HtmlCleaner(commandHandler);
          String inserted;
          if (charset.equals("")) {
            inserted = clean.reformatBody(htmlBefore);
          }
          else {

            String previousEncoding = clean.getEncoding();
            clean.setEncoding(charset);
            inserted = clean.reformatBody(htmlBefore);
            clean.setEncoding(previousEncoding);
          }

          // Strip out the body tags, narrowing to the leading tag of the
          // combined HTML when it started with one.

          String lowerInserted = inserted.toLowerCase();
          // The default slice is everything between the body open tag and "</body".
          int aHrefStart = lowerInserted.indexOf(">", lowerInserted.indexOf("<body")) + 1;
          int aHrefEnd = lowerInserted.indexOf("</body", aHrefStart);

          if (initTag != null) {

            // Keeps only the tag name: "p class=x" becomes "p". Names that HTML.getTag does not
            // recognise are searched for as "img".
            if (initTag.indexOf(" ") >= 0) {
              initTag = initTag.substring(0, initTag.indexOf(" "));
            }
            if(HTML.getTag(initTag)==null) {
              initTag = "img"; // insert as if was an image
            }

            // Narrows the slice to run from the first "<tag" up to, but not including, the last
            // "</tag" of the cleaned output; either bound stays as it was when its search fails.
            int test = lowerInserted.indexOf("<" + initTag.toLowerCase());
            if (test >= 0) {
              aHrefStart = test;
            }

            test = lowerInserted.lastIndexOf("</" + initTag.toLowerCase());
            if (test >= 0) {
              aHrefEnd = test;
            }

          }

          inserted = inserted.substring(aHrefStart, aHrefEnd);
          // Replaces the whole enclosing block, so the text before the caret, the new HTML and the
          // text after it all come from the merged string.
          document.setOuterHTML(imp, inserted);

          String currDoc = document.getText(0, document.getLength());
          // The saved tail text is searched for from the end, so the caret lands just after the
          // inserted content; when that text is gone, the old offset spos is used.
          int index = currDoc.lastIndexOf(fullDoc);
          if (index >= 0) {
            pane.setCaretPosition(index);
          }
          else {
            pane.setCaretPosition(spos);
          }


        }
        catch (Exception e) {
          log.error("An exception occurred while inserting custom HTML.");
          e.printStackTrace();
        }

    } // end insertHtmlAtCursor



    // insertHyperlink -----------------------------------------------------------
    private void insertHyperlink() {

        // Works out the span of the link under the selection or caret, or falls back to the
        // selected text or the word at the caret, then applies an A tag built from value to that
        // span. Nothing changes when the caret is on an image.
        log.trace("enter insertHyperlinkAction()");

        boolean isImage = document.getCharacterElement(pane.getCaretPosition())
            .getName().equalsIgnoreCase(HTML.Tag.IMG.toString());

        int initStart = pane.getSelectionStart();
        int initEnd = pane.getSelectionEnd();

        if(initStart == initEnd) {
          initStart = pane.getSelectionStart();
          initEnd = pane.getSelectionEnd();
        }

        // JTextComponent returns null here when nothing is selected; that null later triggers the
        // word selection.
        String initString = pane.getSelectedText();

        // Both scans start from the selection start; pane.getCharacterAttributes reports the
        // attributes at the current caret, which is why the caret itself is moved step by step.
        pane.setCaretPosition(initStart);
        SimpleAttributeSet attrs = new SimpleAttributeSet(
            pane.getCharacterAttributes());
        Enumeration e = attrs.getAttributeNames();

        // check back of range selection for 'a'
        int pos = pane.getCaretPosition();
        int anchorEnd = 0;
        int anchorStart = 0;
        String s = "";
        boolean itemFound = false;

        if ( !isImage ) {

            // Forward scan: pos moves up by one each pass while the attributes at the caret hold
            // an A whose href equals s, the first href seen. The first pass without such a match
            // fixes anchorEnd at that position.
            while ( !itemFound ) {

                int prevpos = pos;
                attrs = new SimpleAttributeSet(pane.getCharacterAttributes());
                e = attrs.getAttributeNames();

                while (e.hasMoreElements()) {
                    Object name = e.nextElement();
                    Object attr = attrs.getAttribute(name);
                    if (name.toString().equalsIgnoreCase("a")) {

                        SimpleAttributeSet ah = (SimpleAttributeSet) attr;
                        Enumeration ea = ah.getAttributeNames();
                        while (ea.hasMoreElements()) {
                            Object test = ea.nextElement();
                            if (test.toString().equalsIgnoreCase(
                                HTML.Attribute.HREF.toString())) {
                                if ( s.equals("") ){
                                    s = ah.getAttribute(test).toString();
                                }

                                if (ah.getAttribute(test).toString()
                                    .equals(s)) {
                                    pos = prevpos + 1;
                                }
                            }
                        }
                    }
                }

                if ( pos == prevpos ) {
                    itemFound = true;
                    anchorEnd = pos;
                }
                else {
                    pane.setCaretPosition(pos);
                }

                if (itemFound) {

                    // The caret goes back to the selection start so the backward scan starts from
                    // the same point.
                    pane.setCaretPosition(initStart);
                    attrs = new SimpleAttributeSet(
                        pane.getCharacterAttributes());
                    e = attrs.getAttributeNames();
                    break;

                }
            }
        }

        // check front of range selection for 'a'
        itemFound = false;
        pos = pane.getCaretPosition();
        anchorStart = pos;

        if ( !isImage ) {

            // Backward scan, the mirror of the forward one: pos moves down by one while the same
            // href, still held in s, is present, and the stopping point becomes anchorStart.
            while ( !itemFound ) {

                int prevpos = pos;
                attrs = new SimpleAttributeSet(pane.getCharacterAttributes());
                e = attrs.getAttributeNames();

                while (e.hasMoreElements()) {
                    Object name = e.nextElement();
                    Object attr = attrs.getAttribute(name);
                    if(name.toString().equalsIgnoreCase("a")) {

                        SimpleAttributeSet ah = (SimpleAttributeSet) attr;
                        Enumeration ea = ah.getAttributeNames();
                        while (ea.hasMoreElements()) {
                            Object test = ea.nextElement();
                            if(test.toString().equalsIgnoreCase(
                                HTML.Attribute.HREF.toString())) {
                                if ( s.equals("") ) {
                                    s = ah.getAttribute(test).toString();
                                }
                                if ( ah.getAttribute(test).toString()
                                    .equals(s) ) {
                                        pos = prevpos - 1;
                                }
                            }
                        }
                    }
                }
                if (pos == prevpos){
                    itemFound = true;
                    anchorStart = pos;
                }
                else {
                    pane.setCaretPosition(pos);
                }
                if (itemFound) {
                    break;
                }
            }
        }

        // if nothing is selected, select back and front links.
        // if only links found, links; if nothing found in any direction, word
        if ( !isImage ) {
            // Once a link was found, the text from anchorStart + 1 to anchorEnd is selected, which
            // covers the existing link; otherwise the original selection comes back.
            if ( anchorStart != anchorEnd ) {
                pane.setSelectionStart(anchorStart + 1);
                pane.setSelectionEnd(anchorEnd);
                initString = pane.getSelectedText();
            }
            else {
                pane.setSelectionStart(initStart);
                pane.setSelectionEnd(initEnd);
            }
            if (initString == null) {
                initStart = pane.getSelectionStart();
                initEnd = pane.getSelectionEnd();

                if(initStart == initEnd) {
                    // With no text selected and an empty range, this fires the action at index 6
                    // of the pane's action array, with the command string selectWordAction, and
                    // then reads the selection again.
                    pane.getActions()[6].actionPerformed(
                        new ActionEvent( this, 1,
                        "selectWordAction" ));
                    initStart = pane.getSelectionStart();
                    initEnd = pane.getSelectionEnd();
                }
                initString = pane.getSelectedText();

            }
        }

        // Only run the next section if the user actually has stuff highlighted.

        if ( !isImage) {

            // Skips the tagging when the selection is still empty.
            if ( pane.getSelectionStart() != pane.getSelectionEnd() ) {

                Vector changes = new Vector();
                changes.add(HTML.Tag.A);
                SimpleAttributeSet sas = new SimpleAttributeSet();
                SimpleAttributeSet sah = new SimpleAttributeSet();
                Hashtable ht = new Hashtable();
                String attValues = "";

                s = new String("");
                // value is "href##lorvoria##name=val##lorvoria##name2='val2'". The first field is the
                // href and the rest are attributes.
                if( value.indexOf(SEPARATOR) > -1 ) {
                    // s is reused to hold the href field of value; an empty href leaves ht empty,
                    // so the A attribute set gets no entries.
                    s = value.substring( 0, value.indexOf(SEPARATOR) );
                }
                else {
                    s = value;
                }
                String selString = initString;

                if (!s.equals("")) {
                  // If the user changed the content,
                  // update the selection.
                  if (!selString.equals(initString)) {
                    try {
                      pane.setSelectionStart(anchorStart + 1);
                    }
                    catch (Exception ex) {
                      log.debug(
                        "Couldn't set selection start, retrying back one position.");
                      pane.setSelectionStart(anchorStart);
                    }
                    pane.setSelectionEnd(anchorEnd);
                      pane.replaceSelection(selString);
                      anchorEnd = anchorStart + selString.length() + 1;
                    }

                    if( value.indexOf(SEPARATOR) > -1 ) {
                        // Example with SEPARATOR as the field break: "x.html" SEPARATOR
                        // "target=_blank" SEPARATOR "title='Hi'" gives target to _blank and title
                        // to Hi, one pair per pass. Each pass cuts value past the next SEPARATOR
                        // and strips one pair of quotes from the value. A field with no '=' makes
                        // substring throw, and that exception leaves the constructor.
                        while( value.indexOf(SEPARATOR) > -1 ) {
                            value = value.substring(
                                value.indexOf(SEPARATOR) + SEPARATOR.length());

                            int more = value.indexOf(SEPARATOR);
                            if ( more == -1 ) {
                                more = value.length();
                            }
                            attValues = value.substring(0, more).trim();

                            int index = attValues.indexOf("=");
                            String a1 = attValues.substring(0, index);
                            String a2 = attValues.substring(index+1);
                            if ( a2.startsWith("\"") || a2.startsWith("'") ) {
                                a2 = a2.substring(1);
                            }
                            if ( a2.endsWith("\"") || a2.endsWith("'") ) {
                                a2 = a2.substring(0, a2.length() - 1);
                            }
                            ht.put( a1, a2 );

                            if( value.indexOf(SEPARATOR) > -1 ) {
                                value = value.substring(
                                    value.indexOf(SEPARATOR) );
                            }
                        }
                    }
                    // The href is put last, so it replaces any href given among the extra
                    // attributes.
                    ht.put( HTML.Attribute.HREF.toString(), s);
                }

                // The collected pairs become the attributes of an A tag, nested under HTML.Tag.A
                // in sah as the document expects for tag attributes.
                if (ht.size() > 0) {
                    Enumeration k = ht.keys();
                    while (k.hasMoreElements()) {
                        Object key = k.nextElement();
                        sas.addAttribute(key, ht.get(key));
                        ht.remove(key);
                    }
                    sah.addAttribute(HTML.Tag.A, sas);
                }

                // The selection is reset because the attribute parsing does not move it, and the
                // link span takes priority over the original selection.
                if ( anchorStart != anchorEnd && !isImage ) {
                    pane.setSelectionStart(anchorStart + 1);
                    pane.setSelectionEnd(anchorEnd);
                }
                else {
                    pane.setSelectionStart(initStart);
                    pane.setSelectionEnd(initEnd);
                }

                // changes names A as the tag being set on the selected range.
                document.applyTagAttributes(pane.getSelectionStart(),
                    pane.getSelectionEnd(), sah, changes);

                document.applyTagAttributes(pane.getSelectionStart(),
                    pane.getSelectionEnd(), sah, changes);
                }
        }

    } // end insertHyperlink



  // raiseEvent ----------------------------------------------------------------

  private void raiseEvent() {

    // With a String user object, value is run as a script function call "value()" only when it
    // passes isScriptFunctionName. Any other non-null user object is treated as a JavaScript
    // object and its function is called with no arguments.
    if ( commandHandler.getUserObject() instanceof String ) {
      if (isScriptFunctionName(value)) {
        AppleScriptRunner.runScript(commandHandler, value + "()" );
      }
      else {
        log.error("Invalid event function name: " + value);
      }
    }
    else if ( commandHandler.getUserObject() != null ) {
      JSObject jso = (JSObject) commandHandler.getUserObject();
      jso.call( value, null);
    }
    else {
      log.debug(
            "Ignoring raise event.  We are most likely in the bean.");
    }
  }



  // getDocument ---------------------------------------------------------------

  private void getDocument() {

    // The editor's full HTML is returned; the text is written back into the editor before
    // delivery, so with the upload flag set the editor holds the same rewritten HTML the caller
    // receives.
    String bodyHTML = commandHandler.getEditorText();

    if( value.indexOf(SEPARATOR) > -1 ) {

        // value is "callback" or "callback##lorvoria##true". Only "true" (any case) uploads local
        // images first. value is then cut back to the callback name before delivery.
        if ( value.substring(value.indexOf(SEPARATOR) +
            SEPARATOR.length()).equalsIgnoreCase("true") ) {
            bodyHTML = commandHandler.uploadLocalImages2(bodyHTML);
        }
        value = value.substring( 0, value.indexOf(SEPARATOR) );
    }

    commandHandler.setEditorText(bodyHTML);
    deliverResult(bodyHTML);

} // end getDocument


  // getStyles ------------------------------------------------------------------

  private void getStyles() {
    // Whatever getEditorContent returns is passed on unchanged.
    String styles = commandHandler.getEditorContent();
    deliverResult(styles);
  }

  // getBody --------------------------------------------------------------------

  private void getBody() {
    // Same upload and write-back steps as getDocument, then only the body's inner HTML is
    // delivered.
    String bodyHTML = commandHandler.getEditorText();

    if( value.indexOf(SEPARATOR) > -1 ) {

        // Same "callback##lorvoria##true" form as getDocument.
        if ( value.substring(value.indexOf(SEPARATOR) +
            SEPARATOR.length()).equalsIgnoreCase("true") ) {
            bodyHTML = commandHandler.uploadLocalImages2(bodyHTML);
        }
        value = value.substring( 0, value.indexOf(SEPARATOR) );
    }

    commandHandler.setEditorText(bodyHTML);

    // Cuts out the content between the body tags: "<html><BODY class=a> <p>x</p> </body></html>"
    // gives "<p>x</p>". Without a "<body" or "</body>" tag, substring throws, and the exception
    // leaves the constructor.
    bodyHTML = bodyHTML.substring(bodyHTML.toLowerCase().indexOf("<body"));
    bodyHTML = bodyHTML.substring(bodyHTML.toLowerCase().indexOf(">")+1);
    bodyHTML = bodyHTML.substring(0, bodyHTML.toLowerCase().indexOf(
        "</body>")).trim();
    // A body holding only an empty paragraph is reported as empty.
    if (bodyHTML.equalsIgnoreCase("<p>&nbsp;</p>") ||
            bodyHTML.equalsIgnoreCase("<p>&#160;</p>") ) {
        bodyHTML = "";
    }
    deliverResult(bodyHTML);

} // end getBody



    // customPropertiesDialog ----------------------------------------------------
    private void customPropertiesDialog() {

        // value has the form "callback:kind", for example "cb:img" gives origTag "cb" and s "img".
        // A value with no ':' throws here.
        String origTag = value.substring( 0, value.indexOf(":") );
        String s = value.substring( value.indexOf(":") +
            ":".length() );
        String elementId = null;
        Map m = null;

        // Anchors are read from every selected anchor, "custom" reads the selected element with
        // its id and the handler's data map, IMG reads the selected element, and any other tag
        // name is found by walking up from the caret's character element to an ancestor with that
        // name.
        if (s.equalsIgnoreCase("ahref") || s.equalsIgnoreCase("aname") ||
                s.equalsIgnoreCase(HTML.Tag.A.toString())) {
            m = CustomProperties.getRangeProperties(
                AnchorUtils.getSelectedAnchors(pane), HTML.Tag.A);
        }
        else {
            if(s.equalsIgnoreCase("custom")) {
                Element intEl = ElementFinder.findSelectedElement(pane);
                elementId = (String) intEl.getAttributes()
                    .getAttribute(HTML.Attribute.ID);
                m = CustomProperties.getTagProperties(intEl, elementId,
                    commandHandler.getDataMap());
            }
            else {
                Element intEl;
                if(s.equalsIgnoreCase(HTML.Tag.IMG.toString())) {
                    intEl = ElementFinder.findSelectedElement(pane);
                }
                else {
                    intEl = document.getCharacterElement(pane.getCaretPosition());
                    while(intEl != null) {
                        if(intEl.getName().equalsIgnoreCase(s)) {
                            break;
                        } else {
                            intEl = intEl.getParentElement();
                        }
                    }
                }
                if(intEl != null) {
                    m = CustomProperties.getElementProperties(
                            intEl, null);
                }
            }
        }
        if(m != null) {
            // With no user object, the map goes out as an EditorEvent. Otherwise value is reset to
            // the callback name and the map is delivered as a properties string.
            if (commandHandler.getUserObject() == null) {
                commandHandler.dispatchEvent(new EditorEvent(this,
                    193, m,
                    -1));
            }
            else {
                value = origTag;
                deliverResult(CustomProperties.toPropertiesString(m));
            }
        } else {
            log.error("Failed to find " +
                    "attributes for: " + s);
        }
    }


  // deliverResult -------------------------------------------------------------

  private void deliverResult(String result) {

      // When the static useHtmlScript flag is set, the result goes straight to runHtmlScript and
      // value is not used.
      if (EditorCommandHandler.useHtmlScript) {
          AppleScriptRunner.runHtmlScript(commandHandler, result);
      } else {
          if (commandHandler.getUserObject() instanceof String) {
              try {

                  // The callback name is checked first because it is pasted into the script text;
                  // the result is escaped and quoted, giving cb("...escaped result...");.
                  if (!isScriptFunctionName(value)) {
                      log.error("Invalid callback function name: " + value);
                      return;
                  }
                  final StringBuffer script = new StringBuffer();
                  script.append( value ).append( "(\"" );
                  EditorCommandHandler.escapeJavaScript( result, script );
                  script.append( "\");\n" );

                  AppleScriptRunner.runScript(commandHandler, script.toString());
              } catch (Exception e) {
                  System.err.println("Error while running AppleScript: ");
                  e.printStackTrace();
              }
          }
          else {
              try {
                  // A null user object also reaches this branch; the call then fails, and, like
                  // any other callback failure here, that is only logged at debug level.
                  JSObject jso = (JSObject) commandHandler.getUserObject();

                  // The result is escaped only when the user agent contains "mozilla/4" but not
                  // "msie"; every other browser gets the raw string as the single argument.
                  if (commandHandler.getUserAgent().toLowerCase().indexOf("msie") < 0 && commandHandler.getUserAgent().toLowerCase().indexOf("mozilla/4") > -1) {
                      StringBuffer sb = new StringBuffer();
                      EditorCommandHandler.escapeJavaScript(result, sb);
                      result = sb.toString();
                  }
                  Object[] args = {result};
                  jso.call(value, args);

              }
              catch (Exception e) {
                  log.debug("Error while performing callback.", e);
              }
          }
      }

  } // end deliverResult


  // isScriptFunctionName ------------------------------------------------------

  private static boolean isScriptFunctionName(String name) {
      // Accepts dot-separated Java identifiers: "a.b1" passes, while "", "1a", "a..b" and "a."
      // fail. A '.' at the start of a segment falls through to the identifier-start check and is
      // rejected. The final !segmentStart rejects a trailing dot, and identifier-ignorable
      // characters are refused anywhere.
      if (name == null || name.length() == 0) {
          return false;
      }
      boolean segmentStart = true;
      for (int i = 0; i < name.length(); i++) {
          char c = name.charAt(i);
          if (c == '.' && !segmentStart) {
              segmentStart = true;
              continue;
          }
          if (Character.isIdentifierIgnorable(c)
              || (segmentStart ? !Character.isJavaIdentifierStart(c)
                  : !Character.isJavaIdentifierPart(c))) {
              return false;
          }
          segmentStart = false;
      }
      return !segmentStart;
  }



  // setDocument ---------------------------------------------------------------

  private void setDocument() {

    // Fires event 29 before loading; recording is switched on only when the decoded text is HTML
    // according to isHtml.
    commandHandler.fireEventWithId(29);

    value = UrlUtils.decodeUrl(value);

    commandHandler.setRecording(commandHandler.isHtml(value));
    editPane.loadDocument(value);

  } // end setDocument



  // setBody -------------------------------------------------------------------

  private void setBody() {

    // Same steps as setDocument: the whole decoded value goes to loadDocument.
    commandHandler.fireEventWithId(29);

    value = UrlUtils.decodeUrl(value);

    commandHandler.setRecording(commandHandler.isHtml(value));
    editPane.loadDocument(value);

  } // end setBody



    // getWordCount --------------------------------------------------------------

    private void getWordCount() {
        // Counts tokens between spaces, quotes, common punctuation, brackets and the non-breaking
        // space, so "Hi, there." counts 2 and an empty document counts 0.
        String output = new String();

        try {
            int wordCount = 0;
            String fullText = document.getText(0, document.getLength());
            StringTokenizer st = new StringTokenizer(fullText,
                " \"\t\n\r\f.,()?!:;[]{}\u00A0");
            while (st.hasMoreTokens()) {
                st.nextToken();
                wordCount += 1;
            }
            output = output + wordCount;
            deliverResult(output);
        }
        catch (Exception e) {
            System.err.println(
                "Exception while trying in Custom Action Word Count.");
            e.printStackTrace();
        }
    } // end getWordCount


    // getCharCount --------------------------------------------------------------

    private void getCharCount() {

        // Adds up the lengths of the same tokens as getWordCount, so delimiters are not counted:
        // "Hi, there." gives 7.
        String output = new String();

        try {
            int charCount = 0;
            String fullText = document.getText(0, document.getLength());
            StringTokenizer st = new StringTokenizer(fullText,
                " \"\t\n\r\f.,()?!:;[]{}\u00A0");
            while (st.hasMoreTokens()) {
                String word = st.nextToken();
                charCount += word.length();
            }
            output = output + charCount;
            deliverResult(output);
        }
        catch (Exception e) {
            System.err.println(
                "Exception while trying in Custom Action Char Count.");
            e.printStackTrace();
        }

    } // end getCharCount


    /**
     * "customaction:getbody:cb" gives action name "getbody" and args "cb"; args is everything
     * after the first colon, so "customaction:custompropertiesdialog:cb:img" keeps "cb:img". The
     * prefix match is case-sensitive. A remainder with no colon throws inside the try, and null is
     * returned.
     */
    public static EditorEvent parseCustomAction(final Object source, String path) {
        if (!path.startsWith("customaction:")) return null;
        try {
            path = path.substring("customaction:".length());
            final String args = path.substring(path.indexOf(":") + 1);
            path = path.substring(0, path.indexOf(":"));
            return new EditorEvent(
                    source, 82,
                    args, actionTypeOf(path));
        } catch (Exception ignored) {
            log.debug("Failed to parse custom action: " + path, ignored);
            return null;
        }
    }



    /**
     * Matching ignores case, and the names differ from the constant names in places, for example
     * "getcharcount" maps to ACTION_GETCHARACTERCOUNT; any other name gives -1.
     */
    public static int actionTypeOf(String tag) {
        if (tag.equalsIgnoreCase("inserthtmlatcursor")) {
            return CustomAction.ACTION_INSERTHTMLATCURSOR;
        } else if (tag.equalsIgnoreCase("inserthyperlinkatcursor")) {
            return CustomAction.ACTION_INSERTHYPERLINKATCURSOR;
        } else if (tag.equalsIgnoreCase("raiseevent")) {
            return CustomAction.ACTION_RAISEEVENT;
        } else if (tag.equalsIgnoreCase("getdocument")) {
            return CustomAction.ACTION_GETDOCUMENT;
        } else if (tag.equalsIgnoreCase("getstyles")) {
            return CustomAction.ACTION_GETSTYLES;
        } else if (tag.equalsIgnoreCase("getbody")) {
            return CustomAction.ACTION_GETBODY;
        } else if (tag.equalsIgnoreCase("setdocument")) {
            return CustomAction.ACTION_SETDOCUMENT;
        } else if (tag.equalsIgnoreCase("setbody")) {
            return CustomAction.ACTION_SETBODY;
        } else if (tag.equalsIgnoreCase("getwordcount")) {
            return CustomAction.ACTION_GETWORDCOUNT;
        } else if (tag.equalsIgnoreCase("getcharcount")) {
            return CustomAction.ACTION_GETCHARACTERCOUNT;
        } else if (tag.equalsIgnoreCase("setproperties")) {
            return CustomAction.ACTION_SETPROPERTIES;
        } else if (tag.equalsIgnoreCase("custompropertiesdialog")) {
            return ACTION_CUSTOM_PROPERTIES_DIALOG;
        } else {
            return -1;
        }

    }

}

// end CustomAction
