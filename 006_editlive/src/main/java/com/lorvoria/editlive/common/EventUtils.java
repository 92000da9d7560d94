package com.lorvoria.editlive.common;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLWriter;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.Uploader;
import com.lorvoria.editlive.java2.editor.editorActions.SelectWordAction;
import com.lorvoria.editlive.java2.editor.hyperlink.HyperLinkUtils;
import com.lorvoria.editlive.java2.editor.xml.ui.XMLPane;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.StringWriter;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.Action;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLWriter;

/**
 * <p><code>EventUtils</code> is a collection of utility methods that are
 * shared by many components of the package to provide the results of events
 * in a canonical way. Each method requires a parameter called
 * <code>commandHandler</code> that identifies the editor instance.</p>
 */
public class EventUtils {

    /** Log the object. */
    private static Log log = LogFactory.getLog(EventUtils.class);


    /**
     * <p>Get the contents of the &lt;BODY&gt; element of the currently
     * managed document.<br />
     * Set <code>uploadImages</code> to <code>true</code> if you wish to upload
     * local resources to the server before the return of the document.
     *
     * @param commandHandler the editor instance to retrieve the data from.
     * @param uploadImages whether to upload images before returning the document.
     * @return the string representation of the &lt;BODY&gt; element.
     */
    public static String getBody(EditorCommandHandler commandHandler, boolean uploadImages) {
        if(uploadImages){
            // Runs before the source is read, so whatever the upload changes in the document is
            // part of the result.
            Uploader.getInstance(commandHandler).uploadLocalResources();
        }
        //Get source
        String sSource = commandHandler.getSourceAll();
        commandHandler.setSourceAll(sSource);
        //Get the BODY from sSource.
        sSource = sSource.substring(sSource.toLowerCase().indexOf("<body"));
        // Skips past the first '>' after "<body", so attributes such as "<body class='x'>" are
        // dropped too.
        sSource = sSource.substring(sSource.toLowerCase().indexOf(">")+1);
        // Also throws if the source has no closing body tag. The lowercase copy is used only to
        // find positions; the returned text keeps its own case.
        sSource = sSource.substring(0,sSource.toLowerCase().indexOf("</body>"));
        sSource = sSource.trim();
        //Check whether we just returned an empty document.
        if(sSource.equalsIgnoreCase("<p>&nbsp;</p>") || sSource.equalsIgnoreCase("<p>&#160;</p>")){
            sSource = "";
        }
        return sSource;
    }//getBody


    /**
     * <p>Count the number of characters in the current document.<br />
     * Whitespace and other boundary characters are not counted.
     *
     * @param htmlDoc the document that should be counted.
     * @return the number of characters as an integer.
     */
    public static int getCharacterCount(LorvoriaHTMLDocument htmlDoc){
        int charCount = 0;
        try {
            String sString = htmlDoc.getText(0, htmlDoc.getLength());
            // Delimiters are whitespace, the double quote, common punctuation and the non-breaking
            // space U+00A0; hyphens and apostrophes count. For example "Hi, there." gives tokens
            // "Hi" and "there", so 7.
            StringTokenizer sTok = new StringTokenizer(sString, " \"\t\n\r\f.,()?!:;[]{}\u00A0");
            while(sTok.hasMoreTokens()){
                String sTemp = sTok.nextToken();
                charCount = charCount + sTemp.length();
            }//while
        }//try
        catch (Exception exception) {
            // On failure the count reached so far is returned, which is 0 if getText itself
            // failed.
            log.error("Exception while trying in Custom Action Char Count.", exception);
        }//catch
        return charCount;
    }//getCharacterCount()


    /**
     * <p>Get the current path for the currently open document.<br />
     * An empty <code>String</code> is returned if there is none.</p>
     *
     * @param commandHandler the editor instance to retrieve data from.
     * @return the path of the open file as a <code>String</code>.
     */
    public static String getCurrentURL(EditorCommandHandler commandHandler) {
        String url = commandHandler.getCurrentFileAsURL();
        if (url ==  null) {
            // Null is mapped to "" so callers never receive null.
            url = "";
        }
        return url;
    }//getCurrentURL


    /**
     * <p>Get the contents of the currently managed XML or HTML document.<br />
     * Set <code>uploadImages</code> to <code>true</code> if you wish to upload
     * local resources to the server before the return of the document.
     *
     * @param commandHandler the editor instance to retrieve the data from.
     * @param uploadImages whether to upload images before returning the document.
     * @return the string representation of the document.
     */
    public static String getDocument(EditorCommandHandler commandHandler, boolean uploadImages) {
        if(uploadImages){
            Uploader.getInstance(commandHandler).uploadLocalResources();
        }
        return commandHandler.getSourceAll();
    }//getDocument


    /**
     * Select the hyperlink at the cursor and return the selected content.
     *
     * @param commandHandler the editor instance to retrieve the data from.
     * @return hyperlink string
     * @see #getWordAtCursor(EditorCommandHandler)
     */
    public static String getHyperlinkAtCursor(EditorCommandHandler commandHandler) {
        String hyperlinkString = "";
        try{
            // This changes the pane's selection; the text returned is whatever ends up selected,
            // hyperlink or not.
            HyperLinkUtils.selectHyperlinkAtCursor((HTMLPane)commandHandler.getStoredEditor().getHTMLPane());
            //return the full selection whether it is hyperlink or not.
            hyperlinkString = retrieveSelectedText((HTMLPane)commandHandler.getStoredEditor().getHTMLPane(),
                                                   commandHandler.getStoredEditor().getHTMLDocument());
        }
        catch (Exception exception) {
            log.error("Failed to obtain the currently selected hyperlink or text.", exception);
        }
        return hyperlinkString;
    }//getHyperlinkAtCursor


    /**
     * Return the text currently selected. If no text is selected, "" is
     * returned.
     *
     * @param commandHandler the editor instance to retrieve the data from.
     * @return String of selected text.
     */
    public static String getSelectedText(EditorCommandHandler commandHandler) {
        HTMLPane htmlPane = (HTMLPane)commandHandler.getStoredEditor().getHTMLPane();
        String selectedText = "";
        // With no selection the writer is never run and "" is returned.
        if (htmlPane.getSelectionStart() != htmlPane.getSelectionEnd()) {
            try {
                selectedText = retrieveSelectedText(htmlPane, commandHandler.getStoredEditor().getHTMLDocument());
            } catch (Exception exception) {
                log.error("Failed to find currently selected text.", exception);
            }
        }
        return selectedText;
    }//getSelectedText


    /**
     * <p>Get the styles of the current document.</p>
     * @param commandHandler the editor instance to retrieve data from.
     * @return the styles as returned by the editor instance.
     */
    public static String getStyles(EditorCommandHandler commandHandler) {
        return commandHandler.getStyles();
    }


    /**
     * <p>Select the word at the cursor and return it.</p>
     *
     * @param commandHandler which implements the interface that fires events.
     * @return the word... "" is returned if an error occurs while determining the selected word
     */
    public static String getWordAtCursor(EditorCommandHandler commandHandler) {
        HTMLPane htmlPane = (HTMLPane)commandHandler.getStoredEditor().getHTMLPane();
        String selectedText = "";
        try{
            Action selectWord = new SelectWordAction();
            // The pane is passed as the event source so the action selects the word in this
            // editor; the selection stays changed afterwards.
            selectWord.actionPerformed(new ActionEvent(htmlPane, ActionEvent.ACTION_FIRST, "selectwordaction"));
            selectedText = retrieveSelectedText(htmlPane, commandHandler.getStoredEditor().getHTMLDocument());
        }
        catch (Exception exception) {
            log.error("Unable to determine the selected word.", exception);
        }
        return selectedText;
    }//getWordAtCursor


    /**
     * <p>Count the number of words in the current document.<br />
     * A word instance is defined between boundary characters:
     * whitespace and punctuation. Digits make up a valid part of
     * a word.
     *
     * @param commandHandler the editor instance that the data should be returned from.
     * @return the number of words as an integer.
     */
    public static int getWordCount(EditorCommandHandler commandHandler) {
        HTMLDocument htmlDocument = commandHandler.getStoredEditor().getHTMLDocument();
        String sString = "";
        int wordCount = 0;
        try {
            sString = htmlDocument.getText(0, htmlDocument.getLength());
            // Same delimiter set as getCharacterCount; keep the two in step so the word and
            // character counts agree. "Hello, world 42." gives 3 words.
            StringTokenizer sTok = new StringTokenizer(sString, " \"\t\n\r\f.,()?!:;[]{}\u00A0");
            while (sTok.hasMoreTokens()) {
                // The token is only counted, not kept.
                sTok.nextToken(); // whilst we don't create any aditional strings ...
                wordCount++;
            }//while
        } catch (Exception exception) {
            log.error("Failed to count the number of words in the document.", exception);
        }//catch
        return wordCount;
    }//getWordCount()


    /**
     * <p>Retrieve whether the currently managed document has unsaved changes
     * contained within it.</p>
     *
     * @param commandHandler the editor instance to return the status of data for.
     * @return <code>true</code> if the document has unsaved changes,
     * <code>false</code> otherwise.
     */
    public static boolean isDirty(EditorCommandHandler commandHandler) {
        return commandHandler.isDirty();
    }//isDirty


    /**
     * <p>Return true if the stored editor is an XML pane whose content is
     * valid; false otherwise.</p>
     *
     * @param commandHandler the editor instance to test the content of.
     * @return whether the document content is valid.
     */
    public static boolean isValid(EditorCommandHandler commandHandler) {
        boolean isValid = false;
        // The cast to Object lets the instanceof test and cast compile whatever the declared type
        // of the stored editor; any editor that is not an XMLPane gives false.
        if ((Object) commandHandler.getStoredEditor() instanceof XMLPane) {
            isValid = ((XMLPane) (Object) commandHandler.getStoredEditor()).isContentValid();
        }
        return isValid;
    }//isValid


    /**
     * <p>Retrieve the currently selected text and its parents and then strip
     * off the parent tags of the paragraph at the caret.</p>
     *
     * @param pane the HTMLPane that the stripping of tags should be carried out
     * in relation to.
     * @param document the HTMLDocument to be stripped.
     * @return trimmed document.
     * @throws IOException if the document cannot be stripped of tags successfully.
     * @throws BadLocationException if a location in the document is requested that is
     * not contained in the model.
     */
    private static String retrieveSelectedText(HTMLPane pane, HTMLDocument document)
                                                throws IOException, BadLocationException {
        // The parent chain comes from the paragraph at the caret, not from the selection start, so
        // a selection across paragraphs strips only that paragraph's tags.
        Element el = document.getParagraphElement(pane.getCaretPosition());
        //Writes a selection to a StringWriter.
        StringWriter wString = new StringWriter();
        // The length is end minus start, so an empty selection writes zero characters.
        HTMLWriter wHTMLWrite = new LorvoriaHTMLWriter(wString, document, pane.getSelectionStart(), pane.getSelectionEnd() - pane.getSelectionStart());
        wHTMLWrite.write();
        String sTemp = wString.toString();

        //Strips off parent tags that we do not want.
        List l = LorvoriaHTMLWriter.getParentTags(el);
        // The paragraph's own tag is added so it is stripped along with its parents; the list
        // returned by getParentTags must accept additions.
        l.add(el.getName());
        sTemp = LorvoriaHTMLWriter.stripParentTags(sTemp, l);
        return sTemp;
    }//retrieveSelectedText
}//EventUtils
