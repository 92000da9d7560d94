package com.lorvoria.editlive.java2.editor.clipboard.importer.text;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.clipboard.filter.UserFilter;

/**
 * Cleans up text before inserting it into the editor.
 */
public class TextImporter {
    private final EditorCommandHandler edCommand;
    private final UserFilter userFilter;

    public TextImporter(EditorCommandHandler edCommand) {
        this.edCommand = edCommand;
        this.userFilter = new UserFilter(edCommand);
    }

    /**
     * Escapes <, >, & and ", and turns line breaks into markup. With BR mode off and enclosing on,
     * "a\n\nb" becomes "a<p>b" and "a\nb" becomes "a<br>b". Breaks at the end of the input are
     * dropped, so "a\n" gives "a".
     */
    public String cleanText(String input, boolean formattedGapsBetweenParagraphs) {
        StringBuffer sbuff = new StringBuffer(input.length());
        boolean lastWasCR = false;
        boolean lastWasNewLine = false;
        boolean multiNewLine = false; 
        boolean linebreakUsesBR = getLinebreakCreatesBR();

        for (int counter = 0; counter < input.length(); counter++) {
            char curChar = input.charAt(counter);
            switch (curChar) {
                // In BR mode a carriage return is dropped, so "\r\n" produces a single "<br />".
                case '\r':
                    // If we get consecutive carrage returns, set multi-newline.
                    if (!linebreakUsesBR) {
                        // "\r\r" counts as a paragraph gap, and so does "\r\n\r\n", because each
                        // \n sets lastWasNewLine.
                        if (lastWasCR) {
                            lastWasNewLine = true;
                            multiNewLine = true;
                        } else {
                            lastWasCR = true;
                        }
                    }
                    break;
                case '\n':
                    if (linebreakUsesBR) {
                        sbuff.append("<br />");
                    } else {
                        // If we get two consecutive newlines, set multi-newline.    
                        if (lastWasNewLine || formattedGapsBetweenParagraphs) {
                            // When formattedGapsBetweenParagraphs is true, every single newline
                            // starts a paragraph, so "a\nb" gives "a<p>b".
                            multiNewLine = true;
                        }
                        lastWasNewLine = true;
                        lastWasCR = false;                        
                    }
                    break;
                default:
                    // There was a newline before, so we'll add a <p> or a <br>.
                    if (!linebreakUsesBR) {
                        if(lastWasNewLine || lastWasCR) {
                            // The configuration is read again at each break rather than cached.
                            boolean encloseParagraphWithP = getEncloseTextFromConfig();
                            sbuff.append(encloseParagraphWithP && multiNewLine ? "<p>" : "<br>");
                            lastWasCR = false;
                            lastWasNewLine = false;
                            multiNewLine = false;
                        }
                    }
                    // Only non-break characters reach this point; in BR mode no <p> is ever
                    // produced.
                    switch (curChar) {
                        case '<':
                            sbuff.append("&lt;");
                            break;
                        case '>':
                            sbuff.append("&gt;");
                            break;
                        case '&':
                            sbuff.append("&amp;");
                            break;
                        case '"':
                            sbuff.append("&quot;");
                            break;
                        default:
                            sbuff.append(curChar);
                            break;
                    }
                    break;
            }
        }
        
        // Finally, run the string buffer through the user filter and return the result.
        String str = sbuff.toString();
        // The filter receives already escaped HTML, not the raw input text.
        return userFilter.filter(str);
    }

    /**
     * @return True if the configuration file states that we shuld enclose
     *         the text in paragraphs when textpasting, if no alternative
     *         has been specified, we return the default which is <code>true</code>.
     */
    public boolean getEncloseTextFromConfig() {
        
        XMLConfig config = edCommand.getConfig();
        String enclose = config.getItem("htmlFilter.encloseText");
        
        // If it has been switched off, explicitly use that setting.
        return !"false".equalsIgnoreCase(enclose);
    }

    public boolean getLinebreakCreatesBR() {
        XMLConfig config = edCommand.getConfig();
        String enclose = config.getItem("textImport.linebreakCreatesBR");
        // Only "true", in any case, enables BR mode; a missing item leaves it off.
        return "true".equalsIgnoreCase(enclose);
    }
}
