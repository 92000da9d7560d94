package welmefen.sourceeditor;

import java.util.Iterator;
import java.util.Stack;
import java.util.Vector;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.undo.UndoableEdit;
import javax.swing.undo.UndoableEditSupport;

import welmefen.app.Equation;
import welmefen.parser.mathml.MathMLDictionary;
import welmefen.parser.mathml.ParseException;
import welmefen.parser.mathml.mathml;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.sourceeditor.SourceStyler.StyledText;

public class SourceStyledDocument extends DefaultStyledDocument {
	
	/**
	 * Top-level class hosting methods used by the source editor
	 * 
	 * Contains methods to:
	 *   - invoke document parsing and tokenizing
	 *   - assign styling to tokenized document text
	 *   - manage data model for current document
	 * 
	 * Composite classes: SourceStyler, SourceEditorTextPane, 
	 *   mathml (from welmefen.parser.mathml), DefaultStyledDocument
	 */
    
    /* -----------------
     *     globals
     * -----------------
     */
    private int ppIndent = 4;
    private boolean isStandAlone = false;
    private SourceStyler styler;
    private SourceEditorTextPane textPane;
    private SourceEditorUtil editorUtil;
    private Vector tokens;
    private mathml parser;
    private Equation eq;
    /**
     * -1 means no pending parse error.
     */
    private int errOffset;
    private boolean selection;
    private int selectionOffset; 
    private int selectionEnd;
    private int selectionLength;
    private UndoableEditSupport undoSupport;


    /* ----------------------------
     *     constructor and init
     * ----------------------------
     */

    /**
     * Constructor.
     */
    
    public SourceStyledDocument(SourceEditorTextPane textPane) {
        super();
        this.textPane = textPane;
        init();
    }
    
    /**
     * Initializes globals and adds document listener.
     */
    
    private void init() {
        
        //init doc listener
        addDocumentListener(new SourceDocumentListener());
        
        //init objects
        styler = new SourceStyler();
        
        //init parser
        parser = new mathml();
        initEq();
        
        //init globals
        errOffset = -1;
        selection = false;
        selectionOffset = 0;
        selectionLength = 0;
        undoSupport = new UndoableEditSupport(this);
    }
    
    private void initEq() {
        eq = new Equation();
        eq.setRoot(new Box(eq),new ContentBox(eq));
        eq.initBG();
        eq.initFG();
    }
    
    /**
     * Each edit also goes to undoSupport, so edits made between its beginUpdate and endUpdate
     * reach its listeners as one compound edit.
     */
    protected void fireUndoableEditUpdate( UndoableEditEvent e ){
        super.fireUndoableEditUpdate(e);
        UndoableEdit edit = e.getEdit();
        // undoSupport is null until init runs; edits fired before then reach only the ordinary
        // listeners.
        if ( undoSupport != null )
          undoSupport.postEdit(edit);
    }


    /* ------------------------   
     *      public methods    
     * ------------------------
     */
    
    /**
     * Used to call methods that parse, syntax highlight, and
     *     check parsing errors
     * Is called externally by clients of editor
     */
    
    public void validateHighlightText()throws ParseException {
        validateMathML();
        highlightSyntax();
    }
    
    /**
     * Calls parser to check source text
     * If parser encounters error, ParseException is thrown
     * Errors are displayed on pane and thrown
     */
    
    public void validateMathML() throws ParseException {
        try {
            // A new equation root for each parse, so nothing from an earlier parse carries over.
            initEq();
            parser.parse(getDocContents(),eq.markupRoot);
        } catch (ParseException pe) {
            undoSupport.beginUpdate();
            errOffset = pe.getErrorOffset() + (getLength() - getDocContents().length()); //set error offset for later access by textpane or other clients
            // Normal highlighting runs first so the error styling applied next is not overwritten.
            // Both sit in one compound edit.
            highlightSyntax();
            showParsingErrors(); //errors are highlighted on textpane
            undoSupport.endUpdate();
            // Rethrown after display so callers also see the error.
            throw pe;
        } catch (Exception e) {
        }
    }
    
    /**
     * Those sections of document marked for different 
     *     types of styling have styling applied to them
     */
    
    public void highlightSyntax() {
        try {
            
            // In stand-alone mode only the selected text is re-tokenized and restyled.
            if (isStandAlone) { //If running as stand-alone editor (xml file)
                String docTemp = textPane.getSelectedText();
                if (docTemp != null) {
                    selection = true;
                    selectionOffset = textPane.getSelectionStart();
                    selectionEnd = textPane.getSelectionEnd();
                    selectionLength = selectionEnd - selectionOffset;
                    tokens = styler.splitText(docTemp); //first token has type and index starting at zero
                } else {
                    selection = false;
                    selectionOffset = 0;
                    selectionLength = 0;
                    tokens = styler.splitText(this.getText(0, this.getLength()));
                }
            } else {    //If running as plug-in
                tokens = styler.splitText(this.getText(0, this.getLength())); //first token has type and index starting at zero
            }
            
            undoSupport.beginUpdate();
            
            //Colour, font-style, and other character attributes applied here
            for (Iterator tokenIter = tokens.iterator(); tokenIter.hasNext();) {
                // Token indexes are relative to the start of the split text, so selectionOffset is
                // added to map them back into the document.
                StyledText token = (StyledText)tokenIter.next();
                setCharacterAttributes(
                        token.getIndex() + selectionOffset, 
                        token.getLength(), 
                        styler.getAttr(token.getAttr()), 
                        true); //token.getAttr for style array retrieval
            }
            
            //If needed, linkages for spec. char. attributes made via loop
            Iterator attArrayIter = styler.getAttArray().iterator(); //linking att array in case of spec char
            // This pass runs after the token pass so attributes from getAttArray override token
            // styling over the same ranges.
            while (attArrayIter.hasNext()) { // to doc referencing dictionary's list
                StyledText attToken = (StyledText)attArrayIter.next();
                setCharacterAttributes(
                        attToken.getIndex() + selectionOffset, 
                        attToken.getLength(), 
                        styler.getAttr(attToken.getAttr()), 
                        true); //attToken.getAttr to retrieve custom attr
            }
            
            undoSupport.endUpdate();
            
        } catch (BadLocationException ble) {
            ble.printStackTrace();
        }
    }
    
    /**
     * Document indentation performed
     * Document text is transferred to and from another source-text variable
     */
    
    public void writePrettyPrintedString() {
        
        int pos = -1;
        int indent = 0;
        Stack tagStack = new Stack();
        String tagSignature = "";
        StyledText styledText;
        
        try {
            if( isStandAlone ){ 
                String docTemp = textPane.getSelectedText();
                if( docTemp != null ){
                    selection = true;
                    selectionOffset = textPane.getSelectionStart();
                    selectionEnd = textPane.getSelectionEnd();
                    selectionLength = selectionEnd - selectionOffset;
                    tokens = styler.splitText(docTemp); //first token has type and index starting at zero
                } else {
                    selection = false;
                    selectionOffset = 0;
                    selectionLength = 0;
                    tokens = styler.splitText(this.getText(0, this.getLength()));
                }
            } else{
                tokens = styler.splitText(this.getText(0, this.getLength())); //first token has type and index starting at zero
            }
        } catch (BadLocationException ble) {
            ble.printStackTrace();
        }
        
        Iterator tokiter = tokens.iterator(); 
        while (tokiter.hasNext()) {
            boolean foundMatch = false;
            styledText = (StyledText)tokiter.next();
            tagStack.push(styledText);
            if (styledText.getAttr() == 1) { // this one is either an opening tag
                // Only the token just pushed is on the stack, so it is the first token and starts
                // at column zero.
                if (tagStack.size() == 1) { // or the first tag in the doc
                    indent = 0;
                    styledText.setIndent(indent); //indent
                } else {
                    // The scan starts just below the token pushed above and walks down the stack,
                    // looking for an opening tag whose name contains this closing tag's name.
                    pos = tagStack.indexOf(styledText) - 1; //start below the token just pushed
                    while (pos >= 0) {
                        StyledText temp = (StyledText) tagStack.get(pos);
                        //always compare opening tag to search for
                        if (temp.getAttr() == 1) {
                            if(temp.getLength()>1)
                                tagSignature = temp.getContent().substring(1, temp.getLength()-1);
                            //first, check for closing 
                            if( styledText.getContent().indexOf('/')==1){
                                styledText.setEndTag(true);
                                //then look for opening
                                if(tagSignature.indexOf(styledText.getContent().substring(2,styledText.getLength()-1))!=-1){
                                    foundMatch = true;
                                    styledText.setIndent(temp.getIndent());    //make indent same as edge
                                    indent= temp.getIndent()-ppIndent;
                                    // Popping down to pos removes the matched opener and
                                    // everything pushed after it, including this closing tag, so a
                                    // later search cannot pair with an element already closed.
                                    while(tagStack.size()>pos){
                                        tagStack.pop();
                                    }
                                    // Setting pos to -1 lets the pos-- below end the while loop
                                    // after a match.
                                    pos=-1;
                                } 
                            }
                        }
                        pos--;
                    }
                    //no matching opening tag was found for this token
                    if(!foundMatch) { 
                        int test1 = styledText.getContent().indexOf('/');
                        int test2 = styledText.getContent().indexOf("?>");
                        // A '/' just before the final '>' marks a self-closing tag, and "?>" marks
                        // a PI. Neither opens a level, so it is popped again and indented one step
                        // deeper without changing the running indent.
                        if( test1==styledText.getLength()-2 || test2!=-1){
                            styledText.setEndTag(true); 
                            tagStack.pop();
                            indent = indent+ppIndent;
                            styledText.setIndent(indent);
                            indent = indent-ppIndent;
                        }else{
                            // An unmatched ordinary tag is taken as an opener: it stays on the
                            // stack and its children go one step deeper. Example with ppIndent 4:
                            // <math> 0, <mrow> 4, <mi> 8, text 12, </mi> 8, </mrow> 4, </math> 0.
                            indent = indent+ppIndent;
                            styledText.setIndent(indent);
                        }
                    } //end if(!foundMatch)
                }
            } else if(styledText.getAttr() == 0){
                // Data sits one step deeper than the current level, and the level is restored so
                // the next sibling tag is unaffected.
                indent= indent+ppIndent;
                styledText.setIndent(indent);
                indent= indent-ppIndent;
            }
        } //end while
        createPPString();
    }
    
    /**
     * For every token in tokens vector, the character indent, as specified by
     *     whitespace,  is placed before it.  If a token is child text, then it is not
     *     indented and placed directly after the previous opening tag.  Whether or
     *     not a token is preceded or followed by a newline character is decided
     *     based on its children and/or siblings.  
     * @return a string representing the document's original contents
     *     placed on multiple lines with character indents
     */
    
    private String createPPString() {
        
        String newLine = "\n";
        String ppstring = "";
        String tempIndent = "";
        StyledText token;
        Iterator tokenIter = tokens.iterator();
        while (tokenIter.hasNext()) { //for every token...
            
            token = (StyledText)tokenIter.next();
            // The indent string is built per token from its indent and cleared at the end of each
            // pass.
            for (int i = 0; i < token.getIndent(); i++) { //generate the indent string
                tempIndent = tempIndent + " ";
            }
            
            if (token.getAttr() == 1) {
                
                boolean specialTag = checkSpecialTag(token.getContent());
                // Special handling applies only when the neighbour on the inner side is not a tag:
                // the opener is followed by text and the closer is preceded by text, so the
                // element fits on one line.
                boolean specialApply = doesSpecialApply(token);
                
                //first the PI's
                if (token.getContent().indexOf("<?") != -1) {
                    // A PI inside an element is written inline; one standing between elements gets
                    // its own indented line.
                    if (isInTag(token))
                        ppstring += token.getContent();
                    else
                        ppstring += tempIndent + token.getContent() + newLine;
                }
                //mo's with children tags
                else if (!token.isEndTag() && specialTag && specialApply) {
                    // The opener of a single-line element gets its indent but no newline, so its
                    // text follows on the same line.
                    ppstring += tempIndent + token.getContent();
                }
                // closing /mo's with top level tags
                else if (token.isEndTag() && specialTag && specialApply) {
                    // The matching closer gets no indent and ends the line.
                    ppstring += token.getContent() + newLine;
                }
                //mglyph and "sep" stay inline
                else if(token.getContent().indexOf("mglyph")!=-1 || token.getContent().indexOf("sep")!=-1){ 
                    ppstring += token.getContent();
                    
                }
                //normal opening/closing tags
                else {
                    ppstring += tempIndent + token.getContent() + newLine; 
                    
                }
            }else if(token.getAttr() == 2){
                ppstring += token.getContent(); 
            }else{ // all other token types
                ppstring += token.getContent(); 
            }
            
            tempIndent = "";
        }
        
        //replace string with view text area
        try {
            // Replacement and restyling sit in one compound edit, so a single undo reverts both.
            undoSupport.beginUpdate();
            
            if (ppstring != null) {
                if (selection) {
                    // Every normal tag line ends in "\n". When a newline already follows the
                    // selection, the final one is dropped. When none precedes it, one is added so
                    // the printed block starts on its own line.
                    String yesNo = checkForNewline(); //does the selection start just after a newline char?
                    if (yesNo.equalsIgnoreCase("none")) {
                        ppstring = newLine + ppstring; //add newline to start of pretty printed doc
                    } else if (yesNo.equalsIgnoreCase("before")) {
                        //newline already present before the selection
                    } else if (yesNo.equalsIgnoreCase("after")) {
                        ppstring = ppstring.substring(0, ppstring.length() - 1);
                        ppstring = newLine + ppstring; //add newline to start of pretty printed doc
                    } else if (yesNo.equalsIgnoreCase("both")) {
                        ppstring = ppstring.substring(0, ppstring.length() - 1);
                    }
                    replace(selectionOffset, selectionLength, ppstring, null);
                } else {
                    replace(0, this.getLength(), ppstring, null);
                }
                // The selection state is cleared before highlightSyntax so that token indexes from
                // a whole-document split are not shifted by the old selection offset.
                selection = false;
                selectionOffset = 0;
                selectionLength = 0;
            }
        } catch (BadLocationException ble) {        }
        highlightSyntax();
        undoSupport.endUpdate();
        
        return ppstring;
    }
    
    /**
     * If errors in parsing are encountered, the location is found
     * and styling is applied to nearest tags
     */
    
    public void showParsingErrors() {
        int docStart = 0;
        int docEnd   = 0;
        if(errOffset!=-1){
            undoSupport.beginUpdate();
            try {
                if (errOffset != 0) {
                    // Walks back from the error offset to the nearest '<'. If none is found above
                    // index zero, docStart stays 0.
                    for (int i = errOffset; i > 0; i--) {
                        if (this.getText(i, 1).equals("<")) {
                            docStart = i;
                            break;
                        }
                    }
                    for (int i = errOffset - 1; i < this.getLength(); i++) {
                        if (this.getText(i, 1).equals(">")) {
                            // docEnd is the distance from '<' to '>', so docEnd+1 covers the whole
                            // tag. Example: '<' at 10 and '>' at 15 give docEnd 5 and six
                            // characters restyled.
                            docEnd = i - docStart;
                            break;
                        }
                    }
                }
                // The same text is put back with the attribute set of style 3, which restyles the
                // tag through an undoable edit.
                replace(docStart, docEnd+1, this.getText(docStart, docEnd+1), styler.getAttr(3));
                textPane.setCaretPosition(docStart);
            } catch (BadLocationException ble) {
                System.out.println("Can't find parsing error");
                ble.printStackTrace();
            }
            // Reset so each error is shown once; a later call does nothing until the next
            // ParseException sets an offset.
            errOffset = -1;
            undoSupport.endUpdate();
        }
    }
    
    /**
     * Utility method; checks whether the element name of a tag is one of
     *     the special keywords
     * @param testString the tag to check
     * @return true if the tag's element name is a special keyword
     */
    
    private boolean checkSpecialTag(String testString) {
        
        // Extracts the element name and checks it against a fixed set of dictionary keys.
        // Examples: "<mo>" and "</mo>" give "mo". "<m:mo>" and "</m:mo>" drop the "m:" prefix.
        // "<mo form='x'>" stops at the space, and "<mi/>" stops at the '/'.
        boolean yes = false;
        String tempString = "";
        int startPos = testString.indexOf(":"); //opening tags with colon
        int endPos = testString.indexOf("/");   //closing/self-closing tags
        // The colon is taken as the end of a prefix only when it sits at index 2 or the tag has
        // '/' at index 1.
        if (startPos != 2 && endPos != 1) {
            startPos = -1;
        }
        if (startPos == -1) {
            startPos = testString.indexOf("/");
            if (startPos == -1 || startPos > 1) {
                startPos = testString.indexOf("<");
            }
        }
        endPos = testString.indexOf(" ");
        if (endPos == -1) {
            endPos = testString.indexOf("/");
            // A '/' at index 1 belongs to a closing tag, so the name then ends at '>'.
            if (endPos == -1 || endPos == 1) {
                endPos = testString.indexOf(">");
            }
        }
        tempString = testString.substring(startPos + 1, endPos);
        short key = MathMLDictionary.getAnyKeyword(tempString);
        short[] specKeys = {2,4,3,169,170,6,250};
        if (key != -1) {
            for (int i = 0; i < specKeys.length; i++) {
                if (key == specKeys[i]) {
                    yes = true;
                }
            }
        }
        return yes;
    }
    
    /**
     * Utility method; determines whether special styling for given token
     *     should apply based on whether or not its next or previous token
     *     has a particular attribute
     * @param token a previously tokenized document element 
     * @return true if current tokens next or prev neighbor is not a tag
     */
    
    private boolean doesSpecialApply(StyledText token) {
        boolean yes = true;
        int index = tokens.indexOf(token);
        StyledText neighbor = null;
        // An opener looks at the following token, a closing tag at the preceding one.
        if (!token.isEndTag()) {
            if (index + 1 < tokens.size())
                neighbor = (StyledText) tokens.get(index + 1);
        } else {
            neighbor = (StyledText) tokens.get(index - 1);
        }
        if (neighbor != null && neighbor.getAttr() == 1) {
            yes = false;
        }
        return yes;
    }
    
    /**
     * Utility method; determines whether a token is contained in another object
     * Used to determine whether special case styling should apply to a PI
     * @param token a previously tokenized document element 
     * @return true if PI is contained within a more global object
     */
    
    private boolean isInTag(StyledText token) {
        boolean yes = false;
        int tokenpos = -1;
        StyledText closing = null;
        tokenpos = tokens.indexOf(token);
        int size = tokens.size();
        boolean yesOpening = false;
        boolean yesClosing = false;
        // The first and last tokens are never treated as inside an element.
        if (tokenpos != (size - 1) && tokenpos != 0) {
            // Walking back, other PIs are skipped. A non-PI end tag ends the search with no
            // opener, while a non-PI tag that is not data counts as the enclosing opener.
            for (int i = tokenpos - 1; i >= 0; i--) {
                closing = (StyledText) tokens.get(i);
                if (closing.isEndTag()) { //found ">"
                    if (closing.getContent().indexOf("<?") == -1) {
                        break;
                    } else {
                        continue;
                    }
                } else {//didnt find ">"
                    if (closing.getContent().indexOf("<?") == -1) { //not "<?"
                        if (closing.getAttr() != 0) { //isnt data
                            yesOpening = true;
                            i=0;
                        }
                    }
                }
            }
            // Walking forward, self-closing end tags are skipped, and the first other end tag
            // counts as closing the enclosing element.
            for (int i = tokenpos + 1; i < size; i++) {
                StyledText opening = (StyledText) tokens.get(i);
                if (opening.isEndTag()) {
                    if(opening.getContent().indexOf("/>")!=-1 || opening.getContent().indexOf("/>")!=-1){
                        //do nothing
                    }else{
                        yesClosing = true;
                        i=size;
                    }
                }
            }
            
            if (yesOpening && yesClosing) {
                yes = true;
            }
        }
        return yes;
    }
    
    /**
     * Newlines not changed for embedded selection, newlines added only for top level selection
     */
    
    private String checkForNewline() {
        // Returns "before" if the selection starts at offset zero or only spaces separate it from
        // a preceding newline. Returns "after" if only spaces separate its end from a following
        // newline, "both" for both, and "none" otherwise.
        String directive = "none";
        String text = "";
        int offsetAdjusting = selectionOffset;
        try {
            if( selectionOffset!=0){
                // The character at selectionOffset is the first selected one; a newline there
                // counts as a newline before the printed text.
                if (getText(selectionOffset, 1).equalsIgnoreCase("\n")) {
                    directive = "before";
                } else{
                    for( int i=selectionOffset-1; i>= 0; i--){
                        text = this.getText(i, 1);
                        if (text.equals("\n")) {
                            directive="before";
                            i=0;
                        } else if( text.equalsIgnoreCase(" ")){
                            // Spaces before the selection are counted so the replacement also
                            // covers them. Example: newline at 0, spaces at 1 to 4 and a selection
                            // starting at 5 give selectionOffset 1.
                            offsetAdjusting--;
                        }else{
                            i=0;
                        }
                    }
                }
            }else directive="before";
            if (getText(selectionEnd, 1).equalsIgnoreCase("\n")) {
                if (directive.equalsIgnoreCase("before")) {
                    directive = "both";
                } else {
                    directive = "after";
                }
            } else{
                
                for (int i = selectionEnd; i < this.getLength(); i++) {
                    text = this.getText(i, 1);
                    if(text.equals("\n")){
                        if(directive.equalsIgnoreCase("before")){
                            directive="both";
                        }else{
                            directive="after";
                        }
                        i = this.getLength();
                    }else if(text.equals(" ") || text.equalsIgnoreCase("\n")){    
                        //skip spaces
                    }else{
                        i = this.getLength();
                    }
                }
            }
        } catch (BadLocationException btre) {
        }
        selectionOffset=offsetAdjusting; //...and reset for replacement
        // The end is unchanged, so the length grows by the spaces taken in at the start.
        selectionLength = selectionEnd - selectionOffset;
        return directive;
    }
    
    
    /* -----------------------------------
     *      accessor and utility methods    
     * -----------------------------------
     */
    
    /**
     * @return The document's contents as a String
     */
    
    public String getDocContents(){
        String contentString = "";
        try{
            contentString = this.getText(0, this.getLength());
        } catch ( BadLocationException ble){}
        // Leading whitespace is dropped before the text reaches the parser.
        while(contentString.length() > 0 && Character.isWhitespace(contentString.charAt(0) )){
          contentString = contentString.substring(1);
        }
        return contentString;
    }
    
    /**
     * Accessor method that inserts cursor bookmarks and selection
     *    bookmarks into document text before document contents are returned
     * Insertion performed on string before styling (etc.) applied to doc
     * @return the document's contents as a string with non-displaying
     *     bookmarks marking caret location
     */
    
    public String getTaggedDocContents(){
        // Inserts "<?cursor?>" at the caret, or "<?hlstart?>" and "<?hlend?>" around a selection,
        // with offsets snapped to token boundaries. processCursorOrHighlightPI reads these markers
        // back and removes them.
        String content = "";
        String newContent = "";
        String tempString = "";
        boolean keyFound = false;
        boolean selPlaced = false;
        boolean cursorPlaced = false;
        boolean endPlaced = false;
        int selStart = textPane.getSelectionStart();
        int selEnd = textPane.getSelectionEnd();
        int cursorPos = textPane.getCaret().getDot();
        // Exactly one of caret and selection is marked; the other's offsets are set to -1.
        if(selStart==selEnd){           //a caret (not selection)...
            selStart=-1;                //...so insert cursor bookmark
            selEnd=-1;
        }else{
            cursorPos =-1;              //...otherwise insert selection bookmarks  
        }
        try{
            content = this.getText(0, this.getLength());
        } catch ( BadLocationException ble){
            ble.printStackTrace();
        }
        tokens = styler.splitText(content); //first token has type and index starting at zero

        //selEnd is shifted by "<?hlstart?>".length() to account for the start bookmark
        Iterator iter = tokens.iterator();
        while (iter.hasNext()) {
            StyledText token = (StyledText) iter.next();
            
            if(selStart!=-1){
                
                //handle starting offset of selections
                if(selStart!=0){
                    // At the first token starting past selStart, a start in the gap after the
                    // previous token moves forward to this token. A start inside the previous
                    // token moves back to that token's start.
                    if( token.getIndex()>selStart && !selPlaced ){ 
                        StyledText before = (StyledText) tokens.get(tokens.indexOf(token)-1);
                        if(selStart>=before.getIndex()+before.getLength() && selStart<=token.getIndex()){
                            
                            // If the end lies in the same gap, the selection covers no token and
                            // is marked as a caret at this token instead.
                            if(selEnd>=before.getIndex()+before.getLength() && selEnd<=token.getIndex()){
                                selEnd = -1;
                                selStart=-1; 
                                cursorPos = token.getIndex();
                                cursorPlaced=true;
                            }else{
                                selStart = token.getIndex();
                                selPlaced=true;
                            }
                        }else{
                            selStart = before.getIndex();
                            selPlaced=true;
                        }
                    }else if( token.getIndex()==selStart && !selPlaced){ //only for sel start
                        selStart = token.getIndex();
                        selPlaced=true;
                    }
                }
                
                //handle ending offset of selections
                int pos = tokens.indexOf(token);
                int size = tokens.size();
                if(selEnd!=-1){
                    if(selEnd !=  this.getLength() && pos != size-1){
                        if (token.getIndex() >= selEnd && !endPlaced) {
                            // The end marker is inserted after the start marker has lengthened the
                            // text, so the offset is moved by the 11 characters of "<?hlstart?>".
                            selEnd = token.getIndex() + "<?hlstart?>".length();
                            endPlaced = true;
                        }
                    }else if(selEnd==getLength() && !endPlaced){
                        selEnd = selEnd +"<?hlstart?>".length();
                        endPlaced=true;
                    }else{
                        if (!endPlaced) {
                            // This yields getLength() plus 11, the end of the text once the start
                            // marker is in. Example: length 40 gives 51.
                            selEnd = selEnd + "<?hlstart?>".length() + (this.getLength()-selEnd); 
                        }
                    }
                }

            }else{
                
                if (!cursorPlaced) {
                    if(cursorPos>token.getIndex() && cursorPos<=token.getIndex()+token.getLength()){
                        if(keyFound){
                            if(token.getAttr()==0){
                                System.out.println("this is data: "+token);
                            }else if(token.getAttr()==4){
                                System.out.println("this is whitespace: "+token);
                            }else if(token.getAttr()==1){
                                System.out.println("this is tag: "+token);
                            }
                        }
                        
                        
                        if(token.getAttr()!=0){  
                            // A caret inside a tag moves to just after it, so the marker never
                            // splits markup.
                            cursorPos = token.getIndex()+token.getLength(); //if element, place after opening tag
                        }else{
                            tempString = token.getContent();
                            // Inside text, a caret within an entity reference moves past its ';'.
                            // Example: text "a&lt;b" at index 10 with caret 13 finds '&' at 1 and
                            // ';' at 4, giving caret 15.
                            int tempIndex = tempString.substring(0,cursorPos-token.getIndex()).lastIndexOf("&");
                            if(tempIndex>=0){
                                tempIndex = tempString.indexOf(";",tempIndex);
                                if((token.getIndex()+tempIndex)>=cursorPos){
                                    cursorPos = token.getIndex()+tempIndex +1;
                                }
                            }
                        }
                        cursorPlaced = true;
                    }
                }
                
            }
            
        }
        if(selStart!=-1){
            
                //place selection bookmarks
                String before = content.substring(0,selStart);
                String after = content.substring(selStart,content.length());
                newContent = before+"<?hlstart?>"+after;
                before = newContent.substring(0,selEnd);
                after = newContent.substring(selEnd,newContent.length());
                newContent = before+"<?hlend?>"+after;
        }else{
            //place cursor bookmark
            String before = content.substring(0,cursorPos);
            String after = content.substring(cursorPos,content.length());
            newContent = before+"<?cursor?>"+after;
                
        }
        
        // Leading whitespace is stripped only after the markers are placed, so offsets computed on
        // the full text stay correct.
        while(Character.isWhitespace(newContent.charAt(0) )){
            newContent = newContent.substring(1);
        }        
        
        return newContent;
    }
    
    /* -----------------------------------
     *      other methods for clients    
     * -----------------------------------
     */
    
    /**
     * Replaces current newlines characters with system terminator line
     */
    
    public void switchToSystemNewlines(){
        String source = "";
        String newLine = System.getProperty("line.separator");
        try{
            source = this.getText(0, this.getLength());
            // switchToDefaultNewline reverses this replacement.
            source = source.replaceAll("\n",newLine); 
            replace(0, this.getLength(), source, null);
        } catch ( BadLocationException ble){
            ble.printStackTrace();
        }        
    }
    
    /**
     * Replaces system newlines with raw newline characters
     */
    
    public void switchToDefaultNewline(){
        String source = "";
        String newLine = System.getProperty("line.separator");
        try{
            source = this.getText(0, this.getLength());
            source = source.replaceAll(newLine,"\n");
            replace(0, this.getLength(), source, null);
        } catch ( BadLocationException ble){
            ble.printStackTrace();
        }        
    }
        
    /* -----------------------------------
     *      accessor methods    
     * ----------------------------------- 
     */
    
    /** 
     * Getter. Indicates whether current source area selection exists. 
     * pretty print is applied to all content if not.
     */
    
    public boolean isSelection() {
        return selection;
    }
    
    /**
     * Setter.  False when an external object wants to pretty print the whole doc.
     */
    
    public void setSelection(boolean selection) {
        this.selection = selection;
    }
    
    /**
     * Getter.  Indent used for pretty printing.
     */
    
    public int getppIndent() {
        return ppIndent;
    }
    
    /**
     * Sets indent for pretty printing.
     */
    
    public void setppIndent(int ppIndent) {
        this.ppIndent = ppIndent;
    }
    
    /**
     * Getter. Undo support for doc 
     */
    
    public UndoableEditSupport getUndoSupport() {
        return undoSupport;
    }
    
    /**
     * Setter.  Undo support for doc 
     */
    
    public void setUndoSupport(UndoableEditSupport undoSupport) {
        this.undoSupport = undoSupport;
    }
    
    /**
     * Getter -- retrieves util object containing preferences for color and
     *     other attributes that contains labels and display prefs
     */
    
    public SourceEditorUtil getEditorUtil() {
        return editorUtil;
    }
    
    /**
     * Setter -- sets util object containing preferences for color and
     *     other attributes that contains labels and display prefs
     */
    
    public void setEditorUtil(SourceEditorUtil editorUtil) {
        this.editorUtil = editorUtil;
    }
        
    /** 
     * Setter. Indicates whether the source editor is running
     * as a stand-alone app or as a plug-in
     * @param isStandAlone if true (run as stand alone app)
     */
    
    public void setStandAlone(boolean isStandAlone) {
        this.isStandAlone = isStandAlone;
    }
    
    /* ---------------------------------
     *      methods for testing only  
     * ---------------------------------
     */
    
    public static void main(String[] args) {}
    
    /* -----------------------------------------
     *      methods for 
     *      cursor and selection bookmarks    
     * -------------------------------------------
     * Read and remove any non-displaying cursor or selection 
     *     bookmarks and place them in cursor position
     */
    
    /**
     * Processes any cursor or selection points marked in XML doc.
     * If individual cursor marked, it is placed in location specified in doc.
     * If selection is marked, cursor is set at start and end
     * Either type of bookmark is removed from XML doc
     */
    
    public void processCursorOrHighlightPI() {
        try {
            String content = this.getText(0, this.getLength());
            // A caret marker takes precedence; selection markers are read only when no caret
            // marker exists.
            if (content.indexOf("<?cursor?>") > -1) {
                int cursorStart = content.indexOf("<?cursor?>");
                remove(cursorStart,"<?cursor?>".length());
                textPane.setCaretPosition(cursorStart);
            } else if (content.indexOf("<?hlstart?>") > -1) {
                int selectionStart = content.indexOf("<?hlstart?>");
                remove(selectionStart,"<?hlstart?>".length());
                textPane.setSelectionStart(selectionStart);
                // The end marker is searched after the start marker is removed, which undoes the
                // 11-character shift added in getTaggedDocContents.
                int selectionEnd = this.getText(0, this.getLength()).indexOf("<?hlend?>");
                remove(selectionEnd,"<?hlend?>".length());
                textPane.setSelectionEnd(selectionEnd);
            }
            highlightSyntax();
            
        } catch (BadLocationException ble) {
        }
    }
    
    /* -----------------------------------
     *      doclistener for style update
     * ----------------------------------- 
     */
    
    protected class SourceDocumentListener implements DocumentListener{
        
        public void insertUpdate( DocumentEvent e){
        }
        
        public void removeUpdate( DocumentEvent e){
        }
        
        public void changedUpdate( DocumentEvent e){
        }
    
    }

}
