/*
 * Turns clipboard or drag-and-drop text into the content to insert, or into null to stop the
 * paste. parse picks one of three paths: data whose flavor is text/plain is cleaned as plain text,
 * HTML carrying a Microsoft Office URN goes through a Word or Excel import function, and anything
 * else is cleaned as HTML. For the last two paths, the paste option from PasteOptions chooses
 * between cancelling, formatted content, or a plain-text version read again from the transferable.
 * That plain-text version goes back through parse, where its text/plain flavor takes the plain
 * text path.
 */
package com.lorvoria.editlive.java2.editor.clipboard.importer;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLWriter;
import com.lorvoria.editlive.java2.editor.LorvoriaStyleSheet;
import com.lorvoria.editlive.java2.editor.clipboard.filter.LorvoriaPasteFilter;
import com.lorvoria.editlive.java2.editor.clipboard.flavors.TextFlavors;
import com.lorvoria.editlive.java2.editor.clipboard.importer.text.TextImporter;
import com.lorvoria.editlive.java2.editor.clipboard.pasteoptions.PasteOptions;
import com.lorvoria.editlive.java2.editor.filter.Filter;
import com.lorvoria.editlive.java2.editor.wordimport.ExcelImportFunction;
import com.lorvoria.editlive.java2.editor.wordimport.OfficeImportFunction;
import com.lorvoria.editlive.java2.editor.wordimport.WordImportFunction;
import com.lorvoria.editlive.util.Value;
import com.lorvoria.editlive.view.LorvoriaEditorPane;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.text.Style;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTMLDocument;

public class ClipboardParser {
  private static final Log log = LogFactory.getLog(ClipboardParser.class);

  private final EditorCommandHandler edCommand;
  private final PasteOptions pasteOptions;
  private final TextImporter importer;

  public ClipboardParser(EditorCommandHandler edCommand) {
    pasteOptions = new PasteOptions(edCommand);
    this.edCommand = edCommand;
    importer = new TextImporter(this.edCommand);
  }

  /**
   * @param data the clipboard or dnd data
   * @return null if we want to stop the paste
   */
  public StringBuffer parse(DataFlavor flavor, final String data, final LorvoriaEditorPane comp, final Transferable transferable, LorvoriaPasteFilter pasteFilter) {
    String content;
    // A prefix test, so flavors with charset or class parameters still count as plain text.
    if (flavor.getMimeType().startsWith("text/plain")) {
      content = getPlainText(comp, data);
    } else if (dataContainsMicrosoftOfficeUrn(data)) {
      content = isMicrosoftUrn(comp, transferable, data, pasteFilter);
    } else {
      content = notUrnAndNotPlain(comp, transferable, data, pasteFilter);
    }
    // A StringBuffer lets the caller add back leading and trailing spaces in place.
    return content == null ? null : new StringBuffer(content);
  }

  private String notUrnAndNotPlain(final LorvoriaEditorPane comp, final Transferable transferable, final String data, final LorvoriaPasteFilter pasteFilter) {
    final int pasteOption = pasteOptions.getImportOption(comp, PasteOptions.HTML_IMPORT);
    // Wrapped in a Value so cleanHTML runs only when the option asks for formatted content, not on
    // cancel or plain text.
    return getContent(pasteOption, new Value<String>() {
      public String get() {
        return pasteFilter.cleanHTML(data, null, pasteOption, ((HTMLDocument) comp.getDocument()).getStyleSheet());
      }
    }, comp, transferable, data, pasteFilter);
  }

  private String isMicrosoftUrn(final LorvoriaEditorPane comp, final Transferable transferable, final String data, final LorvoriaPasteFilter pasteFilter) {
    // Only the Excel URN picks Excel; any other Office URN is handled as Word.
    final boolean isWord = !data.contains("urn:schemas-microsoft-com:office:excel"); // could be Powerpoint too?
    final int pasteOption = pasteOptions.getImportOption(comp, isWord ? PasteOptions.WORD_IMPORT : PasteOptions.EXCEL_IMPORT);
    return getContent(pasteOption, new Value<String>() {
      public String get() {
        // Formatting is kept unless the option is HTML_CLEAN; the XML flag comes from the editor
        // config.
        OfficeImportFunction importFunction = isWord
            ? new WordImportFunction(data, pasteOption != PasteOptions.HTML_CLEAN, edCommand.getConfig().isXMLOutput())
            : new ExcelImportFunction(data, pasteOption != PasteOptions.HTML_CLEAN, edCommand.getConfig().isXMLOutput());

        return pasteFilter.cleanOfficeImport(null, pasteOption, ((HTMLDocument) comp.getDocument()).getStyleSheet(), importFunction);
      }
    }, comp, transferable, data, pasteFilter);
  }

  // A paste option of -1 cancels the paste, 0 imports plain text, anything else imports formatted content
  private String getContent(int pasteOption, Value<String> formatted, final LorvoriaEditorPane comp, final Transferable transferable, final String data, final LorvoriaPasteFilter pasteFilter) {
    // With no plain-text flavor on offer, the raw data is cleaned as text; if that flavor cannot
    // be read, the raw data is returned unchanged.
    Value<String> text = new Value<String>() {
      public String get() {
        DataFlavor textFlavor = TextFlavors.getTextImportFlavor(transferable);
        if (textFlavor == null) {
          log.error("No plain text version available.");
          return importer.cleanText(data, false);
        } else {
          DataRetriever dataRetriever = new DataRetriever();
          // retrieve is only called after canImport returns true, which DataRetriever requires.
          return (dataRetriever.canImport(textFlavor, transferable)) ? parse(textFlavor, dataRetriever.retrieve(), comp, transferable, pasteFilter).toString() : data;
        }
      }
    };

    return pasteOption == PasteOptions.NONE
        ? null
        : pasteOption == PasteOptions.PLAIN_TEXT
        ? text.get()
        : formatted.get();
  }

  private String getPlainText(LorvoriaEditorPane comp, String data) {
    // A null result means nothing was converted, so the original data is used both for the border
    // check and for cleaning.
    char[] converted = LorvoriaHTMLWriter.convertContinuousSpacesToNBSP(data.toCharArray(), 0, data.length(), false, false);
    boolean borderCheck = converted == null ? checkItAgain(data) : checkItAgain(new String(converted));
    // A plainText option other than PLAIN_TEXT gives an empty string rather than null, so the
    // paste still goes ahead, with no content.
    return pasteOptions.getImportOption(comp, PasteOptions.PLAIN_TEXT_IMPORT) == PasteOptions.PLAIN_TEXT
        ? importer.cleanText(converted == null ? data : new String(converted), borderCheck)
        : "";
  }

  /**
   * Parses the text as stylesheet rules and reads the border-bottom of the MsoNormal rule. A value
   * of "2" gives true; a missing attribute becomes "null" and "1pt" also fails to parse, so both
   * give false.
   */
  private boolean checkItAgain(String converted) {
    if (converted != null) {
      LorvoriaStyleSheet styleSheet = new LorvoriaStyleSheet(false);
      styleSheet.addRule(Filter.stripStyleTags(converted));
      Style style = styleSheet.getRule("MsoNormal");
      String borderValue = String.valueOf(style.getAttribute(CSS.Attribute.BORDER_BOTTOM));
      try {
        double bottomBorder = Double.parseDouble(borderValue);
        return bottomBorder >= 1; // could try and deal with pts here as well
      } catch (NumberFormatException e) {
        log.debug("Failed to parse attribute: " + borderValue);
      }
    }
    return false;
  }

  /**
   * Both tests must hold; an Office URN without "<html" takes the generic HTML path instead.
   */
  protected boolean dataContainsMicrosoftOfficeUrn(String data) {
    return data.contains("<html")
       && (data.contains("urn:schemas-microsoft-com:office:office")
        || data.contains("urn:schemas-microsoft-com:office:excel"));
  }

}
