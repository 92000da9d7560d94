package com.lorvoria.editlive.common;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.EPane;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLWriter;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.editorActions.SelectWordAction;
import com.lorvoria.editlive.java2.editor.filter.Filter;
import com.lorvoria.editlive.java2.editor.hyperlink.HyperLinkUtils;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.util.core.DocumentUtils;
import com.lorvoria.editlive.util.core.StringUtils;

import java.awt.event.ActionEvent;
import java.io.StringWriter;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.Action;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLWriter;

/**
 * Static helper methods related to editor events.
 */
public class EventUtils
{

  private static final Log log = LogFactory.getLog(EventUtils.class);

  /**
   * Don't allow this class to be instantiated.
   */
  private EventUtils() {
  }

  /**
   * Same as the three-argument form with bCatchProtectionException set to false.
   */
  public static String getBody(EditorCommandHandler ech, boolean retSrcBodyWithImgTags){
    return getBody(ech, retSrcBodyWithImgTags, false);
  }

  public static String getBody(EditorCommandHandler ech, boolean retSrcBodyWithImgTags, 
      boolean bCatchProtectionException){
    // The event is broadcast before the source is read, so anything its listeners change is in the
    // returned text.
    if(retSrcBodyWithImgTags) ech.broadcastSimpleCustomEvent(12);
    String sSource = ech.getSourceAll(bCatchProtectionException);
    sSource = getBodyFrom(sSource);
    return sSource;
  }
  
  /**
   * Offsets are found in a lower-cased copy so tag case does not matter, then cut from the
   * original. With a body tag the result is trimmed. Without one the whole source comes back
   * untrimmed. For example, "<HTML><Body class=x> <p>Hi</p> </BODY>" gives "<p>Hi</p>".
   */
  public static String getBodyFrom(String sSrc) {
    //Get whatever is between the BODY tags OR whatever's in the whole doc if no body tag.
    String sTempSrc = StringUtils.toLowerCaseKeepingLength(sSrc);
    int iBodyOpen = sTempSrc.indexOf("<body");
    if(iBodyOpen > -1){
      // Moves past the closing '>' so attributes of the body tag are left out.
      iBodyOpen = sTempSrc.indexOf('>', iBodyOpen) + 1;
      sSrc = sSrc.substring(iBodyOpen, sTempSrc.indexOf("</body>", iBodyOpen));
      // Remove any excess whitespace that may have been introduced.
      sSrc = sSrc.trim();
    }
    // A body holding only one paragraph with a non-breaking space counts as empty.
    if(sSrc.equalsIgnoreCase("<p>&nbsp;</p>") || sSrc.equalsIgnoreCase("<p>&#160;</p>")) sSrc="";      
    return sSrc;
  }

  /**
   * Returns a character count on the HTMLDocument.
   * @param htmlDoc the documento to count chars for.
   * @param oprManager The Operation Manager
   * @param blnIncludeSpaces true - Spaces are included into the character count.
   * @return int the number of characters in the HTMLPane.
   */
  public static int getCharacterCount(Document htmlDoc, OperationManager oprManager, boolean blnIncludeSpaces) {
    // Failures are logged, not thrown; the caller then gets the count reached so far, which is 0
    // if the text could not be read.
    int chars = 0;
    try {
      String sString = DocumentUtils.getDocumentText(htmlDoc, oprManager);
      StringTokenizer sTok;
      // Space is not a delimiter here, so spaces are counted while tabs and line breaks never are.
      // For example, "a b\nc" counts 4 with spaces and 3 without.
      if(blnIncludeSpaces) sTok = new StringTokenizer(sString, "\t\n\r\f");
      else sTok = new StringTokenizer(sString, " \t\n\r\u00C2\u00A0");
      while (sTok.hasMoreTokens()) {
        String sTemp = sTok.nextToken();
        chars += sTemp.length();
      }
    } catch(Exception exception) {
      log.error("Exception while trying in Custom Action Char Count.", exception);
    }
    return chars;
  }

  public static String getCurrentURL(EditorCommandHandler ech){
    String temp = ech.getCurrentFileAsURL();
    // A missing URL is returned as "" so callers never receive null.
    if (temp == null) temp = "";
    return temp;
  }

  public static String getDocument(EditorCommandHandler ech, boolean retSrcBodyWithImgTags){
    return getDocument(ech, retSrcBodyWithImgTags, false);
  }

  public static String getDocument(EditorCommandHandler ech, boolean retSrcBodyWithImgTags, 
      boolean bGetDocumentMode){
    if(retSrcBodyWithImgTags) ech.broadcastSimpleCustomEvent(12);
    return ech.getSourceAll(bGetDocumentMode);
  }

  /**
   * This moves the editor selection onto the link at the caret as a side effect. It returns "" if
   * anything fails.
   */
  public static String getHyperlinkAtCursor(EditorCommandHandler editorCommandHandler) {
    String hrefAtCursor = "";
    try {
      EPane ePane = editorCommandHandler.getStoredEditor();
      HTMLPane pane = ePane.getHTMLPane();
      HyperLinkUtils.selectHyperlinkAtCursor(pane);
      hrefAtCursor = retrieveSelectedText(pane, ePane.getHTMLDocument(), 
          editorCommandHandler);
    } catch (Exception exception) {
      log.error("Failed to obtain the currently selected hyperlink or text.", exception);
    }
    return hrefAtCursor;
  }
  
  /**
   * Returns the currently selected content as HTML, or an empty string if nothing is selected.
   */
  public static String getSelectedText(EditorCommandHandler editorCommandHandler){
    HTMLPane pane = editorCommandHandler.getStoredEditor().getHTMLPane();
    String sSelectedText = "";
    // A collapsed selection returns "" without running the HTML writer.
    if(pane.getSelectionStart() != pane.getSelectionEnd()){
      sSelectedText = retrieveSelectedText(pane, editorCommandHandler.getStoredEditor().getHTMLDocument(), 
          editorCommandHandler);
    }
    return sSelectedText;
  }

  public static String getStyles(EditorCommandHandler editorCommandHandler) {
    return editorCommandHandler.getStyles();
  }

  public static String getWordAtCursor(EditorCommandHandler editorCommandHandler){
    HTMLPane pane = editorCommandHandler.getStoredEditor().getHTMLPane();
    String sSelectedText = "";
    try{
      Action selWordAction = new SelectWordAction();
      // The word at the caret becomes the editor selection, which stays changed after this
      // returns.
      selWordAction.actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_FIRST, "selectwordaction"));
      sSelectedText = retrieveSelectedText(pane, editorCommandHandler.getStoredEditor().getHTMLDocument(), 
          editorCommandHandler);
    }catch(Exception ex){
      log.error("Unable to determine the selected word.", ex);
    }
    return sSelectedText;
  }  

  /**
   * Returns a word count on the HTMLDocument.
   * @param htmlDoc the documento to count words for.
   * @param oprManager The Operation Manager
   * @return int the number of words in the HTMLPane.
   */
  public static int getWordCount(Document htmlDoc, OperationManager oprManager) {
    int words = 0;
    try {
      String sString = DocumentUtils.getDocumentText(htmlDoc, oprManager);      
      // Commas and periods are not delimiters and stay part of a word. For example, "Hi, (there)!"
      // counts 2.
      StringTokenizer sTok = new StringTokenizer(sString, " \"\t\n\r\f()?!:;{}\u00C2\u00A0");
      while (sTok.hasMoreTokens()) {
        sTok.nextToken();
        words++;
      }
    } catch(Exception exception) {
      log.error("Exception while trying in Custom Action Char Count.", exception);
    }
    return words;
  }

  /**
   * Returns whether the editor's document has been modified.
   * @return the document dirty flag.
   */
  public static boolean isDirty(EditorCommandHandler editorCommandHandler) {
    return editorCommandHandler.isDirty();
  }
  
  /**
   * Writes the current selection out as filtered HTML, with the tags of the
   * enclosing parent elements stripped.
   * @param pane The HTMLPane holding the selection.
   * @param document The Document to get the selected text from.
   * @param editorCommandHandler The command handler supplying configuration and filter settings.
   * @return the selected HTML, or an empty string on failure.
   */
  private static String retrieveSelectedText(HTMLPane pane, HTMLDocument document, 
      EditorCommandHandler editorCommandHandler) {
    try {
      // Min and max make a backward selection give the same forward range.
      int iSelectionStart = Math.min(pane.getSelectionStart(), pane.getSelectionEnd());
      int iSelectionEnd = Math.max(pane.getSelectionStart(), pane.getSelectionEnd());
      
      Element elCommonParent;

      Element elStart = document.getParagraphElement(iSelectionStart); 
      Element elEnd = document.getParagraphElement(iSelectionEnd);

      if (elStart == elEnd) {
        elCommonParent = elStart;
      }
      else {
        // The end offset is treated as exclusive here, so its paragraph is looked up one character
        // earlier.
        if (pane.getECaret().isElementSelectionMode()) {
          elEnd = document.getParagraphElement(iSelectionEnd - 1);
        }
        elCommonParent = ElementUtils.getCommonParent(elStart, elEnd);
      }

      // A row that spans the whole table stands for the table itself.
      if (ElementUtils.getTag(elCommonParent) == HTML.Tag.TR){
        Element elParentTable = elCommonParent.getParentElement();
        if (elParentTable.getStartOffset() == elCommonParent.getStartOffset()
            && elParentTable.getEndOffset() == elCommonParent.getEndOffset()) {
          elCommonParent = elParentTable;
        }
      }
      StringWriter wString = new StringWriter();
      // Only the selected range is written, given as a start and a length.
      HTMLWriter wHTMLWrite = new LorvoriaHTMLWriter(wString, document, iSelectionStart, 
          iSelectionEnd - iSelectionStart, editorCommandHandler.getConfig());
      
      wHTMLWrite.write();
      String sTemp = wString.toString();
      Filter filter = new Filter(editorCommandHandler);
      sTemp = filter.filterHTMLUserSettings(sTemp);
      // get parent tags first before the global replacement.
      List l = LorvoriaHTMLWriter.getParentTags(elCommonParent);
      // The common parent's own tag is stripped only when it encloses the whole selection. Table
      // structure tags are always kept.
      if (iSelectionStart >= elCommonParent.getStartOffset() && iSelectionEnd <= elCommonParent.getEndOffset() 
          && !ElementUtils.isTableStructureElement(elCommonParent)) {
        l.add(elCommonParent.getName());
      }
      sTemp = LorvoriaHTMLWriter.stripParentTags(sTemp, l);
      return sTemp;
    } catch (Exception exception) {
      log.error("Failed to find currently selected text.", exception);
    }
    // Reached only after a failure has been logged.
    return "";
  }

}
