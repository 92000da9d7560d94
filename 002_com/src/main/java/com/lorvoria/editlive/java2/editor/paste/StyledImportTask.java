/*
 * Cleans Word or Excel markup in two stages when get is called. First a wordfilter pass is chosen
 * by the content, then the per-paste LorvoriaPasteFilter's cleanHTML runs with the option's code
 * and the style sheet captured at construction.
 */
package com.lorvoria.editlive.java2.editor.paste;

import com.lorvoria.editlive.java2.editor.clipboard.filter.LorvoriaPasteFilter;
import com.lorvoria.editlive.java2.editor.pastespecial.PasteSpecialOption;
import com.lorvoria.either.LoggedValue;
import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.wordfilter.CleanMode;
import com.lorvoria.wordfilter.WordFilterUtils;
import com.lorvoria.wordfilter.html.ListImportFilter;
import com.lorvoria.wordfilter.html.TableFilter;

import javax.swing.text.html.StyleSheet;

/**
 * Cleans Word or Excel HTML and imports the result.
 */
final class StyledImportTask extends Supplier {
    private final ClipboardImporter owner;
    private PasteSpecialOption option;
    private String text;
    private boolean xmlOutput;
    private LorvoriaPasteFilter context;
    private StyleSheet styleSheet;

    StyledImportTask(ClipboardImporter owner, PasteSpecialOption option, String text, boolean xmlOutput, LorvoriaPasteFilter context, StyleSheet styleSheet) {
        this.owner = owner;
        this.option = option;
        this.text = text;
        this.xmlOutput = xmlOutput;
        this.context = context;
        this.styleSheet = styleSheet;
    }

    @Override
    public final Object get() {
        // Maps four options to a CleanMode; any other option yields none before someOrDie is
        // called.
        final CleanMode cleanMode = (
                option == PasteSpecialOption.HTML_CLEAN ? Option2.some(CleanMode.CLEAN):
                        option == PasteSpecialOption.HTML_STYLED_EMBEDDED ? Option2.some(CleanMode.MERGE_EMBEDDED_STYLES):
                                option == PasteSpecialOption.HTML_STYLED_INLINE ? Option2.some(CleanMode.MERGE_INLINE_STYLES):
                                        option == PasteSpecialOption.PLAIN_TEXT ? Option2.some(CleanMode.PLAIN_TEXT):
                                                Option2.<CleanMode>none()).someOrDie();

        final WordFilterUtils cleaner = owner.cleanerContext;

        final String content = text;
        final boolean isXML = xmlOutput;

        final LoggedValue<String> clean;
        // Excel content goes to TableFilter and all other content goes to ListImportFilter. Both
        // get true for every mode except CLEAN, so HTML_CLEAN is the only option that passes
        // false.
        if (!content.contains("urn:schemas-microsoft-com:office:excel")) {
            clean = new ListImportFilter(content, cleanMode != CleanMode.CLEAN, isXML).filter();
        } else {
            clean = new TableFilter(content, cleanMode != CleanMode.CLEAN, isXML).filter();
        }

        // The filter's log messages are written only at debug level and do not affect the result.
        for(String msg : clean.log()) {
            ClipboardImporter.log.debug(msg);
        }

        // The filtered value, not the original text, is what reaches cleanHTML.
        return context.cleanHTML(clean.value(), null, option.code(), styleSheet);
    }

}
