/*
 * Converts plain text to HTML in one pass over the input. The four HTML-special characters become
 * entity references. Line breaks either become "<br />" at once, or, in the other mode, become a
 * single deferred "<br>" or "<p>" that is written only before the next ordinary character. The
 * escaped string then goes through the paste filters before it is returned.
 */
package com.lorvoria.editlive.java2.editor.htmlescape;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.transfer.filter.PasteFilterRunner;

/**
 * Transforms a plain text string into HTML, escaping any HTML characters (&, <, >, ") and 
 * applies the linebreak config options (linebreaks -> br elements or paragraphs).
 */
public final class HtmlTextEscaper {

  private final EditorCommandHandler handler;
  private final PasteFilterRunner postProcessor;
  
	public HtmlTextEscaper(EditorCommandHandler handler) {
    this.handler = handler;
    postProcessor = new PasteFilterRunner(handler);
  }

  public final String escape(final String input) {
    StringBuilder tempResult = new StringBuilder(input.length());
    boolean hasCr = false;
    boolean needsBreak = false;
    boolean needsParagraph = false;
    // When this is true, every \n becomes "<br />" and every \r is dropped. The hasCr, needsBreak
    // and needsParagraph flags are only used when it is false.
    boolean linebreakCreatesBR = handler.getConfig().getLinebreakCreatesBR();
    for (int i = 0; i < input.length(); i++) {
      char ch = input.charAt(i);
      switch (ch) {
        case '\n':
          if (linebreakCreatesBR) {
            tempResult.append("<br />");
            break;
          }
          if (needsBreak) { // a second line break in a row starts a new paragraph
            needsParagraph = true;
          }
          needsBreak = true;
          hasCr = false;
          break;
        case '\r':
          if (!linebreakCreatesBR) {
            // Two \r characters with no \n between them, as in "a\r\rb", count as a paragraph
            // break. In "a\r\n\r\nb" each \n clears hasCr, so the paragraph comes from the second
            // \n instead.
            if (hasCr) {
              needsParagraph = true;
              needsBreak = true;
              break;
            }
            hasCr = true;
          }
          break;
        default:
          // Breaks wait until real text follows, so line breaks at the very end of the input
          // produce no markup. Example: "a\n\nb" sets needsParagraph on the second \n, then writes
          // "<p>" before "b" if text enclosing is configured, otherwise "<br>".
          if (!linebreakCreatesBR && (needsBreak || hasCr)) {
            tempResult.append(handler.getConfig().getEncloseTextFromConfig() && needsParagraph ? "<p>" : "<br>");
            hasCr = false;
            needsBreak = false;
            needsParagraph = false;
          }
          
          switch (ch) {
            case '"':
              tempResult.append("&quot;");
              break;
            case '&':
              tempResult.append("&amp;");
              break;
            case '<':
              tempResult.append("&lt;");
              break;
            case '>':
              tempResult.append("&gt;");
              break;
            default:
              tempResult.append(ch);
          }
          break;
      }
    }
    return postProcessor.applyPasteFilters(tempResult.toString());
  }

}
